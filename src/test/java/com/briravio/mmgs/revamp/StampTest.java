/*
 * Drives the stamp book end to end. open() starts a game, presses start and builds the book from
 * the intent that fires. scan() and type() go through the QR scanner screen and hand its result
 * back by hand, and locate() feeds the GPS fix that decides whether a stamp is granted. Outcomes
 * are read from dialogs, the score label, the JSON read back with mReadJsonData, and the server's
 * stamp list. setUp restarts the local server, clears UsefulScript's static dialog and grants
 * location and camera so no permission flow interrupts; controller keeps the latest book for
 * lifecycle calls.
 */
package com.briravio.mmgs.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.Wait;
import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.outdoor.StampViewAdapter;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.revamp.utility.RestConnector;
import com.example.samplestickerapp.EntryActivity;
import com.squareup.picasso.Picasso;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StampTest {

    /**
     * Prefix of every scanned payload; scan() appends the code, which may itself carry a museum_id
     * parameter.
     */
    private static final String QR = "http://www.museum-guide.example/imguide/index.html?id=";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ContentServer.start(18080);
        // Static fields outlive each test's activities, so a dialog from an earlier test would
        // otherwise still be referenced.
        ReflectionHelpers.setStaticField(UsefulScript.class, "dialog", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    private ActivityController<Stamp> controller;

    private Stamp open(int museum, int stampBook) throws Exception {
        app.getSharedPreferences("Setting", 0).edit().putInt("museum", museum).putInt("Language", 0).commit();
        // Cleared so details cached by an earlier open, possibly for another museum, are not
        // reused.
        JsonStore.getInstance().setMuseumDetailsJson(null);
        RestConnector.getInstance().setEndpoint(AppHelper.getInstance(app).getDomain());
        // The first game of the stamp book's details, fetched synchronously and handed to Game as
        // a string extra.
        String game = new JSONObject(RestConnector.getInstance().get("getGameDetails/" + stampBook)).getJSONArray("games").get(0).toString();
        Game play = Robolectric.buildActivity(Game.class, new Intent().putExtra("game", game)).setup().get();
        play.findViewById(R.id.btn_start).performClick();
        // The book is built from the intent the start button fired, so it gets the extras Game
        // puts there.
        controller = Robolectric.buildActivity(Stamp.class, shadowOf(play).getNextStartedActivity()).setup();
        Stamp book = controller.get();
        // Exhibits load after setup, so waiting for them keeps the score and cell checks from
        // racing the fetch.
        Wait.until(() -> !book.exhibitBeans.isEmpty());
        return book;
    }

    private QRCodeScanner scanner(Stamp book) {
        book.findViewById(R.id.btnScanQRCode).performClick();
        return Robolectric.buildActivity(QRCodeScanner.class, shadowOf(book).getNextStartedActivity()).setup().get();
    }

    private void result(Stamp book, QRCodeScanner scanner) {
        // Results are not delivered between separately built activities, so the book's pending
        // request is paired with the scanner's result code and data and delivered by hand.
        shadowOf(book).receiveResult(shadowOf(book).getNextStartedActivityForResult().intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Wait.idle();
    }

    private void scan(Stamp book, String code) {
        QRCodeScanner scanner = scanner(book);
        // Calls the scanner's decode callback directly with a full payload, so no camera frame is
        // needed.
        scanner.onQRCodeRead(QR + code, null);
        result(book, scanner);
    }

    private void type(Stamp book, String code) {
        QRCodeScanner scanner = scanner(book);
        ((EditText) scanner.findViewById(R.id.etexhibitinput)).setText(code);
        scanner.findViewById(R.id.btnExhibitInput).performClick();
        result(book, scanner);
    }

    private void locate(Stamp book, double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The simulated fix reaches the listeners the book registered; idling then runs the work
        // they post.
        shadowOf((LocationManager) book.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Wait.idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog shown() {
        // Requires the dialog to be showing too, since the latest dialog may be an older one
        // already dismissed.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void dismiss(Dialog dialog) {
        dialog.findViewById(R.id.confirm).performClick();
    }

    private static String score(Stamp book) {
        return ((TextView) book.findViewById(R.id.score)).getText().toString();
    }

    private RecyclerView.ViewHolder cell(Stamp book, int position) {
        // RecyclerView binds only rows near the visible area, so without the scroll an off-screen
        // position has no holder and the lookup returns null.
        book.recyclerView.scrollToPosition(position);
        Wait.idle();
        return book.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static String name(RecyclerView.ViewHolder cell) {
        return ((StampViewAdapter.ViewHolder) cell).tvspotname.getText().toString();
    }

    private static boolean stamped(RecyclerView.ViewHolder cell) {
        return ((StampViewAdapter.ViewHolder) cell).btnStamp.s_ImageView.getDrawable() != null;
    }

    private static String popup() {
        return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_complete_msg)).getText().toString();
    }

    @Test
    public void stampScannedWithinRangeIsAddedSavedToldToTheServerAndShownAgainOnReopening() throws Exception {
        Stamp book = open(11, 531);
        assertEquals("0/5", score(book));
        // Scanning only records the exhibit; the stamp is granted once a location fix comes in.
        scan(book, "5011&museum_id=11");
        // 0.003 degrees of latitude is about 333 m, inside half a kilometre.
        locate(book, 22.2841 + 0.003, 114.1510);
        assertEquals("Successfully add stamp", text(ShadowDialog.getLatestDialog(), R.id.content));
        Wait.until(() -> score(book).equals("1/5"));
        // Museum 11's stamps are saved under key stamp11, with the exhibit id stored as a string.
        assertTrue(book.mReadJsonData("stamp11").contains("\"id\":\"5011\""));

        // A fresh book for the same museum reads the saved stamps, so the score, the name and the
        // date all survive reopening.
        Stamp again = open(11, 531);
        assertEquals("1/5", score(again));
        assertEquals("Site of the Central School", name(cell(again, 0)));
        assertEquals(book.stamps.get(0).getDate(), ((StampViewAdapter.ViewHolder) cell(again, 0)).tvdate.getText().toString());
        assertEquals("", name(cell(again, 1)));
        // The endpoint holds the whole query, so get("") requests it unchanged. The reply lists
        // 5011, reported by the book, next to 5013 from this request.
        RestConnector.getInstance().setEndpoint("http://localhost:18080/trail/getDeviceStamps?exhibit_id=5013&os=Android&device_key=" + UsefulScript.getUUID(app));
        assertEquals("[\"5011\",\"5013\"]", new JSONObject(RestConnector.getInstance().get("")).getJSONArray("stamps").toString());
    }

    @Test
    public void stampFartherThanHalfAKilometreOrOfAnotherMuseumIsRefusedWithTheReminder() throws Exception {
        Stamp book = open(11, 531);
        scan(book, "5011&museum_id=11");
        // 0.006 degrees of latitude is about 667 m, beyond half a kilometre.
        locate(book, 22.2841 + 0.006, 114.1510);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals("- Your location is not in range", text(reminder, R.id.content));
        dismiss(reminder);
        // The code names museum 12 while the book is museum 11, so it is refused right after the
        // scan without any fix.
        scan(book, "5011&museum_id=12");
        assertEquals("Exhibit not found", text(ShadowDialog.getLatestDialog(), R.id.title));
        assertEquals("0/5", score(book));
        assertFalse(book.stamps.get(0).exist);
        // Null rather than an empty list shows no stamp file was ever written.
        assertNull(book.mReadJsonData("stamp11"));
    }

    @Test
    public void leavingTheBookBeforeTheFirstFixEndsItsLocationRequest() throws Exception {
        Stamp book = open(11, 531);
        scan(book, "5011&museum_id=11");
        LocationManager gps = (LocationManager) book.getSystemService(Context.LOCATION_SERVICE);
        // The scan leaves a GPS request that no fix has answered yet.
        assertFalse(shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(book).clickMenuItem(R.id.action_quit);
        // Pausing, stopping and destroying the book must remove that request, so no location
        // listener outlives the activity.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void typedCodeIsLookedUpOnTheServerUnknownOrUnreachableIsRefusedOnTheBookKnownIsAdded() throws Exception {
        Stamp book = open(11, 531);
        type(book, "T99");
        Dialog reminder = shown();
        assertEquals("Exhibit not found", text(reminder, R.id.title));
        // A non-null window token shows the reminder was attached to a window.
        assertNotNull(reminder.getWindow().getAttributes().token);
        dismiss(reminder);
        // start returns the running server, which is stopped so the next lookup cannot reach it;
        // it is restarted once the reminder shows.
        ContentServer.start(18080).stop();
        type(book, "T02");
        reminder = shown();
        ContentServer.start(18080);
        assertEquals("System Reminder", text(reminder, R.id.title));
        assertNotNull(reminder.getWindow().getAttributes().token);
        dismiss(reminder);
        type(book, "T02");
        // The typed code T02 resolves on the server to exhibit 5012 before any fix is needed.
        Wait.until(() -> book.scanned_Exhibitid.equals("5012"));
        locate(book, 22.2833, 114.1522);
        assertEquals("Successfully add stamp", text(ShadowDialog.getLatestDialog(), R.id.content));
        assertEquals("Gough Street", name(cell(book, 1)));
    }

    @Test
    public void prizeCodesAndFullCollectionsMarkThePrizeCellsAndRailwayPrizesHandOverTheStickerPack() throws Exception {
        Stamp trail = open(11, 531);
        // subsetcomplete is a prize code: it stamps the cell at position 3 but not the one at 4,
        // and counts as one stamp.
        scan(trail, "subsetcomplete");
        Wait.until(() -> score(trail).equals("1/5"));
        assertTrue(stamped(cell(trail, 3)));
        assertFalse(stamped(cell(trail, 4)));
        assertTrue(trail.mReadJsonData("stamp11").contains("\"subset_prize\":true"));

        Stamp mcd = open(12, 771);
        // For museum 12 the same kind of code marks the prize cell at position 2 instead.
        scan(mcd, "mcd10complete");
        Wait.until(() -> score(mcd).equals("1/5"));
        assertTrue(stamped(cell(mcd, 2)));
        assertFalse(stamped(cell(mcd, 3)));

        Stamp rmm = open(14, 1411);
        // Each row is an exhibit id with the latitude and longitude of the fix fed after scanning
        // it.
        String[][] stamps = {{"1421", "22.4474", "114.1645"}, {"1422", "22.4472", "114.1647"}, {"1423", "22.4476", "114.1643"}, {"1424", "22.4473", "114.1642"}};
        for (String[] s : stamps) {
            scan(rmm, s[0] + "&museum_id=14");
            locate(rmm, Double.parseDouble(s[1]), Double.parseDouble(s[2]));
        }
        Wait.until(() -> score(rmm).equals("4/4"));
        assertEquals("You have four stamps: a sticker pack is yours!", popup());
        app.getApplicationInfo().nativeLibraryDir = app.getDataDir().getPath();
        // Position 4 is the cell after the four stamps; tapping it starts the sticker pack entry
        // with pack number 0.
        cell(rmm, 4).itemView.performClick();
        Intent pack = shadowOf(rmm).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), pack.getComponent().getClassName());
        assertEquals(0, pack.getIntExtra("packNumber", -1));
    }

    @Test
    public void aRowReusedWhileItsStampImageIsOnTheWayShowsNoStampItDoesNotHold() throws Exception {
        Stamp book = open(11, 531);
        scan(book, "5011&museum_id=11");
        // the stamp image is not in memory yet and the server is slow to send it
        Picasso.with(app).invalidate("http://localhost:18080/media/stamp.png");
        ContentServer.start(18080).stop();
        // A socket bound on the port that never accepts lets requests connect and then wait, so
        // the image stays in flight while rows are rebound.
        ServerSocket silent = new ServerSocket(18080, 50, InetAddress.getLoopbackAddress());
        try {
            locate(book, 22.2841 + 0.003, 114.1510);
            // the visitor scrolls the book to its end and back before the image arrives
            for (int step = -40; step < 40; step++) {
                book.recyclerView.scrollBy(0, step < 0 ? 30 : -30);
            }
        } finally {
            // Closing the silent socket ends the pending fetch; the real server is started again
            // for later requests.
            silent.close();
            ContentServer.start(18080);
        }
        Wait.until(() -> stamped(book.recyclerView.findViewHolderForAdapterPosition(0)));
        // Row 1 may reuse the holder that began the load, yet it must not show the stamp.
        assertFalse(stamped(book.recyclerView.findViewHolderForAdapterPosition(1)));
    }
}
