/*
 * Shows and edits the list of authorized phone numbers held by the app-wide authorized manager.
 * Entries can be added in four ways: manual entry in a popup, a device list, picking from the
 * contact list screen, or messages posted to this screen's handler. The handler is registered in
 * the app's handler map under "AuthorizedActivity" and removed in onDestroy; messages on it
 * refresh the list, add or delete by phone, open contact selection, and show or hide a waiting
 * window. Row swipes and taps are read from raw touch coordinates and open or close a row through
 * the adapter, keyed by phone number.
 */
package com.cysanix.dingweibao.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.authorized.AuthorizedAdapter;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AuthorizedInfo;
import com.cysanix.dingweibao.model.ContactInfo;
import com.cysanix.dingweibao.utility.InputFactory;
import com.cysanix.dingweibao.utility.MCPopupWindow;
import com.cysanix.dingweibao.utility.MCWaitingWindow;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AuthorizedActivity extends SherlockActivity implements View.OnTouchListener {
	/**
	 * Application object cast to MainApp; it owns the managers and the handler map used
	 * throughout.
	 */
	private MainApp mContext = null;
	private RelativeLayout mView = null;
	private RelativeLayout mWeixinLayout = null;
	private RefreshListView mListView = null;
	private AuthorizedAdapter mListAdapter = null;
	/**
	 * Coordinates from the last ACTION_DOWN, compared with the ACTION_UP ones in onTouch to tell a
	 * swipe from a tap.
	 */
	private float mDownX = 0;
	private float mDownY = 0;
	private float mUpX = 0;
	private float mUpY = 0;
	private MCPopupWindow mPopupWindow = null;
	/**
	 * Set only when the manual popup is built, then filled from a chosen contact in
	 * onActivityResult.
	 */
	private EditText mNameEditText = null;
	private EditText mPhoneEditText = null;
	private MCWaitingWindow mWaitingPopupWindow = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = (MainApp) getApplicationContext();
		mContext.addActivity(this);
		// Lets code that looks up this key in the handler map post messages to this screen;
		// onDestroy removes the same key.
		mContext.mHandlerManager.put("AuthorizedActivity",mHandler);
    	
        // 顶部的主标题栏和图标
		setTheme(R.style.Theme_Sherlock_Light);
		// The theme is set before setContentView so the layout is inflated with it.
		getSupportActionBar().setTitle(R.string.title_authorized);
		getSupportActionBar().setIcon(R.drawable.icon_head_authorized);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorized_layout);

		// 获取相关的布局
		mView = (RelativeLayout) findViewById(R.id.id_view);
		mWeixinLayout = (RelativeLayout) findViewById(R.id.id_weixin);
		mWeixinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://help.app.example/faq_weixin.php";
				mContext.startWebView(WebActivity.class, url);
			}
		});
		// The help row is shown only when isAppMark is true.
		if (!mContext.isAppMark()) {
			mWeixinLayout.setVisibility(View.GONE);
		}

        mListView = (RefreshListView) findViewById(R.id.id_list);
		mListAdapter = new AuthorizedAdapter(mContext);
		mListView.setAdapter(mListAdapter);
		mListView.setTextFilterEnabled(true);
		mListView.setOnTouchListener(this);
		mListView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputFactory.HideInput(mContext,v);	
				}
			}
		});

		// 触发刷新动作
		mContext.mAuthorizedManager.getAuthorizedList();
	}

	@Override
	public void onResume() {
		super.onResume();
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
		mContext.removeActivity(this);
		mContext.mHandlerManager.remove("AuthorizedActivity");
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		switch(requestCode) {
			// Result of picking one contact for the manual popup: the first selected contact fills
			// the name and phone fields.
			case MessageCode.MSG_CONTACT_SELECTION:
			{
		        // 如果是联系人窗口的返回
				if(resultCode == RESULT_OK){ 
					int position = mContext.mContactManager.getFirstContactPosition();
					// A position of -1 means nothing was picked; otherwise the position is cleared
					// after use so it is not read again later.
					if(position != -1) {
						ContactInfo contactInfo = mContext.mContactManager.mContactList.get(position);
						if (contactInfo != null) {
							String name = contactInfo.getName();
							String phone = contactInfo.getPhone();					
							mNameEditText.setText(name);
							mPhoneEditText.setText(phone);				
						}
						mContext.mContactManager.clearContactPosition();
					}
				} 
				break;	
			}
			
			// Request code used by the options-menu contact item; on success the manager adds the
			// selected contacts.
			case 412:
			{
				// 从联系人列表返回后添加
				if(resultCode == RESULT_OK) {
					mContext.mAuthorizedManager.addContactList();
				}
				break;
			}
			default:
				break;
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Always true, so the light icon variants are always used.
		boolean isLight = true;
		final SubMenu addSubMenu = menu.addSubMenu(R.string.title_add)
				.setIcon(isLight ? R.drawable.icon_light_add: R.drawable.icon_dark_add);
		addSubMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		addSubMenu.add(R.string.title_manual).setIcon(isLight ? R.drawable.icon_light_edit: R.drawable.icon_dark_edit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		addSubMenu.add(R.string.title_devicelist).setIcon(isLight ? R.drawable.icon_light_device: R.drawable.icon_dark_device)
		        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		addSubMenu.add(R.string.title_contact).setIcon(isLight ? R.drawable.icon_light_contact: R.drawable.icon_dark_contact)
		        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Returns false after finishing on the home button and true otherwise.
		if (item.getItemId() == android.R.id.home) {
			finish();
			ret = false;
		} else {
			// Submenu items were added without IDs, so the choice is matched by comparing the
			// title with each resource string.
			String strTitle = (String) item.getTitle();
			if (strTitle.equals(mContext.getResources().getString(R.string.title_manual))) {
				showManualDialog();
			} else if (strTitle.equals(mContext.getResources().getString(R.string.title_devicelist))) {
				mContext.mAuthorizedManager.addDeviceList();
			} else if (strTitle.equals(mContext.getResources().getString(R.string.title_contact))){
				Intent intent = new Intent(mContext,ContactListActivity.class);
				startActivityForResult(intent,412);    
			}
		}
		return ret;
	}

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
	    if (event.getAction() == MotionEvent.ACTION_DOWN){  
			mDownX = event.getX();
			mDownY = event.getY(); 
        }else if (event.getAction() == MotionEvent.ACTION_UP){  
        	mUpX = event.getX();
        	mUpY = event.getY(); 
        	
        	// 点击后，找到对应的位置，如果不一致，说明没有选中
        	RefreshListView listview = (RefreshListView) v;
        	// Row indexes are shifted down by one before indexing the list, so a point on position
        	// 0 gives -1 and is ignored, as is an invalid position (-1 becomes -2).
        	int downPosition = listview.pointToPosition((int) mDownX, (int) mDownY) - 1;
        	int upPosition = listview.pointToPosition((int) mUpX, (int) mUpY) - 1;
        	if ((downPosition >= 0) && (upPosition >= 0)){
        		// 如果大于最后的位置，刷新一下
        		if (downPosition >= getList().size()) {
        			mListAdapter.notifyDataSetChanged();
        		} else {        		
                	// 如果是Fling
        			int MIN_FLING_DISTANCE = 20;
					// A swipe must start and end on the same row and move more than 20 pixels
					// horizontally.
					if ((downPosition == upPosition)&&(Math.abs(mDownX - mUpX) > MIN_FLING_DISTANCE)){
						String phone = getList().get(downPosition).getPhone();

						// 根据open or close状态决定是否改变
                    	if (((mListAdapter.isOpened(phone) == true)&&((mUpX - mDownX) > MIN_FLING_DISTANCE))
                    			||((mListAdapter.isOpened(phone) == false)&&((mDownX - mUpX) > MIN_FLING_DISTANCE))) {
                    		mListAdapter.setOpenPosition(phone);					
                    	}
					}

                	// 如果是Click
					int MIN_CLICK_DISTANCE = 5;
					// A tap moves less than 5 pixels on the same row and always calls
					// setOpenPosition.
					if((downPosition == upPosition)&&(Math.abs(mDownX - mUpX) < MIN_CLICK_DISTANCE)){
		        		String phone = getList().get(downPosition).getPhone();
		        		mListAdapter.setOpenPosition(phone);		        		 
                	}
        		}
        	}
        }

		// Returning false lets the list also handle the event itself, so scrolling and its own
		// clicks still work.
		return false; 
    }
    

	private List<AuthorizedInfo> getList() {
		// Returns the manager's own list object, so indexes here follow its current order after
		// sortList.
		return mContext.mAuthorizedManager.mAuthorizedList;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case MessageCode.MSG_AUTHORIZED_REFRESH:
				freshView();
				break;
				
			case MessageCode.MSG_AUTHORIZED_ADD:
				// The add message must carry "Name" and "Phone" strings in its data bundle; delete
				// needs only "Phone".
				String name = bundle.getString("Name");
				String phone = bundle.getString("Phone");
				mContext.mAuthorizedManager.add(name, phone);
				break;	

			case MessageCode.MSG_AUTHORIZED_DELETE:
				phone = bundle.getString("Phone");
				mContext.mAuthorizedManager.delete(phone);
				break;	
				
			case MessageCode.MSG_CONTACT_SELECTION:
			{
				// 点击进入联系人列表
				Intent intent = new Intent(mContext,ContactListActivity.class);
				startActivityForResult(intent,MessageCode.MSG_CONTACT_SELECTION);    
				break;
			}
			case MessageCode.MSG_WAITING_START:
		        // 启动对应的等待界面
        		int EstimatedSeconds = bundle.getInt("EstimatedSeconds");
			    // Any earlier waiting window is dismissed first, so only one is on screen at a
			    // time.
			    if(mWaitingPopupWindow != null) {
			    	mWaitingPopupWindow.dismiss();
			    	mWaitingPopupWindow = null;
			    }
		        mWaitingPopupWindow = new MCWaitingWindow(mContext, mView,
						R.color.dialog_bg, R.layout.dialog_waiting_layout);
			    if(mWaitingPopupWindow != null) {
			    	// EstimatedSeconds from the message bundle is passed to the window's start.
			    	mWaitingPopupWindow.start(EstimatedSeconds);
			    }

				break;
				
			case MessageCode.MSG_WAITING_FINISH:

	        	// 停止对应的等待界面
			    if(mWaitingPopupWindow != null) {
			    	mWaitingPopupWindow.dismiss();
			    	mWaitingPopupWindow = null;
			    }
				break;	
			}
		}
	};
	
	
	private void freshView() {		
		// The list is sorted before notifyDataSetChanged so rows are drawn in the new order;
		// onRefreshFinish then ends the pull-to-refresh state.
		mListView.setVisibility(View.GONE);
		mContext.mAuthorizedManager.sortList();		
		mListAdapter.notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);

		mListView.onRefreshFinish();
	}
	
	private void showManualDialog() {
		mPopupWindow = new MCPopupWindow(mContext, mView,
				R.color.dialog_bg, R.layout.dialog_authorized_layout);
		// Wiring is deferred to the popup's view callback, so the fields are looked up in the
		// inflated popup view.
		mPopupWindow.onView(new MCPopupWindow.ViewListener() {
			@Override
			public void setView() {
				View popupView = mPopupWindow.getView();
				setViewOnPopupWindow(popupView);				
			}
		});
	}
	
	private void setViewOnPopupWindow(View popupView) {
		// 获取链接联系人列表按钮
		ImageView contactImage = (ImageView) popupView.findViewById(R.id.id_contact);
		// The contact icon starts the contact screen with MSG_CONTACT_SELECTION, whose result
		// fills the two fields below.
		contactImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContactListActivity.class);
				startActivityForResult(intent, MessageCode.MSG_CONTACT_SELECTION);
			}
		});
		
        // 获取文本内容
		mNameEditText = (EditText)popupView.findViewById(R.id.id_name);
		mPhoneEditText = (EditText)popupView.findViewById(R.id.id_phone);
		
		// 增加确定连接
		Button addButton = (Button) popupView.findViewById(R.id.id_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = mNameEditText.getText().toString();
				String phone = mPhoneEditText.getText().toString();
				// When validation fails the popup stays open; when it passes the popup is
				// dismissed before the entry is added.
				if (mContext.mAuthorizedManager.isNameAndPhoneValid(name,phone)) {
					mPopupWindow.dismiss();
					mContext.mAuthorizedManager.addManual(name, phone);
				}
			}
		});
	}
}
