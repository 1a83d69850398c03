/*
 * Wakes the device for a set number of seconds and reports screen and lock state through
 * PowerManager and KeyguardManager. setScreenOn stores its wake lock in a static field so
 * setScreenOff can release it early. Locks made elsewhere are local and end only when their
 * timeout runs out.
 */
package com.cysanix.dingweibao.utility;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class PowerFactory {
	// The screen lock that setScreenOn took last, released by setScreenOff
	private static PowerManager.WakeLock mWakelook = null;

	//唤醒cpu 
	public static void wakeupCPU(Context context,int delay){
		// Acts only while the screen is off; delay is in seconds and becomes the lock's timeout in
		// milliseconds.
		if(!isScreenOn(context)){
			//电源属性
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			//唤醒标示，任何的属性，都可以试行一个名字
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "PowerFactory"); 
			wakeLock.acquire(delay*1000);
		}
	}
	
	public static void wakeup(Context context,int delay){
		KeyguardManager mKeyguardManager;
		KeyguardManager.KeyguardLock mKeyguardLock;
        //设置键盘锁，或解锁
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("DisableKeyguard");
        mKeyguardLock.disableKeyguard();
        
        setScreenOn(context,delay);

        // Blocks the calling thread for delay × 300 ms before the keyguard comes back, so delay 10
        // gives 3 s while the screen lock lasts the full 10 s; interrupts are ignored and the
        // count goes on.
        int count = delay;
		while(count >0){
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {}
			count--;
		}
        mKeyguardLock.reenableKeyguard(); 
	}
	 
	//唤醒屏幕，delay为WakeLock持续的秒数
	public static void setScreenOn(Context context,int delay) {  
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  
        // Replaces any lock from an earlier call without releasing it; that lock still ends at its
        // own timeout.
        mWakelook = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK    
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "PowerFactory");   
        mWakelook.acquire(delay*1000);
    }
	 
	//关闭屏幕
	public static void setScreenOff(Context context,int delay) {    
        // context and delay are not read. release runs only while the lock is still held, since a
        // lock past its timeout is no longer held, and any error is swallowed.
        try {
        	if(mWakelook != null && mWakelook.isHeld())
        		mWakelook.release();
        } catch (Throwable th) {    
        } 
    }
	
	
	/**
	 * 是否锁屏
	 * @param context
	 * @return
	 */
	public static boolean isLockScreen(Context context){
		KeyguardManager km=(KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);  
		boolean flag = km.inKeyguardRestrictedInputMode();	//true;is locked
		return flag;
	}
	
	/**
	 * 是否亮屏
	 * @param context
	 * @return
	 */
	public static boolean isScreenOn(Context context) {   
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  
		//如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。  
		boolean isScreenOn = pm.isScreenOn();   
		return isScreenOn;
    }
}
