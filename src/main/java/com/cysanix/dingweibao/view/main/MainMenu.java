/*
 * Builds the main screen's navigation and routes each choice onward: a left sliding drawer, the
 * action-bar options menu and a contextual action mode. A choice either opens a screen through the
 * application object or sends it a message. The constructor only creates the drawer.
 * setLeftSlidingMenu must run before showNewUpdate, because it attaches the drawer and assigns the
 * update badge that showNewUpdate uses. Options and action-mode items are matched by their
 * localized titles, not by id. When mContext.isAppMark() is false, the authorized and update
 * entries are hidden and the QQ and help items are left out.
 */
package com.cysanix.dingweibao.view.main;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.xmpp.XmppConnectManager;
import com.cysanix.dingweibao.utility.FileFactory;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.view.AboutActivity;
import com.cysanix.dingweibao.view.AccountActivity;
import com.cysanix.dingweibao.view.AuthorizedActivity;
import com.cysanix.dingweibao.view.DeviceChangeActivity;
import com.cysanix.dingweibao.view.LocalSettingsActivity;
import com.cysanix.dingweibao.view.MainActivity;
import com.cysanix.dingweibao.view.MapFamilyActivity;
import com.cysanix.dingweibao.view.SettingsActivity;
import com.cysanix.dingweibao.view.WebActivity;
import com.slidingmenu.lib.SlidingMenu;

public class MainMenu {
	private MainApp mContext = null;
	private MainActivity mActivity = null;
    
	/**
	 * Created in the constructor but configured and attached to the activity only in
	 * setLeftSlidingMenu.
	 */
	private SlidingMenu mLeftSlidingMenu = null;
	
	// 更新提示图标
	private ImageView mNewUpdateImageView = null;
	
	// 菜单设置
	private ActionMode mActionMode = null;

	public MainMenu(MainApp context, MainActivity activity) {
		mContext = context;
		mActivity = activity;
		
		// Only builds the drawer object here; it is not attached to any window until
		// setLeftSlidingMenu.
		mLeftSlidingMenu = new SlidingMenu(mContext);
	}
	
	public void refreshView() {
		setHeadImage();
	}
	
	// 初始化左侧菜单
	public void setLeftSlidingMenu(int resource) {
		WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The drawer takes half the screen width, so a 720 px wide display gives a 360 px drawer.
        int width = display.getWidth() / 2;
        
        // With the margin touch mode, the drawer can be dragged open only from the screen edge, so
        // swipes on the main content still reach it.
        mLeftSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mLeftSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mLeftSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mLeftSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mLeftSlidingMenu.setBehindWidth(width);
        mLeftSlidingMenu.setFadeDegree(0.35f);
        // SLIDING_WINDOW slides the whole window, action bar included, rather than only the
        // content area.
        mLeftSlidingMenu.attachToActivity(mActivity, SlidingMenu.SLIDING_WINDOW);
        // Inflates the drawer layout, so getMenu below returns its root and the id lookups can
        // find each entry.
        mLeftSlidingMenu.setMenu(resource);
        
        View menuView = mLeftSlidingMenu.getMenu();
        RelativeLayout familyRelativeLayout = (RelativeLayout) menuView.findViewById(R.id.id_family);
        // A null class makes this entry only close the drawer and return to the main content.
        setOnClickListener(familyRelativeLayout, null);
        
        RelativeLayout mapRelativeLayout = (RelativeLayout) menuView.findViewById(R.id.id_map);
        setOnClickListener(mapRelativeLayout, MapFamilyActivity.class);
		
        RelativeLayout authorizedRelativeLayout = (RelativeLayout) menuView.findViewById(R.id.id_authorized);
        setOnClickListener(authorizedRelativeLayout, AuthorizedActivity.class);
        
        // The entry is hidden rather than removed, so its listener stays set but cannot be tapped.
        if (!mContext.isAppMark()) {
        	// 隐藏按钮
        	authorizedRelativeLayout.setVisibility(View.GONE);
        }
        
        RelativeLayout accountRelativeLayout = (RelativeLayout) menuView.findViewById(R.id.id_account);
        setOnClickListener(accountRelativeLayout, AccountActivity.class);
        
        RelativeLayout settingsRelativeLayout = (RelativeLayout) menuView.findViewById(R.id.id_settings);
        setOnClickListener(settingsRelativeLayout, SettingsActivity.class);
        
        RelativeLayout updateRelativeLayout = (RelativeLayout) menuView.findViewById(R.id.id_update);
        updateRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other entries, this does not close the drawer; it hands the update
				// check to the application.
				mContext.checkUpdate(mActivity, true, true);
			}
		});
        
        mNewUpdateImageView = (ImageView) menuView.findViewById(R.id.id_update_new);
        // The badge starts hidden until a caller reports an available update through
        // showNewUpdate(true).
        showNewUpdate(false);
        
        if (!mContext.isAppMark()) {
        	// 隐藏按钮
        	updateRelativeLayout.setVisibility(View.GONE);
        }
        
        RelativeLayout aboutRelativeLayout = (RelativeLayout) menuView.findViewById(R.id.id_about);
        setOnClickListener(aboutRelativeLayout, AboutActivity.class);
	}
    
    public void showLeftSlidingMenu() {
    	mLeftSlidingMenu.showMenu();
	}
    
    public void showActionMode() {
		// Finishing an existing mode first keeps only one action mode at a time. The finish
		// triggers onDestroyActionMode, which nulls the field before it is reassigned here.
		if (mActionMode != null) mActionMode.finish();
		mActionMode = mActivity.startActionMode(new AnActionModeOfEpicProportions());
	}
    
    public void hideActionMode() {
    	if (mActionMode != null) {
    		mActionMode.finish();
    		mActionMode = null;
    	}
    }
	
	public void showNewUpdate(boolean isNewUpdate) {
		if (isNewUpdate) {
			mNewUpdateImageView.setVisibility(View.VISIBLE);
		} else {
			mNewUpdateImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shared click handler. It closes the drawer first, then, if a class is given, launches it
	 * through the application with no extras.
	 */
	private void setOnClickListener(RelativeLayout relativeLayout, final Class<?> cls) {
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLeftSlidingMenu.showContent();
				if (cls != null) mContext.startActivity(cls, null);
			}
		});
	}
	
	// 设置网络状态
	private void setHeadImage() {
		// Loads the logo bitmap. A greyed copy replaces it for any connection status other than
		// connected, so the icon shows the network state each time refreshView runs.
		Bitmap bitmap = FileFactory.getBitmap(mContext, "logo");
		if (mContext.mXmppConnectManager.getConnectStatus() != XmppConnectManager.CONNECT_STATUS_CONNECTED) {
    		FileFactory fileFactory = new FileFactory();
    		bitmap = fileFactory.getGreyBitmap(bitmap);
    	}
		Drawable drawable = new BitmapDrawable(bitmap);
		mActivity.getSupportActionBar().setIcon(drawable);
	}
    
    // 菜单选项
  	public boolean onCreateOptionsMenu(Menu menu) {
  		// 使用浅色主题图标
		boolean isLight = true;
		// isLight is fixed to true, so the light icons are always chosen and the dark branches are
		// never taken.
		SubMenu sub = menu.addSubMenu(mContext.getResources().getString(R.string.title_add))
				.setIcon(isLight ? R.drawable.icon_light_add 
						: R.drawable.icon_dark_add);
		// The "add" parent is always shown in the bar with its text. Its two children, manual and
		// contact, open from it.
		sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		sub.add(mContext.getResources().getString(R.string.title_manual))
			.setIcon(isLight ? R.drawable.icon_light_edit 
					: R.drawable.icon_dark_edit)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		sub.add(mContext.getResources().getString(R.string.title_contact))
			.setIcon(isLight ? R.drawable.icon_light_contact 
					: R.drawable.icon_dark_contact)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// The QQ and help items exist only in this mode. Otherwise their title checks in
		// onOptionsItemSelected never match.
		if (mContext.isAppMark()) {
			menu.add(mContext.getResources().getString(R.string.title_join_qq))
				.setIcon(isLight ? R.drawable.icon_light_qq 
						: R.drawable.icon_dark_qq)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			menu.add(mContext.getResources().getString(R.string.title_help))
				.setIcon(isLight ? R.drawable.icon_light_help 
						: R.drawable.icon_dark_help)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		
		// Without ALWAYS or IF_ROOM, the exit item is never placed in the bar and stays in the
		// overflow menu.
		menu.add(mContext.getResources().getString(R.string.title_exit))
				.setIcon(isLight ? R.drawable.icon_light_exit 
						: R.drawable.icon_dark_exit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
  	}
  	
  	// 菜单选项点击事件
  	public boolean onOptionsItemSelected(MenuItem item) {
  		// 点击应用按钮，显示左侧隐藏菜单
		int itemId = item.getItemId();
		// The app icon opens the drawer. Execution then falls through the title checks below,
		// which compare against other titles.
		if (itemId == android.R.id.home) {
			showLeftSlidingMenu();
		}
		
		// Items are matched by comparing against the current resource string, so every menu title
		// must stay distinct. An item whose title matches none of them, such as the "add" parent,
		// triggers nothing.
		if (item.getTitle().equals(mContext.getResources().getString(R.string.title_manual))) {
			// Manual and contact adding open no screen here. They post message codes to the
			// handler registered under "MainActivity", which does the work.
			mContext.mHandlerManager.sendMessage("MainActivity", MessageCode.MSG_DEVICE_ADD_MANUAL, null);
		}
		
		if (item.getTitle().equals(mContext.getResources().getString(R.string.title_contact))) {
			mContext.mHandlerManager.sendMessage("MainActivity", MessageCode.MSG_DEVICE_ADD_CONTACT, null);
		}
		
		if (item.getTitle().equals(mContext.getResources().getString(R.string.title_join_qq))) {
			mContext.joinQQGroup();
		}
		
		if (item.getTitle().equals(mContext.getResources().getString(R.string.title_help))) {
			String url = mContext.getString(R.string.app_website_help);
			mContext.startWebView(WebActivity.class, url);
		}
		
		if (item.getTitle().equals(mContext.getResources().getString(R.string.title_exit))) {
			mContext.exit(true);
		}
		
		// Always reports the click as handled, even for items that matched nothing.
		return true;
  	}
	
    // 添加下方快捷键菜单
  	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {
  		
		/**
		 * Adds the edit and local-settings actions when the mode starts. Both are placed in the
		 * bar only if room allows.
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// 使用浅色主题图标
			boolean isLight = true;
			menu.add(mContext.getResources().getString(R.string.title_edit))
					.setIcon(isLight ? R.drawable.icon_light_edit 
							: R.drawable.icon_dark_edit)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(mContext.getResources().getString(R.string.title_localsettings))
					.setIcon(isLight ? R.drawable.icon_light_privacysettings
							: R.drawable.icon_dark_privacysettings)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was left unchanged on prepare.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// As with the options menu, action items are told apart by their title strings.
			if (item.getTitle().equals(mContext.getResources().getString(R.string.title_edit))) {
				mContext.startActivity(DeviceChangeActivity.class, null);
			}
			
			if (item.getTitle().equals(mContext.getResources().getString(R.string.title_localsettings))) {
				mContext.startActivity(LocalSettingsActivity.class, null);
			}
			
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs however the mode ends, including user dismissal. Clearing the field means
			// showActionMode and hideActionMode will not try to finish a mode that is already
			// gone.
			mActionMode = null;
		}
			
	}
}
