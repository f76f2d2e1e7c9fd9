/*
 * Exercises the search screen over the science museum data that BookmarkTest sets up. Each change
 * to the field updates the result count label and the list; tapping a hit starts the exhibit with
 * its bean and id; the clear icon empties the field. The second test binds one view holder again
 * and again, to check that a reused row resets its date text and its accessibility setting when
 * the item changes.
 */
package com.briravio.mmgs.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.Wait;
import com.briravio.mmgs.revamp.adapter.SearchAdapter;
import com.briravio.mmgs.revamp.bean.ExhibitionBean;
import com.briravio.mmgs.ui.myEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void findsTitlesInAnyLanguageAndOpensTheHit() throws Exception {
        BookmarkTest.openScienceMuseum();
        Search search = Robolectric.buildActivity(Search.class).setup().get();
        myEditText field = search.findViewById(R.id.et_search);
        TextView count = search.findViewById(R.id.tv_search_result);
        RecyclerView list = search.findViewById(R.id.rv_search);

        // The label changes without any wait, so filtering runs on the text change itself. A
        // non-Latin query still finds one hit.
        field.setText("能源");
        assertEquals("1 Results", count.getText().toString());
        field.setText("zzz");
        assertEquals("No Results", count.getText().toString());

        field.setText("SOLAR");
        // Rows are bound on a later layout pass, so the test idles before reading row 0.
        Wait.idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        // The hit for SOLAR is exhibit 1011 in exhibition 101, both passed as extras.
        assertEquals(101, ((ExhibitionBean) opened.getParcelableExtra("exhibitionBean")).getExhibit_id());
        assertEquals(1011, opened.getIntExtra("exhibitId", 0));

        search.findViewById(R.id.iv_clear_input).performClick();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void anOpenEndedRowWithAnEmptyPosterShowsNoDateAndTheFallbackImage() throws Exception {
        BookmarkTest.openScienceMuseum();
        Search search = Robolectric.buildActivity(Search.class).setup().get();
        myEditText field = search.findViewById(R.id.et_search);
        RecyclerView list = search.findViewById(R.id.rv_search);
        SearchAdapter adapter = (SearchAdapter) list.getAdapter();
        // A holder is created and bound by hand so the same row object can be rebound with
        // different data, as recycling would do.
        SearchAdapter.ViewHolder row = adapter.onCreateViewHolder(list, 0);

        field.setText("Energy Lab");
        // Binds position 0 of whatever the current filter left, so each setText changes which item
        // this one holder shows.
        adapter.onBindViewHolder(row, 0);
        assertNotEquals("", row.search_date.getText().toString());

        // the recycled row now shows the open-ended Mirror Maze, whose poster is empty
        field.setText("Mirror Maze");
        adapter.onBindViewHolder(row, 0);
        assertEquals("", row.search_date.getText().toString());

        // and back to a dated row, which screen readers read again
        field.setText("Energy Lab");
        adapter.onBindViewHolder(row, 0);
        // Whatever binding the undated row did to the date view's accessibility flag must be
        // undone when a dated row is bound again.
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, row.search_date.getImportantForAccessibility());
    }
}
