/*
 * Renders a list of LangString items for both the closed view and the drop-down of a list or
 * spinner, with both paths routed through one shared method. That method inflates a row layout
 * when no view is recycled, puts the item's eng, chn and cht values on a myTextView with id
 * itemName, sets a font and sets the row's alpha from the outdoor flag and the row position.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.briravio.mmgs.R;

import java.util.ArrayList;

public final class ListItemAdapter  extends ArrayAdapter<LangString> {
    public boolean isOutdoor = false;
    /**
     * A value of -1 makes getCustomView inflate R.layout.item_general. The two-argument
     * constructor leaves this at -1 even though it passes 0 as the resource.
     */
    public int viewID = -1;
    public ListItemAdapter(Context context, ArrayList<LangString> arrayList) {
        super(context, 0, arrayList);
    }
    public ListItemAdapter(Context context, ArrayList<LangString> arrayList, int layoutId){
        super(context, layoutId, arrayList);
        viewID = layoutId;
    }
    public ListItemAdapter(Context context, ArrayList<LangString> arrayList, int layoutId, Boolean outdoor){
        super(context, layoutId, arrayList);
        viewID = layoutId;
        isOutdoor = outdoor;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }


    /**
     * A recycled row may still hold alpha 0.5 from position 6, so the 1f branch restores full
     * opacity.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LangString spinnerItem = getItem(position);

        if (convertView == null) {
            // Any layout used here must contain a myTextView with id itemName, or the cast below
            // fails.
            if(viewID == -1)
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_general, parent, false);
            else
                convertView = LayoutInflater.from(getContext()).inflate(
                        viewID, parent, false);
        }

        myTextView myTextView = (myTextView) convertView.findViewById(R.id.itemName);
        // The font asset is loaded again each time a row is bound.
        myTextView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Panton-Regular.otf"));
        myTextView.eng = spinnerItem.eng;
        myTextView.chn = spinnerItem.chn;
        myTextView.cht = spinnerItem.cht;
        myTextView.setDefault(getContext());
        // In outdoor lists the seventh entry is shown dimmed
        if(isOutdoor == true && position == 6)
        {myTextView.setAlpha(0.5f);}
        else
        {myTextView.setAlpha(1f);}


        return convertView;

    }
}
