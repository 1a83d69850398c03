/*
 * Hides the soft keyboard of the window that holds the given view, taking that window's token from
 * the view.
 */
package com.cysanix.dingweibao.utility;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputFactory {
	//隐藏软键盘
	public static void HideInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
