/*
 * Small working replacement for the SlidingMenu library (com.slidingmenu.lib), which no artifact
 * here serves, with the members the app calls. It lays itself over the activity's window: a left
 * menu with a shadow at its edge slides in over the window and the rest of the window fades;
 * a tap outside the menu slides it out again, and in the margin touch mode a swipe from the left
 * edge slides it in.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
	/** A swipe that starts at the left edge of the window opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** The menu slides over the whole window, action bar included. */
	public static final int SLIDING_WINDOW = 0;

	private static final int SLIDE_DURATION = 250;
	private static final int MARGIN_DP = 20;

	private View mFadeView = null;
	private LinearLayout mBehindView = null;
	private FrameLayout mMenuFrame = null;
	private View mShadowView = null;
	private View mMenu = null;

	private boolean mMenuShowing = false;
	private int mTouchModeAbove = -1;
	private int mBehindWidth = -1;
	private int mBehindOffset = 0;
	private float mFadeDegree = 0;
	private MotionEvent mDownEvent = null;

	public SlidingMenu(Context context) {
		super(context);
		mFadeView = new View(context);
		mFadeView.setBackgroundColor(Color.BLACK);
		mFadeView.setVisibility(View.INVISIBLE);
		mFadeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(mFadeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mMenuFrame = new FrameLayout(context);
		// taps on the menu's empty space stay in the menu
		mMenuFrame.setClickable(true);
		mShadowView = new View(context);
		mBehindView = new LinearLayout(context);
		mBehindView.setOrientation(LinearLayout.HORIZONTAL);
		mBehindView.setVisibility(View.INVISIBLE);
		mBehindView.addView(mMenuFrame, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		mBehindView.addView(mShadowView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(mBehindView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowView.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowDrawable(int resId) {
		mShadowView.setBackgroundResource(resId);
	}

	/**
	 * The width of the window that stays uncovered when the menu shows; setBehindWidth overrides it.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		requestLayout();
	}

	/**
	 * How dark the uncovered window gets while the menu shows, from 0 to 1.
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int resId) {
		mMenuFrame.removeAllViews();
		mMenu = LayoutInflater.from(getContext()).inflate(resId, mMenuFrame, false);
		mMenuFrame.addView(mMenu);
	}

	public View getMenu() {
		return mMenu;
	}

	public void showMenu() {
		if (mMenuShowing)
			return;
		mMenuShowing = true;
		mFadeView.setAlpha(0);
		mFadeView.setVisibility(View.VISIBLE);
		// a hiding that has not started yet must not keep its end action
		mFadeView.animate().alpha(mFadeDegree).setDuration(SLIDE_DURATION).withEndAction(null);
		mBehindView.setTranslationX(-mBehindView.getWidth());
		mBehindView.setVisibility(View.VISIBLE);
		mBehindView.animate().translationX(0).setDuration(SLIDE_DURATION).withEndAction(null);
	}

	public void showContent() {
		if (!mMenuShowing)
			return;
		mMenuShowing = false;
		mFadeView.animate().alpha(0).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				mFadeView.setVisibility(View.INVISIBLE);
			}
		});
		mBehindView.animate().translationX(-mBehindView.getWidth()).setDuration(SLIDE_DURATION)
				.withEndAction(new Runnable() {
			@Override
			public void run() {
				mBehindView.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = mBehindWidth;
		if (width < 0)
			width = MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset;
		mMenuFrame.getLayoutParams().width = Math.max(width, 0);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Reached only while the menu is hidden (the fade view takes the touches otherwise). In the
	 * margin mode a touch down at the left edge is kept: moved right it opens the menu, lifted it
	 * is handed as a tap to the window below. Any other touch passes on to the window below.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchModeAbove != TOUCHMODE_MARGIN || mMenuShowing)
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (event.getX() >= MARGIN_DP * getResources().getDisplayMetrics().density)
				return false;
			mDownEvent = MotionEvent.obtain(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownEvent != null
					&& event.getX() - mDownEvent.getX() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mDownEvent = null;
				showMenu();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDownEvent != null) {
				View below = ((ViewGroup) getParent()).getChildAt(0);
				below.dispatchTouchEvent(mDownEvent);
				below.dispatchTouchEvent(event);
				mDownEvent = null;
			}
			break;
		}
		return true;
	}
}
