package com.cysanix.dingweibao.view.feature;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.utility.TimeFactory;

/**
 * The Settings tab: the current device's own settings as its record keeps them, the timed locate
 * and its period in minutes. Saving stores the record on the server and on this phone, and the
 * timed locate counts from then.
 */
public class FeatureSettingsView {
	private MainApp mContext = null;
	private CheckBox mTimingLocateCheckBox = null;
	private EditText mPeriodEditText = null;
	private Handler mHandler = new Handler();

	public FeatureSettingsView(MainApp context, View view) {
		mContext = context;
		mTimingLocateCheckBox = (CheckBox) view.findViewById(R.id.id_timinglocate);
		mPeriodEditText = (EditText) view.findViewById(R.id.id_period);
		DeviceInfo deviceInfo = mContext.mDeviceManager.getDeviceInfo();
		if (deviceInfo != null) {
			mTimingLocateCheckBox.setChecked(deviceInfo.isTimingLocate());
			mPeriodEditText.setText(String.valueOf(deviceInfo.getPeriod()));
		}
		Button saveButton = (Button) view.findViewById(R.id.id_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		final DeviceInfo deviceInfo = mContext.mDeviceManager.getDeviceInfo();
		if (deviceInfo == null)
			return;
		try {
			deviceInfo.setPeriod(Integer.parseInt(mPeriodEditText.getText().toString()));
		} catch (NumberFormatException e) {
			Toast.makeText(mContext, R.string.settings_period_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		deviceInfo.setTimingLocate(mTimingLocateCheckBox.isChecked());
		deviceInfo.setBeginTime(TimeFactory.getCurrentTime());
		deviceInfo.setNextTime(TimeFactory.getCurrentTime());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean isSaved = mContext.mDeviceManager.getDeviceDB().modify(deviceInfo.getPhone(),
						deviceInfo);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, isSaved ? R.string.settings_saved : R.string.settings_save_fail,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}
}
