/*
 * Robolectric tests that drive MainActivity through its lifecycle and check both the shown text
 * and the JSON files it keeps in the app's files directory. Each test seeds settings.json or
 * data.json where needed and starts the activity with start(). It then feeds simulated GPS fixes
 * through fix(), waits on the activity's timers with waitForTimers(), or clicks views and returns
 * document results. Within one test, files written by one activity instance are read by the next
 * start(), which is how persistence across restarts is checked. The shared counter fixes keeps the
 * fix timestamps rising across calls.
 */
package de.landavex.bikecomputer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Granting fine location before setup lets the activity skip its permission request and
     * register for GPS at once; refusedPermissionFinishesTheApp builds the activity without this
     * grant.
     */
    private ActivityController<MainActivity> start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Casting to TextView also covers the EditText fields, since EditText extends TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static void write(String name, String text) throws Exception {
        Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    private static ShadowLocationManager gps() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
    }

    /**
     * Counts fixes in this test instance so that each new fix gets a later timestamp and a new
     * position.
     */
    private int fixes;

    // GPS hands on a fix once a second and after a metre or more, as the activity asks.
    private void fix(float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        fixes++;
        // Fix n is stamped at n seconds of elapsed realtime, so two fixes in a row are exactly one
        // second apart.
        location.setElapsedRealtimeNanos(fixes * 1_000_000_000L);
        // Each fix moves 0.001 degrees of latitude, about 111 m, while the stats tests work out
        // distance from speed times time instead.
        location.setLatitude(fixes * 0.001);
        // Speed is in metres per second, so fix(10) is shown as 10 × 3.6 = 36 km/h.
        location.setSpeed(speed);
        gps().simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The activity's timers run on threads of their own and hand their work to the UI thread.
    private static void waitForTimers() throws InterruptedException {
        // The half-second sleep gives timers set to zero seconds or minutes time to fire; idling
        // the looper then runs what they posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isMinimalView(Activity activity) {
        // A black background marks minimal view; every other assertion then checks that the rest
        // of the screen agrees with that state.
        int background = ((ColorDrawable) activity.findViewById(R.id.lMain).getBackground()).getColor();
        boolean minimal = background == Color.BLACK;
        assertEquals(minimal ? Color.WHITE : Color.GRAY, ((TextView) activity.findViewById(R.id.tvSpeed)).getCurrentTextColor());
        assertEquals(minimal ? Color.WHITE : Color.GRAY, ((TextView) activity.findViewById(R.id.tcClock)).getCurrentTextColor());
        // In minimal view the tab bar and both data buttons are GONE; in full view they are
        // VISIBLE.
        int shown = minimal ? View.GONE : View.VISIBLE;
        assertEquals(shown, activity.findViewById(R.id.tabBar).getVisibility());
        assertEquals(shown, activity.findViewById(R.id.btnImportData).getVisibility());
        assertEquals(shown, activity.findViewById(R.id.btnExportData).getVisibility());
        return minimal;
    }

    @Test
    public void startShowsSpeedClockBellAndThreePagesOnDefaults() {
        MainActivity activity = start().get();

        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // No request is made because start() already granted the permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The activity itself is the listener registered with the GPS provider.
        assertTrue(gps().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity));

        assertEquals("0.0", text(activity, R.id.tvSpeed));
        assertEquals("km/h", text(activity, R.id.tvSpeedUnit));
        assertEquals("km", text(activity, R.id.tvDistanceUnit));
        assertEquals("0:0:0", text(activity, R.id.tvTripTravelTime));
        assertEquals("30", text(activity, R.id.etMinimalViewSeconds));
        assertEquals("10", text(activity, R.id.etRunInBackgroundForM));
        assertTrue(activity.findViewById(R.id.tcClock).isShown());
        assertTrue(activity.findViewById(R.id.btnBell).isShown());
        assertFalse(isMinimalView(activity));

        TabLayout tabBar = activity.findViewById(R.id.tabBar);
        assertEquals(3, tabBar.getTabCount());
        assertEquals("Overall", tabBar.getTabAt(0).getText().toString());
        assertEquals("Trip", tabBar.getTabAt(1).getText().toString());
        assertEquals("Settings", tabBar.getTabAt(2).getText().toString());
        // Moving settings → overall → settings checks that a page can be left and shown again.
        for (int tab : new int[] {2, 0, 2}) {
            tabBar.getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.findViewById(R.id.spMetric).isShown());
    }

    @Test
    public void brokenFilesStartOnDefaults() throws Exception {
        // A truncated settings object and data that is not JSON must both fall back to the
        // defaults instead of failing start-up.
        write("settings.json", "{\"metric\":");
        write("data.json", "not json");
        MainActivity activity = start().get();

        assertEquals("km/h", text(activity, R.id.tvSpeedUnit));
        assertEquals("30", text(activity, R.id.etMinimalViewSeconds));
        assertEquals("10", text(activity, R.id.etRunInBackgroundForM));
        assertEquals("0.0", text(activity, R.id.tvDistance));
        assertEquals("0:0:0", text(activity, R.id.tvTravelTime));
    }

    @Test
    public void refusedPermissionFinishesTheApp() {
        // No permission is granted here, so the activity has to ask.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, request.requestedPermissions[1]);
        // Before permission is given, no GPS listener is registered for any provider.
        assertTrue(gps().getLocationUpdateListeners().isEmpty());

        // Denying both requested permissions must finish the activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rideUpdatesTheStatsAndSavesEverySixthFix() throws Exception {
        MainActivity activity = start().get();
        fix(5);
        fix(10);
        // The last fix was 10 m/s, or 36.0 km/h, which is also the highest so far.
        assertEquals("36.0", text(activity, R.id.tvSpeed));
        assertEquals("36.0", text(activity, R.id.tvMaxSpeed));
        assertEquals("36.0", text(activity, R.id.tvTripMaxSpeed));
        assertEquals("0:0:2", text(activity, R.id.tvTravelTime));
        assertEquals("0:0:2", text(activity, R.id.tvTripTravelTime));
        // 5 m + 10 m over 2 s is 7.5 m/s, and 7.5 × 3.6 gives 27.0 km/h.
        assertEquals("27.0", text(activity, R.id.tvAvgSpeed));
        assertEquals("27.0", text(activity, R.id.tvTripAvgSpeed));

        fix(0);
        // After the first stationary fix, travel time reads 3 s.
        assertEquals("0.0", text(activity, R.id.tvSpeed));
        assertEquals("0:0:3", text(activity, R.id.tvTravelTime));
        fix(0);
        fix(0);
        // Two more stationary fixes leave the trip time at 3 s.
        assertEquals("0:0:3", text(activity, R.id.tvTripTravelTime));
        // Five fixes in, nothing has been saved yet.
        assertFalse(file("data.json").exists());
        fix(0);
        // The sixth fix saves the data: distance in metres (5 + 10 = 15), max speed in km/h and
        // travel time in seconds.
        assertEquals("{\"distance\":15.0,\"maxSpeed\":36.0,\"travelTime\":3}", read("data.json"));
    }

    @Test
    public void lostSignalIsShown() {
        MainActivity activity = start().get();
        // Disabling the provider is reported in the speed field instead of a number.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Signal Lost", text(activity, R.id.tvSpeed));
    }

    @Test
    public void bellPlaysItsSound() {
        MainActivity activity = start().get();
        Uri bell = Uri.parse("android.resource://de.landavex.bikecomputer/" + R.raw.bicycle_bell);
        // Registers the bell resource with a 500 ms duration and no preparation delay, so the
        // shadow player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, bell), new ShadowMediaPlayer.MediaInfo(500, 0));
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        // Captures the shadow of whichever player the activity creates, so the test can read its
        // source and state.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));

        activity.findViewById(R.id.btnBell).performClick();
        assertEquals(R.raw.bicycle_bell, player.get().getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.get().getState());
    }

    @Test
    public void minimalViewComesAfterTheSetSecondsButNotOnTheSettingsTab() throws Exception {
        // With minimalViewSeconds at 0, minimal view appears on the first timer run.
        write("settings.json", "{\"metric\":\"km/h\",\"minimalViewSeconds\":0,\"backgroundMinutes\":10}");
        MainActivity activity = start().get();
        waitForTimers();
        assertTrue(isMinimalView(activity));

        View main = activity.findViewById(R.id.lMain);
        // A touch on the main layout brings the full view back at once.
        main.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(isMinimalView(activity));

        TabLayout tabBar = activity.findViewById(R.id.tabBar);
        // While the settings tab is selected, two timer waits still leave the full view in place.
        tabBar.getTabAt(2).select();
        waitForTimers();
        waitForTimers();
        assertFalse(isMinimalView(activity));

        // Leaving the settings tab lets the timer switch to minimal view again.
        tabBar.getTabAt(1).select();
        waitForTimers();
        assertTrue(isMinimalView(activity));
    }

    @Test
    public void unitsConvertStoredValuesAndComeBackOnTheNextStart() throws Exception {
        // 10000 m of stored distance is shown as 10.0 km.
        write("data.json", "{\"distance\":10000.0,\"maxSpeed\":0.0,\"travelTime\":100}");
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // This fix adds 10 m and raises the max speed to 36 km/h.
        fix(10);
        Spinner metric = activity.findViewById(R.id.spMetric);

        metric.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // 10010 m is 10.01 km, about 6.22 miles, shown as 6.2.
        assertEquals("6.2", text(activity, R.id.tvDistance));
        // 36 km/h is about 22.37 mph, shown as 22.4.
        assertEquals("22.4", text(activity, R.id.tvMaxSpeed));
        assertEquals("22.4", text(activity, R.id.tvTripMaxSpeed));
        assertEquals("mph", text(activity, R.id.tvSpeedUnit));
        for (int id : new int[] {R.id.tvMaxSpeedUnit, R.id.tvAvgSpeedUnit, R.id.tvTripMaxSpeedUnit, R.id.tvTripAvgSpeedUnit}) {
            assertEquals("mph", text(activity, id));
        }
        assertEquals("miles", text(activity, R.id.tvDistanceUnit));
        assertEquals("miles", text(activity, R.id.tvTripDistanceUnit));
        // Choosing a unit writes it to settings.json straight away.
        assertTrue(read("settings.json").contains("\"metric\":\"mph\""));

        // The next start() reads the settings the first instance saved, so the spinner comes back
        // on mph.
        controller.pause().stop().destroy();
        MainActivity next = start().get();
        assertEquals(1, ((Spinner) next.findViewById(R.id.spMetric)).getSelectedItemPosition());
        assertEquals("mph", text(next, R.id.tvSpeedUnit));

        // metric still points at the first activity's spinner, so switching it back converts that
        // instance's views to km and km/h.
        metric.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.0", text(activity, R.id.tvDistance));
        assertEquals("36.0", text(activity, R.id.tvTripMaxSpeed));
        assertEquals("km", text(activity, R.id.tvTripDistanceUnit));
        assertEquals("km/h", text(activity, R.id.tvAvgSpeedUnit));
    }

    @Test
    public void timerSettingsAreSavedRestartTheTimerAndComeBackOnTheNextStart() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        EditText minutes = activity.findViewById(R.id.etRunInBackgroundForM);
        // Each text change saves at once, which is why the file is read without idling the looper.
        minutes.setText("25");
        ((EditText) activity.findViewById(R.id.etMinimalViewSeconds)).setText("0");
        // Both edits are in the saved file, along with the unchanged metric.
        String saved = read("settings.json");
        assertEquals("{\"metric\":\"km/h\",\"minimalViewSeconds\":0,\"backgroundMinutes\":25}", saved);
        waitForTimers();
        // The new 0-second value also restarts the minimal-view timer.
        assertTrue(isMinimalView(activity));

        // Clearing a field leaves the saved file as it was.
        minutes.setText("");
        assertEquals(saved, read("settings.json"));

        controller.pause().stop().destroy();
        MainActivity next = start().get();
        assertEquals("0", text(next, R.id.etMinimalViewSeconds));
        assertEquals("25", text(next, R.id.etRunInBackgroundForM));
    }

    @Test
    public void backgroundStopsGpsAfterTheSetMinutesAndBackClosesTheApp() throws Exception {
        // With backgroundMinutes at 0, the background timer fires as soon as the activity is
        // paused.
        write("settings.json", "{\"metric\":\"km/h\",\"minimalViewSeconds\":30,\"backgroundMinutes\":0}");
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();

        controller.pause();
        waitForTimers();
        // Once the background timer has fired, no GPS listener is left.
        assertTrue(gps().getLocationUpdateListeners().isEmpty());
        // Resuming registers the activity for GPS again.
        controller.resume();
        assertTrue(gps().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity));

        // Back finishes the activity, and destroying it removes its GPS listener.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertTrue(gps().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void exportWritesTheStoredDataToTheChosenDocument() throws Exception {
        String json = "{\"distance\":1234.5,\"maxSpeed\":20.0,\"travelTime\":7}";
        write("data.json", json);
        MainActivity activity = start().get();

        activity.findViewById(R.id.btnExportData).performClick();
        // Export asks for a new document with the suggested name data.json.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals("data.json", request.getStringExtra(Intent.EXTRA_TITLE));

        File document = new File(activity.getCacheDir(), "export.json");
        document.createNewFile();
        // Returning a file Uri as the chosen document makes the activity copy data.json into it
        // byte for byte.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        assertEquals(json, new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void importReadsTheChosenDocumentUnlessItIsEmptyOrBroken() throws Exception {
        MainActivity activity = start().get();
        activity.findViewById(R.id.btnImportData).performClick();
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());

        String json = "{\"distance\":5000.0,\"maxSpeed\":30.0,\"travelTime\":60}";
        // A valid, an empty and a broken document are fed in that order; after each one, data.json
        // must still hold the valid JSON.
        for (String document : new String[] {json, "", "{broken"}) {
            // The document length makes each Uri distinct (content lengths 55, 0 and 7), so each
            // registered stream belongs to its own Uri.
            Uri uri = Uri.parse("content://documents/" + document.length());
            shadowOf(activity.getContentResolver()).registerInputStream(uri,
                    new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)));
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
            assertEquals(json, read("data.json"));
        }

        fix(5);
        // 5000 m plus 5 m from this fix is 5.005 km, shown as 5.0.
        assertEquals("5.0", text(activity, R.id.tvDistance));
        // 60 stored seconds plus one second for this fix gives 0:1:1.
        assertEquals("0:1:1", text(activity, R.id.tvTravelTime));
        // The imported max of 30 km/h stays, since this fix is only 18 km/h.
        assertEquals("30.0", text(activity, R.id.tvMaxSpeed));
    }
}
