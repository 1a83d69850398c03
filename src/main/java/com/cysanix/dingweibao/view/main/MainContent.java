package com.cysanix.dingweibao.view.main;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.contact.ContactManager;
import com.cysanix.dingweibao.control.device.DeviceAdapter;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.ContactInfo;
import com.cysanix.dingweibao.utility.MCPopupWindow;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.NumberFactory;
import com.cysanix.dingweibao.utility.RefreshListView;
import com.cysanix.dingweibao.view.FeatureActivity;
import com.cysanix.dingweibao.view.MainActivity;

/**
 * The body of the main screen: the family devices with pull to refresh, the requests on the wait
 * list below them, a tip while both are empty, and the dialog that adds a device by hand. A tap on
 * a device opens it; a long press makes it the current device and starts the menu's action mode.
 */
public class MainContent {
	private MainApp mContext = null;
	private MainActivity mActivity = null;

	private TextView mTipsTextView = null;
	private RefreshListView mListView = null;
	private DeviceAdapter mDeviceAdapter = null;
	private float mDownX = 0;
	private float mDownY = 0;
	// a long press ends in a touch up that is no tap
	private boolean mLongPressed = false;

	// 手动添加对话框
	private MCPopupWindow mPopupWindow = null;
	private EditText mNameEditText = null;
	private EditText mPhoneEditText = null;

	public MainContent(MainApp context, MainActivity activity) {
		mContext = context;
		mActivity = activity;
	}

	public void setContentView(int resource) {
		mActivity.setContentView(resource);
		mTipsTextView = (TextView) mActivity.findViewById(R.id.id_tips);
		mListView = (RefreshListView) mActivity.findViewById(R.id.id_list);
		mDeviceAdapter = new DeviceAdapter(mContext);
		mListView.setAdapter(mDeviceAdapter);
		// MainActivity hands the list's touches back to onTouch
		mListView.setOnTouchListener(mActivity);
		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mContext.mDeviceManager.refresh();
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - mListView.getHeaderViewsCount();
				if (index >= mContext.mDeviceManager.mDeviceList.getListSize())
					return false;
				mLongPressed = true;
				mContext.mDeviceManager.setDeviceIndex(index);
				mDeviceAdapter.setSelectedPosition(index);
				mActivity.getMainMenu().showActionMode();
				return true;
			}
		});
	}

	public RefreshListView getDeviceListView() {
		return mListView;
	}

	public DeviceAdapter getDeviceAdapter() {
		return mDeviceAdapter;
	}

	public void refreshView() {
		mDeviceAdapter.notifyDataSetChanged();
		showTips();
	}

	/**
	 * Shows the tip while there is neither a device nor a request
	 */
	public void showTips() {
		mTipsTextView.setVisibility(mDeviceAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * A tap on a device (less than 5 px across, on one row) makes it the current device and opens
	 * it. The list scrolls and pulls as before.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
			mLongPressed = false;
		} else if (event.getAction() == MotionEvent.ACTION_UP && !mLongPressed) {
			// the header row of the pull comes first
			int headers = mListView.getHeaderViewsCount();
			int downPosition = mListView.pointToPosition((int) mDownX, (int) mDownY) - headers;
			int upPosition = mListView.pointToPosition((int) event.getX(), (int) event.getY()) - headers;
			int MIN_CLICK_DISTANCE = 5;
			if (downPosition >= 0 && downPosition == upPosition
					&& downPosition < mContext.mDeviceManager.mDeviceList.getListSize()
					&& Math.abs(mDownX - event.getX()) < MIN_CLICK_DISTANCE) {
				mContext.mDeviceManager.setDeviceIndex(downPosition);
				mContext.startActivity(FeatureActivity.class, null);
			}
		}
		return false;
	}

	public void showManualDialog(View parent) {
		mPopupWindow = new MCPopupWindow(mContext, parent, R.color.dialog_bg, R.layout.dialog_authorized_layout);
		mPopupWindow.onView(new MCPopupWindow.ViewListener() {
			@Override
			public void setView() {
				setViewOnPopupWindow(mPopupWindow.getView());
			}
		});
	}

	private void setViewOnPopupWindow(View popupView) {
		// 联系人图标：MainActivity打开联系人列表，返回后doContactSelect
		popupView.findViewById(R.id.id_contact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.mHandlerManager.sendMessage("MainActivity", MessageCode.MSG_CONTACT_SELECTION, null);
			}
		});
		mNameEditText = (EditText) popupView.findViewById(R.id.id_name);
		mPhoneEditText = (EditText) popupView.findViewById(R.id.id_phone);
		popupView.findViewById(R.id.id_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open with its text when the phone is refused
				if (addManual(mNameEditText.getText().toString().trim(),
						mPhoneEditText.getText().toString().trim())) {
					mPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Adds the device typed in, named by its phone when it has no name, or tells why not: no
	 * phone, no mobile number, or a phone on the list already
	 */
	private boolean addManual(String name, String phone) {
		int message = 0;
		if (phone.length() == 0) {
			message = R.string.msg_phone_null;
		} else if (!NumberFactory.isPhoneNumber(phone)) {
			message = R.string.msg_phone_invalid;
		} else if (!mContext.mDeviceManager.add(name.length() > 0 ? name : null,
				NumberFactory.getPhoneNumber(phone))) {
			message = R.string.msg_device_exist;
		}
		if (message != 0) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
		return message == 0;
	}

	/**
	 * Fills the dialog with the contact picked in the contact list
	 */
	public void doContactSelect() {
		ContactManager contactManager = mContext.mContactManager;
		int position = contactManager.getFirstContactPosition();
		if (position != -1 && mNameEditText != null) {
			ContactInfo contactInfo = contactManager.mContactList.get(position);
			mNameEditText.setText(contactInfo.getName());
			mPhoneEditText.setText(contactInfo.getPhone());
		}
		contactManager.clearContactPosition();
	}

	/**
	 * Adds the contacts picked in the contact list; those without a mobile number, or on the list
	 * already, are left out
	 */
	public void doContactAdd() {
		ContactManager contactManager = mContext.mContactManager;
		for (int i = 0; i < contactManager.mContactList.size(); i++) {
			if (contactManager.isContactPosition(i)) {
				ContactInfo contactInfo = contactManager.mContactList.get(i);
				mContext.mDeviceManager.add(contactInfo.getName(), contactInfo.getPhone());
			}
		}
		contactManager.clearContactPosition();
	}
}
