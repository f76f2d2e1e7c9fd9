/*
 * Robolectric tests that play the Game activity once for each game type the local ContentServer on
 * port 18080 serves: quiz, spot-the-difference, line matching, treasure hunt, 3D and panorama
 * pages, AR video, AR photo and stamp book, plus the rank-letter conversion. Each test first calls
 * game(), which starts the server, writes the museum and language settings and fetches the game
 * JSON. It then calls play(), which launches Game with that JSON, presses start and lets queued
 * work run. The remaining helpers act only on the question page the flipper is showing, and then
 * read the dialog or the result page. play() stores its controller in a static field, so lifecycle
 * calls reach the game played most recently; settings changed between game() and play() are the
 * ones the activity sees.
 */
package com.briravio.mmgs.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.briravio.mmgs.R;
import com.briravio.mmgs.VideoView;
import com.briravio.mmgs.Wait;
import com.briravio.mmgs.library.MyViewPagerAdapter;
import com.briravio.mmgs.outdoor.Youtubeplayer;
import com.briravio.mmgs.revamp.architectView.FallbackVideoView;
import com.briravio.mmgs.revamp.architectView.SimpleArActivity;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.evvivo.architect.ArchitectView;

import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    // the game of this type in the server's getGameDetails/<exhibit>, as Exhibition hands it to Game
    private static JSONObject game(int museum, String exhibit, String type) throws Exception {
        // Started before the URL is built so that the request below is answered; assertTracked
        // calls the same start to reach the server whose logged requests it reads.
        ContentServer.start(18080);
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the museum and Language 0 are in place before
        // AppHelper builds the domain and before any activity reads them; tests that want another
        // value overwrite it after this call.
        app.getSharedPreferences("Setting", 0).edit().putInt("museum", museum).putInt("Language", 0).commit();
        URL url = new URL(AppHelper.getInstance(app).getDomain() + "getGameDetails/" + exhibit);
        // The whole response body is read as UTF-8 and parsed, and only its "games" array is kept.
        JSONArray games = new JSONObject(new String(url.openStream().readAllBytes(), "UTF-8")).getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            // The first game whose type matches is returned, so a later duplicate of the same type
            // is never reached.
            if (games.getJSONObject(i).getString("type").equals(type)) {
                return games.getJSONObject(i);
            }
        }
        // With no game of that type the result is null, and play() would then fail on
        // json.toString().
        return null;
    }

    /**
     * Holds the controller built by the latest play() call; each call overwrites it, so a test
     * that plays twice can only drive the second game's lifecycle.
     */
    private static ActivityController<Game> controller;

    private static Game play(JSONObject json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class);
        // Game receives the game as a JSON string in the "game" extra, the same shape the server
        // returned.
        intent.putExtra("game", json.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // setup() takes the activity through create, start and resume so its views exist and can
        // be clicked.
        controller = Robolectric.buildActivity(Game.class, intent).setup();
        Game game = controller.get();
        // The start button begins the game; for AR types this is also what triggers the permission
        // request or the AR launch checked below.
        game.findViewById(R.id.btn_start).performClick();
        // Ten Wait.idle() passes give work that is posted in several rounds after the start time
        // to run before the test reads any view.
        for (int i = 0; i < 10; i++) {
            Wait.idle();
        }
        return game;
    }

    /**
     * The displayed child of vf_question inside main_game is the current question page; in the
     * treasure game that page is itself a ViewFlipper.
     */
    private static View current(Game game) {
        return ((ViewFlipper) game.main_game.findViewById(R.id.vf_question)).getCurrentView();
    }

    private static View page(Game game, int id) {
        // Searching only the current page means an id repeated on every question resolves to the
        // question on screen.
        return current(game).findViewById(id);
    }

    /**
     * answer is the index of a row in answer_group, and child 1 of that row is the view that takes
     * the click.
     */
    private static void choose(Game game, int answer) {
        ((ViewGroup) ((ViewGroup) page(game, R.id.answer_group)).getChildAt(answer)).getChildAt(1).performClick();
        Wait.idle();
    }

    private static void click(Game game, int id) {
        page(game, id).performClick();
        Wait.idle();
    }

    // the text of the dialog on top, which is then confirmed
    private static String confirm() {
        // The latest dialog is the one shown by the action just performed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text is read before confirming, because the confirm click moves the game on.
        String text = ((TextView) dialog.findViewById(R.id.content)).getText().toString().trim();
        dialog.findViewById(R.id.confirm).performClick();
        Wait.idle();
        return text;
    }

    private static String result(Game game) {
        // Fails at once unless the game flipper shows the result view, so a game that did not
        // finish cannot pass by reading stale text.
        assertSame(game.result, game.game.getCurrentView());
        return ((TextView) game.result.findViewById(R.id.result)).getText().toString().trim();
    }

    private static void assertTracked(String path) throws Exception {
        ContentServer server = ContentServer.start(18080);
        // Only the prefix and suffix of each logged path are compared, so any middle segment of
        // the track path is not checked; Wait.until repeats the check until it holds.
        Wait.until(() -> server.tracks().stream().anyMatch(t -> t.startsWith("/scm/track/") && t.endsWith(path)));
    }

    private static String text(Game game, int id) {
        return ((TextView) page(game, id)).getText().toString();
    }

    @Test
    public void qaGradesEachAnswerAndGivesScoreAndRank() throws Exception {
        JSONObject json = game(0, "1011", "qa");
        // an unused rank slot (-1) takes no letter: 1 of 2 right is rank B of thresholds 2, 1, 0
        json.put("rank", new JSONArray("[\"-1\", \"2\", \"1\", \"0\"]"));
        Game game = play(json);
        // Starting the game sends a play track ending in this path.
        assertTracked("/game/play/0/0/11");

        // Answer 1 is wrong for the first question: after moving on, the check mark shows on
        // answer 0.
        choose(game, 1);
        click(game, R.id.next);
        assertEquals(View.VISIBLE, ((ViewGroup) page(game, R.id.answer_group)).getChildAt(0).findViewById(R.id.check).getVisibility());
        // The explanation dialog follows the graded answer, and confirming it opens question 2.
        assertEquals("Answer:\n\nSunlight.", confirm());
        assertEquals("Question:2/2", text(game, R.id.questionno));
        // Previous and next move between questions and update the "Question:n/2" label each time.
        click(game, R.id.previous);
        assertEquals("Question:1/2", text(game, R.id.questionno));
        click(game, R.id.next);
        assertEquals("Question:2/2", text(game, R.id.questionno));

        // Answer 1 is right for question 2, which with the first miss gives 1 of 2 and rank B
        // under the custom thresholds.
        choose(game, 1);
        click(game, R.id.next);
        assertEquals("Answer:\n\nWind never runs out.", confirm());
        assertEquals("1/2 (Rank B)", result(game));
        // Finishing sends a finish track ending in right count, question count and the same last
        // segment.
        assertTracked("/game/finish/1/2/11");

        game.result.findViewById(R.id.btn_finish).performClick();
        // The finish button closes the activity; polling waits for that to happen.
        Wait.until(game::isFinishing);
    }

    @Test
    public void diffMarksEachHotspotAndAMissSaysTryAgain() throws Exception {
        Game game = play(game(0, "1011", "diff"));
        View image = page(game, R.id.image);
        ViewGroup hotspots = (ViewGroup) page(game, R.id.all_solution);
        // the first difference is at (50, 50) of the 200 px picture
        View first = hotspots.getChildAt(0);
        // The hotspot is scaled to the shown image: its centre x of 50 in a 200 px picture lands
        // at width / 4 of the image view.
        assertEquals(image.getWidth() / 4, (int) first.getX() + first.getWidth() / 2);

        first.performClick();
        // A found hotspot stops taking clicks, so it cannot be counted twice.
        assertFalse(first.isClickable());
        assertEquals("The sky", confirm());
        // The found counter updates later and carries two leading spaces, hence the wait and the
        // exact text.
        Wait.until(() -> text(game, R.id.text_search).equals("  1 / 2"));
        // The running clock shows hours, minutes and seconds during play.
        assertTrue(text(game, R.id.text_time).matches("\\d\\d:\\d\\d:\\d\\d"));

        // A click on the image outside any hotspot counts as a miss and keeps the game on
        // main_game.
        image.performClick();
        assertEquals("Please try again.", confirm());
        assertSame(game.main_game, game.game.getCurrentView());

        hotspots.getChildAt(1).performClick();
        assertEquals("The sea", confirm());
        // Both differences found ends the game, and the result shows the time as minutes and
        // seconds.
        assertTrue(result(game).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void diffClockRunsOnAfterAQuestionIsSolvedAndStopsWhenTheGameCloses() throws Exception {
        JSONObject json = game(0, "1011", "diff");
        // Appending a copy of the first question makes two questions, so solving the first leaves
        // the game running on a second page.
        json.getJSONArray("questions").put(json.getJSONArray("questions").get(0));
        Game game = play(json);
        ViewGroup hotspots = (ViewGroup) page(game, R.id.all_solution);
        hotspots.getChildAt(0).performClick();
        confirm();
        hotspots.getChildAt(1).performClick();
        confirm();
        // The flipper moved on to the second question.
        assertEquals(1, ((ViewFlipper) game.main_game.findViewById(R.id.vf_question)).getDisplayedChild());
        TextView clock = (TextView) page(game, R.id.text_time);
        String time = clock.getText().toString();
        // idleFor advances the main looper's clock by 3 s and runs what was posted for that time,
        // so a running clock must change its text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(time, clock.getText().toString());

        shadowOf(game).clickMenuItem(R.id.action_quit);
        // Quitting and then pausing, stopping and destroying the activity should halt the timer;
        // the same 3 s advance must then leave the text as it was.
        controller.pause().stop().destroy();
        time = clock.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(time, clock.getText().toString());
    }

    @Test
    public void lineMatchGradesEachPair() throws Exception {
        // the answer to A is picture 2 and to B picture 1
        for (int[] pairs : new int[][]{{2, 1}, {1, 2}}) {
            Game game = play(game(0, "1011", "line_match"));
            for (int bottom : pairs) {
                // Page the bottom pager right, then left, until its 1-based position equals the
                // wanted picture, and then pair it with the next top box.
                while (((ViewPager) page(game, R.id.vp_bottom)).getCurrentItem() + 1 < bottom) {
                    click(game, R.id.bottom_right);
                }
                while (((ViewPager) page(game, R.id.vp_bottom)).getCurrentItem() + 1 > bottom) {
                    click(game, R.id.bottom_left);
                }
                click(game, R.id.btn_pair);
            }
            // After btn_reset each box still shows the picture paired with it, coloured green when
            // right and red when wrong.
            click(game, R.id.btn_reset);
            ViewGroup boxes = (ViewGroup) page(game, R.id.match_box_group);
            boolean right = pairs[0] == 2;
            for (int i = 0; i < 2; i++) {
                TextView answer = boxes.getChildAt(i).findViewById(R.id.text_a);
                assertEquals(String.valueOf(pairs[i]), answer.getText().toString());
                assertEquals(right ? Color.GREEN : Color.RED, answer.getCurrentTextColor());
            }
            assertEquals("Red goes with pink, blue with light blue.", confirm());
            // Swapping both pictures makes both pairs wrong, giving 0/2 instead of 2/2.
            assertEquals(right ? "2/2" : "0/2", result(game));
        }
    }

    @Test
    public void treasureHintsOpenTheirPlayersAndOnlyTheRightAnswerGoesOn() throws Exception {
        Game game = play(game(0, "1011", "treasure"));
        MyViewPagerAdapter hints = (MyViewPagerAdapter) ((ViewPager) page(game, R.id.hint_viewpager)).getAdapter();
        // Four hint pages; pages 1 to 3 each open a player, and the test checks the extras each
        // player receives.
        assertEquals(4, hints.getCount());
        hints.getItem(1).findViewById(R.id.image).performClick();
        // getNextStartedActivity also removes that intent from the queue, so each hint is checked
        // against its own launch.
        Intent youtube = shadowOf(game).getNextStartedActivity();
        assertEquals(Youtubeplayer.class.getName(), youtube.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=aqz-KE-bpKQ", youtube.getStringExtra("youtube_url"));
        hints.getItem(2).findViewById(R.id.image).performClick();
        Intent video = shadowOf(game).getNextStartedActivity();
        assertEquals(VideoView.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost:18080/media/video.mp4", video.getStringExtra("exhibit_video_eng"));
        hints.getItem(3).findViewById(R.id.image).performClick();
        Intent audio = shadowOf(game).getNextStartedActivity();
        // The audio hint passes its file under exhibit_video_cht together with a thumbnail.
        assertEquals("http://localhost:18080/media/audio.wav", audio.getStringExtra("exhibit_video_cht"));
        assertEquals("http://localhost:18080/media/thumb.png", audio.getStringExtra("video_thumbnail"));

        // Arriving shows the treasure question as child 1 of the current page.
        click(game, R.id.btn_arrive);
        choose(game, 1);
        click(game, R.id.btn_submit);
        assertEquals("You are wrong.\nPlease try again.", confirm());
        // A wrong answer brings a retry dialog and keeps that question on screen.
        assertEquals(1, ((ViewFlipper) current(game)).getDisplayedChild());
        choose(game, 0);
        click(game, R.id.btn_submit);
        // The right answer goes straight to the result, with no dialog to confirm.
        assertTrue(result(game).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void threeDAndPanoramaShowThePageOfTheLanguage() throws Exception {
        JSONObject json = game(0, "1021", "3d");
        // Tagging the Chinese URL proves which language field is loaded.
        json.put("exhibit_3d_chn", json.getString("exhibit_3d_chn") + "?lang=chn");
        // Language 2 is set after game() wrote 0 and before play(), so the activity reads 2 and
        // loads exhibit_3d_chn.
        RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0).edit().putInt("Language", 2).commit();
        Game game = play(json);
        WebView web = (WebView) current(game);
        assertEquals("http://localhost:18080/media/3d.html?lang=chn", shadowOf(web).getLastLoadedUrl());
        assertTrue(game.findViewById(R.id.buttons_container).isShown());
        game.findViewById(R.id.btn_plus).performClick();
        // Zoom starts at 1 and moves in steps of 0.1: one plus gives 1.1, and two minus give 0.9.
        assertEquals("document.body.style.zoom = 1.1;", shadowOf(web).getLastEvaluatedJavascript());
        game.findViewById(R.id.btn_minus).performClick();
        game.findViewById(R.id.btn_minus).performClick();
        assertEquals("document.body.style.zoom = 0.9;", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(game).clickMenuItem(R.id.action_quit);
        assertTrue(game.isFinishing());

        game = play(game(0, "1021", "panorama"));
        web = (WebView) current(game);
        assertEquals("http://localhost:18080/media/panorama.html", shadowOf(web).getLastLoadedUrl());
        // Panorama loads its page without the zoom buttons.
        assertFalse(game.findViewById(R.id.buttons_container).isShown());
    }

    @Test
    public void arAsksForTheCameraLoadsThePageAndOffersTheFallbackVideoAfter15s() throws Exception {
        Game game = play(game(0, "1021", "ar"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity; taking it here lets
        // the next call return the AR launch.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(game).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the camera granted, pressing start again launches SimpleArActivity.
        game.findViewById(R.id.btn_start).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SimpleArActivity.class.getName(), intent.getComponent().getClassName());

        SimpleArActivity ar = Robolectric.buildActivity(SimpleArActivity.class, intent).setup().get();
        WebView page = ar.findViewById(R.id.architectView);
        assertEquals("file:///android_asset/samples/general_video/index.html", shadowOf(page).getLastLoadedUrl());
        // the page finishes loading (Robolectric's web view loads nothing)
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // Once the page has loaded, the AR item with its title, photo and video URLs is sent to
        // the page's World object.
        assertEquals("World.addItem(\"AR Mirror\", \"http://localhost:18080/media/photo.png\", "
                + "\"http://localhost:18080/media/video.mp4\", false, 0.00, 0.00, 1.000, 0);",
                shadowOf(page).getLastEvaluatedJavascript());
        // The capture button is hidden in the plain AR game.
        assertFalse(ar.findViewById(R.id.capButton).isShown());

        // Fifteen seconds with no video start bring the "Fail to Detect" dialog, and its positive
        // button opens FallbackVideoView with the game's video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fail to Detect", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.idle();
        Intent fallback = shadowOf(ar).getNextStartedActivity();
        assertEquals(FallbackVideoView.class.getName(), fallback.getComponent().getClassName());
        assertEquals("http://localhost:18080/media/video.mp4", fallback.getStringExtra("video"));
    }

    @Test
    public void arPhotoCapturesSavesAndConfirms() throws Exception {
        // The camera is granted before play, so pressing start launches SimpleArActivity directly
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Game game = play(game(0, "1021", "arphoto"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        SimpleArActivity ar = Robolectric.buildActivity(SimpleArActivity.class, intent).setup().get();
        ArchitectView page = ar.findViewById(R.id.architectView);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The capture button asks the page for a screenshot.
        ar.findViewById(R.id.capButton).performClick();
        assertEquals("World.captureScreen();", shadowOf(page).getLastEvaluatedJavascript());

        // what the page sends back through the SDK's bridge
        page.sendJSONObject("{\"message\":\"videoStarted\"}");
        // On the captureScreen reply exactly one file is saved to the public Pictures folder, a
        // dialog confirms it and the page is told the capture ended.
        page.sendJSONObject("{\"message\":\"captureScreen\"}");
        Wait.idle();
        Dialog confirmed = ShadowDialog.getLatestDialog();
        assertEquals("A photo is taken", ((TextView) confirmed.findViewById(R.id.title)).getText().toString());
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
        assertEquals("World.captureScreenEnd();", shadowOf(page).getLastEvaluatedJavascript());

        // the video started: the watchdog offers no fallback
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertSame(confirmed, ShadowDialog.getLatestDialog());
    }

    @Test
    public void arInMuseum14OffersOneFailureDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JSONObject json = game(0, "1021", "ar");
        // The museum changes to 14 after game() has fetched the game with museum 0, so only the
        // activity sees museum 14.
        RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0).edit().putInt("museum", 14).commit();
        Game game = play(json);
        Robolectric.buildActivity(SimpleArActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // The count of dialogs already shown is taken first, so after 15 s exactly one new dialog
        // must appear.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void arPhotoBelowAndroid13AsksForStorageAndEndsTheCapture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Game game = play(game(0, "1021", "arphoto"));
        SimpleArActivity ar = Robolectric.buildActivity(SimpleArActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ArchitectView page = ar.findViewById(R.id.architectView);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        ar.findViewById(R.id.capButton).performClick();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to S_V2, API 32, just below Android 13, for the capture reply only, and
        // is restored in finally so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            page.sendJSONObject("{\"message\":\"captureScreen\"}");
            Wait.idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // On that level saving asks for storage permission, yet the capture still ends on the
        // page.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(ar).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("World.captureScreenEnd();", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void stampGamesForwardToTheStampBook() throws Exception {
        // museum, book, stamps, of them subset, counted (MCD does not count its sub-checkpoint 7103)
        for (String[] c : new String[][]{{"11", "531", "3", "2", "3"}, {"12", "771", "3", "0", "2"}, {"14", "1411", "4", "0", "4"}}) {
            Game game = play(game(Integer.parseInt(c[0]), c[1], "stamp"));
            Intent book = shadowOf(game).getNextStartedActivity();
            assertEquals(Stamp.class.getName(), book.getComponent().getClassName());
            // The stamp book opens without animation, with the museum id, the prize flag and the
            // complete messages and images, and Game finishes after forwarding.
            assertTrue((book.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
            assertEquals(Integer.parseInt(c[2]), book.getParcelableArrayListExtra("stamps").size());
            assertEquals(Integer.parseInt(c[3]), book.getIntExtra("numofsp", -1));
            assertEquals(Integer.parseInt(c[4]), book.getIntExtra("totalnum", -1));
            assertEquals(Integer.parseInt(c[0]), book.getIntExtra("museum_id", -1));
            assertTrue(book.getBooleanExtra("havePrize", false));
            assertEquals("You have all the stamps!", book.getStringArrayExtra("fullset_complete_msg")[0]);
            assertEquals("http://localhost:18080/media/stamp.png", book.getStringArrayExtra("complete_img")[2]);
            assertTrue(game.isFinishing());
        }
    }

    @Test
    public void rankLettersCountLikeSpreadsheetColumns() {
        // Letters count from 1 without a zero digit: 53 - 1 = 52, 52 % 26 = 0 gives the last
        // letter A, and 52 / 26 = 2, minus 1 gives 1 for B, so the result is "BA". Zero gives the
        // empty string.
        assertEquals("", Game.IntToLetters(0));
        assertEquals("A", Game.IntToLetters(1));
        assertEquals("Z", Game.IntToLetters(26));
        assertEquals("AA", Game.IntToLetters(27));
        assertEquals("BA", Game.IntToLetters(53));
    }
}
