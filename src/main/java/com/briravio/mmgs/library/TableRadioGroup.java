/*
 * Makes radio buttons anywhere inside a TableLayout act as one single-choice group. Each added
 * child is searched for RadioButtons, this view becomes their listener, and checking one button
 * unchecks the others.
 */
package com.briravio.mmgs.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;

public class TableRadioGroup extends TableLayout implements CompoundButton.OnCheckedChangeListener {
    private List<RadioButton> radioButtons = new ArrayList<>();

    public TableRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only the child's subtree at the moment it is added is searched, so radio buttons added
        // to a row after the row joins the table are not tracked.
        collectRadioButtons(child);
    }

    private void collectRadioButtons(View view) {
        if (view instanceof RadioButton) {
            radioButtons.add((RadioButton) view);
            ((RadioButton) view).setOnCheckedChangeListener(this);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRadioButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            for (RadioButton radioButton : radioButtons) {
                if (radioButton != button) {
                    // Unchecking calls onCheckedChanged again with isChecked false, which does
                    // nothing, so the loop does not recurse.
                    radioButton.setChecked(false);
                }
            }
        }
    }

    public int getCheckedRadioButtonId() {
        for (RadioButton radioButton : radioButtons) {
            if (radioButton.isChecked()) {
                return radioButton.getId();
            }
        }
        // Returns -1 when no tracked button is checked; otherwise it returns the first checked
        // button in collection order.
        return -1;
    }
}
