/*
 * Runs a three-phase network test (connect latency, download, upload) against a fixed host on port
 * 80, animates a speedometer needle from the live rates, and saves each completed run to a history
 * store. It also switches the screen between the speed view and history or settings fragments, and
 * shows interstitial ads. A click on the start text waits 2 s and starts PingTask; each phase's
 * onPostExecute, on the UI thread, posts the next phase after another 2 s, and the end of the
 * upload re-enables the controls. The phases share the result strings and the needle's
 * previousAngle, and a failed phase goes straight to finishUpload with null, which skips the
 * record.
 */
package com.melbera.internetspeedmeter.Activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melbera.internetspeedmeter.R;
import com.melbera.internetspeedmeter.speedtest.SpeedSocketClient;
import com.melbera.internetspeedmeter.speedtest.TransferListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SpeedTestMiniActivity extends Activity {
    private TextView startButtonText;
    private AlphaAnimation blinkAnimation;
    private RelativeLayout speedometerLayout;
    private ImageView needleImage;
    /**
     * Target angle of the latest rotation, in degrees; both rotate methods overwrite it.
     */
    private int needleAngle = 0;
    private TextView statusText;
    private TextView latencyText;
    private TextView downloadText;
    private TextView uploadText;
    private Button testButton;
    private String pendingStatus = "";
    private String serverHost;
    private TextView titleText;
    private LinearLayout historyButton;
    private LinearLayout wifiButton;
    private LinearLayout settingButton;
    private ImageView speedIcon;
    private ImageView historyIcon;
    private ImageView settingIcon;
    private TextView speedLabel;
    private TextView historyLabel;
    private TextView settingLabel;
    private LinearLayout measurementDisplay;
    private RelativeLayout dataFragmentContainer;
    private ImageView testerImage;
    private RelativeLayout speedTestFragment;
    /**
     * downloadResult, uploadResult and latencyResult hold the display text of each phase's last
     * sample, a number plus its unit label, and finishUpload saves the three together.
     */
    private String downloadResult;
    private String uploadResult;
    private String latencyResult;
    /**
     * Created in onCreate; finishUpload adds one SpeedRecord to it per completed run.
     */
    HistoryStore historyStore;
    /**
     * testDate and testTime are stamped in finishUpload, as day-month and 24-hour time of day.
     */
    private String testDate = "";
    /**
     * Start angle for the next needle rotation. Each rotate call sets it to its own end angle so
     * consecutive animations join up, and finishDownload sets it back to 0.
     */
    private int previousAngle = 0;
    private int unusedAngle = 0;
    private String testTime = "";

    /**
     * Maps a whole-Mbps reading to a needle angle in degrees, piecewise by range, where -30 is the
     * scale's resting point. Examples: 0 gives -30, 2 gives 30, 4 gives 75, 7 gives 102 and 20
     * gives 150. Where ranges touch, such as 3, 5, 10 and 30, the earlier branch wins.
     */
    private int mbpsToAngle(double value) {
        if(value>=0 && value<1) {
            return -(30 - (int)(15 * value/0.5));
        }
        else if(value>=1 && value<=3) {
            // Neighbouring pieces agree at their shared ends: 1 gives 0, 3 gives 60, 5 gives 90,
            // 10 gives 120, 30 gives 180 and 50 gives 210, so the needle does not jump when a
            // reading crosses a range.
            return (int) (15 * value/0.5) - 30;
        }
        else if(value>=3 && value<=5) {
            return (int) (15 * value) + 15;
        }
        else if(value>=5 && value<=10) {
            return (int) (60 + (15 * value/2.5));
        }
        else if(value>=10 && value<=30) {
            return (int) (90 + (15 * value)/5);
        }
        else if(value<30 || value>50) {
            // Readings above 50 pin the needle at 210, the highest angle any branch returns.
            return 150 + 60;
        }
        else {
            // Covers readings above 30 up to 50: 40 gives 120 + 60 + 15 = 195.
            return (int) (120 + (15 * value)/10)+15;
        }
    }

    /**
     * Uses the same breakpoints and angles as mbpsToAngle with every value scaled by 100: 100
     * gives 0, 300 gives 60, 1000 gives 120, 3000 gives 180, and readings above 5000 give 210. The
     * progress handlers pass it only whole kbps values from 1 to 1000, because faster rates go to
     * the Mbps scale.
     */
    private int kbpsToAngle(double value) {
        if(value>=0 && value<=100) {
            return -(30 - (int)(30 * value/100));
        }
        else if(value>=100 && value<=300) {
            return (int) (15 * value/50) - 30;
        }
        else if(value>=300 && value<=500) {
            // Example: 450 gives (int) 67.5 + 15 = 82.
            return (int) (15 * value/100)+15;
        }
        else if(value>=500 && value<=1000) {
            return (int) (60 + (15 * value)/250);
        }
        else if(value>=1000 && value<=3000) {
            return (int) (90 + (15 * value)/500);
        }
        else if(value<3000 || value>5000) {
            return 210;
        }
        else {
            return (int) (120 + (15 * value)/1000)+15;
        }
    }



    @Override
    public void onBackPressed()
    {
            super.onBackPressed();
    }
    /**
     * Marks the phase whose result is null as failed and ends the test through finishUpload, which
     * saves no record for a null result.
     */
    private void endFailedTest(TextView phaseText, int phaseName) {
        phaseText.setText(getResources().getString(phaseName) + "\n" + getResources().getString(R.string.failed));
        phaseText.setTextColor(getResources().getColor(R.color.white));
        new UploadTask().finishUpload(null);
    }

    /**
     * doInBackground times the connects off the UI thread, and onPostExecute hands the Long, or
     * null, to finishPing.
     */
    private class PingTask extends AsyncTask {

        /**
         * Ten connects to serverHost on port 80. The arguments are not used. The sum is divided by
         * the number of connects that succeeded, and if all ten fail the result is null. Each time
         * is truncated to whole milliseconds before it is added.
         */
        protected Long measurePing(String... hosts) {
            long totalTime = 0;
            int connects = 0;
            for (int i = 0; i < 10; i++) {
                try {
                    long start = System.nanoTime();
                    // The timed span covers the host lookup, the TCP connect and the close.
                    Socket socket = new Socket(InetAddress.getByName(serverHost), 80);
                    socket.close();
                    long stop = System.nanoTime();
                    totalTime += ((stop - start) / 1000000);
                    connects++;
                } catch (IOException e) {
                    // a failed attempt adds no time and is not counted
                }
            }
            if (connects == 0) {
                return null;
            }
            // Integer mean: successes of 30, 31 and 33 ms sum to 94 and give 31.
            totalTime = totalTime / connects;
            return totalTime;
        }

        /**
         * Runs on the UI thread through onPostExecute. It resets the needle, records the ping and
         * schedules the download 2 s later. A failed ping ends the test through finishUpload.
         */
        protected void finishPing(Long result) {
            if (result == null) {
                endFailedTest(latencyText, R.string.ping);
                return;
            }
            statusText.setText(getResources().getString(R.string.download));
            // Both scales map 0 to -30. The first call leaves previousAngle at -30, so the second
            // animates from -30 to -30 and holds the needle at rest.
            rotateNeedleKbps(0);
            rotateNeedleMbps(0);
            latencyResult=Long.toString(result)+getResources().getString(R.string.ms);
            latencyText.setText(getResources().getString(R.string.ping) + "\n" + result + getResources().getString(R.string.ms));

            latencyText.setTextColor(getResources().getColor(R.color.white));
            super.onPostExecute(result);
            // The Handler is created on the UI thread, so DownloadStarter runs there too, which
            // AsyncTask.execute requires.
            Handler handler = new Handler();
            handler.postDelayed(new DownloadStarter(), 2000);
            // Shows the interstitial loaded in onResume only if it is ready. The download start
            // has already been posted by this point.
            showFacebookAd();

        }

        @Override
        protected void onPreExecute() {
            // Clearing drops the rotation that fillAfter was holding. previousAngle is untouched,
            // so the next rotation still starts from the last angle.
            needleImage.clearAnimation();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            finishPing((Long) o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return measurePing((String[]) objects);
        }

        /**
         * Passes host and port as strings; runDownloadTest parses the port with Integer.parseInt.
         */
        class DownloadStarter implements Runnable {
            @Override
            public void run() {
                new DownloadTask().execute(new String[]{serverHost, "80"});
            }
        }
    }

    /**
     * Runs a download through SpeedSocketClient off the UI thread. Its listener's callbacks
     * publish rate samples that updateDownloadProgress draws, and finishDownload queues the upload
     * or ends a failed run.
     */
    private class DownloadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // Orange marks the running phase; finishDownload turns the text white again.
            downloadText.setTextColor(getResources().getColor(R.color.orange));
            super.onPreExecute();
        }

        /**
         * Running total and count of the rate samples this task's listener reports.
         */
        double rateSum = 0;
        int sampleCount = 0;

        protected Long runDownloadTest(String... hosts) {
            // A zero sample first fills downloadText and downloadResult with 0.00 and the bits_sec
            // label, before any data arrives.
            publishProgress(new Long[]{0L, 0L});

            SpeedSocketClient socketClient = new SpeedSocketClient(hosts[0], Integer.parseInt(hosts[1]));
            socketClient.setTransferListener(new DownloadProgressListener());
            try {
                socketClient.startDownload();
            } catch (IOException e) {
                e.printStackTrace();
                // null tells finishDownload that the download failed
                return null;
            }
            // Any non-null value marks success, since finishDownload tests only for null.
            return 0L;
        }

        /**
         * progress[0] is the rate and progress[1], the byte count, is not shown. For example,
         * 2,500,000 becomes 2.50 Mbps on the Mbps face with the needle at 30. 450,000 becomes 450
         * kbps at angle 82. A rate of 1000 or less stays unscaled with the bits_sec label, and the
         * needle does not move.
         */
        protected void updateDownloadProgress(Long... progress) {
            String unit = " " + getResources().getString(R.string.bits_sec);
            double throughput = progress[0];
            if(throughput>1E06) {
                throughput=throughput/1E06;
                unit = getResources().getString(R.string.mbps);
                testerImage.setImageResource(R.drawable.meter_mbps);
                rotateNeedleMbps((int)throughput);
            }
            else if(throughput>1000) {
                throughput=throughput/(1000.0);
                unit = getResources().getString(R.string.kbps);
                testerImage.setImageResource(R.drawable.meter_kbps);
                rotateNeedleKbps((int)throughput);
            }

            // String.format without a Locale uses the device's default locale for the decimal
            // mark. downloadResult keeps only the last sample's text, and that text is what
            // finishUpload saves.
            downloadText.setText(getResources().getString(R.string.download) + "\n" + (String.format("%.2f", throughput) + (unit + "\n")));
            downloadResult=String.format("%.2f", throughput) + unit;
            statusText.setText((String.format("%.1f", throughput) + "\n") + unit);
        }

        class DownloadProgressListener implements TransferListener {

            Long[] progress = new Long[3];
            /**
             * Byte count from the latest progress callback, paired with the next rate sample.
             */
            long cumulativeTransfer = 0;
            long intervalTransfer = 0;
            long lastRate = 0;

            /**
             * A rate arrives together with the most recent byte count. Storing the rate in
             * lastRate lets later progress callbacks republish it, so the display keeps
             * showing the latest rate.
             */
            @Override
            public void onDownloadRate(long temp) {
                progress[0] = temp;
                progress[1] = cumulativeTransfer;
                publishProgress(new Long[]{temp, cumulativeTransfer});
                lastRate = temp;
                rateSum += temp;
                sampleCount++;
            }

            /**
             * The download listener ignores both upload callbacks.
             */
            @Override
            public void onUploadRate(long value) {

            }

            /**
             * Pairs the new byte count with the last known rate, so each progress callback
             * refreshes the display. Before any rate arrives, lastRate is 0, and the display shows
             * 0.00 with the bits_sec label.
             */
            @Override
            public void onDownloadProgress(long transfer) {
                progress[0] = lastRate;
                progress[1] = transfer;
                publishProgress(new Long[]{lastRate, transfer});
                cumulativeTransfer = transfer;
            }

            @Override
            public void onUploadProgress(long value) {

            }
        }

        /**
         * A null result means startDownload threw IOException, and the run ends as failed.
         */
        protected void finishDownload(Long result) {
            if (result == null) {
                endFailedTest(downloadText, R.string.download);
                return;
            }
            statusText.setText(getResources().getString(R.string.upload));
            // Resetting previousAngle makes the first reset rotation start from 0 instead of the
            // last download angle.
            previousAngle = 0;
            rotateNeedleKbps(0);
            rotateNeedleMbps(0);
            // The upload starts 2 s later on the UI thread, the same way the download was started.
            Handler handler = new Handler();
            handler.postDelayed(new UploadStarter(), 2000);
            downloadText.setTextColor(getResources().getColor(R.color.white));
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runDownloadTest((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishDownload((Long) o);
        }

        @Override
        protected void onProgressUpdate(Object[] objects) {
            updateDownloadProgress((Long[]) objects);
        }

        class UploadStarter implements Runnable {
            @Override
            public void run() {
                new UploadTask().execute(new String[]{serverHost, "80"});
            }
        }
    }

    /**
     * Mirrors DownloadTask for the upload phase. Its onPostExecute sends null to endFailedTest and
     * any other result to finishUpload, and finishUpload is also where every failed run ends.
     */
    private class UploadTask extends AsyncTask {

        double rateSum = 0;
        int sampleCount = 0;

        protected Long runUploadTest(String... hosts) {
            // As in the download, a zero sample first sets uploadResult before finishUpload can
            // read it.
            publishProgress(new Long[]{0L, 0L});

            SpeedSocketClient socketClient = new SpeedSocketClient(hosts[0], Integer.parseInt(hosts[1]));
            socketClient.setTransferListener(new UploadProgressListener());
            try {
                socketClient.startUpload();
            } catch (IOException e) {
                e.printStackTrace();
                // The null reaches onPostExecute, which marks the upload as failed.
                return null;
            }
            return 0L;
        }

        /**
         * Uses the same scaling as the download: 12,000,000 becomes 12 Mbps, and the needle goes
         * to 90 + 180/5 = 126. Here the unscaled label has no leading space.
         */
        protected void updateUploadProgress(Long... progress) {
            String unit = getResources().getString(R.string.bits_sec);

            double throughput = progress[0];
            if(throughput>1E06) {
                throughput=throughput/1E06;
                unit = getResources().getString(R.string.mbps);
                testerImage.setImageResource(R.drawable.meter_mbps);
                rotateNeedleMbps((int)throughput);
            }
            else if(throughput>1000) {
                throughput=throughput/(1000.0);
                unit = getResources().getString(R.string.kbps);
                testerImage.setImageResource(R.drawable.meter_kbps);
                rotateNeedleKbps((int)throughput);
            }

            uploadText.setText(getResources().getString(R.string.upload) + "\n" + (String.format("%.2f", throughput) + (unit + "\n")));
            statusText.setText((String.format("%.1f", throughput) + "\n") + unit);
            uploadResult=String.format("%.2f", throughput) + unit;
        }

        class UploadProgressListener implements TransferListener {

            /**
             * The last byte count and the last rate, so each kind of callback can republish the
             * other's latest value.
             */
            long cumulativeTransfer = 0;
            long lastRate = 0;

            @Override
            public void onDownloadRate(long value) {

            }

            /**
             * Pairs the new rate with the byte count from the last progress callback. Storing it
             * in lastRate lets later progress callbacks keep showing it.
             */
            @Override
            public void onUploadRate(long temp) {
                publishProgress(new Long[]{temp, cumulativeTransfer});
                lastRate = temp;
                rateSum += temp;
                sampleCount++;
            }

            @Override
            public void onDownloadProgress(long value) {

            }

            /**
             * Republishes the last rate with the new byte count, then keeps the count for the next
             * rate sample.
             */
            @Override
            public void onUploadProgress(long transfer) {
                publishProgress(new Long[]{lastRate, transfer});
                cumulativeTransfer = transfer;
            }
        }

        /**
         * Ends every run: it is called here after a successful upload, and from endFailedTest with
         * null after any phase fails. The status text returns to the ping label.
         */
        protected void finishUpload(Long result) {
            statusText.setText(getResources().getString(R.string.ping));
            uploadText.setTextColor(getResources().getColor(R.color.white));
            // dd-MMM gives a two-digit day and an abbreviated month name in the default locale;
            // HH:mm:ss uses a 24-hour clock.
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM");
            testDate = df.format(new Date());

            SimpleDateFormat df1 = new SimpleDateFormat("HH:mm:ss");
            testTime = df1.format(new Date());

            // latencyResult comes from finishPing, and both transfer results are set by the first
            // progress update, so none of the three is null here after a full run. A null result
            // means a phase failed: the test ends without a record.
            if (result != null) {
                historyStore.addRecord(new SpeedRecord(testDate, testTime, downloadResult, uploadResult, latencyResult));
            }

            // The controls that StartTestClickListener disabled are enabled again here, whether
            // the run finished or failed.
            testButton.setEnabled(true);
            wifiButton.setEnabled(true);
            historyButton.setEnabled(true);
            settingButton.setEnabled(true);
            testButton.clearAnimation();
            // Hiding the speedometer and showing the blinking start text again lets the user begin
            // another run.
            speedometerLayout.setVisibility(View.GONE);
            testButton.setText(getResources().getString(R.string.test_again));
            startButtonText.setText(getResources().getString(R.string.test_again));
            startButtonText.setVisibility(View.VISIBLE);
            startButtonText.startAnimation(blinkAnimation);
        }

        @Override
        protected void onPreExecute() {
            needleImage.clearAnimation();
            uploadText.setTextColor(getResources().getColor(R.color.orange));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            // A failed upload is labelled through endFailedTest, which then calls finishUpload
            // with null itself, so this returns without calling it again.
            if (o == null) {
                endFailedTest(uploadText, R.string.upload);
                return;
            }
            finishUpload((Long) o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runUploadTest((String[]) objects);
        }

        @Override
        protected void onProgressUpdate(Object[] objects) {
            updateUploadProgress((Long[]) objects);
        }




    }


    /**
     * Starts a run from the blinking start text: it resets the needle and labels, locks the
     * navigation buttons and starts PingTask 2 s later.
     */
    class StartTestClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            rotateNeedleKbps(0);
            rotateNeedleMbps(0);
            startButtonText.clearAnimation();
            // A GONE view gets no clicks, so a second run cannot start until finishUpload shows
            // the text again.
            startButtonText.setVisibility(View.GONE);
            speedometerLayout.setVisibility(View.VISIBLE);
            measurementDisplay.setVisibility(View.VISIBLE);
            latencyText.setText(getResources().getString(R.string.ping) + "\n" + getResources().getString(R.string.waiting));
            latencyText.setTextColor(getResources().getColor(R.color.orange));
            downloadText.setText(getResources().getString(R.string.download) + "\n" + getResources().getString(R.string.waiting));
            uploadText.setText(getResources().getString(R.string.upload) + "\n" + getResources().getString(R.string.waiting));
            // Set before any phase starts: PingTask reads the field directly, and the later tasks
            // get it through their argument arrays.
            serverHost = "speedtest.csloxinfo.com";
            historyButton.setEnabled(false);
            wifiButton.setEnabled(false);
            settingButton.setEnabled(false);
            // The Handler is bound to the UI thread, so PingStarter calls execute there.
            Handler handler = new Handler();
            handler.postDelayed(new PingStarter(), 2000);
        }

        class PingStarter implements Runnable {
            @Override
            public void run() {
                // measurePing ignores its arguments, so an empty array is enough.
                new PingTask().execute(new String[0]);
            }
        }


    }
    /**
     * interstitialAd is the Google Mobile Ads interstitial; facebookInterstitialAd is rebuilt on
     * every onResume.
     */
    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;
    /**
     * Builds the Google interstitial with the unit id from resources. Its listener reloads the ad
     * after each close, so another one can be ready for the next showInterstitialAd.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd =
                new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        return interstitialAd;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the findViewById calls, or they find no views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test_mini);

        interstitialAd =createInterstitialAd();
        loadInterstitialAd();
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/AldotheApache.ttf");
        // Fades from invisible to opaque over 1 s and back, repeating forever, to make the start
        // text blink.
        blinkAnimation = new AlphaAnimation(0, 1);
        blinkAnimation.setDuration(1000);
        blinkAnimation.setStartOffset(20);
        blinkAnimation.setRepeatMode(Animation.REVERSE); // Repeat animation
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        speedometerLayout = findViewById(R.id.lyt_speedometer);
        speedometerLayout.setVisibility(View.GONE);
        statusText = findViewById(R.id.textView);
        needleImage = findViewById(R.id.needle);
        testerImage = findViewById(R.id.tester);
        // The Mbps face is the default; the progress handlers switch faces to match each rate's
        // unit.
        testerImage.setImageResource(R.drawable.meter_mbps);
        startButtonText = findViewById(R.id.textBtnStart);
        startButtonText.startAnimation(blinkAnimation);
        startButtonText.setOnClickListener(new StartTestClickListener());
        downloadText = findViewById(R.id.textViewDownload);
        uploadText = findViewById(R.id.textViewUpload);
        latencyText = findViewById(R.id.textViewLatency);

        testButton = findViewById(R.id.buttonTest);
        titleText = findViewById(R.id.textTitle);
        titleText.setTypeface(type);
        historyButton = findViewById(R.id.buttonHistory);
        wifiButton = findViewById(R.id.buttonWifi);
        settingButton = findViewById(R.id.buttonSetting);
        speedIcon = findViewById(R.id.ic_speed);
        historyIcon = findViewById(R.id.ic_history);
        settingIcon = findViewById(R.id.ic_setting);
        speedLabel = findViewById(R.id.textSpeed);
        historyLabel = findViewById(R.id.textHistory);
        settingLabel = findViewById(R.id.textSetting);
        measurementDisplay = findViewById(R.id.measumentDisplay);
        dataFragmentContainer = findViewById(R.id.dataSwitchFragment);
        speedTestFragment = findViewById(R.id.speedTestFragment);
        historyStore = new HistoryStore(this);
        // Read through the application context. WifiClickListener and the first-tab choice below
        // check it.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The listeners are attached first, because callOnClick only runs a listener that is
        // already set.
        wifiButton.setOnClickListener(new WifiClickListener());
        historyButton.setOnClickListener(new HistoryClickListener());
        settingButton.setOnClickListener(new SettingClickListener());
        // Opens on the speed view when Wi-Fi is enabled and on the history view otherwise.
        if(wifiManager.isWifiEnabled())
            wifiButton.callOnClick();
        else
            historyButton.callOnClick();


    }
    /**
     * Assigned in onCreate before any click listener can use it.
     */
    WifiManager wifiManager;

    @Override
    protected void onResume() {

        super.onResume();
        // Loads a new Facebook interstitial on each resume, so showFacebookAd can have a fresh ad
        // after the ping or on the history tab.
        loadFacebookAd();

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows nothing if the last load has not finished; onAdClosed loads the next ad.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadInterstitialAd() {

        // A default request with no targeting, used for the first load and for each reload after a
        // close.
        AdRequest adRequest = new AdRequest.Builder()
                        .build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadFacebookAd() {
        // Replaces any earlier instance in the field, so showFacebookAd only sees the latest load.
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // Load errors are only logged; afterwards isAdLoaded stays false and
                // showFacebookAd shows nothing.
                Log.d("abcd",""+adError.getErrorMessage());

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });

        facebookInterstitialAd.loadAd();
    }

    /**
     * Shows the ad only when the field is set and its isAdLoaded() check passes.
     */
    private void showFacebookAd() {

        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
            facebookInterstitialAd.show();
        }

    }

    /**
     * Pivots at the needle image's right edge and vertical middle. fillAfter holds the end angle
     * after the 1 s animation. For example, with previousAngle 30 and an input of 4, the needle
     * turns from 30 to 75, and previousAngle becomes 75.
     */
    private void rotateNeedleMbps(int mbpsValue) {
        needleAngle=mbpsToAngle(mbpsValue);
        RotateAnimation rotateAnimation = new RotateAnimation(previousAngle, needleAngle, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);
        previousAngle=needleAngle;
        needleImage.startAnimation(rotateAnimation);
    }
    /**
     * Shares needleAngle and previousAngle with rotateNeedleMbps, so a switch between scales
     * continues from the last angle.
     */
    private void rotateNeedleKbps(int kbpsValue) {
        needleAngle=kbpsToAngle(kbpsValue);
        RotateAnimation rotateAnimation = new RotateAnimation(previousAngle, needleAngle, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);
        previousAngle=needleAngle;
        needleImage.startAnimation(rotateAnimation);
    }
    /**
     * Selects the speed tab: it highlights its own icon and label, shows the title and the test
     * layouts, and hides the fragment container.
     */
    class WifiClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only checks whether Wi-Fi is enabled; otherwise a Toast is shown and the current tab
            // stays.
            if(wifiManager.isWifiEnabled()) {
                speedIcon.setImageResource(R.drawable.ic_speed_click);
                historyIcon.setImageResource(R.drawable.ic_history);
                settingIcon.setImageResource(R.drawable.ic_setting);
                speedLabel.setTextColor(getResources().getColor(R.color.orange_click));
                historyLabel.setTextColor(getResources().getColor(R.color.white));
                settingLabel.setTextColor(getResources().getColor(R.color.white));
                titleText.setVisibility(View.VISIBLE);
                dataFragmentContainer.setVisibility(View.GONE);
                measurementDisplay.setVisibility(View.VISIBLE);
                speedTestFragment.setVisibility(View.VISIBLE);
                // Disabling the selected tab's own button keeps it from being selected twice; the
                // other two stay enabled.
                wifiButton.setEnabled(false);
                historyButton.setEnabled(true);
                settingButton.setEnabled(true);
            }else{
                Toast.makeText(SpeedTestMiniActivity.this, "Internet Not Connect",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Selects the history tab, puts a new HistoryFragment into the container and may show the
     * Facebook interstitial.
     */
    class HistoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            speedIcon.setImageResource(R.drawable.ic_speed);
            historyIcon.setImageResource(R.drawable.ic_history_click);
            settingIcon.setImageResource(R.drawable.ic_setting);
            speedLabel.setTextColor(getResources().getColor(R.color.white));
            historyLabel.setTextColor(getResources().getColor(R.color.orange_click));
            settingLabel.setTextColor(getResources().getColor(R.color.white));
            titleText.setVisibility(View.GONE);
            dataFragmentContainer.setVisibility(View.VISIBLE);
            measurementDisplay.setVisibility(View.GONE);
            speedTestFragment.setVisibility(View.GONE);
            // A new fragment replaces whatever the container held, on each click.
            HistoryFragment historyFragment = new HistoryFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.dataSwitchFragment, historyFragment);
            transaction.commit();
            wifiButton.setEnabled(true);
            historyButton.setEnabled(false);
            settingButton.setEnabled(true);
            showFacebookAd();
        }
    }

    /**
     * Selects the settings tab, puts a new SettingFragment into the same container and may show
     * the Google interstitial.
     */
    class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            speedIcon.setImageResource(R.drawable.ic_speed);
            historyIcon.setImageResource(R.drawable.ic_history);
            settingIcon.setImageResource(R.drawable.ic_setting_click);
            speedLabel.setTextColor(getResources().getColor(R.color.white));
            historyLabel.setTextColor(getResources().getColor(R.color.white));
            settingLabel.setTextColor(getResources().getColor(R.color.orange_click));
            titleText.setVisibility(View.GONE);
            dataFragmentContainer.setVisibility(View.VISIBLE);
            measurementDisplay.setVisibility(View.GONE);
            speedTestFragment.setVisibility(View.GONE);
            SettingFragment settingFragment = new SettingFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.dataSwitchFragment, settingFragment);
            transaction.commit();
            wifiButton.setEnabled(true);
            historyButton.setEnabled(true);
            settingButton.setEnabled(false);
            // Shows the Google interstitial only if it has finished loading; closing it starts the
            // next load.
            showInterstitialAd();
        }
    }
}
