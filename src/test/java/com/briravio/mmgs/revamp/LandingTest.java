/*
 * Robolectric tests for Landing, the screen with a museum carousel and an exhibition list, run
 * against a local content server. setUp starts the server and resets language and museum to 0
 * before each test. The list fills in asynchronously, so showLanding waits until its first
 * exhibition has an expected id; MuseumTest reuses this helper. The tests cover switching museums,
 * retrying after a failed load, a trimmed museum reply sent straight to MuseumHandler, and
 * rebinding an exhibition row.
 */
package com.briravio.mmgs.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import alirezat775.lib.carouselview.Carousel;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.Wait;
import com.briravio.mmgs.revamp.adapter.ExhibitionAdapter;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.utility.RestConnector;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    /**
     * The app's "Setting" preferences. Tests write language and museum here and read back the
     * stored museum after a switch.
     */
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        ContentServer.start(18080);
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0);
        settings.edit().putInt("Language", 0).putInt("museum", 0).apply();
    }

    /**
     * Package-private and static so MuseumTest can share it. A null intent launches Landing with
     * no extras.
     */
    static Landing showLanding(Intent intent, int firstExhibitionId) {
        Landing landing = Robolectric.buildActivity(Landing.class, intent).setup().get();
        Wait.until(() -> !landing.getExhibitionBeans().isEmpty()
                && landing.getExhibitionBeans().get(0).getExhibit_id() == firstExhibitionId);
        return landing;
    }

    @Test
    public void movingToAnotherMuseumStoresItAndShowsItsExhibitions() {
        Landing landing = showLanding(null, 101);
        // Museum 13 has no carousel model, and a notice dialog is open at launch. It must be
        // confirmed before the carousel is used.
        assertNull(landing.getMuseumCarouselModel(13));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Dr Sun Yat-sen Museum is closed for renovation.",
                ((TextView) notice.findViewById(R.id.content)).getText().toString());
        notice.findViewById(R.id.confirm).performClick();

        Carousel carousel = ReflectionHelpers.getField(landing, "carousel");
        // Carousel position 3 is museum 12: its first exhibition is 771, it is stored in
        // preferences, and the tab bar takes colorPrimaryMCD.
        carousel.setCurrentPosition(3);
        Wait.until(() -> landing.getExhibitionBeans().get(0).getExhibit_id() == 771);
        assertEquals(12, settings.getInt("museum", -1));
        assertEquals(landing.getResources().getColor(R.color.colorPrimaryMCD),
                ((ColorDrawable) landing.findViewById(R.id.tab_bar).getBackground()).getColor());

        landing.findViewById(R.id.tv_upcoming).performClick();
        RecyclerView exhibitions = landing.findViewById(R.id.rv_exhibition);
        assertEquals(1, exhibitions.getAdapter().getItemCount());
        // Language 1 selects the website address for that language. Language is reset to 0
        // afterwards so later steps and tests see the default.
        settings.edit().putInt("Language", 1).apply();
        landing.findViewById(R.id.btn_goto_website).performClick();
        assertEquals("https://hk.coastaldefence.museum/tc/", shadowOf(landing).getNextStartedActivity().getDataString());
        settings.edit().putInt("Language", 0).apply();
    }

    @Test
    public void withTheServerUnreachableRetryLoadsOnceItAnswers() throws Exception {
        // The server is started and then stopped at once, so Landing's first requests fail. The
        // finally block restarts it even if the dialog never appears, so later tests still have a
        // server.
        ContentServer.start(18080).stop();
        Landing landing;
        try {
            landing = Robolectric.buildActivity(Landing.class).setup().get();
            Wait.until(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.Retry) != null);
        } finally {
            ContentServer.start(18080);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.Retry).performClick();
        // After a retry the exhibition list loads both exhibitions from the answering server.
        Wait.until(() -> landing.getExhibitionBeans().size() == 2);
    }

    @Test
    public void aMuseumWithATipButNoTipTitleNoWebsiteAndOnlyUpcomingExhibitionsIsShown() throws Exception {
        Landing landing = showLanding(null, 101);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Fetches the raw getMuseum reply so it can be trimmed before being handed to Landing.
        RestConnector.getInstance().setEndpoint(AppHelper.getInstance(landing).getDomain());
        // the server's reply for a museum with a tip but no tip title, no website and nothing now showing
        JSONObject museum = new JSONObject(RestConnector.getInstance().get("getMuseum"));
        for (String key : new String[]{"tips_title_eng", "tips_title_cht", "tips_title_chn",
                "website_eng", "website_cht", "website_chn"}) {
            museum.remove(key);
        }
        museum.put("exhibitions", new JSONArray());
        Message reply = new Message();
        Bundle data = new Bundle();
        data.putString("json", museum.toString());
        reply.setData(data);
        // A Message whose bundle carries the reply under "json" is what MuseumHandler reads, so
        // this skips the network and parses the trimmed reply.
        landing.MuseumHandler.sendMessage(reply);
        Wait.until(() -> landing.getExhibitionBeans().isEmpty());
        // The tip panel still shows its content even though every tip title key was removed.
        assertEquals(View.VISIBLE, landing.findViewById(R.id.ll_tips).getVisibility());
        assertEquals("Free admission on Wednesdays.", ((TextView) landing.findViewById(R.id.tv_tips_content)).getText().toString());

        landing.findViewById(R.id.btn_goto_website).performClick();
        // With no website keys, tapping the button starts no activity.
        assertNull(shadowOf(landing).getNextStartedActivity());

        landing.findViewById(R.id.tv_upcoming).performClick();
        RecyclerView exhibitions = landing.findViewById(R.id.rv_exhibition);
        // The upcoming tab still shows one exhibition even though the current list is empty.
        assertEquals(View.VISIBLE, exhibitions.getVisibility());
        assertEquals(1, exhibitions.getAdapter().getItemCount());
    }

    @Test
    public void anExhibitionRowReboundToOneWithoutPosterShowsNoPoster() {
        Landing landing = showLanding(null, 101);
        RecyclerView list = landing.findViewById(R.id.rv_exhibition);
        Wait.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        ExhibitionAdapter.ViewHolder row = (ExhibitionAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        // Waits until the poster has loaded, so the null drawable after rebinding comes from the
        // empty poster and not from a load still in progress.
        Wait.until(() -> row.iv_exhibition.getDrawable() != null);

        // the row of Energy Lab is recycled for Mirror Maze, whose poster is empty
        ((ExhibitionAdapter) list.getAdapter()).onBindViewHolder(row, 1);
        assertNull(row.iv_exhibition.getDrawable());
    }
}
