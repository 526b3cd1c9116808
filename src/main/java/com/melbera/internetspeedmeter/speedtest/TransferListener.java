package com.melbera.internetspeedmeter.speedtest;

/**
 * Told of a transfer's course by SpeedSocketClient. A rate is in bits per second; a progress is
 * the bytes moved so far in this transfer.
 */
public interface TransferListener {
    void onDownloadRate(long bitsPerSecond);

    void onUploadRate(long bitsPerSecond);

    void onDownloadProgress(long bytes);

    void onUploadProgress(long bytes);
}
