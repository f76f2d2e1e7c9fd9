package com.briravio.mmgs.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public final class SpinnerItemAdapter extends ArrayAdapter<LangString> {
    public int viewID=-1;
    public SpinnerItemAdapter(Context context, ArrayList<LangString> items) {
        super(context, 0, items);
    }
    public SpinnerItemAdapter(Context context, ArrayList<LangString> items, int view) {
        super(context, view, items);
        viewID=view;
    }
}
