package com.briravio.mmgs.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.Wait;
import com.briravio.mmgs.revamp.adapter.BookmarkAdapter;
import com.briravio.mmgs.revamp.bean.ExhibitionBean;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.revamp.utility.RestConnector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    /** Opens the science museum with its details loaded, as the museum page leaves them. */
    static Application openScienceMuseum() throws Exception {
        ContentServer.start(18080);
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes the preferences before the activities read them.
        app.getSharedPreferences("Setting", 0).edit().putInt("museum", 0).putInt("Language", 0).commit();
        RestConnector connector = RestConnector.getInstance();
        connector.setEndpoint("http://localhost:18080/scm/");
        // Loads the museum details into JsonStore the way the museum page does.
        JsonStore.getInstance().setMuseumDetailsJson(new JSONObject(connector.get("getMuseumDetails")));
        return app;
    }

    private static View row(RecyclerView list, int position) {
        Wait.idle();
        list.scrollToPosition(position);
        Wait.idle();
        // A row that is not laid out has no holder, so the list is scrolled and idled before the
        // lookup.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsCurrentBookmarksThenTheEndedOnesAndRemovesOne() throws Exception {
        AppHelper helper = AppHelper.getInstance(openScienceMuseum());
        helper.addToBookmark(0, 104);
        helper.addToBookmark(0, 101);
        helper.addToBookmark(0, 102);
        // Four bookmarks are added, but only the three from museum 0 are listed. That gives 4
        // items: 101 and 102, the split row, then the ended 104.
        helper.addToBookmark(1, 201);

        Bookmark bookmark = Robolectric.buildActivity(Bookmark.class).setup().get();
        RecyclerView list = bookmark.findViewById(R.id.rv_exhibition_bm);
        Wait.idle();
        BookmarkAdapter adapter = (BookmarkAdapter) list.getAdapter();
        assertEquals(4, adapter.getItemCount());
        assertEquals(BookmarkAdapter.TYPE_EXHIBIT, adapter.getItemViewType(1));
        assertEquals(BookmarkAdapter.TYPE_SPLIT, adapter.getItemViewType(2));
        assertEquals(BookmarkAdapter.TYPE_UNAVA, adapter.getItemViewType(3));

        // The arrow on the split row hides the ended rows, and a second click shows them again.
        row(list, 2).findViewById(R.id.iv_arrow).performClick();
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.bookmark_item).getVisibility());
        row(list, 2).findViewById(R.id.iv_arrow).performClick();

        View ended = row(list, 3);
        ended.findViewById(R.id.bookmark_item).performClick();
        ExhibitionBean opened = shadowOf(bookmark).getNextStartedActivity().getParcelableExtra("exhibitionBean");
        assertEquals(104, opened.getExhibit_id());

        ended.findViewById(R.id.iv_btn_cancel_bm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // Removing 104 also drops the split row, leaving the two current exhibitions.
        assertEquals(2, adapter.getItemCount());
        assertFalse(helper.isBookmarked(0, 104));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnPosterAndDate() throws Exception {
        AppHelper helper = AppHelper.getInstance(openScienceMuseum());
        helper.addToBookmark(0, 101);
        helper.addToBookmark(0, 102);
        Bookmark bookmark = Robolectric.buildActivity(Bookmark.class).setup().get();
        RecyclerView list = bookmark.findViewById(R.id.rv_exhibition_bm);
        BookmarkAdapter.ViewHolder row = (BookmarkAdapter.ViewHolder) list.findContainingViewHolder(row(list, 0));
        // Waits until the first poster has loaded, so a poster left over after rebinding would
        // show.
        Wait.until(() -> row.iv_img.getDrawable() != null);

        // the row of Energy Lab is bound to the open-ended Mirror Maze, which has no poster
        list.getAdapter().onBindViewHolder(row, 1);
        assertNull(row.iv_img.getDrawable());
        assertEquals("", row.tv_exhibition_date.getText().toString());
    }
}
