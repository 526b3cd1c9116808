/*
 * Builds the history pane: onCreateView inflates a ListView, opens a HistoryStore, copies every
 * stored record into a RecordAdapter and closes the store before returning the list. RecordAdapter
 * keeps the records in the order getRecords gives them and fills one history_row per record with
 * its five strings.
 */
package com.melbera.internetspeedmeter.Activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melbera.internetspeedmeter.R;

import java.util.List;

/** Lists the saved speed tests, the newest first. */
public class HistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_history must be a ListView, or this cast throws ClassCastException;
        // attachToRoot is false because the fragment framework adds the returned view itself.
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_history, container, false);
        HistoryStore historyStore = new HistoryStore(getActivity());
        listView.setAdapter(new RecordAdapter(inflater, historyStore.getRecords()));
        // getRecords has already copied each row into an ArrayList, so closing the helper here
        // leaves the adapter's data intact.
        historyStore.close();
        return listView;
    }

    private static class RecordAdapter extends ArrayAdapter<SpeedRecord> {
        private final LayoutInflater inflater;

        RecordAdapter(LayoutInflater inflater, List<SpeedRecord> records) {
            super(inflater.getContext(), R.layout.history_row, records);
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the ListView passes one; all five fields are then
            // overwritten, so no text from an earlier record survives.
            View row = convertView != null ? convertView : inflater.inflate(R.layout.history_row, parent, false);
            SpeedRecord record = getItem(position);
            ((TextView) row.findViewById(R.id.rowDate)).setText(record.getDate());
            ((TextView) row.findViewById(R.id.rowTime)).setText(record.getTime());
            ((TextView) row.findViewById(R.id.rowDownload)).setText(record.getDownload());
            ((TextView) row.findViewById(R.id.rowUpload)).setText(record.getUpload());
            ((TextView) row.findViewById(R.id.rowPing)).setText(record.getPing());
            return row;
        }
    }
}
