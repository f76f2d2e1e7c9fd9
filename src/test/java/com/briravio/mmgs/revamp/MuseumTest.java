/*
 * Robolectric tests reach Museum the way a user does: from Landing, by moving the carousel and
 * tapping a museum image, then launching the activity Landing started. openMuseumPage expects
 * Museum or MuseumBaidu according to AppHelper.isGMSExist and checks that Landing started that
 * class. The tests check the page's tip text, the museum details cached in JsonStore, opening an
 * exhibition, and that each tab starts its screen while home returns to Landing with the chosen
 * museum kept.
 */
package com.briravio.mmgs.revamp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import alirezat775.lib.carouselview.Carousel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.Wait;
import com.briravio.mmgs.revamp.bean.ExhibitionBean;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MuseumTest {

    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        ContentServer.start(18080);
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0);
        settings.edit().putInt("Language", 0).putInt("museum", 0).apply();
    }

    /** Moves Landing's carousel to the position and taps the museum image there. */
    private Museum openMuseumPage(int position, int firstExhibitionId) {
        Landing landing = LandingTest.showLanding(null, 101);
        ((Carousel) ReflectionHelpers.getField(landing, "carousel")).setCurrentPosition(position);
        Wait.until(() -> landing.getExhibitionBeans().get(0).getExhibit_id() == firstExhibitionId);
        RecyclerView carousel = landing.findViewById(R.id.carousel_view);
        // The view holder for a position exists only after the carousel has laid it out, so the
        // tap waits for it.
        Wait.until(() -> carousel.findViewHolderForAdapterPosition(position) != null);
        carousel.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_image).performClick();
        Intent next = shadowOf(landing).getNextStartedActivity();
        // The expected class depends on isGMSExist. Both candidates are Museum types, so callers
        // can treat the result as a Museum either way.
        Class<? extends Museum> page = AppHelper.getInstance(landing).isGMSExist() ? Museum.class : MuseumBaidu.class;
        assertEquals(page.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(page, next).setup().get();
    }

    @Test
    public void theMuseumPageShowsTheMuseumAndOpensAnExhibition() throws Exception {
        // Clearing JsonStore lets the later wait show that opening the page loads the details
        // again.
        JsonStore.getInstance().setMuseumDetailsJson(null);
        Museum museum = openMuseumPage(1, 201);
        assertEquals("Sky shows start every hour.", ((TextView) museum.findViewById(R.id.tv_tips_content)).getText().toString());
        // The details arrive asynchronously after the page starts, so the test waits before
        // reading them.
        Wait.until(() -> JsonStore.getInstance().getMuseumDetailsJson() != null);
        assertEquals(201, JsonStore.getInstance().getMuseumDetailsJson().getJSONArray("exhibitions").getJSONObject(0).getInt("exhibit_id"));

        RecyclerView exhibitions = museum.findViewById(R.id.rv_exhibition);
        Wait.until(() -> exhibitions.findViewHolderForAdapterPosition(0) != null);
        exhibitions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item_exhibition).performClick();
        Intent next = shadowOf(museum).getNextStartedActivity();
        assertEquals(Exhibition.class.getName(), next.getComponent().getClassName());
        // The tapped exhibition travels to Exhibition as a Parcelable extra named
        // "exhibitionBean".
        assertEquals(201, ((ExhibitionBean) next.getParcelableExtra("exhibitionBean")).getExhibit_id());
    }

    @Test
    public void theTabsOpenTheirScreensAndHomeKeepsTheMuseum() {
        Museum museum = openMuseumPage(3, 771);
        int[] tabs = {R.id.tab_navigation, R.id.tab_qr, R.id.tab_bookmark, R.id.tab_search};
        Class<?>[] screens = {OutdoorMap.class, QRCodeScanner.class, Bookmark.class, Search.class};
        // tabs and screens are paired by index, and each tap must start the screen at the same
        // index.
        for (int i = 0; i < tabs.length; i++) {
            museum.findViewById(tabs[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(museum).getNextStartedActivity().getComponent().getClassName());
        }

        museum.findViewById(R.id.tab_home).performClick();
        // Home starts Landing again. Its first exhibition being 771 and the stored museum still
        // being 12 show that the choice made on the carousel was kept.
        LandingTest.showLanding(shadowOf(museum).getNextStartedActivity(), 771);
        assertEquals(12, settings.getInt("museum", -1));
    }
}
