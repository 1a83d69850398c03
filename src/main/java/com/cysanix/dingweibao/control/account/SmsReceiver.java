/*
 * Joins the parts of one incoming SMS and passes its sender and text to the register screen
 * through the handler manager.
 */
package com.cysanix.dingweibao.control.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.NumberFactory;

/**
 * Hands each received SMS to the register screen (102), which reads the confirm code from it.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The system puts the raw message parts under "pdus"; when there are none there is nothing
		// to forward.
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus == null || pdus.length == 0) {
			return;
		}
		String phone = null;
		StringBuilder body = new StringBuilder();
		// A long SMS arrives in several parts; their bodies are joined in order and the sender is
		// taken from the last part.
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
			phone = message.getOriginatingAddress();
			body.append(message.getMessageBody());
		}
		Bundle bundle = new Bundle();
		bundle.putString("phone", NumberFactory.getPhoneNumber(phone));
		bundle.putString("sms", body.toString());
		((MainApp) context.getApplicationContext()).mHandlerManager
				.sendMessage("AccountRegisterActivity", MessageCode.MSG_SMS, bundle);
	}
}
