/*
 * Drives the news screen end to end against a local content server. The list shows what the server
 * returns, and a tap on its single row starts the detail screen. The detail screen is built from
 * the exact intent the list started, so the extras the list put on it are what the detail reads.
 * The test then checks the title, body, date and link label, and the intents the two share buttons
 * start.
 */
package com.briravio.mmgs.revamp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Compared after trimming, so leading or trailing whitespace in the bound text does not fail
     * the equality checks.
     */
    private static String text(NewsDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void newsListsTheServersItemsAndOpensOneToReadAndShare() throws Exception {
        ContentServer.start(18080);
        Application app = RuntimeEnvironment.getApplication();
        // Preferences are written before the activity is built so its first load already sees
        // them. apply() updates the in-memory copy at once even though the disk write is
        // asynchronous.
        app.getSharedPreferences("Setting", 0).edit().putInt("Language", 0).putInt("museum", 11).apply();
        News news = Robolectric.buildActivity(News.class).setup().get();
        RecyclerView list = news.findViewById(R.id.newsrecyclerView);
        // Rows appear only after the list's data arrives, so the test polls until row 0 is bound
        // instead of asserting right after setup.
        Wait.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.news_item).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), next.getComponent().getClassName());

        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, next).setup().get();
        assertEquals("Guided walks on Sundays", text(detail, R.id.news_title));
        assertEquals("Join a free guided walk.", text(detail, R.id.news_content));
        assertEquals("2024-02-01 10:00:00", text(detail, R.id.news_date));
        assertEquals("Details", text(detail, R.id.news_link));

        detail.findViewById(R.id.share_email).performClick();
        Intent email = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Guided walks on Sundays", email.getStringExtra(Intent.EXTRA_SUBJECT));
        detail.findViewById(R.id.share_ws).performClick();
        // The started intent carries the real send intent as its EXTRA_INTENT extra, the shape a
        // chooser intent has. Its text is the title, a blank line, then the content.
        Intent whatsApp = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Guided walks on Sundays\n\nJoin a free guided walk.", whatsApp.getStringExtra(Intent.EXTRA_TEXT).trim());
    }
}
