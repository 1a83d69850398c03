package com.cysanix.dingweibao.control.remote;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cysanix.dingweibao.ado.ServerCfgDBManager;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.xmpp.XmppConnectManager;
import com.cysanix.dingweibao.utility.ContentCode.UrlKey;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.MessageCode;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The remote features between family phones: an audio clip, a video clip, photos, and listening in
 * (the asked phone calls the asker back). The asker sends ACTIONS[remote]#value over XMPP chat
 * (value: the seconds of a clip, the number of photos); the asked phone answers
 * ACKS[remote]#file#file... with the names under which the server's storage keeps its capture (a
 * monitor answer names the phone that it calls), or ACKS[remote] alone when it refuses or cannot
 * capture. This phone answers a family phone as the user chose for that phone in
 * LocalSettingsActivity (listening in follows the record choice); a phone that is not on the device
 * list gets no answer.
 *
 * The asking side tells the remote's tab (FeatureRecordView and the like) on its MessageCode
 * block: +1 when the request is sent, +3 while the capture is fetched, +4 {path key} for each file
 * fetched to this phone, +5 when no answer came in time, +6 when the phone refused or the capture
 * cannot be had.
 * The monitor block has 701 for the request and 702 for the end, with KEY_ERRORID 0 (the phone
 * calls back), 5 or 6.
 */
public class RemoteManager implements XmppConnectManager.XmppMessageListener {
	public static final int REMOTE_RECORD = 0;
	public static final int REMOTE_CAMERA = 1;
	public static final int REMOTE_PICTURE = 2;
	public static final int REMOTE_MONITOR = 3;
	public static final String[] ACTIONS = {"RC", "CM", "PC", MessageCode.ACTION_HB};
	public static final String[] ACKS = {"RA", "CA", "PA", MessageCode.ACTION_HBACK};
	// the storage's file type of each capture
	public static final String[] TYPES = {"record", "camera", "picture"};
	// the MessageCode block of each remote
	public static final int[] BASES = {800, 900, 1000, 700};

	private MainApp mContext = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	// the requests that wait for their answer, by remote#phone, with what ends the wait
	private ConcurrentHashMap<String, Runnable> mWaitMap = new ConcurrentHashMap<String, Runnable>();

	public RemoteManager(MainApp context) {
		mContext = context;
		mContext.mXmppConnectManager.addMessageListener(this);
	}

	private void sendToView(int remote, int offset, Bundle bundle) {
		int what = BASES[remote] + offset;
		if (remote == REMOTE_MONITOR && offset > 1) {
			what = MessageCode.MSG_MONITOR_FINISH;
			bundle = new Bundle();
			bundle.putInt(MessageCode.KEY_ERRORID, offset == 4 ? 0 : offset);
		}
		final String HANDLER_NAMES[] = new String[]{"FeatureRecordView", "FeatureCameraView",
				"FeaturePictureView", "FeatureMonitorView"};
		mContext.mHandlerManager.sendMessage(HANDLER_NAMES[remote], what, bundle);
	}

	/**
	 * Asks the family phone for its capture; a request again replaces the one that waits
	 */
	public void sendRequest(final int remote, String phone, int value) {
		final String key = remote + MessageCode.ATTRIBUTE_POUND + phone;
		Runnable noReply = new Runnable() {
			@Override
			public void run() {
				if (mWaitMap.remove(key, this))
					sendToView(remote, 5, null);
			}
		};
		Runnable oldNoReply = mWaitMap.put(key, noReply);
		if (oldNoReply != null)
			mHandler.removeCallbacks(oldNoReply);
		sendToView(remote, 1, null);
		if (mContext.mXmppConnectManager.sendChatMessage(phone,
				ACTIONS[remote] + MessageCode.ATTRIBUTE_POUND + value)) {
			// what an answer may take, in seconds, beyond the clip's own
			int seconds = 30 + (remote == REMOTE_PICTURE ? 0 : value);
			mHandler.postDelayed(noReply, seconds * 1000L);
		} else {
			mHandler.post(noReply);
		}
	}

	@Override
	public void onMessage(String phone, String body) {
		String[] fields = body.split(MessageCode.ATTRIBUTE_POUND);
		for (int remote = 0; remote < ACTIONS.length; remote++) {
			if (fields[0].equals(ACKS[remote])) {
				onAnswer(remote, phone, fields);
			} else if (fields[0].equals(ACTIONS[remote]) && fields.length > 1) {
				answer(remote, phone, Integer.parseInt(fields[1]));
			}
		}
	}

	/**
	 * The answer to our request: the files are fetched from the storage, which then drops them
	 */
	private void onAnswer(final int remote, String phone, final String[] fields) {
		Runnable noReply = mWaitMap.remove(remote + MessageCode.ATTRIBUTE_POUND + phone);
		// not asked, or asked too long ago
		if (noReply == null)
			return;
		mHandler.removeCallbacks(noReply);
		if (fields.length < 2) {
			sendToView(remote, 6, null);
		} else if (remote == REMOTE_MONITOR) {
			sendToView(remote, 4, null);
		} else {
			sendToView(remote, 3, null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String PATH_KEYS[] = new String[]{MessageCode.KEY_RECORDFILEPATH,
							MessageCode.KEY_CAMERAFILEPATH, MessageCode.KEY_PICTUREFILEPATH};
					for (int i = 1; i < fields.length; i++) {
						File file = fetch(fields[i]);
						if (file == null) {
							sendToView(remote, 6, null);
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putString(PATH_KEYS[remote], file.getPath());
						sendToView(remote, 4, bundle);
					}
				}
			}).start();
		}
	}

	private File fetch(String fileName) {
		ServerCfgDBManager server = mContext.mDataBaseManager.getServerCfgDBManager();
		byte[] data = server.downloadFileFromServer(fileName);
		if (data == null)
			return null;
		File dir = mContext.getExternalFilesDir(null);
		File file = new File(dir != null ? dir : mContext.getFilesDir(), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			new DebugFactory().error("RECORD", "The capture cannot be kept", e);
			return null;
		}
		server.deleteFile2Server(fileName);
		return file;
	}

	/**
	 * A family phone's request: refused at once when the user does not allow it, otherwise
	 * captured and stored away from the XMPP thread
	 */
	private void answer(final int remote, final String phone, final int value) {
		if (mContext.mDeviceManager.getDeviceInfo(phone) == null)
			return;
		final String PREF_KEYS[] = new String[]{"FriendRecordPref", "FriendCameraPref",
				"FriendPicturePref", "FriendRecordPref"};
		if (mContext.mSharedPreferences.getInt(phone, PREF_KEYS[remote], 1) == 0) {
			mContext.mXmppConnectManager.sendChatMessage(phone, ACKS[remote]);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer = ACKS[remote];
				try {
					answer += remote == REMOTE_MONITOR ? callBack(phone) : store(remote, phone, value);
				} catch (Exception e) {
					new DebugFactory().error("RECORD", "The capture cannot be had", e);
				}
				mContext.mXmppConnectManager.sendChatMessage(phone, answer);
			}
		}).start();
	}

	private String callBack(String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		return MessageCode.ATTRIBUTE_POUND + phone;
	}

	/**
	 * Captures, uploads each file for the phone and returns #name for each
	 */
	private String store(int remote, String phone, int value) throws Exception {
		List<byte[]> dataList = remote == REMOTE_PICTURE ? takePictures(value)
				: recordClip(remote == REMOTE_CAMERA, value);
		ServerCfgDBManager server = mContext.mDataBaseManager.getServerCfgDBManager();
		String names = "";
		for (byte[] data : dataList) {
			JSONObject uploadInfo = server.getUploadInfoFromServer(TYPES[remote],
					mContext.mAccountManager.getAccountInfo().getPhone(), phone);
			if (uploadInfo == null || !server.uploadFile2Server(uploadInfo, data))
				throw new IOException("The storage does not take the capture");
			names += MessageCode.ATTRIBUTE_POUND + uploadInfo.optString(UrlKey.STORAGE_RETFILENAME);
		}
		return names;
	}

	/**
	 * Records for the seconds and returns what the recorder wrote
	 */
	private List<byte[]> recordClip(boolean isVideo, int seconds) throws Exception {
		File file = new File(mContext.getCacheDir(), isVideo ? "camera.mp4" : "record.3gp");
		file.delete();
		MediaRecorder recorder = new MediaRecorder();
		try {
			if (isVideo) {
				recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			} else {
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
			recorder.start();
			Thread.sleep(seconds * 1000L);
			recorder.stop();
		} finally {
			recorder.release();
		}
		byte[] data = new byte[(int) file.length()];
		if (file.exists()) {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			in.readFully(data);
			in.close();
		}
		List<byte[]> dataList = new ArrayList<byte[]>();
		dataList.add(data);
		return dataList;
	}

	/**
	 * Takes the number of photos with the back camera; its callbacks come on the main thread
	 */
	private List<byte[]> takePictures(int number) throws Exception {
		final List<byte[]> dataList = new ArrayList<byte[]>();
		Camera camera = Camera.open();
		try {
			camera.setPreviewTexture(new SurfaceTexture(0));
			for (int i = 0; i < number; i++) {
				final CountDownLatch latch = new CountDownLatch(1);
				camera.startPreview();
				camera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						dataList.add(data);
						latch.countDown();
					}
				});
				if (!latch.await(30, TimeUnit.SECONDS))
					throw new IOException("The camera takes no photo");
			}
		} finally {
			camera.release();
		}
		return dataList;
	}
}
