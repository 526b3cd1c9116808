/*
 * Robolectric tests drive SpeedTestMiniActivity through its speed, history and setting tabs. Each
 * test sets the WiFi state before launch and idles the main looper so that posted work has run
 * before the asserts. Speed-test runs reach SpeedTestServer on port 80 through real network
 * threads, and LaunchApp.settle waits until a tab is enabled again. History and needle-angle
 * checks skip the network: one inserts rows through HistoryStore, the other calls the private
 * mapping methods by reflection.
 */
package com.melbera.internetspeedmeter.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melbera.internetspeedmeter.LaunchApp;
import com.melbera.internetspeedmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import server.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestMiniActivityTest {

    /**
     * WiFi must be set before setupActivity, because the pane chosen at launch depends on it; the
     * idle then runs what the activity posted to the main looper.
     */
    private static SpeedTestMiniActivity launch(boolean wifiEnabled) {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifiEnabled);
        SpeedTestMiniActivity activity = Robolectric.setupActivity(SpeedTestMiniActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Throws ClassCastException if the id does not name a TextView.
     */
    private static String text(SpeedTestMiniActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchWithWifiOnOpensSpeedPane() {
        SpeedTestMiniActivity activity = launch(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speedTestFragment).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.measumentDisplay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dataSwitchFragment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_speedometer).getVisibility());
        assertFalse(activity.findViewById(R.id.buttonWifi).isEnabled());
        assertTrue(activity.findViewById(R.id.textBtnStart).getAnimation().hasStarted());
    }

    @Test
    public void withWifiOffLaunchOpensHistoryAndSpeedTabOnlyToasts() {
        // With WiFi off, launch opens the history pane and shows no toast; the toast appears only
        // after a tap on the WiFi tab, as checked below.
        SpeedTestMiniActivity activity = launch(false);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.dataSwitchFragment) instanceof HistoryFragment);
        assertNull(ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.buttonWifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Internet Not Connect", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.speedTestFragment).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataSwitchFragment).getVisibility());
        // The history tab stays disabled because it is the current tab.
        assertFalse(activity.findViewById(R.id.buttonHistory).isEnabled());
    }

    @Test
    public void speedTestShowsMeasuredRatesAndSavesThem() throws Exception {
        // The server is bound to the fixed port 80 and not to port 0, because no port is passed to
        // the activity; leaving the try closes it and stops its accept loop.
        try (ServerSocket server = SpeedTestServer.start(80)) {
            SpeedTestMiniActivity activity = launch(true);
            activity.findViewById(R.id.textBtnStart).performClick();
            // This is checked before settling: while the test runs, the tabs are disabled, and
            // settle waits for one of them to come back.
            assertFalse(activity.findViewById(R.id.buttonHistory).isEnabled());
            LaunchApp.settle(activity);

            assertEquals("Test Again", text(activity, R.id.textBtnStart));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.textBtnStart).getVisibility());
            assertTrue(activity.findViewById(R.id.buttonWifi).isEnabled());
            // A second helper on the same context opens the same history.db, so it sees the row
            // the activity wrote; exactly one row means one successful run stores one record.
            List<SpeedRecord> records = new HistoryStore(activity).getRecords();
            assertEquals(1, records.size());
            SpeedRecord record = records.get(0);
            // The value passed as message shows the actual string on failure; download and upload
            // need two decimals and "Mbps", ping a whole number and "ms".
            assertTrue(record.getDownload(), record.getDownload().matches("\\d+\\.\\d\\d Mbps"));
            assertTrue(record.getUpload(), record.getUpload().matches("\\d+\\.\\d\\d Mbps"));
            assertTrue(record.getPing(), record.getPing().matches("\\d+ ms"));
            // Download and upload texts end in a newline, but the ping text does not.
            assertEquals("Download\n" + record.getDownload() + "\n", text(activity, R.id.textViewDownload));
            assertEquals("Upload\n" + record.getUpload() + "\n", text(activity, R.id.textViewUpload));
            assertEquals("Ping\n" + record.getPing(), text(activity, R.id.textViewLatency));
        }
    }

    @Test
    public void aFailedPhaseEndsTheTestWithoutARecord() throws Exception {
        // No server is listening yet, so the first phase, ping, fails, and download keeps its
        // waiting text: no later phase starts after a failure.
        SpeedTestMiniActivity activity = launch(true);
        activity.findViewById(R.id.textBtnStart).performClick();
        LaunchApp.settle(activity);
        assertEquals("Ping\nfailed", text(activity, R.id.textViewLatency));
        assertEquals("Download\n" + activity.getString(R.string.waiting), text(activity, R.id.textViewDownload));

        // Second run: the server is up while ping runs and is closed once the status reads
        // "Download", so download fails and upload keeps its waiting text.
        runWithServerClosedAtStatus(activity, "Download");
        assertEquals("Download\nfailed", text(activity, R.id.textViewDownload));
        assertEquals("Upload\n" + activity.getString(R.string.waiting), text(activity, R.id.textViewUpload));

        // Third run: the server is closed at "Upload", so ping and download succeed and only
        // upload fails.
        runWithServerClosedAtStatus(activity, "Upload");
        assertEquals("Upload\nfailed", text(activity, R.id.textViewUpload));
        // Even the third run, where only the last phase failed, wrote no row.
        assertTrue(new HistoryStore(activity).getRecords().isEmpty());
        assertEquals("Test Again", text(activity, R.id.textBtnStart));
        assertTrue(activity.findViewById(R.id.buttonWifi).isEnabled());
    }

    /** Starts a speed test and closes the server when the status text names the next phase. */
    private static void runWithServerClosedAtStatus(SpeedTestMiniActivity activity, String status) throws Exception {
        // The server is started before the click so that the earlier phases can reach it.
        try (ServerSocket server = SpeedTestServer.start(80)) {
            activity.findViewById(R.id.textBtnStart).performClick();
            // Polls at most 600 times; each pass advances the main looper by 100 ms and sleeps 20
            // ms of real time so the network threads can progress. That comes to about 12 s of
            // sleep at most if the status never appears.
            for (int i = 0; i < 600 && !text(activity, R.id.textView).equals(status); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        }
        // Runs after the try, so the server is already closed, and waits until the failed phase
        // has re-enabled a tab.
        LaunchApp.settle(activity);
    }

    @Test
    public void historyTabListsStoredRecordsNewestFirst() {
        SpeedTestMiniActivity activity = launch(true);
        HistoryStore historyStore = new HistoryStore(activity);
        // The second insert gets the larger id, so it must be listed first.
        historyStore.addRecord(new SpeedRecord("01-Dec", "10:00:00", "2.50 Mbps", "1.20 Mbps", "30 ms"));
        historyStore.addRecord(new SpeedRecord("02-Dec", "11:30:00", "850.00 kbps", "400.00 kbps", "45 ms"));

        activity.findViewById(R.id.buttonHistory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listHistory);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row rather than reuse one.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("02-Dec", ((TextView) newest.findViewById(R.id.rowDate)).getText().toString());
        assertEquals("11:30:00", ((TextView) newest.findViewById(R.id.rowTime)).getText().toString());
        assertEquals("850.00 kbps", ((TextView) newest.findViewById(R.id.rowDownload)).getText().toString());
        assertEquals("400.00 kbps", ((TextView) newest.findViewById(R.id.rowUpload)).getText().toString());
        assertEquals("45 ms", ((TextView) newest.findViewById(R.id.rowPing)).getText().toString());
        View oldest = list.getAdapter().getView(1, null, list);
        assertEquals("01-Dec", ((TextView) oldest.findViewById(R.id.rowDate)).getText().toString());
    }

    @Test
    public void settingTabShowsSettingPane() {
        SpeedTestMiniActivity activity = launch(true);
        activity.findViewById(R.id.buttonSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.dataSwitchFragment) instanceof SettingFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataSwitchFragment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.speedTestFragment).getVisibility());
        // The setting pane also hides the title.
        assertEquals(View.GONE, activity.findViewById(R.id.textTitle).getVisibility());
        assertFalse(activity.findViewById(R.id.buttonSetting).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonWifi).isEnabled());
        // The label of the selected tab takes the orange_click color.
        assertEquals(activity.getColor(R.color.orange_click), ((TextView) activity.findViewById(R.id.textSetting)).getCurrentTextColor());
    }

    @Test
    public void needleAnglesMeetAtRangeEdges() throws Exception {
        // get() only creates the activity and runs none of its lifecycle, which is enough for
        // methods that map a number to an angle.
        SpeedTestMiniActivity activity = Robolectric.buildActivity(SpeedTestMiniActivity.class).get();
        Method mbps = SpeedTestMiniActivity.class.getDeclaredMethod("mbpsToAngle", double.class);
        Method kbps = SpeedTestMiniActivity.class.getDeclaredMethod("kbpsToAngle", double.class);
        mbps.setAccessible(true);
        kbps.setAccessible(true);
        // The pairs fix the needle scale: from -30 at 0 the angle rises 30 per Mbps up to 3 (60),
        // then 15 per Mbps up to 5 (90), then 6 up to 10 (120), then 3 up to 30 (180). It reaches
        // 210 at 50 and stays there, so 60 also gives 210.
        double[] mbpsValues = {0, 1, 2, 3, 4, 5, 7, 10, 20, 30, 50, 60};
        int[] angles = {-30, 0, 30, 60, 75, 90, 102, 120, 150, 180, 210, 210};
        for (int i = 0; i < mbpsValues.length; i++) {
            // invoke returns an Object, and the expected int is boxed to Integer, so this passes
            // only while both methods return int. The kbps dial reads 100 times the Mbps value,
            // for example 300 kbps gives 60.
            assertEquals("Mbps " + mbpsValues[i], angles[i], mbps.invoke(activity, mbpsValues[i]));
            assertEquals("kbps " + mbpsValues[i] * 100, angles[i], kbps.invoke(activity, mbpsValues[i] * 100));
        }
    }
}
