/*
 * Registers with the application object for its lifetime and fills three lines from the account
 * manager's AccountInfo: the phone, the level, and the expiry as a bare date. The action bar's up
 * arrow closes the screen. Usage analytics hear of each resume and pause.
 */
package com.cysanix.dingweibao.view;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AccountInfo;
import com.cysanix.dingweibao.utility.TimeFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the account: its phone, its level and the day its time runs out.
 */
public class AccountActivity extends SherlockActivity {
	private MainApp mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = (MainApp) getApplicationContext();
		mContext.addActivity(this);
		setTheme(R.style.Theme_Sherlock_Light);
		getSupportActionBar().setTitle(R.string.title_account);
		getSupportActionBar().setIcon(R.drawable.logo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_layout);

		// The info is read once, in onCreate, so a change made while the screen is open shows only
		// when it is opened again. The getters are called without a null check, so the account
		// info must exist here.
		AccountInfo accountInfo = mContext.mAccountManager.getAccountInfo();
		((TextView) findViewById(R.id.id_phone)).setText(getString(R.string.account_phone,
				accountInfo.getPhone()));
		((TextView) findViewById(R.id.id_level)).setText(getString(R.string.account_level,
				accountInfo.getLevel()));
		((TextView) findViewById(R.id.id_expired)).setText(getString(R.string.account_expired,
				TimeFactory.TimestampToString(accountInfo.getExpiredTime(), "yyyy-MM-dd")));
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
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
