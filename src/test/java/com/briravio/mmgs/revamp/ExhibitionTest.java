package com.briravio.mmgs.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.CacheManager;
import com.briravio.mmgs.PhotoGallery;
import com.briravio.mmgs.R;
import com.briravio.mmgs.VideoView;
import com.briravio.mmgs.Wait;
import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.outdoor.Outdoor_FeedbackExhibit;
import com.briravio.mmgs.revamp.bean.ExhibitBean;
import com.briravio.mmgs.revamp.bean.ExhibitionBean;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.revamp.utility.RestConnector;
import com.briravio.mmgs.ui.AudioView;
import com.briravio.mmgs.ui.StaticImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.ContentServer;

/**
 * Exercises the Exhibition screen against a local ContentServer on port 18080, through
 * Robolectric. Each test starts from museum settings written to the "Setting" preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitionTest {

    /**
     * Must use the same port that setUp starts the server on. Media URLs are asserted as this
     * prefix plus a file name, e.g. MEDIA + "photo.png".
     */
    private static final String MEDIA = "http://localhost:18080/media/";

    private ContentServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(18080);
        app = RuntimeEnvironment.getApplication();
        // This static field outlives a single test, so it is cleared here to keep a dialog from an
        // earlier test from leaking into this one.
        ReflectionHelpers.setStaticField(UsefulScript.class, "dialog", null);
        // JsonStore is a process-wide singleton. Emptying its exhibition list means that bean
        // lookups only see what this test loads.
        JsonStore.getInstance().setExhibitionBeans(new ArrayList<ExhibitionBean>());
    }

    /** Opens the exhibition as the exhibition list does, right after the museum was chosen. */
    private Exhibition open(int museum, int exhibitionId) throws Exception {
        // commit() writes synchronously, so the activity built below already reads this museum and
        // language 0.
        app.getSharedPreferences("Setting", 0).edit().putInt("museum", museum).putInt("Language", 0).commit();
        RestConnector.getInstance().setEndpoint(AppHelper.getInstance(app).getDomain());
        JsonStore.getInstance().setMuseumDetailsJson(new JSONObject(RestConnector.getInstance().get("getMuseumDetails")));
        Intent intent = new Intent(app, Exhibition.class);
        // The bean is looked up while the museum details are loaded. Clearing them on the next
        // line means the wait below only ends once the activity has fetched its own copy.
        intent.putExtra("exhibitionBean", JsonStore.getInstance().getExhibitionBeanById(exhibitionId));
        JsonStore.getInstance().setMuseumDetailsJson(null);
        Exhibition exhibition = Robolectric.buildActivity(Exhibition.class, intent).setup().get();
        Wait.until(() -> JsonStore.getInstance().getMuseumDetailsJson() != null);
        Wait.idle();
        return exhibition;
    }

    @Test
    public void theTrailMuseumsMenuOpensFeedbackOnTheShownExhibition() throws Exception {
        assertNull(menu(open(0, 101)).findItem(Menu.NONE));
        Exhibition exhibition = open(11, 501);
        assertEquals("Feedback", menu(exhibition).findItem(Menu.NONE).getTitle().toString());
        menu(exhibition).performIdentifierAction(Menu.NONE, 0);
        Intent intent = shadowOf(exhibition).getNextStartedActivity();
        assertEquals("501", intent.getStringExtra("exhibit_id"));

        Outdoor_FeedbackExhibit feedback = Robolectric.buildActivity(Outdoor_FeedbackExhibit.class, intent).setup().get();
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        feedback.findViewById(R.id.btn_new).performClick();
        ((EditText) feedback.findViewById(R.id.feeback_edit_text)).setText("Worth the walk");
        feedback.findViewById(R.id.btn_send).performClick();
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sorry, your input has error. Please modify it and try again."));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ((EditText) feedback.findViewById(R.id.name_edit_text)).setText("Ada");
        feedback.findViewById(R.id.btn_send).performClick();
        Wait.until(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Successfully sent") != null);

        Outdoor_FeedbackExhibit reopened = Robolectric.buildActivity(Outdoor_FeedbackExhibit.class, intent).setup().get();
        Wait.until(() -> text(reopened.findViewById(R.id.all_feedback), "Worth the walk") != null);
        assertNotNull(text(reopened.findViewById(R.id.all_feedback), "Ada"));
    }

    /**
     * The toolbar menu fills in after setup. Waiting for menu_news first means a missing item is
     * really absent, not just not added yet.
     */
    private static Menu menu(Exhibition exhibition) {
        Toolbar actionBar = exhibition.findViewById(androidx.appcompat.R.id.action_bar);
        Wait.until(() -> actionBar.getMenu().findItem(R.id.menu_news) != null);
        return actionBar.getMenu();
    }

    private ViewGroup openExhibit(Exhibition exhibition, int position) {
        RecyclerView grid = exhibition.findViewById(R.id.rv_exhibit);
        grid.getChildAt(position).performClick();
        // Other dialogs can be the latest one, so the exhibit has only opened once an AlertDialog
        // is showing.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.exhibit_content);
    }

    /**
     * Walks the tree depth first and includes the root itself. Results come in layout order, which
     * the tests rely on when they call get(0) or get(1).
     */
    private static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Exact, case-sensitive match, returning the first hit in layout order, or null if there is
     * none. "Solar panel" (the link) and "Solar Panel" (the title) are therefore different views.
     */
    private static TextView text(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    private static View described(View root, String description) {
        for (View view : all(root, View.class)) {
            // String.valueOf turns a missing description into "null", so views without one never
            // reach contentEquals as null.
            if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
                return view;
            }
        }
        return null;
    }

    /**
     * Every share goes through a chooser, and the intent the user would pick is wrapped inside it.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theHeaderShowsPosterTitleAndDateRange() throws Exception {
        Exhibition exhibition = open(0, 101);
        assertEquals("Energy Lab", ((TextView) exhibition.findViewById(R.id.tv_exhibition_name)).getText().toString());
        // Start and end dates are written day/month/year and joined by " - ".
        assertEquals("01/01/2020 - 31/12/2099", ((TextView) exhibition.findViewById(R.id.tv_exhibition_date)).getText().toString());
        ImageView poster = exhibition.findViewById(R.id.iv_exhibition);
        Wait.until(() -> poster.getDrawable() != null);
    }

    /**
     * Exhibition 102 has no dates and a description longer than three lines. The arrow toggles
     * between 3 lines and no limit.
     */
    @Test
    public void anOpenEndedExhibitionShowsNoDatesAndItsLongDescriptionFolds() throws Exception {
        Exhibition exhibition = open(0, 102);
        assertEquals("", ((TextView) exhibition.findViewById(R.id.tv_exhibition_date)).getText().toString());
        TextView description = exhibition.findViewById(R.id.tv_exhibition_desc);
        View arrow = exhibition.findViewById(R.id.iv_down_arrow);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertEquals(3, description.getMaxLines());
        arrow.performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        arrow.performClick();
        assertEquals(3, description.getMaxLines());
    }

    /**
     * Without a share image, only the description text is sent. With one, the image goes through
     * the media store and needs storage permission.
     */
    @Test
    public void shareSendsTheDescriptionOrTheShareImageWithItsText() throws Exception {
        Exhibition plain = open(0, 102);
        plain.findViewById(R.id.iv_share).performClick();
        Intent text = chosen(shadowOf(plain).getNextStartedActivity());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("Lose yourself among mirrors.Every wall"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's media store keeps the image; Robolectric has none
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(1);
        // The stream must be registered under the exact URI that the insert returns: the images
        // content URI with id 1, as set on the line above.
        shadowOf(app.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new ByteArrayOutputStream());
        Exhibition withImage = open(0, 101);
        withImage.findViewById(R.id.iv_share).performClick();
        Wait.until(() -> shadowOf(withImage).peekNextStartedActivity() != null);
        Intent image = chosen(shadowOf(withImage).getNextStartedActivity());
        assertEquals("image/*", image.getType());
        assertEquals("Energy Lab at the Science Museum", image.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * A colour filter on the icon marks the bookmarked state. It is read back by fresh activities
     * for the same museum, so the state is stored rather than held by the screen.
     */
    @Test
    public void bookmarkTogglesTheIconAndIsKeptForTheMuseum() throws Exception {
        Exhibition exhibition = open(0, 101);
        ImageView bookmark = exhibition.findViewById(R.id.iv_bookmark);
        assertNull(bookmark.getColorFilter());
        bookmark.performClick();
        Wait.idle();
        assertNotNull(bookmark.getColorFilter());
        assertNotNull(text(exhibition.getWindow().getDecorView(), "Bookmarked"));

        ImageView again = open(0, 101).findViewById(R.id.iv_bookmark);
        assertNotNull(again.getColorFilter());
        assertEquals("Bookmark, Bookmarked", again.getContentDescription());

        again.performClick();
        assertNull(again.getColorFilter());
        assertNull(open(0, 101).<ImageView>findViewById(R.id.iv_bookmark).getColorFilter());
    }

    /**
     * Museum 0 routes to IndoorMap and museum 11 to OutdoorMap. The tour id is passed both as an
     * int and inside the tour JSON.
     */
    @Test
    public void theRecommendedRouteOpensTheTourOnTheMuseumsMap() throws Exception {
        Exhibition indoor = open(0, 101);
        indoor.findViewById(R.id.btn_recommended_route).performClick();
        AlertDialog tours = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, tours.getListView().getCount());
        assertEquals("Energy Walk", tours.getListView().getItemAtPosition(0));
        shadowOf(tours.getListView()).performItemClick(0);
        Intent map = shadowOf(indoor).getNextStartedActivity();
        assertEquals(IndoorMap.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("tourid", 0));
        assertEquals("1", new JSONObject(map.getStringExtra("tour")).getString("tour_id"));

        Exhibition outdoor = open(11, 501);
        outdoor.findViewById(R.id.btn_recommended_route).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        map = shadowOf(outdoor).getNextStartedActivity();
        assertEquals(OutdoorMap.class.getName(), map.getComponent().getClassName());
        assertEquals(601, map.getIntExtra("tourid", 0));

        // Exhibition 102 has no tour: the tap shows no new dialog, and the card is dimmed to half
        // alpha.
        Exhibition none = open(0, 102);
        Dialog latest = ShadowDialog.getLatestDialog();
        none.findViewById(R.id.btn_recommended_route).performClick();
        assertSame(latest, ShadowDialog.getLatestDialog());
        assertEquals(0.5f, none.findViewById(R.id.cv_recommended_route).getAlpha(), 0.01f);
    }

    @Test
    public void anExhibitShowsItsTextsLinkImageVideoGamesAndMap() throws Exception {
        Exhibition exhibition = open(0, 101);
        ViewGroup content = openExhibit(exhibition, 0);
        assertNotNull(text(content, "Solar Panel"));
        assertNotNull(text(content, "Cells of silicon free electrons when light falls on them."));
        // Opening an exhibit reports a view to the server's tracking endpoint.
        Wait.until(() -> server.tracks().toString().contains("/exhibit/view/0/0/1011"));

        TextView link = text(content, "Solar panel");
        // The link keeps its URL span, is drawn in white, and is indented like the paragraph text
        // above it.
        assertEquals("https://en.wikipedia.org/wiki/Solar_panel", ((Spanned) link.getText()).getSpans(0, 1, URLSpan.class)[0].getURL());
        assertEquals(Color.WHITE, link.getCurrentTextColor());
        assertEquals(text(content, "How it works").getPaddingLeft(), link.getPaddingLeft());

        // In layout order, the first image opens the photo gallery and the second opens the video.
        List<StaticImageView> images = all(content, StaticImageView.class);
        images.get(0).performClick();
        Intent gallery = shadowOf(exhibition).getNextStartedActivity();
        assertEquals(PhotoGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals(MEDIA + "photo.png", gallery.getStringArrayListExtra("BitmapList").get(0));
        assertEquals("1011", gallery.getStringExtra("exhibit_id"));

        images.get(1).performClick();
        Intent video = shadowOf(exhibition).getNextStartedActivity();
        assertEquals(MEDIA + "video.mp4", video.getStringExtra("exhibit_video_eng"));
        VideoView player = Robolectric.buildActivity(VideoView.class, video).setup().get();
        android.widget.VideoView view = player.findViewById(R.id.video);
        assertEquals(MEDIA + "video.mp4", shadowOf(view).getVideoURIString());

        List<View> games = new ArrayList<>();
        for (View icon : all(content, ImageView.class)) {
            if ("Game".contentEquals(String.valueOf(icon.getContentDescription()))) {
                games.add(icon);
            }
        }
        // Four game icons for this exhibit; the first is the qa game.
        assertEquals(4, games.size());
        games.get(0).performClick();
        Intent game = shadowOf(exhibition).getNextStartedActivity();
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        assertEquals("qa", new JSONObject(game.getStringExtra("game")).getString("type"));

        described(content, "Map").performClick();
        Intent map = shadowOf(exhibition).getNextStartedActivity();
        assertEquals(IndoorMap.class.getName(), map.getComponent().getClassName());
        // The map receives the exhibit id as a string, not an int.
        assertEquals("1011", map.getStringExtra("targetspot"));
    }

    @Test
    public void theGalleryShowsTheTappedImageSharesItAndCloses() throws Exception {
        Exhibition exhibition = open(0, 101);
        all(openExhibit(exhibition, 0), StaticImageView.class).get(0).performClick();
        PhotoGallery gallery = Robolectric.buildActivity(PhotoGallery.class, shadowOf(exhibition).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        ImageView image = gallery.findViewById(R.id.photo_gallery_img);
        Wait.until(() -> image.getDrawable() != null);

        // The share must still arrive after a garbage collection runs between the tap and the
        // send.
        gallery.findViewById(R.id.photo_gallery_share).performClick();
        System.gc();
        Wait.until(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Uri stream = chosen(shadowOf(gallery).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content URI under the app's own provider authority.
        assertEquals("com.briravio.mmgs.fileprovider", stream.getAuthority());

        gallery.findViewById(R.id.photo_gallery_done).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void audioPlaysPausesSeeksAndASecondClipStopsTheFirst() throws Exception {
        // Gives ShadowMediaPlayer a 5000 ms clip for this URL. Without it the source fails to
        // prepare (see the last test), and the timeline maximum asserted below comes from this
        // duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "audio.wav"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Exhibition exhibition = open(0, 101);
        List<AudioView> clips = all(openExhibit(exhibition, 0), AudioView.class);
        assertEquals(2, clips.size());
        AudioView first = clips.get(0);
        first.btn_Play.performClick();
        MediaPlayer player = ReflectionHelpers.getField(first, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals("Pause", first.btn_Play.getContentDescription());

        first.btn_Play.performClick();
        assertFalse(player.isPlaying());
        assertEquals("Play", first.btn_Play.getContentDescription());

        SeekBar timeline = first.findViewById(R.id.audio_timeline);
        assertEquals(5000, timeline.getMax());
        SeekBar.OnSeekBarChangeListener seek = shadowOf(timeline).getOnSeekBarChangeListener();
        // The seek is applied when tracking stops. The idle lets the player reach position 3000
        // before it is read.
        seek.onStartTrackingTouch(timeline);
        timeline.setProgress(3000);
        seek.onStopTrackingTouch(timeline);
        Wait.idle();
        assertEquals(3000, player.getCurrentPosition());

        first.btn_Play.performClick();
        assertTrue(player.isPlaying());
        // Only one clip plays at a time: starting the second one pauses the first and resets its
        // button.
        clips.get(1).btn_Play.performClick();
        assertFalse(player.isPlaying());
        assertEquals("Play", first.btn_Play.getContentDescription());
        MediaPlayer second = ReflectionHelpers.getField(clips.get(1), "mediaPlayer");
        assertTrue(second.isPlaying());

        // Closing the exhibit dialog also stops whatever clip is playing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        Wait.idle();
        assertFalse(second.isPlaying());
    }

    @Test
    public void aPrivateExhibitOpensOnlyOnTheMuseumWifi() throws Exception {
        Exhibition exhibition = open(0, 101);
        RecyclerView grid = exhibition.findViewById(R.id.rv_exhibit);
        // Grid item 1 is a private exhibit. Off the museum Wi-Fi it shows a reminder instead of
        // opening.
        grid.getChildAt(1).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals("System Reminder", ((TextView) reminder.findViewById(R.id.title)).getText().toString());
        reminder.findViewById(R.id.confirm).performClick();

        // Both the SSID and a COMPLETED supplicant state are set, as a connected museum network
        // reports.
        WifiInfo museumWifi = ShadowWifiInfo.newInstance();
        shadowOf(museumWifi).setSSID("iM-Guide");
        shadowOf(museumWifi).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(museumWifi);
        assertNotNull(text(openExhibit(exhibition, 1), "Wind Turbine"));
    }

    @Test
    public void offlineDataIsDownloadedUsedUpdatedAndDeleted() throws Exception {
        // The download lands in this folder, with one subfolder per exhibit id, e.g.
        // 1011/audio.wav.
        File cache = new File(app.getCacheDir(), "exhibit_cache_0/0_101");
        Exhibition exhibition = open(0, 101);
        exhibition.findViewById(R.id.btn_download_cache).performClick();
        Wait.until(() -> new File(cache, "1011/audio.wav").exists() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, exhibition.findViewById(R.id.cv_download_cache).getVisibility());
        assertEquals(View.VISIBLE, exhibition.findViewById(R.id.ll_cache_manage).getVisibility());

        // an older download: the server's cache_updated_at is newer
        FileOutputStream out = new FileOutputStream(new File(cache, "details.json"));
        // mapping_str is JSON held inside a JSON string, hence the double escaping. It maps only
        // audio.wav, so the update below is done once photo.png appears in the mapping.
        out.write("{\"updated_at\":\"2024-04-01 10:00:00\",\"mapping_str\":\"{\\\"http://localhost:18080/media/audio.wav\\\":\\\"audio.wav\\\"}\"}".getBytes("UTF-8"));
        out.close();
        exhibition = open(0, 101);
        // While a cached file is mapped, the clip plays from its local path instead of the server
        // URL.
        assertEquals(new File(cache, "1011/audio.wav").getPath(), all(openExhibit(exhibition, 0), AudioView.class).get(0).url_eng);
        ShadowDialog.getLatestDialog().dismiss();
        View update = exhibition.findViewById(R.id.btn_update_cache);
        assertTrue(update.hasOnClickListeners());
        update.performClick();
        Wait.until(() -> {
            JSONObject mapping = new CacheManager(app, 0).getMapping(0, 101);
            return mapping != null && mapping.has(MEDIA + "photo.png");
        });
        // The update button loses its listener once the update finishes, so it cannot run twice.
        assertFalse(update.hasOnClickListeners());

        exhibition.findViewById(R.id.btn_delete_cache).performClick();
        assertFalse(cache.exists());
        assertEquals(View.VISIBLE, exhibition.findViewById(R.id.cv_download_cache).getVisibility());
        assertEquals(View.GONE, exhibition.findViewById(R.id.ll_cache_manage).getVisibility());
    }

    @Test
    public void theStampExhibitionsForwardToTheirStampGame() throws Exception {
        // Each row is museum, stamp exhibition and the game_id that exhibition must start.
        for (int[] museumExhibitionGame : new int[][]{{11, 530, 19}, {12, 771, 20}}) {
            Exhibition exhibition = open(museumExhibitionGame[0], museumExhibitionGame[1]);
            Wait.until(() -> shadowOf(exhibition).peekNextStartedActivity() != null);
            Intent game = shadowOf(exhibition).getNextStartedActivity();
            assertEquals(Game.class.getName(), game.getComponent().getClassName());
            assertEquals(museumExhibitionGame[2], new JSONObject(game.getStringExtra("game")).getInt("game_id"));
            assertTrue(exhibition.isFinishing());
        }
    }

    @Test
    public void anExhibitCodeOpensItsExhibitionAndExhibitAndAnUnknownCodeSaysSo() throws Exception {
        app.getSharedPreferences("Setting", 0).edit().putInt("museum", 0).putInt("Language", 0).commit();
        // Cleared so that the activity opened by the code fetches the museum details itself.
        JsonStore.getInstance().setMuseumDetailsJson(null);
        Exhibition byCode = Robolectric.buildActivity(Exhibition.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("imguide://S01"))).setup().get();
        // An activity opened by code finishes at once and starts the resolved Exhibition, with the
        // exhibit id as an extra.
        assertTrue(byCode.isFinishing());
        Wait.until(() -> shadowOf(byCode).peekNextStartedActivity() != null);
        Intent next = shadowOf(byCode).getNextStartedActivity();
        assertEquals(101, next.<ExhibitionBean>getParcelableExtra("exhibitionBean").getExhibit_id());
        assertEquals(1011, next.getIntExtra("exhibitId", 0));

        Exhibition exhibition = Robolectric.buildActivity(Exhibition.class, next).setup().get();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(text(ShadowDialog.getLatestDialog().findViewById(R.id.exhibit_content), "Solar Panel"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        Wait.idle();
        // An exhibition opened straight to an exhibit closes together with that exhibit's dialog.
        assertTrue(exhibition.isFinishing());

        Exhibition unknown = Robolectric.buildActivity(Exhibition.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("imguide://X99"))).setup().get();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Exhibit not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    /**
     * Counts the retry log lines of the image loader. An unchanged count over idle time shows the
     * retry timer has stopped.
     */
    private static int timeoutTicks() {
        int ticks = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MMGS")) {
            ticks += item.msg.startsWith("timeout count") ? 1 : 0;
        }
        return ticks;
    }

    @Test
    public void aSlowImageIsTriedAgainThenGivenUpAndTheGalleryStopsWaitingOnceClosed() throws Exception {
        Exhibition exhibition = open(0, 101);
        all(openExhibit(exhibition, 0), StaticImageView.class).get(0).performClick();
        Intent intent = shadowOf(exhibition).getNextStartedActivity();
        server.stop();
        // the server takes the image request and does not answer it
        ServerSocket silent = new ServerSocket(18080, 50, InetAddress.getLoopbackAddress());
        PhotoGallery slow;
        try {
            slow = Robolectric.buildActivity(PhotoGallery.class, intent).setup().windowFocusChanged(true).get();
            Dialog waiting = ShadowDialog.getLatestDialog();
            // tried again every few seconds, three times, then given up
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            assertTrue(waiting.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
            assertFalse(waiting.isShowing());
            int ticks = timeoutTicks();
            // After giving up, no further retries are logged.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(ticks, timeoutTicks());

            // A gallery closed one second into its load must also stop retrying after it is
            // destroyed.
            ActivityController<PhotoGallery> closed = Robolectric.buildActivity(PhotoGallery.class, intent).setup().windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            closed.get().findViewById(R.id.photo_gallery_done).performClick();
            closed.pause().stop().destroy();
            ticks = timeoutTicks();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(ticks, timeoutTicks());
        } finally {
            silent.close();
            // Runs even when an assertion fails, so the port is never left to the silent socket.
            server = ContentServer.start(18080);
        }
        // the server answers again: the load that was left waiting ends on the page shown, though memory is reclaimed
        System.gc();
        Wait.until(() -> slow.<ImageView>findViewById(R.id.photo_gallery_img).getDrawable() != null);
    }

    @Test
    public void sharingAsksAgainForStorageAfterADenialAndSendsTheImageThoughMemoryIsReclaimed() throws Exception {
        Exhibition exhibition = open(0, 101);
        // With a rationale due, the first tap only asks for storage permission. Robolectric
        // records that request as a started activity.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        exhibition.findViewById(R.id.iv_share).performClick();
        Intent request = shadowOf(exhibition).getNextStartedActivity();
        assertNotNull(request);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(exhibition).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(1);
        shadowOf(app.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new ByteArrayOutputStream());
        exhibition.findViewById(R.id.iv_share).performClick();
        System.gc();
        Wait.until(() -> shadowOf(exhibition).peekNextStartedActivity() != null);
        assertNotNull(chosen(shadowOf(exhibition).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theWifiReminderShowsAgainOnTheScreenMadeAnewWhenTheDeviceTurns() throws Exception {
        // Built from its own controller because recreate() needs one. open() only supplies the
        // intent.
        ActivityController<Exhibition> screen = Robolectric.buildActivity(Exhibition.class, open(0, 101).getIntent()).setup();
        Wait.until(() -> screen.get().<RecyclerView>findViewById(R.id.rv_exhibit).getChildCount() > 1);
        screen.get().<RecyclerView>findViewById(R.id.rv_exhibit).getChildAt(1).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        screen.recreate();
        Wait.until(() -> screen.get().<RecyclerView>findViewById(R.id.rv_exhibit).getChildCount() > 1);
        // Kept so that the wait below ends only on a reminder shown by the recreated screen.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.get().<RecyclerView>findViewById(R.id.rv_exhibit).getChildAt(1).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("System Reminder", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void anExhibitWhoseGamesReplyIsMalformedOpensWithItsMapAndNoGames() throws Exception {
        Exhibition exhibition = open(0, 101);
        List<ExhibitBean> exhibits = ReflectionHelpers.getField(exhibition, "exhibitBeans");
        // the reply to getGameDetails for the first exhibit, cut off
        Message reply = new Message();
        Bundle data = new Bundle();
        // The "json" and "exhibitBean" keys are what the handler reads from a reply. The JSON is
        // cut off mid-object.
        data.putString("json", "{\"games\":[{\"game_id\":");
        data.putSerializable("exhibitBean", exhibits.get(0));
        reply.setData(data);
        exhibition.GameDetailsHandler.sendMessage(reply);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(R.id.exhibit_content);
        assertNotNull(text(content, "Solar Panel"));
        assertNotNull(described(content, "Map"));
        assertNull(described(content, "Game"));
    }

    @Test
    public void aClipThatFailedToLoadPlaysOnTheNextTapAndALanguageChangeStopsIt() throws Exception {
        AudioView clip = all(openExhibit(open(0, 101), 0), AudioView.class).get(0);
        clip.btn_Play.performClick();
        // No media info is registered yet, so the first tap fails to load and the button stays on
        // play.
        assertEquals(R.drawable.ic_play_arrow, shadowOf(clip.btn_Play.getDrawable()).getCreatedFromResId());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "audio.wav"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        clip.btn_Play.performClick();
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(clip, "mediaPlayer").isPlaying());

        // A language change in the preferences stops the clip within 300 ms of looper time.
        app.getSharedPreferences("Setting", 0).edit().putInt("Language", 1).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(R.drawable.ic_play_arrow, shadowOf(clip.btn_Play.getDrawable()).getCreatedFromResId());
    }
}
