/*
 * Adapts a list of LangString items so each row shows its three language strings in a myTextView
 * with id itemName. The closed spinner and the dropdown use the same row view.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.briravio.mmgs.R;

import java.util.ArrayList;

public final class SpinnerItemAdapter extends ArrayAdapter<LangString> {
    /**
     * -1 means rows use item_general. The second constructor replaces it with the given layout,
     * which must also contain itemName.
     */
    public int viewID=-1;
    public SpinnerItemAdapter(Context context, ArrayList<LangString> items) {
        super(context, 0, items);
    }
    public SpinnerItemAdapter(Context context, ArrayList<LangString> items, int view) {
        super(context, view, items);
        viewID=view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LangString spinnerItem = getItem(position);

        // A recycled row is reused as is, and only its texts are reassigned.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(viewID == -1 ? R.layout.item_general : viewID, parent, false);

        myTextView myTextView = (myTextView) convertView.findViewById(R.id.itemName);
        myTextView.eng = spinnerItem.eng;
        myTextView.chn = spinnerItem.chn;
        myTextView.cht = spinnerItem.cht;
        myTextView.setDefault(getContext());

        return convertView;
    }
}
