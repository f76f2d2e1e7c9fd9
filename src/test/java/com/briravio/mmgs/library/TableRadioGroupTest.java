package com.briravio.mmgs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.briravio.mmgs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TableRadioGroupTest {

    @Test
    public void keepsOneButtonCheckedAcrossRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Each button sits inside its own inflated row, not directly in the group, so the group
        // must find buttons across rows.
        TableRadioGroup group = new TableRadioGroup(context, null);
        RadioButton[] buttons = new RadioButton[3];
        for (int n = 0; n < buttons.length; n++) {
            View row = LayoutInflater.from(context).inflate(R.layout.game_qa_answer, null);
            buttons[n] = row.findViewById(R.id.radio_button);
            // Ids 0 to 2 make the checked id equal the button's index; -1 means none is checked.
            buttons[n].setId(n);
            group.addView(row);
        }
        assertEquals(-1, group.getCheckedRadioButtonId());

        buttons[2].performClick();
        assertEquals(2, group.getCheckedRadioButtonId());

        // Checking a button in another row must uncheck the one checked before.
        buttons[0].performClick();
        assertEquals(0, group.getCheckedRadioButtonId());
        assertTrue(buttons[0].isChecked());
        assertFalse(buttons[2].isChecked());
        assertFalse(buttons[1].isChecked());
    }
}
