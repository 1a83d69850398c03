package com.cysanix.dingweibao.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AccountInfo;
import com.cysanix.dingweibao.model.AccountRegInfo;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.DeviceFactory;
import com.cysanix.dingweibao.utility.EncryptFactory;
import com.cysanix.dingweibao.utility.MCWaitingWindow;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.NetworkFactory;
import com.cysanix.dingweibao.utility.NumberFactory;
import com.umeng.analytics.MobclickAgent;

public class AccountRegisterActivity extends SherlockActivity {

	private MainApp mContext = null;
	
	private LinearLayout mView = null;

	private MCWaitingWindow mWaitingPopupWindow   = null;
	
	private EditText mPhoneEditText        = null;
	private EditText mConfirmCodeEditText  = null;
	private Button   mGetConfirmCodeButton = null;
	private Button   mExitButton           = null;

	private String mPhone = null;
	private String mConfirmCode = null;
	
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case MessageCode.MSG_ACCOUNT_GET:
				{
					mConfirmCode = mContext.mAccountManager.getAccountInfo().getConfirmCode();
					final String keyResult = mContext.mAccountManager.getAccountRegInfo().getResult();
					if (keyResult.equals("OK")){
						sendSms();
					} 
					else {
						String[] resultArray = mContext.getResources().getStringArray(R.array.resultArray);
						String[] resultValueArray = mContext.getResources().getStringArray(R.array.resultArrayValue);
						int resultIndex = 0;
						for(int i = 0; i < resultArray.length; i++){
							if(keyResult.equals(resultArray[i])){
								resultIndex = i;
							}
						}
						String keyResultValue = resultValueArray[resultIndex];
						Toast.makeText(mContext, keyResultValue, Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
				case MessageCode.MSG_SMS:
				{
					String phoneSMS = msg.getData().getString("phone");
					String strSMS = msg.getData().getString("sms");
					parseRegSMS(phoneSMS, strSMS);
				}
				break;
				
				case MessageCode.MSG_WAITING_START:
				{
					int estimatedSeconds = msg.getData().getInt("EstimatedSeconds");
					String prompt        = msg.getData().getString("Prompt");

					if(mWaitingPopupWindow != null)
					{
						mWaitingPopupWindow.dismiss();
						mWaitingPopupWindow = null;
					}
					mWaitingPopupWindow = new MCWaitingWindow(mContext, mView, R.color.dialog_bg, R.layout.dialog_waiting_layout);
					if(mWaitingPopupWindow != null)
					{
						if(prompt != null)
						{
							mWaitingPopupWindow.prompt(prompt, 8);
						}
						mWaitingPopupWindow.start(estimatedSeconds);
					}
				}
				break;

				case MessageCode.MSG_WAITING_PROMPT:
				{
					if(mWaitingPopupWindow != null)
					{
						mWaitingPopupWindow.stop();
						String prompt        = msg.getData().getString("Prompt");
						mWaitingPopupWindow.prompt(prompt, 0);
					}
				}
				break;
				
				case MessageCode.MSG_WAITING_FINISH:
				{
					if(mWaitingPopupWindow != null)
					{
						mWaitingPopupWindow.dismiss();
					}
				}
				break;
				
				case MessageCode.MSG_LOGIN:
				{
					new Handler().postDelayed(new Runnable()
					{ 
				    	@Override
						public void run()
						{ 
							Intent intent = new Intent(AccountRegisterActivity.this, MainActivity.class);                                                                                                                                                                                                                
					    	startActivity(intent);                                                                                                                                                                                                                                 
					   		finish();
				    	}
					}, 1000); 
				}
				break;
				
			}
		};
	};
	
	private TextWatcher mWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		mContext = (MainApp)getApplicationContext();
		mContext.addActivity(this);
		mContext.mHandlerManager.put("AccountRegisterActivity", mHandler);
		
		AccountInfo account = mContext.mAccountManager.getAccountInfo();
		if(account != null)
		{
			mPhone       = account.getPhone();
			mConfirmCode = account.getConfirmCode();

		}
		setTheme(R.style.Theme_Sherlock_Light);
		if(mContext.isAppMark())
			getSupportActionBar().setIcon(R.drawable.icon_head_logo);
		getSupportActionBar().setTitle(mContext.getAppName());
  	  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_register_layout); 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		mView = (LinearLayout)findViewById(R.id.id_view);

		RelativeLayout termsLayout = (RelativeLayout)findViewById(R.id.id_terms);
		termsLayout.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				String url = "http://h.locator.example/0_tos.php";
				mContext.startWebView(WebActivity.class, url);
			}
		});
		if(!mContext.isAppMark())
			termsLayout.setVisibility(View.GONE);
		
		mPhoneEditText        = (EditText)findViewById(R.id.id_phone);
		mConfirmCodeEditText  = (EditText)findViewById(R.id.id_confirmacode);
		mConfirmCodeEditText.addTextChangedListener(mWatcher);
		mGetConfirmCodeButton = (Button)findViewById(R.id.id_get_confirmation);
		mGetConfirmCodeButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				getAccountInfo();
			}
		});
		
		Button loginBtn = (Button)findViewById(R.id.id_login);
		loginBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				String confirmCode = mConfirmCodeEditText.getText().toString();
				int result = login(confirmCode);
				if ( result == 101 )
					mPhoneEditText.requestFocus();
				if ( result == 103 || result ==104 )
					mConfirmCodeEditText.requestFocus();
			}
		});
		RelativeLayout getCodeLayout = (RelativeLayout)findViewById(R.id.id_getcode);
		getCodeLayout.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				getConfirmCode();
			}
		});
		if(!mContext.isAppMark())
			getCodeLayout.setVisibility(View.GONE);
		
		mExitButton = (Button)findViewById(R.id.id_exit);
		mExitButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				mConfirmCodeEditText.setText("");
				mContext.exit(true);
			}
		});
		refreshView();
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
		mContext.mHandlerManager.remove("AccountRegisterActivity");
		mContext.removeActivity(this);
	}
	
	/**
	 * Handle the back button
	 */
	@Override
	public void onBackPressed() {
		mConfirmCodeEditText.setText("");
		mContext.exit(false);
	}
	
	private void refreshView(){

		// mPhone
		if(mContext.mAccountManager.getAccountInfo() != null)
			mPhone = mContext.mAccountManager.getAccountInfo().getPhone();
		else
			mPhone = "";
		mPhoneEditText.setText(mPhone);
		
		// Exit Button text
		mExitButton.setText(R.string.title_exit);
	}

	private void parseRegSMS(String phone, String content){
		
		if ( phone == null || content == null || content.length() == 0)
			return;

		if ( mPhone.equals(phone) == false)
			return;
		
		// The 6-character code follows the confirm-code marker text in the SMS
		String confirm = mContext.getResources().getString(R.string.account_register_confirmcode);
		int index = content.indexOf(confirm);
		
		if ( -1 != index){
			int startLen = content.indexOf(confirm) + confirm.length();
			int iCheckNumberLen = 6;
			int endLen   = startLen + iCheckNumberLen;
			if(endLen > content.length())
				return;
			String str   = content.substring(startLen, endLen); 
			
			if ( str == null )
				return;

			if ( false == NumberFactory.isNumeric(str))
			{
				EncryptFactory encryptFactory = new EncryptFactory();
				str = encryptFactory.convertMD5(str);
			}
			
			if ( NumberFactory.isNumeric(str))
			{
				mConfirmCodeEditText.setText(str);
				mContext.mHandlerManager.sendMessage("AccountRegisterActivity", MessageCode.MSG_WAITING_FINISH, null);
			}
		}
	
	}
	
	private void getConfirmCode(){

		String strPhone = mPhone;
		if(strPhone == null || strPhone.length() == 0)
		{
			Toast.makeText(mContext, R.string.msg_phone_null, Toast.LENGTH_SHORT).show();
		}
		else if(NumberFactory.isPhoneNumber(strPhone) == false)
		{
			Toast.makeText(mContext, R.string.msg_phone_invalid, Toast.LENGTH_SHORT).show();
		}
		else if(mConfirmCode == null)
		{
			Toast.makeText(mContext, R.string.msg_confirmcode_null, Toast.LENGTH_SHORT).show();
		}
		else
		{
			String imei = DeviceFactory.getImei(mContext);
			String imsi = DeviceFactory.getSimSerialNumber(mContext);
			EncryptFactory encryptFactory = new EncryptFactory();
			String encryptConfirmCode = encryptFactory.convertMD5(mConfirmCode);
			String url = "https://v.locator.example/forget.php?p=" + mPhone + "&ecc=" + encryptConfirmCode + "&ei=" + imei + "&si=" + imsi;
			mContext.startWebView(WebActivity.class, url);
		}
	}
	
	private void getAccountInfo(){
		if(NetworkFactory.isNetworkConnected(mContext) == false)
		{
			Toast.makeText(mContext, R.string.msg_server_connection_fail, Toast.LENGTH_SHORT).show();
		}
		else
		{
			mPhone = mPhoneEditText.getText().toString();
			if(mPhone == null || mPhone.length() == 0)
			{
				Toast.makeText(mContext, R.string.msg_phone_null, Toast.LENGTH_SHORT).show();
			}
			else if(NumberFactory.isPhoneNumber(mPhone) == false)
			{
				Toast.makeText(mContext, R.string.msg_phone_invalid, Toast.LENGTH_SHORT).show();
			}
			else
			{
				mPhone = NumberFactory.getPhoneNumber(mPhone);
				Bundle bundle = new Bundle();
				bundle.putInt("EstimatedSeconds", 30);
				String prompt = mContext.getResources().getString(R.string.account_hint_check_phone_part1)
							  + mPhone
							  + mContext.getResources().getString(R.string.account_hint_check_phone_part2);
				bundle.putString("Prompt", prompt);
				mContext.mHandlerManager.sendMessage("AccountRegisterActivity", MessageCode.MSG_WAITING_START, bundle);
				mContext.mAccountManager.getAccountInfo(mPhone);
			}
		}
	}

	private void sendSms(){
		saveRegisterInfo(mPhone, mConfirmCode, false);
		mContext.mAccountManager.sendSMS();
	}
	
	private int login(String confirmCode){
		int result = 101;
		if(NetworkFactory.isNetworkConnected(mContext) == false)
		{
			Toast.makeText(mContext, R.string.msg_server_connection_fail, Toast.LENGTH_SHORT).show();
			result = 50;
		}
		else {
			AccountRegInfo stAccountRegInfo = mContext.mAccountManager.getAccountRegInfo();
			if(stAccountRegInfo != null)
			{
				String account = stAccountRegInfo.getAccount();
				if(account == null || account.length() == 0){
					String newAccount = mPhoneEditText.getText().toString();
					if(newAccount == null || newAccount.length() == 0)
					{
						Toast.makeText(mContext, R.string.msg_phone_null, Toast.LENGTH_SHORT).show();
						return 101;
					}
					account = newAccount;
				}
				
				String confirm = stAccountRegInfo.getConfirmCode();
				if(confirm == null || confirm.length() == 0)
				{
					Toast.makeText(mContext, R.string.msg_confirmcode_get, Toast.LENGTH_SHORT).show();
					return 103;
				}
				else if(confirmCode == null || confirmCode.length() == 0)
				{
					Toast.makeText(mContext, R.string.msg_confirmcode_null, Toast.LENGTH_SHORT).show();
					return 103;
				}
				else
				{
					new DebugFactory().debug(mContext.isDebug(), "ACCOUNT", " confirmCode check");
					if(confirm.equals(confirmCode) == false)
					{
						Toast.makeText(mContext, R.string.msg_confirmcode_invalid, Toast.LENGTH_SHORT).show();
						return 104;
					}
					else
					{
						if(saveRegisterInfo(account, confirm, true)){
							mContext.mAccountManager.login();
						}
						result = 0;
					}
				}
			}
		}
		return result;
	}
	
	private boolean saveRegisterInfo(String phone, String confirmCode, boolean isAdd){
		boolean result = false;

		mContext.mSharedPreferences.putString("appPhonePref", phone);

		if ( isAdd ){
			result = mContext.mAccountManager.add();
		}

		return result ;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isLight = true;
		
		menu.add(R.string.title_join_qq)
        	.setIcon(isLight?R.drawable.icon_light_qq:R.drawable.icon_dark_qq)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		if(mContext.isAppMark())
			menu.add(R.string.title_help)
				.setIcon(isLight?R.drawable.icon_light_help:R.drawable.icon_dark_help)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
        return true;
	}
	

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	String strTitle= (String) item.getTitle();
    	if(strTitle.equals(mContext.getResources().getString(R.string.title_join_qq)))
		{
    		mContext.joinQQGroup();
		}
		else if(strTitle.equals(mContext.getResources().getString(R.string.title_help)))
		{
			String url = "http://h.locator.example/safe.php";
			mContext.startWebView(WebActivity.class, url);
		}
		return true;
    }

}
