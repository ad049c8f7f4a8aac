/*
 * A background Android service that polls a server for vehicle warnings and for app updates, then
 * alerts the user with notifications, sound and vibration. onCreate starts a looper thread whose
 * handler, mHandler, runs alarm, notification, request and shutdown work one message at a time.
 * onStart decides whether the service should keep running and, if so, restarts two worker threads.
 * The polling thread posts a warning request about once a minute, and preventionResultArrive
 * stores the returned warnings and raises a notification. The version thread reads the server
 * version code into SysModel.newVerCode, downloads a newer package with resume support and posts
 * to updateHandler to show an install notification.
 */
package com.galrizo.carsafe.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.sub.UpdateShowActivity;
import com.galrizo.carsafe.activity.sub.main.CarListActivity;
import com.galrizo.carsafe.activity.sub.main.CarPreventionRecord;
import com.galrizo.carsafe.activity.sub.main.UpdateVersionDialog;
import com.galrizo.carsafe.app.ActiveConnectionTask;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.CarGroup;
import com.galrizo.carsafe.bean.GPSINFO;
import com.galrizo.carsafe.bean.PreventionBean;
import com.galrizo.carsafe.bean.User;
import com.galrizo.carsafe.carinterface.ISettingConnection;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.db.CarsafeDBHelper;
import com.galrizo.carsafe.network.Connect;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.tool.PhoneInfoTool;
import com.galrizo.carsafe.tool.SysInfoTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ISettingConnection callbacks receive server result strings; several of them only return 0.
 */
public class PushMessageService extends Service implements ISettingConnection {

	public static final String ACTION_STOP = "action_stop";
	public static final String ACTION_START = "action_start";
	/**
	 * Assigned inside ConnectionServiceThread.run, so it stays null until that thread has started;
	 * every message sent to it runs on that single looper thread in order.
	 */
	public Handler mHandler;
	/**
	 * Message codes dispatched by _handleMessage; HANDLE_SHOW_TOAST has no case there and falls
	 * into the default branch.
	 */
	private static final int HANDLE_SOUND = 1;
	private static final int HANDLE_STOPLOOPER = 2;
	private static final int HANDLE_VIBRATE = 3;
	private static final int HANDLE_SENDNOTIFICATION = 4;
	private static final int HANDLE_SENDPRVENTIONREQUST = 5;
	private static final int HANDLE_SHOW_TOAST = 7;
	private static final int HANDLE_STOPMEDIA = 6;
	/**
	 * Created lazily by chargDBPreventionMessage; preventionDB below is created lazily by
	 * notifyPrevention and sycronizePreventionMessageConfirm.
	 */
	CarsafeDBHelper carDB;
	CarsafeDBHelper preventionDB;
	MediaPlayer mMediaPlayer;
	public static final int TYPE_DEFAULT = 0;
	public static final int NOTIFY_LIST = 2;
	/**
	 * 60 * 1000 ms, so the warning poll wakes once a minute.
	 */
	private long QUERY_INTER = 60 * 1000L;
	/**
	 * Used for warning notifications, while mManager holds the same system service for the update
	 * notification.
	 */
	public NotificationManager mNoticationManager;
	private PrivilegeThread notifyThread;
	/**
	 * Volatile because VersionThread.run compares this field with itself from its own thread;
	 * stopThread nulls it so an old thread leaves its loop.
	 */
	private volatile VersionThread versionThread;
	private NotificationManager mManager;
	private Notification mNotification;
	private Handler updateHandler;
	public static final String TAG = "PushService";
	/**
	 * Set true by startThread and false by stopThread.
	 */
	public static boolean isAvailable = true;

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Builds the update notification before updateHandler can ask launchNotification to post
		// it.
		initNotifiManager();
		// Starts the looper thread that assigns mHandler.
		ConnectionServiceThread cns = new ConnectionServiceThread();
		cns.start();// 创建服务线程
		mNoticationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		SysModel.stopU = false;
	}

	/**
	 * Builds one reusable update notification; FLAG_AUTO_CANCEL removes it once tapped.
	 */
	private void initNotifiManager() {
		mManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.tickerText = "车安网有新版更新了，请注意查看";
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * Runs on the thread that created updateHandler in onStart. It refreshes the timestamp and
	 * posts under id 0, so a later call replaces the earlier update notice.
	 */
	private void launchNotification() {
		// 更新完成，启动安装界面
		mNotification.when = System.currentTimeMillis();
		Intent intent = new Intent(this, UpdateShowActivity.class);
		intent.putExtra("vercode", String.valueOf(SysModel.newVerCode));
		// FLAG_ONE_SHOT lets the pending intent be used only once; the version code travels as a
		// string extra.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		mNotification.setLatestEventInfo(getApplicationContext(), "车安网更新提醒",
				"新版车安网安装包已完成下载，请点击更新", pendingIntent);
		mManager.notify(0, mNotification);
	}

	@Override
	public void onStart(Intent intent, int startid) {

		super.onStart(intent, startid);

		if (SysModel.sysUserProfile == null) {
			CheannetApllication.sysApp.getLoginInfo();
		}
		Log.e("seg", SysModel.sysUserProfile.getSessionID());
		// -1 means the server version is not yet known; updateVersion keeps querying while it
		// holds that value.
		SysModel.newVerCode = -1;
		Log.e("seg", "StateServie is start");
		// 如果当前是正在运行程序窗口，则不显示
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.e("seg", "update nofification");
				versionThreadRunning = false;
				launchNotification();
			}
		};
		// The service stops itself when one of the app's own activities is on top and no push is
		// needed. Otherwise the old threads are stopped before new ones start, so repeated starts
		// never leave two pollers running.
		if (getCurrentActivity().contains("com.galrizo.carsafe")
				&& !CheannetApllication.sysApp.needToPush()) {
			stopSelf();
		} else {
			stopThread();
			startThread();
			Log.e("seg", "two thread start");
		}
	}

	public void startThread() {
		isAvailable = true;
		notifyThread = new PrivilegeThread();
		notifyThread.start();// 通知栏线程
		versionThread = new VersionThread();
		versionThread.start();
	}

	/**
	 * interrupt wakes both threads from sleep; PrivilegeThread returns at once, and VersionThread
	 * returns either from its sleep or because its loop test no longer matches the nulled field.
	 */
	public void stopThread() {

		if (notifyThread != null && notifyThread.isAlive()) {
			isAvailable = false;
			notifyThread.interrupt();
			notifyThread = null;
		}
		if (versionThread != null && versionThread.isAlive()) {
			versionThread.interrupt();
			versionThread = null;
		}
		Log.e("seg", "two thread stop");
	}

	public void intent2Update() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), UpdateVersionDialog.class);
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a Service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Holds the installed version code, read in updateVersion.
	 */
	long vercode = 1;
	/**
	 * 20 * 60 * 60 * 1000 = 72,000,000 ms, a 20-hour gap between version checks.
	 */
	private long VERSIONT_QUERY_INTERVAL = 20 * 60 * 60 * 1000L;
	String newVerName = "";
	boolean dowloaded = false;
	/**
	 * Keeps VersionThread from starting another check while one is still active; it is cleared
	 * when a check ends and by updateHandler.
	 */
	private boolean versionThreadRunning = false;
	boolean downloading = false;

	/**
	 * Loops every 100 ms while the version is unknown. getServerVerCode sets either a server value
	 * or -2 on failure, so the loop ends after the first attempt made with a network; with no
	 * network it keeps waiting until interrupted.
	 */
	private void updateVersion() {
		versionThreadRunning = true;
		// When the preference was never written, the default true skips the loop, newVerCode stays
		// -1 and the else branch ends the check.
		boolean iFirstLogin = this.getSharedPreferences("PREFERENCE", MODE_PRIVATE)
				.getBoolean("FIRST_LOGIN", true);
		while (SysModel.newVerCode == -1 && !iFirstLogin) {
			ConnectivityManager cManager;
			cManager = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				getServerVerCode();
				Log.i("seg", "getversion code");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// With the flag restored, the next sleep in VersionThread throws at once and the
				// thread returns.
				Thread.currentThread().interrupt();// stopThread: 版本线程随后结束
				break;
			}
		}
		// Example: server code 12 and installed 11 lead to a download; a failed fetch (-2) falls
		// to the else branch.
		if (SysModel.newVerCode > -1) {
			vercode = SysInfoTool.getVerCode(this); // 获取当前版本号
			if (SysModel.newVerCode > vercode) {
				Log.e("seg", "去下载了");
				doNewVersionUpdate();
			} else {
				Log.e("seg", "没有下载,当前版本不小于服务器中版本");
				versionThreadRunning = false;
			}
		} else {
			Log.e("seg", "newVercode < -1");
			versionThreadRunning = false;
		}
	}

	/**
	 * Sends {"py":"1"} to the cheanApkUpdate address and expects ver_code (a string parsed as a
	 * long), ver and url. Any exception, whether network, JSON or number format, sets -2 and
	 * returns false.
	 */
	private boolean getServerVerCode() {

		try {
			JSONObject request = new JSONObject();
			request.put("py", "1");
			String verjson = Connect.getFromCipherConnectionSession(
					getString(R.string.cheanApkUpdate), request.toString(),
					null);
			JSONObject obj = new JSONObject(verjson);
			SysModel.newVerCode = Long.parseLong(obj.getString("ver_code"));
			SysModel.serverVersionName = obj.getString("ver");
			String apkUrl = obj.getString("url");
			// The package address is persisted, and doNewVersionUpdate reads it back from
			// preferences, not from this response.
			addVersionPerference(SysModel.newVerCode, apkUrl);
			return true;
		} catch (Exception e) {
			SysModel.newVerCode = -2;
			newVerName = "";
			return false;
		}

	}

	/**
	 * There are three cases: nothing fetched yet starts a download, a finished download only
	 * re-posts the notification, and a download in progress does nothing. Because dowloaded stays
	 * true for the life of the service, later checks re-show the notice without fetching again.
	 */
	private void doNewVersionUpdate() {
		SharedPreferences shareValue = this.getSharedPreferences("PREFERENCE",
				Activity.MODE_PRIVATE);
		String apkurl = shareValue.getString("url", "");
		if (!dowloaded && !downloading) {
			downFile(apkurl);
			Log.e("seg", "postInstalling");
		} else if (!downloading) {
			Log.e("seg", "dowloaded postInstalling");
			updateHandler.sendEmptyMessage(1);
		}
		versionThreadRunning = false;
	}

	/**
	 * Resumes a partial download into a temp file in the app's private directory, copies the
	 * finished file to carsafeNew.apk, deletes the temp file and then posts the install
	 * notification.
	 */
	private void downFile(final String url) {
		Log.i("seg", "downloading update file");
		downloading = true;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);

		File downloadFile = new File(getFilesDir(), "tempcarsafeNew.apk");// 应用私有目录，其他应用不能替换

		HttpResponse response;
		HttpEntity entity;
		InputStream is = null;
		RandomAccessFile accessFile = null;
		FileInputStream fis = null;
		FileOutputStream fileos = null;
		try {
			if (!downloadFile.exists()) {
				downloadFile.createNewFile();
			}
			// The bytes already on disk set the resume point; e.g. 40960 bytes gives the header
			// Range: bytes=40960-.
			long downloadStart = downloadFile.length();
			long contentLength = 0;
			// 设置范围，格式为Range：bytes x-y;
			get.addHeader("Range", "bytes=" + downloadStart + "-");

			HttpParams httpParams = client.getParams();

			HttpConnectionParams.setConnectionTimeout(httpParams,
					SysModel.timeOut);
			HttpConnectionParams.setSoTimeout(httpParams, SysModel.timeOut);

			response = client.execute(get);
			// A partial response carries a value like "bytes 40960-999999/1000000"; the part after
			// "/" gives the total size, 1000000.
			Header[] headers = response.getHeaders("Content-Range");

			if (headers.length > 0) {
				String[] headerValue = headers[0].getValue().split("/");
				contentLength = Long.valueOf(headerValue[1]);
			} else if (response.getStatusLine().getStatusCode() == 200) {// 服务器不支持断点续传，发来整个文件
				// The full body is then written from offset 0, over the whole temp file.
				downloadStart = 0;
				contentLength = response.getEntity().getContentLength();
			}

			// Returns when the file already covers the total; e.g. total 1000000 and start 999999
			// returns here. With neither Content-Range nor status 200, contentLength stays 0 and
			// any start returns. The finally block still runs on this path.
			if (downloadStart >= contentLength - 1) {
				return;
			} else {
				int resultCode = response.getStatusLine().getStatusCode();
				if (resultCode == 206 || resultCode == 200) {
					entity = response.getEntity();
					is = entity.getContent();
					accessFile = new RandomAccessFile(downloadFile, "rw");
					// Seeks to downloadStart so new bytes follow the part already on disk.
					accessFile.seek(downloadStart);
					int len = -1;
					byte[] buf = new byte[1024];
					while ((len = is.read(buf, 0, buf.length)) > 0) {
						accessFile.write(buf, 0, len);
					}
				}
				// 将临时文件复制为安装包
				File apkFile = new File(getFilesDir(), "carsafeNew.apk");
				if (apkFile.exists()) {
					apkFile.delete();
					apkFile.createNewFile();
				}
				fis = new FileInputStream(downloadFile);
				fileos = new FileOutputStream(apkFile);
				byte[] b = new byte[2048];
				int j = 0;

				while ((j = fis.read(b)) != -1) {
					fileos.write(b, 0, j);
				}
				// setReadable(true, false) makes the file readable by all users, not only the
				// owner, so the installer can read it from the private directory.
				apkFile.setReadable(true, false);// 安装程序只读
				if (downloadFile.exists()) {
					downloadFile.delete();
				}
				// Later doNewVersionUpdate calls now skip downloading and only re-notify.
				dowloaded = true;
				updateHandler.sendEmptyMessage(1);
				Log.e("seg", "download complete");
			}
		} catch (Exception e) {
			e.printStackTrace();
			dowloaded = false;
			Log.e("seg", "download exception");
		} finally {
			// Cleared on every path, including the early return and exceptions, so a later check
			// can try again.
			downloading = false;
			if (accessFile != null) {
				try {
					accessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileos != null) {
				try {
					fileos.close();
					// 不能遗漏
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.e("seg", "close stream complete");
		}
	}

	private void addVersionPerference(long newVercode, String apkUrl) {
		SharedPreferences shareValue = this.getSharedPreferences("PREFERENCE",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = shareValue.edit();
		edit.putString("url", apkUrl);
		edit.putLong("ver", newVercode);
		// commit writes synchronously before returning.
		edit.commit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent.hasExtra("SysModel.USERINFO")) {
				SysModel.USERINFO = (User) intent
						.getSerializableExtra("SysModel.USERINFO");
				if (SysModel.selectCar != null
						&& intent.hasExtra("SysModel.LASTGPSINFO")) {
					SysModel.selectCar.lastGPSInfo = (GPSINFO) intent
							.getSerializableExtra("SysModel.LASTGPSINFO");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onDestroy() {
		// The worker threads stop first; HANDLE_STOPLOOPER is handled on the looper thread, where
		// it ends Looper.loop.
		stopThread();
		mHandler.sendEmptyMessage(HANDLE_STOPLOOPER);
		super.onDestroy();
	}

	/**
	 * Counts the unconfirmed ("0") warnings for a plate, stores the count on the car at the given
	 * group and car indexes, and tells any open CarListActivity to refresh with NOTIFY_LIST.
	 * Returns that count.
	 */
	public int chargDBPreventionMessage(int GroupPosition, int carPosition,
			String plateNumber) {
		Log.e("seg", "chargDBP ");
		if (carDB == null) {
			carDB = new CarsafeDBHelper(this, "carsafe.db", null, 1);
		}
		int result = carDB.countNumberByPlateNumber(plateNumber, "0");
		carDB.close();
		Car car = SysModel.getCarGroup().get(GroupPosition).getCarList().get(
				carPosition);
		car.setPreventionMessageNo(result);
		if (CheannetApllication.sysApp != null
				&& CheannetApllication.sysApp.activityList != null
				&& CheannetApllication.sysApp.activityList.size() > 0) {
			for (int i = 0; i < CheannetApllication.sysApp.activityList.size(); i++) {
				ComponentName acName = CheannetApllication.sysApp.activityList
						.get(i).getComponentName();
				Log.i("seg", "activityName--->" + acName.toString());
				// Only activities whose full component name matches CarListActivity are cast, so
				// other entries are never cast.
				ComponentName carLA = new ComponentName(
						"com.galrizo.carsafe",
						"com.galrizo.carsafe.activity.sub.main.CarListActivity");
				if (acName.equals(carLA)) {
					CarListActivity carListActivity = (CarListActivity) CheannetApllication.sysApp.activityList
							.get(i);
					carListActivity.mHandler.sendEmptyMessage(NOTIFY_LIST);
				}
			}
		}
		return result;
	}

	/**
	 * Looks for a default sound in this order: alarm, then notification, then ringtone, then the
	 * actual default ringtone. The previous player is released before a new one is made, and
	 * playback is stopped 3000 ms later through HANDLE_STOPMEDIA.
	 */
	private void soundGpsSignalAlarm() {
		// 播放警告音乐
		Uri alert;
		try {
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (alert == null) {
				alert = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				if (alert == null) {
					alert = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
					if (alert == null) {
						alert = RingtoneManager
								.getActualDefaultRingtoneUri(this,
										RingtoneManager.TYPE_RINGTONE);
					}
				}
			}
			if (mMediaPlayer != null) {
				mMediaPlayer.release();// 上一次警告音的播放器
			}
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(this, alert);
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// When the alarm stream volume is 0, nothing plays and no stop message is queued.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.start();

				mHandler.sendEmptyMessageDelayed(HANDLE_STOPMEDIA, 3000);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Wait 50 ms, vibrate 1000 ms, wait 50 ms, vibrate 1000 ms; a repeat index of -1 plays the
		// pattern once, about 2.1 s.
		long[] pattern = { 50, 1000, 50, 1000 }; // OFF/ON/OFF/ON...
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * Runs only on the looper thread, through mHandler.
	 */
	private void _handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLE_SOUND:
			soundGpsSignalAlarm();
			break;
		case HANDLE_STOPMEDIA:
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			break;
		case HANDLE_VIBRATE:
			vibrate();
			break;
		case HANDLE_STOPLOOPER:
			// myLooper here is the looper thread's own, because mHandler was created there.
			Looper.myLooper().quit();
			break;
		case HANDLE_SENDNOTIFICATION:
			Log.e("seg", "收到通知信息，准备发送");
			// The string resource id serves as the notification id, so each new warning notice
			// replaces the previous one; the broadcast then lets listening screens refresh.
			notifyPrevention(R.string.notify_prevention, false);
			Intent toastIntent = new Intent(
					"com.galrizo.carsafe.client.PREVENTION");
			this.sendBroadcast(toastIntent);
			break;
		case HANDLE_SENDPRVENTIONREQUST:
			NetRequestTools.sendPreventionAction(this);
			break;
		default:
			break;
		}

	}

	/**
	 * Callers check whether the returned class name contains the app package to tell if one of its
	 * screens is in front.
	 */
	public String getCurrentActivity() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		String className = "";// 查不到前台任务时不是本应用
		try {
			ComponentName cn = am
					.getRunningTasks(1).get(0).topActivity;
			className = cn.getClassName();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return className;
	}

	/**
	 * Prepares a looper, creates mHandler on it, and then loops until HANDLE_STOPLOOPER quits it.
	 */
	private class ConnectionServiceThread extends Thread {
		public Semaphore ready = new Semaphore(0);

		ConnectionServiceThread() {
			this.setName("PushThread");
		}

		@Override
		public void run() {
			Looper.prepare();
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					_handleMessage(msg);
				}
			};

			// A permit becomes available only after mHandler has been assigned.
			ready.release();
			Looper.loop();
		}
	}

	/**
	 * Produces {"flag":-1} as the reply when a server result cannot be parsed.
	 */
	public JSONObject errorJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("flag", -1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int modifyUserProfileCommand(String stringExtra) {
		return 0;
	}

	@Override
	public int modifyCarInfoCommand(String stringExtra) {
		return 0;
	}

	@Override
	public int modifyCarInfoResult(String result) {
		return 0;
	}

	/**
	 * Forwards either the parsed result or errorJson to HelpAndSetManageActivity under
	 * MODIFY_USERPROFILE_COMMAND; returns -1 on a parse failure, otherwise 0.
	 */
	@Override
	public int modifyUserProfileResult(String reult) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(reult);
		} catch (JSONException e) {
			e.printStackTrace();
			NetRequestTools.sendConnectionServiceResponse(this,
					"com.galrizo.carsafe.activity.sub.main.HelpAndSetManageActivity",
					errorJson(), SysConst.MODIFY_USERPROFILE_COMMAND);
			return -1;
		}
		NetRequestTools
				.sendConnectionServiceResponse(
						this,
						"com.galrizo.carsafe.activity.sub.main.HelpAndSetManageActivity",
						jsonObject, SysConst.MODIFY_USERPROFILE_COMMAND);
		return 0;

	}

	@Override
	public int alarmdogQueryResultArrive(String result, int groupposition,
			int carposition) {

		Log.e("seg", "alert dog arrive,result is --->" + result);
		// After parsing, the PREVENTION broadcast lets listening screens refresh.
		NetRequestTools.parseAlarmdogResult(result, groupposition, carposition);
		Intent intent = new Intent(
				"com.galrizo.carsafe.client.PREVENTION");
		this.sendBroadcast(intent);

		return 0;
	}

	/**
	 * When the last success is older than the session timeout and a connection exists, the charge
	 * profile is fetched again.
	 */
	public void noPreventionDataCase() {
		if (CheannetApllication.sysApp.needToReloginByTimeStamp(
				System.currentTimeMillis(), CheannetApllication.sysApp
						.sessionTimeOutInMilisecond())) {
			if (PhoneInfoTool.checkConnect(this)) {
				CheannetApllication.sysApp.getChargeProfileFromNet();
			}
		}
	}

	/**
	 * A result containing "data" counts as success. Each parsed warning is inserted under the
	 * login name, every car's unread count is recomputed, and a notification is posted only when
	 * at least one insert returned true. Example: three warnings with two successful inserts give
	 * insertCount 2 and a notice; zero successes give none. A null or data-less result goes to
	 * noPreventionDataCase.
	 */
	public int preventionResultArrive(String result) {
		Log.e("seg", "Prevention Result is Arrive:   " + result);
		Message msg1 = new Message();
		msg1.what = HANDLE_SHOW_TOAST;
		msg1.obj = result;

		mHandler.sendMessage(msg1);
		if (result != null && result.contains("data")) {
			CheannetApllication.sysApp
					.saveLastConnectionSuccesTime(System.currentTimeMillis());
			ArrayList<PreventionBean> preventions = NetRequestTools
					.parsePreventionResult(result);
			int insertCount = 0;
			// 数据库创建的对象
			CarsafeDBHelper db = new CarsafeDBHelper(
					PushMessageService.this, "carsafe.db", null, 1);
			int i = 0;
			if (preventions != null && preventions.size() >= 1) {

				for (i = 0; i < preventions.size(); i++) {
					// 将服务器返回的警告信息存入数据库中
					if (db.insertNewPM(preventions.get(i), SysModel.sysUserProfile
							.getLoginName())) {
						insertCount++;
					}
				}
			}
			// 更新SysModel.getCarGroup()中各车辆的未确认警告数
			for (i = 0; i < SysModel.getCarGroup().size(); i++) {
				CarGroup carGroup = SysModel.getCarGroup().get(i);
				for (int ii = 0; ii < carGroup.getCarList().size(); ii++) {

					Car car = carGroup.getCarList().get(ii);
					// Null entries are skipped; each car gets the number of rows with confirm
					// state "0" for its plate.
					if (car != null)
					car.setPreventionMessageNo(db.countNumberByPlateNumber(car
							.getCarPlateLicense(), "0"));
				}
			}

			db.close();
			if (insertCount > 0) {
				Message msg = Message.obtain();
				msg.what = HANDLE_SENDNOTIFICATION;
				mHandler.sendMessage(msg);
			}
		} else {
			noPreventionDataCase();
		}
		return 0;

	}

	@SuppressWarnings("unused")
	private void notifyPrevention(int resId, boolean isHistroryActivityShow) {
		if (preventionDB == null) {
			preventionDB = new CarsafeDBHelper(this, "carsafe.db", null, 1);
		}
		ArrayList<PreventionBean> unconfirmed = preventionDB.readAllPMByLoginAndComfirm(
				SysModel.sysUserProfile.getUserID(), "0");
		int count = 0;
		if (unconfirmed != null) {
			count = unconfirmed.size();
		}
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "车安网提醒您:新的用车警告";
		if (isHistroryActivityShow)
			tickerText = "赛格导航提醒您:您有新的用车警告";

		long when = System.currentTimeMillis();
		Notification signalNotification = new Notification(icon, tickerText,
				when);
		CharSequence contentTitle = getResources().getString(R.string.app_name);

		Intent notificationIntent = new Intent(this, CarPreventionRecord.class);

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with flags 0 reuses an existing matching pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		signalNotification.setLatestEventInfo(this, contentTitle, tickerText,
				contentIntent);
		if (isHistroryActivityShow)
			signalNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		else
			signalNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		signalNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		signalNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		// This posts to mHandler; when called from HANDLE_SENDNOTIFICATION, the sound and
		// vibration run after the current message finishes.
		soundAndVibrate(true, true);
		mNoticationManager.notify(resId, signalNotification);
	}

	public void soundAndVibrate(boolean isPlaySound, boolean isVibrate) {
		if (isPlaySound) {
			mHandler.sendEmptyMessage(HANDLE_SOUND);
		}
		if (isVibrate) {
			mHandler.sendEmptyMessage(HANDLE_VIBRATE);
		}
	}

	public int getPrivilegeObjectQueryResultArrive(String result, String unitID,
			int groupPosition, int childPosition) {
		NetRequestTools.parseGetPrivilegeObjectResult(result, unitID,
				groupPosition, childPosition);
		return 0;

	}

	public int getHandShackQueryResultArrive(String result) {

		return NetRequestTools.parseShackRequestResult(result);
	}

	// 异常的处理方式，再次发送请求
	public int getConfirmStateResultArrive(String result, Object ob) {
		// A flag of -1 resends the same payload to the confirm address with the current session
		// through a new ActiveConnectionTask; every -1 result triggers another send.
		int flag = NetRequestTools.parsePreventionMessageComfirmResult(result);
		String url = CheannetApllication.sysApp.getResources().getString(
				R.string.preventionMessageConfirmUrl);
		if (flag == -1) {

			ActiveConnectionTask connectThd = new ActiveConnectionTask(
					SysModel.connectionService,
					SysConst.SETTING_ALRAM_CONFIRM_QUERY, 0, 0);
			connectThd.setObject(ob);
			connectThd.execute(new String[] { url, ob.toString(),
					SysModel.sysUserProfile.getSessionID() });
		}
		return 0;
	}

	@Override
	public int sycronizePreventionMessageConfirm(String alarmIds) {
		if (preventionDB == null) {
			preventionDB = new CarsafeDBHelper(this, "carsafe.db", null, 1);
		}
		ArrayList<PreventionBean> confirmed = preventionDB.readAllPMByLoginAndComfirm(
				SysModel.sysUserProfile.getLoginName(), "1");
		StringBuilder sb = new StringBuilder();
		if (confirmed != null && confirmed.size() > 0) {

			for (int i = 0; i < confirmed.size(); i++) {
				sb.append(confirmed.get(i).getAlarm_id());
				sb.append(",");
			}
		}
		if (alarmIds != null) {
			sb.append(alarmIds + ",");
		}
		String temp = sb.toString();
		if (temp != null && temp.endsWith(",")) {
			NetRequestTools.sendPreventionMessageComfirmRequestNew(temp
					.substring(0, temp.length() - 1));
		}

		return 0;
	}

	public int getprivilegSettingResultArrive(String result, Object ob) {
		// Same resend-on-minus-one pattern, here for the privilege switch address.
		int flag = NetRequestTools.parsePreventionMessageComfirmResult(result);
		String url = CheannetApllication.sysApp.getResources().getString(
				R.string.sendPrivilegSwitchUrl);
		if (flag == -1) {

			ActiveConnectionTask connectThd = new ActiveConnectionTask(
					SysModel.connectionService,
					SysConst.SETTING_PRIVILEGE_SWITCH__QUERY, 0, 0);
			connectThd.setObject(ob);
			connectThd.execute(new String[] { url, ob.toString(),
					SysModel.sysUserProfile.getSessionID() });
		}
		return 0;
	}

	public int getFenceCreationResultArrive(String result, Object ob) {
		// Same resend-on-minus-one pattern, here for the fence creation address.
		int flag = NetRequestTools.parsePreventionMessageComfirmResult(result);
		String url = CheannetApllication.sysApp.getResources().getString(
				R.string.createFenceAction);
		if (flag == -1) {

			ActiveConnectionTask connectThd = new ActiveConnectionTask(
					SysModel.connectionService,
					SysConst.SETTING_FENCE_CREATION_QUERY, 0, 0);
			connectThd.setObject(ob);
			connectThd.execute(new String[] { url, ob.toString(),
					SysModel.sysUserProfile.getSessionID() });
		}
		return 0;
	}

	/**
	 * Each cycle sleeps QUERY_INTER, skips when an app screen is in front or push is not needed,
	 * reloads login info if the profile or car list is missing, and posts a request only when
	 * connected.
	 */
	class PrivilegeThread extends Thread {
		/**
		 * 服务启动后循环发送用车警告查询请求服务器
		 */
		@Override
		public void run() {
			Message msg;
			while (true) {
				msg = new Message();
				msg.what = HANDLE_SHOW_TOAST;
				Log.e("seg", "警情服务开启中");
				try {
					sleep(QUERY_INTER);
				} catch (InterruptedException e1) {
					return;// stopThread
				}
				if (getCurrentActivity().contains("com.galrizo.carsafe")
						|| !CheannetApllication.sysApp.needToPush()) {

					continue;
				} else {
					if (SysModel.sysUserProfile == null
							|| SysModel.getCarGroup() == null
							|| SysModel.getCarGroup().isEmpty()
							|| SysModel.sysUserProfile == null
							|| SysModel.sysUserProfile.getUserID() == null) {
						// The login info is reloaded before the request so NetRequestTools has a
						// profile to work with.
						CheannetApllication.sysApp.getLoginInfo();
						if (PhoneInfoTool.checkConnect(PushMessageService.this)) {
							mHandler.sendEmptyMessage(HANDLE_SENDPRVENTIONREQUST);
							msg.obj = "获取数据并请求";
						}
					} else {
						if (PhoneInfoTool.checkConnect(PushMessageService.this)) {
							mHandler.sendEmptyMessage(HANDLE_SENDPRVENTIONREQUST);
							msg.obj = "请求了";
						}
					}
					// msg.obj stays null when there was no connection.
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Each pass runs updateVersion only when no check is active and a network exists, then sleeps
	 * 20 hours.
	 */
	private class VersionThread extends Thread {

		@Override
		public void run() {
			while (versionThread == this) {// 检查中被中断时(写配置会吞掉中断)，至迟在下次醒来时结束
				Log.e("seg", "Version Thead Running....");
				if (!versionThreadRunning) {
					if (PhoneInfoTool.checkConnect(PushMessageService.this)) {
						updateVersion();
					}
				}
				try {
					sleep(VERSIONT_QUERY_INTERVAL);
				} catch (InterruptedException e) {
					return;// stopThread
				}
			}
		}
	}
}
