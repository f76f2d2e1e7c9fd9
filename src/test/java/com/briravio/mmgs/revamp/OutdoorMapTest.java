/*
 * Opens the outdoor map against per-museum data from a local server and checks which markers it
 * draws, what the info window shows and where its buttons lead. It also feeds made-up beacon
 * readings to the ranging notifier the activity registered, to test the indoor-area prompt. Every
 * open() call points the REST endpoint at a museum path and loads that museum's details into the
 * JsonStore singleton, which both the map and the beacon tests read. Markers are found by content
 * description on the map view, so the tests rely on each marker view carrying its title that way.
 */
package com.briravio.mmgs.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.Wait;
import com.briravio.mmgs.outdoor.MapviewBaidu;
import com.briravio.mmgs.revamp.bean.ExhibitionBean;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.revamp.utility.RestConnector;
import com.briravio.mmgs.ui.mapBeacon;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class OutdoorMapTest {

    // as Exhibition or Museum leave it: the museum chosen and its details in JsonStore
    private static OutdoorMap open(int museum, String base, String extra, Object value) throws Exception {
        ContentServer.start(18080);
        RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0).edit()
                .putInt("museum", museum).putInt("Language", 0).commit();
        // The base path picks the museum's data, e.g. "mcd" reads from /mcd/. The details are
        // fetched synchronously and stored before the activity is built, so its creation already
        // finds them in JsonStore.
        RestConnector.getInstance().setEndpoint("http://localhost:18080/" + base + "/");
        JsonStore.getInstance().setMuseumDetailsJson(new JSONObject(RestConnector.getInstance().get("getMuseumDetails")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutdoorMap.class);
        // The type picks the putExtra overload: tourid is passed as an int and targetspot as a
        // String. A null value adds no extra, which opens the map with no tour or target.
        if (value instanceof Integer) {
            intent.putExtra(extra, (Integer) value);
        } else if (value != null) {
            intent.putExtra(extra, (String) value);
        }
        OutdoorMap map = Robolectric.buildActivity(OutdoorMap.class, intent).setup().get();
        // The map fragment and its view appear after setup returns, so callers wait for both
        // before looking up markers.
        Wait.until(() -> fragment(map) != null && fragment(map).getView() != null);
        return map;
    }

    private static MapviewBaidu fragment(OutdoorMap map) {
        // Looked up through the framework FragmentManager, not a support one.
        return (MapviewBaidu) map.getFragmentManager().findFragmentById(R.id.map_layout_flipper);
    }

    private static ArrayList<View> markers(OutdoorMap map, String title) {
        ArrayList<View> list = new ArrayList<View>();
        // For content descriptions, findViewsWithText matches case-insensitively on a substring,
        // so a title contained in a longer title also matches; callers take element 0.
        fragment(map).getView().findViewById(R.id.bmapView).findViewsWithText(list, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return list;
    }

    private static ArrayList<String> titles(OutdoorMap map) {
        ArrayList<String> titles = new ArrayList<String>();
        ViewGroup mapView = fragment(map).getView().findViewById(R.id.bmapView);
        // Reads every direct child of the map view in order, so the expected lists check both
        // which markers exist and their order. A missing description becomes the text "null".
        for (int i = 0; i < mapView.getChildCount(); i++) {
            titles.add(String.valueOf(mapView.getChildAt(i).getContentDescription()));
        }
        return titles;
    }

    private static String text(MapviewBaidu fragment, int id) {
        // Reads from the fragment's info window field rather than from the activity's view
        // hierarchy.
        return ((TextView) fragment.newinfowindow.findViewById(id)).getText().toString();
    }

    @Test
    public void aRouteShowsOnlyItsTourSpotsAndTheMcdDistanceAndTime() throws Exception {
        // Tour 702 keeps three spots plus the toilet. Tour 703 further down keeps only the toilet,
        // so spots are filtered by tour while the toilet marker stays.
        OutdoorMap map = open(12, "mcd", "tourid", 702);
        assertEquals(Arrays.asList("REDOUBT", "GUN EMPLACEMENT", "TORPEDO STATION", "Toilet"), titles(map));
        markers(map, "GUN EMPLACEMENT").get(0).performClick();
        assertEquals(View.VISIBLE, fragment(map).newinfowindow.getVisibility());
        assertEquals("GUN EMPLACEMENT", text(fragment(map), R.id.title));
        assertEquals("Distance: 1.2KM", text(fragment(map), R.id.tv_blue_distance));
        assertEquals("Time: 2.5H", text(fragment(map), R.id.tv_blue_timeneeded));

        assertEquals(Arrays.asList("Toilet"), titles(open(12, "mcd", "tourid", 703)));
    }

    @Test
    public void theInfoWindowOpensTheExhibitTheStampGameAndCloses() throws Exception {
        OutdoorMap map = open(11, "trail", null, null);
        assertEquals(Arrays.asList("SITE OF THE CENTRAL SCHOOL", "GOUGH STREET", "SITE OF THE COLLEGE OF MEDICINE", "Public Toilet"), titles(map));
        markers(map, "GOUGH STREET").get(0).performClick();
        assertEquals("GOUGH STREET", text(fragment(map), R.id.title));
        // The exhibit button passes both exhibit id 5012 and the enclosing exhibition bean, id
        // 501, as extras.
        fragment(map).exbitButton.performClick();
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(Exhibition.class.getName(), next.getComponent().getClassName());
        assertEquals(5012, next.getIntExtra("exhibitId", 0));
        assertEquals(501, next.<ExhibitionBean>getParcelableExtra("exhibitionBean").getExhibit_id());

        fragment(map).stampButton.performClick();
        // The game screen is started later than the click, so the test waits for a started intent
        // before taking it.
        Wait.until(() -> shadowOf(map).peekNextStartedActivity() != null);
        next = shadowOf(map).getNextStartedActivity();
        assertEquals(Game.class.getName(), next.getComponent().getClassName());
        // The game extra is a JSON string, parsed here to read its game_id.
        assertEquals(19, new JSONObject(next.getStringExtra("game")).getInt("game_id"));

        map.findViewById(R.id.btn_close).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void aTargetSpotIsShownWithItsInfoWindow() throws Exception {
        OutdoorMap map = open(12, "mcd", "targetspot", "7102");
        // The info window for a target spot gains a parent only after the activity has set up, so
        // the test waits for that.
        Wait.until(() -> fragment(map).newinfowindow.getParent() != null);
        assertEquals(View.VISIBLE, fragment(map).newinfowindow.getVisibility());
        assertEquals("GUN EMPLACEMENT", text(fragment(map), R.id.title));
        View mapView = fragment(map).getView().findViewById(R.id.bmapView);
        View pin = markers(map, "GUN EMPLACEMENT").get(0);
        // The pin's horizontal centre and its bottom edge must lie within one pixel of the map
        // view's centre, i.e. the map is centred on the target spot.
        assertEquals(mapView.getWidth() / 2, (pin.getLeft() + pin.getRight()) / 2, 1);
        assertEquals(mapView.getHeight() / 2, pin.getBottom(), 1);
    }

    /**
     * A region with null identifiers matches any beacon; here it only labels the callback.
     */
    private static final Region REGION = new Region("myRangingUniqueId", null, null, null);

    private static Beacon beacon(int major, int minor, int rssi) {
        // Every test beacon shares one UUID and a tx power of -59, so only major, minor and RSSI
        // tell them apart.
        return new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2(String.valueOf(major))
                .setId3(String.valueOf(minor)).setRssi(rssi).setTxPower(-59).build();
    }

    // the notifier OutdoorMap registered when AltBeacon's service connected
    private static RangeNotifier ranging(OutdoorMap map) {
        // Takes the first notifier the iterator gives, so with several registered the choice
        // follows the collection's order.
        return BeaconManager.getInstanceForApplication(map).getRangingNotifiers().iterator().next();
    }

    // AltBeacon binds only on a device with Bluetooth LE
    private static OutdoorMap openRanging() throws Exception {
        // The feature is set before open() builds the activity, since the activity is created
        // right after.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return open(12, "mcd", null, null);
    }

    @Test
    public void enteringTheIndoorAreaPromptsAndOkOpensTheIndoorMap() throws Exception {
        OutdoorMap map = openRanging();
        // Readings of major 60 and 61 arrive in one round; the prompt dialog appears later, hence
        // the wait.
        ranging(map).didRangeBeaconsInRegion(Arrays.asList(beacon(60, 1, -50), beacon(61, 2, -70)), REGION);
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("System Reminder", ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        prompt.findViewById(R.id.btn).performClick();
        assertFalse(prompt.isShowing());
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(IndoorMap.class.getName(), next.getComponent().getClassName());
        // OK starts the indoor map with tour 702 and a tour JSON whose floor_id is "71".
        assertEquals(702, next.getIntExtra("tourid", 0));
        assertEquals("71", new JSONObject(next.getStringExtra("tour")).getString("floor_id"));
    }

    @Test
    public void onlyRepeatedReadingsOfTheIndoorBeaconRaiseThePrompt() throws Exception {
        OutdoorMap map = openRanging();
        // Fixes every computed distance at 2.0 so the outcome turns on major and RSSI alone. The
        // calculator is a static of Beacon, so it is cleared afterwards to keep it out of later
        // tests in the same JVM.
        Beacon.setDistanceCalculator((txPower, rssi) -> 2.0);
        // the outdoor beacon (major 61) and an indoor reading without a signal earn no trust
        ranging(map).didRangeBeaconsInRegion(Arrays.asList(beacon(61, 2, -50), beacon(60, 1, 0)), REGION);
        for (int i = 0; i < 5; i++) {
            // Five hand-driven rounds over readings that do not qualify must leave no dialog.
            map.MCD_Beacon_Manager();
        }
        Beacon.setDistanceCalculator(null);
        assertNull(ShadowDialog.getLatestDialog());
        // one round of the trigger beacon is not trust enough; the second is
        ranging(map).didRangeBeaconsInRegion(Arrays.asList(beacon(60, 1, -50)), REGION);
        map.MCD_Beacon_Manager();
        assertNull(ShadowDialog.getLatestDialog());
        // The round is driven by hand rather than by the looper, so exactly two rounds separate no
        // dialog from a showing one.
        map.MCD_Beacon_Manager();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theBeaconRoundComesOnceASecondAndFollowsTheNearestIndoorBeacon() throws Exception {
        OutdoorMap map = openRanging();
        // each round counts the indoor prompt's pause down by one
        int counter = ReflectionHelpers.getField(map, "indoorReminderCounter");
        // Eleven seconds of looper time should run about ten rounds at one per second, measured by
        // how far indoorReminderCounter drops. The tolerance of one absorbs the timing of the
        // first round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(10, counter - (int) ReflectionHelpers.getField(map, "indoorReminderCounter"), 1);

        // two more indoor beacons, the near one listed before the far one
        for (String id : new String[]{"62:3", "63:4"}) {
            // A copy made through toString and re-parsing, so the puts below change the copy and
            // not the stored museum details.
            JSONObject json = new JSONObject(JsonStore.getInstance().getMuseumDetailsJson().getJSONArray("beacons").getJSONObject(0).toString());
            // "62:3" splits into major 62 and minor 3, each paired with tx power "59".
            map.s_mapBeacon.add(new mapBeacon(map, json.put("node_major", id.split(":")[0]).put("node_minor", id.split(":")[1]).put("node_txpower", "59")));
        }
        // RSSI -50 is stronger than -80, so beacon 62/3 is the nearer one and the round must
        // choose minor 3.
        ranging(map).didRangeBeaconsInRegion(Arrays.asList(beacon(62, 3, -50), beacon(63, 4, -80)), REGION);
        map.MCD_Beacon_Manager();
        assertEquals(3, map.closestBeacon.node_minor);
    }
}
