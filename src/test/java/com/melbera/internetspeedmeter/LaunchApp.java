package com.melbera.internetspeedmeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbera.internetspeedmeter.Activity.SpeedTestMiniActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The app's start in its host, Robolectric: launches SpeedTestMiniActivity as a device does, taps
 * the views whose ids -Dtaps lists (comma-separated), and prints the screen after each step.
 * -Dwifi=off launches it with WiFi off. Not part of the test run; README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws InterruptedException {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(!"off".equals(System.getProperty("wifi")));
        Activity activity = Robolectric.setupActivity(SpeedTestMiniActivity.class);
        settle(activity);
        print("launched", activity);
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
                settle(activity);
                print("after a tap on " + tap, activity);
            }
        }
    }

    /**
     * Runs the main looper, while a test's network work runs on real threads, until a tab is
     * enabled: the activity disables all three while a speed test runs.
     */
    public static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity.findViewById(R.id.buttonWifi).isEnabled() || activity.findViewById(R.id.buttonHistory).isEnabled()
                    || activity.findViewById(R.id.buttonSetting).isEnabled()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private static void print(String step, Activity activity) {
        String pane = activity.findViewById(R.id.speedTestFragment).isShown() ? "speed"
                : activity.getFragmentManager().findFragmentById(R.id.dataSwitchFragment).getClass().getSimpleName();
        System.out.println("== " + step + " (pane: " + pane + ", toast: " + ShadowToast.getTextOfLatestToast() + ")");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
