/*
 * Each row shows the name and phone of one entry in the device manager's shared list. The adapter
 * keeps no copy of that list and reads it on every call. A handler registered under
 * "DeviceChangeActivity" redraws the list on any message, and so does onResume. The key is removed
 * in onDestroy. Renaming goes through the device database and is rolled back in memory if the
 * write fails, while deleting is left to the device manager.
 */
package com.cysanix.dingweibao.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * Lists the family devices to rename or delete. A tap on a device opens a dialog with its name:
 * rename keeps the new name on the server and here, delete removes the device from the server,
 * here and the roster. The list follows the device manager's messages.
 */
public class DeviceChangeActivity extends SherlockListActivity {
	private MainApp mContext = null;
	private BaseAdapter mDeviceAdapter = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDeviceAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = (MainApp) getApplicationContext();
		mContext.addActivity(this);
		setTheme(R.style.Theme_Sherlock_Light);
		getSupportActionBar().setTitle(R.string.title_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);

		mDeviceAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// The count is read live from the shared list, so a change to that list appears
				// only after notifyDataSetChanged.
				return mContext.mDeviceManager.mDeviceList.getListSize();
			}

			@Override
			public Object getItem(int position) {
				return mContext.mDeviceManager.mDeviceList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Rows have no stable id, so their position serves as the id.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is filled again, and only a missing one is inflated.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2,
							parent, false);
				}
				DeviceInfo deviceInfo = mContext.mDeviceManager.mDeviceList.get(position);
				((TextView) convertView.findViewById(android.R.id.text1)).setText(deviceInfo.getName());
				((TextView) convertView.findViewById(android.R.id.text2)).setText(deviceInfo.getPhone());
				return convertView;
			}
		};
		setListAdapter(mDeviceAdapter);
		// The handler is registered only after the adapter is set, so no message can reach a null
		// adapter.
		mContext.mHandlerManager.put("DeviceChangeActivity", mHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		mDeviceAdapter.notifyDataSetChanged();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext.mHandlerManager.remove("DeviceChangeActivity");
		mContext.removeActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is reported as handled, but only home finishes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// The listeners hold this DeviceInfo, so the dialog acts on the device that was tapped
		// even if the list changes meanwhile.
		final DeviceInfo deviceInfo = mContext.mDeviceManager.mDeviceList.get(position);
		final EditText nameText = new EditText(this);
		nameText.setText(deviceInfo.getName());
		new AlertDialog.Builder(this)
				.setTitle(deviceInfo.getPhone())
				.setView(nameText)
				.setPositiveButton(R.string.device_rename, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The name is set before the write because modify is passed the whole
						// DeviceInfo. If the write fails, the old name is put back.
						String oldName = deviceInfo.getName();
						deviceInfo.setName(nameText.getText().toString());
						if (!mContext.mDeviceManager.getDeviceDB().modify(deviceInfo.getPhone(), deviceInfo)) {
							deviceInfo.setName(oldName);
							Toast.makeText(mContext, R.string.msg_device_rename_fail, Toast.LENGTH_SHORT).show();
						}
						// The list redraws in both cases, showing either the new name or the
						// restored one.
						mDeviceAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(R.string.device_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This screen does no redraw of its own here. The list changes when a
						// message reaches its handler or when the screen resumes.
						mContext.mDeviceManager.delete(deviceInfo.getPhone());
					}
				})
				.show();
	}
}
