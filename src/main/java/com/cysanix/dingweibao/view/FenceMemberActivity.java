/*
 * Shows the list of authorized members kept in mAuthorizedManager and lets the user add or remove
 * them. onCreate registers mHandler under "AuthorizedActivity" and asks the manager for the list,
 * and the key stays registered until onDestroy. The manager and other code drive the screen
 * through messages to that handler: refresh, waiting start and finish, add, delete and contact
 * selection. New members come from a manual-entry popup, from the device list or from
 * ContactListActivity, whose results come back through onActivityResult. onTouch reads list
 * gestures as horizontal swipes or taps on one row and passes that row's phone number to the
 * adapter.
 */
package com.cysanix.dingweibao.view;

import android.app.Activity;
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

public class FenceMemberActivity extends SherlockActivity implements View.OnTouchListener{
	/**
	 * The application object, cast from getApplicationContext, which holds the shared managers and
	 * the handler registry used throughout this screen.
	 */
	private MainApp mContext = null;
	
	/**
	 * Root layout that the waiting popup and the manual-entry popup are anchored to.
	 */
	private RelativeLayout mView = null;
	private MCPopupWindow mPopupWindow = null;
	private RefreshListView mListView;
	private AuthorizedAdapter mListAdapter;
	/**
	 * These two fields are set only when the manual-entry popup builds its views, and
	 * onActivityResult writes a chosen contact into them.
	 */
	private EditText mNameEditText = null;
	private EditText mPhoneEditText = null;
	private MCWaitingWindow mWaitingPopupWindow = null;
	/**
	 * Coordinates of the last ACTION_DOWN, kept so that ACTION_UP can compare where the gesture
	 * started and ended.
	 */
	private float mDownX;
	private float mDownY;
	private float mUpX;
	private float mUpY;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = (MainApp)getApplicationContext();
		mContext.addActivity(this);
		// Registers the handler so other code can reach this screen by key; onDestroy removes the
		// same key.
		mContext.mHandlerManager.put("AuthorizedActivity", mHandler);
		// setTheme runs before setContentView so the inflated views get the Sherlock light theme.
		setTheme(R.style.Theme_Sherlock_Light);
		getSupportActionBar().setTitle(mContext.getResources().getString(R.string.title_authorized));
		getSupportActionBar().setIcon(R.drawable.icon_head_family);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_member_layout);
		
		mView = (RelativeLayout)findViewById(R.id.id_view);
		mListView = (RefreshListView)findViewById(R.id.id_list);
		mListAdapter = new AuthorizedAdapter(mContext);
		mListView.setAdapter(mListAdapter);
		mListView.setTextFilterEnabled(true);
		// The touch listener sees every event on the list, but onTouch returns false, so the list
		// still does its own scrolling and clicks.
		mListView.setOnTouchListener(this);
		mListView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the soft keyboard whenever the list gains focus.
				if(hasFocus){
					InputFactory.HideInput(mContext, v);
				}
			}});
		
		// The rows on screen are redrawn only when MSG_AUTHORIZED_REFRESH reaches the handler.
		mContext.mAuthorizedManager.getAuthorizedList();
	}	
    public void onResume() {
            super.onResume();
            MobclickAgent.onResume(this);
    }
    public void onPause() {
            super.onPause();
            MobclickAgent.onPause(this);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mContext.removeActivity(this);
		// Removing the key stops messages addressed to this screen once it is gone.
		mContext.mHandlerManager.remove("AuthorizedActivity");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case MessageCode.MSG_CONTACT_SELECTION:
			// contact picked for the manual entry dialog
			if(resultCode == Activity.RESULT_OK){
				// A position of -1 means there is no selected contact, and in that case the fields
				// are left untouched.
				int position = mContext.mContactManager.getFirstContactPosition();
				if(position != -1){
					ContactInfo selectContact = mContext.mContactManager.mContactList.get(position);
					if(selectContact != null){						
						String name = selectContact.getName();
						String phone = selectContact.getPhone();
						mNameEditText.setText(name);
						mPhoneEditText.setText(phone);
					}					
					// This runs only after a valid position was found, once the contact has been
					// copied into the fields.
					mContext.mContactManager.clearContactPosition();
				}
			}
			break;
		// Request code 412 matches the contact menu item in onOptionsItemSelected; on success the
		// manager's addContactList does the adding.
		case 412:
			// contacts picked from the action bar menu
			if(resultCode == Activity.RESULT_OK){
				mContext.mAuthorizedManager.addContactList();
			}
			break;
		default:
			break;
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// light is fixed at true, so the light icon of each pair is always the one used.
		boolean light = true;
		SubMenu subMenu = menu.addSubMenu(mContext.getResources().getString(R.string.title_add))
				.setIcon(light?R.drawable.icon_light_add:R.drawable.icon_dark_add);
		// The submenu groups the three ways of adding a member: manual entry, device list and
		// contacts.
		subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		subMenu.add(mContext.getResources().getString(R.string.title_manual))
				.setIcon(light?R.drawable.icon_light_edit:R.drawable.icon_dark_edit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		subMenu.add(mContext.getResources().getString(R.string.title_devicelist))
				.setIcon(light?R.drawable.icon_light_device:R.drawable.icon_dark_device)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		subMenu.add(mContext.getResources().getString(R.string.title_contact))
				.setIcon(light?R.drawable.icon_light_contact:R.drawable.icon_dark_contact)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow closes the screen, and every other item falls through to the title checks
        // below.
        case android.R.id.home:
            finish();
            return false;
        default:
            break;
        }

		// The items were added without ids, so they are told apart by comparing their titles with
		// the same string resources.
		if(item.getTitle().equals(mContext.getResources().getString(R.string.title_manual))){
			showManualDialog();
		}
		if(item.getTitle().equals(mContext.getResources().getString(R.string.title_devicelist))){
			mContext.mAuthorizedManager.addDeviceList();
		}
		if(item.getTitle().equals(mContext.getResources().getString(R.string.title_contact))){
			Intent intent = new Intent(mContext, ContactListActivity.class);
			// 412 is the request code that onActivityResult checks for this path.
			startActivityForResult(intent, 412);
		}		 
		
		return true;
	}	
	
	/**
	 * Created during construction, so it runs on the main thread, and it receives messages only
	 * while the key "AuthorizedActivity" is registered.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageCode.MSG_AUTHORIZED_REFRESH:{					
					freshView();	
				}
				break;
			case MessageCode.MSG_WAITING_START:{
					// Bundle.getInt returns 0 when the key is absent.
					int EstimatedSeconds = msg.getData().getInt("EstimatedSeconds");
					// Any waiting window still showing is dismissed first, so at most one is shown
					// at a time.
					if(mWaitingPopupWindow != null){
						mWaitingPopupWindow.dismiss();
						mWaitingPopupWindow = null;
					}
					mWaitingPopupWindow = new MCWaitingWindow(mContext, mView, R.color.dialog_bg, R.layout.dialog_waiting_layout);
					if(mWaitingPopupWindow != null){
						mWaitingPopupWindow.start(EstimatedSeconds);
					}
				}
				break;
			case MessageCode.MSG_WAITING_FINISH:{
					if(mWaitingPopupWindow != null){
						mWaitingPopupWindow.dismiss();
						mWaitingPopupWindow = null;
					}
				}
				break;
			case MessageCode.MSG_AUTHORIZED_ADD:{
					String name = msg.getData().getString("Name");
					String phone = msg.getData().getString("Phone");
					// The handler only forwards the name and phone; the manager does the adding.
					mContext.mAuthorizedManager.add(name, phone);
				}
				break;
			case MessageCode.MSG_AUTHORIZED_DELETE:{
				String phone = msg.getData().getString("Phone");
				mContext.mAuthorizedManager.delete(phone);
				}
				break;
			// Lets other code open the contact picker with the same request code the manual dialog
			// uses, so the result fills the dialog fields.
			case MessageCode.MSG_CONTACT_SELECTION:{
				Intent intent = new Intent(mContext, ContactListActivity.class);
				startActivityForResult(intent, MessageCode.MSG_CONTACT_SELECTION);
			}
			break;
			default:
				break;
			}
		}		
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			mDownX = event.getX();
			mDownY = event.getY();
		}
		
		if(event.getAction()==MotionEvent.ACTION_UP){
			mUpX = event.getX();
			mUpY = event.getY();	
			// list positions are offset by the refresh header
			int downPosition = ((RefreshListView)v).pointToPosition((int)mDownX, (int)mDownY) - 1;
			int upPosition = ((RefreshListView)v).pointToPosition((int)mUpX, (int)mUpY) - 1;
			if(downPosition < 0 || upPosition < 0){
				return false;
			}			
			// A row beyond the manager's list means more rows are shown than there are entries;
			// the adapter is asked to redraw and the gesture is dropped.
			if(downPosition >= getList().size()){
				mListAdapter.notifyDataSetChanged();
				return false;
			}			
			final int MIN_FLING_DISTANCE = 20;		
			// A swipe starts and ends on the same row and moves more than 20 pixels horizontally.
			// For example, down at x=200 and up at x=150 is a leftward move of 50, which reaches
			// setOpenPosition when the row is not open; an open row needs a rightward move
			// instead.
			if(downPosition == upPosition && Math.abs(mDownX - mUpX) > MIN_FLING_DISTANCE){
				AuthorizedInfo authorizedInfo = getList().get(downPosition);
				String phone = authorizedInfo.getPhone();
				if((mListAdapter.isOpened(phone) && mUpX - mDownX > MIN_FLING_DISTANCE) ||
						(!mListAdapter.isOpened(phone) && mDownX - mUpX > MIN_FLING_DISTANCE)){
					mListAdapter.setOpenPosition(phone);
				}							
			}
			final int MIN_CLICK_DISTANCE = 5;
			// A tap stays on the same row with under 5 pixels of horizontal movement, so moves of
			// 5 to 20 pixels are neither a tap nor a swipe.
			if(downPosition == upPosition && Math.abs(mDownX - mUpX) < MIN_CLICK_DISTANCE){
				AuthorizedInfo authorizedInfo = getList().get(downPosition);
				String phone = authorizedInfo.getPhone();
				mListAdapter.setOpenPosition(phone);
			}
		}
		// Returns false in every case so the list keeps its own touch handling.
		return false;
	}
	/**
	 * Returns the manager's list itself, so sorting in freshView changes which entry each index
	 * here refers to.
	 */
	private List<AuthorizedInfo> getList(){
		return mContext.mAuthorizedManager.mAuthorizedList;
	}
    private void freshView(){
    	mListView.setVisibility(View.GONE);
    	// Sorting happens before notifyDataSetChanged so the rows are drawn in the new order, and
    	// then onRefreshFinish is called on the list.
    	mContext.mAuthorizedManager.sortList();
        mListAdapter.notifyDataSetChanged();
        mListView.setVisibility(View.VISIBLE);
    	mListView.onRefreshFinish();
    }
	
	private void showManualDialog(){
		// A new popup is created on each call and kept in mPopupWindow so that the add button can
		// dismiss it.
		mPopupWindow = new MCPopupWindow(mContext, mView, R.color.dialog_bg, R.layout.dialog_authorized_layout);		
		mPopupWindow.onView(new MCPopupWindow.ViewListener(){
			@Override
			public void setView() {
				// The dialog's widgets are looked up and wired only inside this callback, once
				// MCPopupWindow hands back its view.
				setViewOnPopupWindow(mPopupWindow.getView());
			}
		});
	}
	
	private void setViewOnPopupWindow(View view){		
		ImageView contactImage = (ImageView)view.findViewById(R.id.id_contact);
		contactImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContactListActivity.class);
				// Uses the same request code as the MSG_CONTACT_SELECTION branch of
				// onActivityResult, which fills the two fields below.
				startActivityForResult(intent, MessageCode.MSG_CONTACT_SELECTION);
			}
		});
		
		mNameEditText = (EditText)view.findViewById(R.id.id_name);
		mPhoneEditText = (EditText)view.findViewById(R.id.id_phone);
		Button addButton = (Button)view.findViewById(R.id.id_add);
		addButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String name = mNameEditText.getText().toString();
				String phone = mPhoneEditText.getText().toString();
				// If the input is not valid, the popup stays open so the user can correct it.
				if(mContext.mAuthorizedManager.isNameAndPhoneValid(name, phone)){
					// The popup is dismissed before addManual runs.
					mPopupWindow.dismiss();
					mContext.mAuthorizedManager.addManual(name, phone);
				}
			}
		});
	}
}
