/*
 * Lists the contacts held in the contact manager's shared list and lets the user search them
 * through an autocomplete field in the action bar. The manager is given the search field and this
 * screen's handler. When it posts MSG_CONTACT_SELECTION, doContactSelection scrolls to the first
 * selected contact, sets RESULT_OK and finishes. The chosen contact is not put in the result
 * intent; the calling screen reads it back from the manager with getFirstContactPosition.
 */
package com.cysanix.dingweibao.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.contact.ContactAdapter;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.utility.InputFactory;
import com.cysanix.dingweibao.utility.MessageCode;
import com.umeng.analytics.MobclickAgent;

public class ContactListActivity extends SherlockActivity {
	private MainApp mContext = null;
	private ContactAdapter mContactAdapter = null;
	private ListView mListView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 顶部的主标题栏和图标
		mContext = (MainApp) getApplicationContext();
		mContext.addActivity(this);
		setTheme(R.style.Theme_Sherlock_Light);
		
		getSupportActionBar().setTitle(mContext.getResources().getString(R.string.contact_title));
		getSupportActionBar().setIcon(R.drawable.icon_head_logo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_layout);
		
		// 加载相关的布局
        mListView = (ListView) findViewById(R.id.id_list);
        mListView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputFactory.HideInput(mContext,v);	
				}
			}
		});
        
        // The adapter is created only when the app and its contact manager exist.
        if(mContext != null && mContext.mContactManager != null) {
        	// Clears any selection left from an earlier visit so an old pick is not returned as a
        	// new one.
        	mContext.mContactManager.clearContactPosition();
    	
        	// The adapter is given the manager's list object itself.
        	mContactAdapter = new ContactAdapter(this, mContext.mContactManager.mContactList);	
        	mListView.setAdapter(mContactAdapter);
        	mListView.setTextFilterEnabled(true);	
        }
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
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isLight = true;

		// AutoCompleteTextView
		menu.add(mContext.getResources().getString(R.string.title_search))
				.setIcon(isLight ? R.drawable.icon_light_search: R.drawable.icon_dark_search)
				.setActionView(R.layout.widget_autocompletetextview)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// The action view exists once the item is added, so the autocomplete field can be wired
		// right away.
		initAutoCompleteTextView(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
			ret = false;
		} else if (item.getTitle().equals(mContext.getResources().getString(R.string.title_search))) {
			;
		}
		return ret;
	}
	
	private void initAutoCompleteTextView(Menu menu) {
		// Index 0 is the search item, the only item this menu adds.
		AutoCompleteTextView  mAutoCompleteTextView = (AutoCompleteTextView) menu.getItem(0).getActionView().
		                findViewById(R.id.id_autoComplete);
		// The manager gets both the field and the handler, so a pick in the search field comes
		// back as MSG_CONTACT_SELECTION.
		mContext.mContactManager.setAutoCompleteTextView(mAutoCompleteTextView, mHandler);            
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MessageCode.MSG_CONTACT_SELECTION:
					doContactSelection();
					break;
			}
		}
	};
	
	public void doContactSelection() {
		// -1 means nothing is selected; the screen then stays open.
		int position = mContext.mContactManager.getFirstContactPosition();
		if (position != -1) {
			mListView.setSelection(position);
	
            // 通知返回
	        Intent intent = getIntent();  
	        setResult(RESULT_OK, intent);  
			finish();
		}
	}
}
