package com.cysanix.dingweibao.utility;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;

/**
 * The modal "please wait" popup over the parent's window. start shows it with a countdown of the
 * expected seconds and it closes itself when the countdown runs out, unless stop halted it first.
 * prompt shows a text after a delay; a tap on that text asks the prompt listener, and the window
 * closes when the listener answers false. dismiss may be called any number of times.
 */
public class MCWaitingWindow {
	public interface onPromptListener {
		boolean onPrompt();
	}

	private MainApp mContext = null;
	private View mParent = null;
	private PopupWindow mPopupWindow = null;
	private TextView mSecondTextView = null;
	private TextView mPromptTextView = null;
	private onPromptListener mPromptListener = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private int mSeconds = 0;
	private String mPromptText = null;

	private Runnable mCountRunnable = new Runnable() {
		@Override
		public void run() {
			mSeconds--;
			if (mSeconds <= 0) {
				dismiss();
				return;
			}
			showSeconds();
			mHandler.postDelayed(this, 1000);
		}
	};

	private Runnable mShowRunnable = new Runnable() {
		@Override
		public void run() {
			mPopupWindow.showAtLocation(mParent, Gravity.CENTER, 0, 0);
		}
	};

	private Runnable mPromptRunnable = new Runnable() {
		@Override
		public void run() {
			mPromptTextView.setText(mPromptText);
			mPromptTextView.setVisibility(View.VISIBLE);
		}
	};

	public MCWaitingWindow(MainApp context, View parent, int bgColorRes, int layoutRes) {
		mContext = context;
		mParent = parent;
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, null);
		mSecondTextView = (TextView) view.findViewById(R.id.id_second);
		mPromptTextView = (TextView) view.findViewById(R.id.id_prompt);
		mPromptTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPromptListener != null && mPromptListener.onPrompt() == false)
					dismiss();
			}
		});
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(bgColorRes)));
	}

	public void setonPromptListener(onPromptListener listener) {
		mPromptListener = listener;
	}

	public void start(int seconds) {
		mSeconds = seconds;
		showSeconds();
		// A screen may start the wait as it opens, before it has the window to show it over
		if (mParent.getWindowToken() != null)
			mShowRunnable.run();
		else
			mParent.post(mShowRunnable);
		mHandler.removeCallbacks(mCountRunnable);
		mHandler.postDelayed(mCountRunnable, 1000);
	}

	// 停止倒计时，窗口保持显示
	public void stop() {
		mHandler.removeCallbacks(mCountRunnable);
	}

	/**
	 * Shows the text after that many seconds, 0 for now. It replaces a prompt still waiting.
	 */
	public void prompt(String text, int seconds) {
		mPromptText = text;
		mHandler.removeCallbacks(mPromptRunnable);
		if (seconds <= 0)
			mPromptRunnable.run();
		else
			mHandler.postDelayed(mPromptRunnable, seconds * 1000);
	}

	public void dismiss() {
		mParent.removeCallbacks(mShowRunnable);
		mHandler.removeCallbacks(mCountRunnable);
		mHandler.removeCallbacks(mPromptRunnable);
		if (mPopupWindow.isShowing())
			mPopupWindow.dismiss();
	}

	private void showSeconds() {
		mSecondTextView.setText(mContext.getString(R.string.waiting_seconds, mSeconds));
	}
}
