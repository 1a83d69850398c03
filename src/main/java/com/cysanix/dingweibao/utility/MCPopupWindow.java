package com.cysanix.dingweibao.utility;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.cysanix.dingweibao.control.main.MainApp;

/**
 * A popup that covers the parent's window on a background colour. It inflates its layout at
 * once; onView lets the caller fill that view through getView, then shows the popup.
 */
public class MCPopupWindow {
	public interface ViewListener {
		void setView();
	}

	private View mParent = null;
	private View mView = null;
	private PopupWindow mPopupWindow = null;

	public MCPopupWindow(MainApp context, View parent, int bgColorRes, int layoutRes) {
		mParent = parent;
		mView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, null);
		mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(bgColorRes)));
	}

	public void onView(ViewListener listener) {
		listener.setView();
		mPopupWindow.showAtLocation(mParent, Gravity.CENTER, 0, 0);
	}

	public View getView() {
		return mView;
	}

	public void dismiss() {
		if (mPopupWindow.isShowing())
			mPopupWindow.dismiss();
	}
}
