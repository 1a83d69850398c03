/*
 * Builds the main list's rows from two lists laid end to end: devices first, then the wait list.
 * Positions below the device count are devices; the rest are offset into the wait list. Each row
 * shows a head picture chosen by online status, a status text with the network, and the battery.
 * The row at mSelectedPosition gets a highlight. Only wait rows show accept and refuse buttons,
 * which pass the phone to procWaitDevice.
 */
package com.cysanix.dingweibao.control.device;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.xmpp.XmppRosterManager;
import com.cysanix.dingweibao.model.DeviceInfo;

/**
 * The rows of the main screen's list: the family devices (head, name, status with network,
 * battery), then the phones on the wait list, whose requests the user accepts or refuses. The
 * device the user has long-pressed stays marked until clean().
 */
public class DeviceAdapter extends BaseAdapter {
	private MainApp mContext = null;
	/**
	 * -1 matches no row, so nothing is highlighted.
	 */
	private int mSelectedPosition = -1;

	public DeviceAdapter(MainApp context) {
		mContext = context;
	}

	private DeviceList getDeviceList() {
		return mContext.mDeviceManager.mDeviceList;
	}

	@Override
	public int getCount() {
		return getDeviceList().getListSize() + mContext.mDeviceManager.mDeviceWaitList.getListSize();
	}

	@Override
	public Object getItem(int position) {
		if (position < getDeviceList().getListSize())
			return getDeviceList().get(position);
		// With 3 devices and 2 waiting, the count is 5 and position 4 maps to wait list index 4 -
		// 3 = 1.
		return mContext.mDeviceManager.mDeviceWaitList.get(position - getDeviceList().getListSize());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Takes the mark off the long-pressed device
	 */
	public void clean() {
		setSelectedPosition(-1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_layout,
					parent, false);
		}
		final DeviceInfo deviceInfo = (DeviceInfo) getItem(position);
		boolean isWaiting = position >= getDeviceList().getListSize();
		XmppRosterManager rosterManager = mContext.mXmppRosterManager;

		// a device on the wait list has the plain head
		int headIndex = position;
		// getHeadDrawable treats a negative index as not online, so wait rows always get the
		// offline picture.
		if (isWaiting)
			headIndex = -1;
		((ImageView) convertView.findViewById(R.id.id_head)).setImageDrawable(
				mContext.mDeviceManager.getHeadDrawable(headIndex));
		((TextView) convertView.findViewById(R.id.id_name)).setText(deviceInfo.getName());
		// The status value indexes statusArray directly, so it must lie within that array's
		// bounds.
		String status = mContext.getResources().getStringArray(R.array.statusArray)[deviceInfo.getStatus()];
		String network = rosterManager.getNetworkFromPresence(deviceInfo.getNetwork());
		// An empty network string leaves the status without the parenthesised part.
		if (network.length() > 0)
			status = status + " (" + network + ")";
		((TextView) convertView.findViewById(R.id.id_status)).setText(status);
		String battery = rosterManager.getBatteryFromPresence(deviceInfo.getNetwork());
		// The percent sign is added only when the presence gives a battery value; otherwise the
		// field is cleared.
		if (battery.length() > 0)
			battery = battery + "%";
		((TextView) convertView.findViewById(R.id.id_battery)).setText(battery);
		// The colour is set on every bind, because a recycled row would otherwise keep the
		// previous row's highlight.
		int color = Color.TRANSPARENT;
		if (position == mSelectedPosition)
			color = mContext.getResources().getColor(R.color.device_selected);
		convertView.setBackgroundColor(color);

		Button acceptButton = (Button) convertView.findViewById(R.id.id_accept);
		Button refuseButton = (Button) convertView.findViewById(R.id.id_refuse);
		// Device rows hide both buttons; their listeners are still set but cannot be reached.
		int visibility = View.GONE;
		if (isWaiting)
			visibility = View.VISIBLE;
		acceptButton.setVisibility(visibility);
		refuseButton.setVisibility(visibility);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.mDeviceManager.procWaitDevice(deviceInfo.getPhone(), true);
			}
		});
		refuseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.mDeviceManager.procWaitDevice(deviceInfo.getPhone(), false);
			}
		});
		return convertView;
	}
}
