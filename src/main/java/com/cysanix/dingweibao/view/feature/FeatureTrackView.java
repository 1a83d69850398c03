package com.cysanix.dingweibao.view.feature;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.utility.TimeFactory;
import com.cysanix.dingweibao.view.MapTrackActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The Track tab: a day to pick, today first, whose track the track manager loads (it answers
 * FeatureActivity with 220); the track opens on the map, where it plays.
 */
public class FeatureTrackView {
	private MainApp mContext = null;
	private Spinner mDaySpinner = null;
	private TextView mCountTextView = null;
	private Button mMapButton = null;
	private List<Date> mDayList = new ArrayList<Date>();

	public FeatureTrackView(MainApp context, View view) {
		mContext = context;
		mDaySpinner = (Spinner) view.findViewById(R.id.id_day);
		mCountTextView = (TextView) view.findViewById(R.id.id_count);
		mMapButton = (Button) view.findViewById(R.id.id_map);
		List<String> dayNameList = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		// the days that can be picked, today and those before
		for (int i = 0; i < 7; i++) {
			mDayList.add(calendar.getTime());
			dayNameList.add(TimeFactory.DateToString(calendar.getTime(), "yyyy-MM-dd"));
			calendar.add(Calendar.DATE, -1);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, dayNameList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDaySpinner.setAdapter(adapter);
		mDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadTrack(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("index", 0);
				mContext.startActivity(MapTrackActivity.class, bundle);
			}
		});
		refreshView();
	}

	private void loadTrack(int position) {
		mContext.mTrackManager.getTrackList(mContext.mDeviceManager.getDevicePhone(), mDayList.get(position));
	}

	public void refreshView() {
		int count = mContext.mTrackManager.mTrackInfoList.size();
		mCountTextView.setText(mContext.getString(R.string.track_count, count));
		mMapButton.setEnabled(count > 0);
	}

	/**
	 * Picks today again and loads its track
	 */
	public void refreshTodayView() {
		mDaySpinner.setSelection(0);
		loadTrack(0);
	}
}
