package com.cysanix.dingweibao.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.dingweibao.R;

/**
 * A list with pull to refresh. Its one header row (position 0) shows the pull: drawn down from
 * the top of the list past the header's height and let go, it calls the refresh listener and
 * shows that a refresh runs until onRefreshFinish. Without a listener a pull only springs back.
 */
public class RefreshListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private TextView mHeaderTextView = null;
	private int mHeaderHeight = 0;
	private OnRefreshListener mRefreshListener = null;
	private boolean mRefreshing = false;
	private boolean mPulling = false;
	private float mDownY = 0;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		mHeaderTextView = new TextView(context);
		mHeaderTextView.setGravity(Gravity.CENTER);
		FrameLayout headerView = new FrameLayout(context);
		headerView.addView(mHeaderTextView);
		addHeaderView(headerView, null, false);
		setHeader(0, R.string.refresh_pull);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void onRefreshStart() {
		mRefreshing = true;
		setHeader(mHeaderHeight, R.string.refresh_running);
	}

	public void onRefreshFinish() {
		mRefreshing = false;
		setHeader(0, R.string.refresh_pull);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Half the finger's way down is the header's height.
		int pull = (int) (event.getY() - mDownY) / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = (mRefreshing == false) && (getFirstVisiblePosition() == 0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling)
				setHeader(pull, pull >= mHeaderHeight ? R.string.refresh_release : R.string.refresh_pull);
			break;
		case MotionEvent.ACTION_UP:
			if (mPulling && pull >= mHeaderHeight && mRefreshListener != null) {
				mPulling = false;
				onRefreshStart();
				mRefreshListener.onRefresh();
			}
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				setHeader(0, R.string.refresh_pull);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	// A header of no height is hidden
	private void setHeader(int height, int textRes) {
		mHeaderTextView.setText(textRes);
		mHeaderTextView.setHeight(Math.max(height, 0));
		mHeaderTextView.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}
}
