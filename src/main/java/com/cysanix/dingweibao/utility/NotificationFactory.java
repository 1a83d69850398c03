/*
 * Posts and removes the app's status-bar notification through the system NotificationManager. Each
 * of the three posting methods builds an Intent for the given activity class, wraps it in a
 * PendingIntent and posts under id 0. Whichever post ran last replaces the one before, and
 * hideLogo's cancel(0) removes any of them. The manager is fetched again on every call, so the
 * methods need no call order.
 */
package com.cysanix.dingweibao.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cysanix.dingweibao.R;

public class NotificationFactory {
	/**
	 * Reassigned from the context on each call and used only within that call; it carries nothing
	 * between calls.
	 */
	private static NotificationManager mNotificationManager;
	
	public static void showLogo(Context context,Class<?> cls){
		mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.logo;
		// Title and text come from string resources here, unlike showOnlineLogo, which takes both
		// from the caller; the text doubles as the ticker.
		CharSequence contentTitle = context.getResources().getString(R.string.app_model_dwb);
		CharSequence contentText = context.getResources().getString(R.string.app_running);
		Intent notificationIntent = new Intent(context, cls);
		//FLAG_ACTIVITY_NEW_TASK:将Activity压入历史堆栈，如果Task已经存在则将此  Task从后台提到前台，处于暂停的Activity将被激活
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//FLAG_ACTIVITY_REORDER_TO_FRONT:如果Activity已在Task中运行，则将其移到栈顶
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Request code 0 and flags 0 on every call; the platform hands back an existing
		// PendingIntent when one matches an equal Intent, and flags are not part of that match, so
		// posts for the same class share one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
	   
		Notification notification = new Notification(); 
		//将此通知放到通知栏的"Ongoing"即"正在运行"组中
		notification.flags = Notification.FLAG_ONGOING_EVENT; 
		//通知栏显示所用到的图标
		notification.icon = icon; 
		//通知到达时状态条上显示的信息
		notification.tickerText = contentText;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);//更新信息
		//通知list，号码相同则替代之前的，否则停靠在通知栏上面
		mNotificationManager.notify(0, notification);
	}
	
	/**
	 * Same steps as showLogo, except title and message come from the caller and message is also
	 * the ticker text.
	 */
	public static void showOnlineLogo(Context context,Class<?> cls,String title,String message){
		mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.logo;
		Intent notificationIntent = new Intent(context, cls);
		//FLAG_ACTIVITY_NEW_TASK:将Activity压入历史堆栈，如果Task已经存在则将此  Task从后台提到前台，处于暂停的Activity将被激活
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//FLAG_ACTIVITY_REORDER_TO_FRONT:如果Activity已在Task中运行，则将其移到栈顶
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
	   
		Notification notification = new Notification(); 
		//将此通知放到通知栏的"Ongoing"即"正在运行"组中
		notification.flags = Notification.FLAG_ONGOING_EVENT; 
		//通知栏显示所用到的图标
		notification.icon = icon; 
		//通知到达时状态条上显示的信息
		notification.tickerText = message;
		notification.setLatestEventInfo(context, title, message, contentIntent);//更新信息
	   //通知list，号码相同则替代之前的，否则停靠在通知栏上面
		mNotificationManager.notify(0, notification);
	}
	
	public static void hideLogo(Context context){
		mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);
	}
	
	/**
	 * icon is the small icon's resource id. Unlike the logo methods this one
	 * is not ongoing, so the user can clear it, and it plays the default sound.
	 */
	public static void sendNotification(int icon,String title,String message,Context cxt,Class<?> cls){
        mNotificationManager =  (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(cxt, cls);
        //FLAG_ACTIVITY_NEW_TASK:将Activity压入历史堆栈，如果Task已经存在则将此  Task从后台提到前台，处于暂停的Activity将被激活
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //FLAG_ACTIVITY_REORDER_TO_FRONT:如果Activity已在Task中运行，则将其移到栈顶
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent contentIntent = PendingIntent.getActivity(cxt, 0,notificationIntent, 0);
        
        Notification notification = new Notification();  
        //通知栏显示所用到的图标
        notification.icon = icon; 
        //通知到达时状态条上显示的信息
        notification.tickerText = message;
        //通知到达后发出默认声音
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(cxt, title, message, contentIntent);//更新信息
	    //通知list，号码相同则替代之前的，否则停靠在通知栏上面
		mNotificationManager.notify(0, notification);
	}
}
