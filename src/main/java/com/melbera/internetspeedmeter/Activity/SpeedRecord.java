/*
 * Immutable holder of one test's five strings, kept exactly as given (for example "2.50 Mbps" or
 * "30 ms"), which HistoryStore writes and reads column for column and HistoryFragment shows
 * unchanged.
 */
package com.melbera.internetspeedmeter.Activity;

/** One finished speed test, its values as the activity shows them. */
public class SpeedRecord {
    private final String date;
    private final String time;
    private final String download;
    private final String upload;
    private final String ping;

    public SpeedRecord(String date, String time, String download, String upload, String ping) {
        this.date = date;
        this.time = time;
        this.download = download;
        this.upload = upload;
        this.ping = ping;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getDownload() {
        return download;
    }

    public String getUpload() {
        return upload;
    }

    public String getPing() {
        return ping;
    }
}
