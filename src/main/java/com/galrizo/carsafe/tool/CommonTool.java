/*
 * Static helpers used across the app: sending SMS through the system composer or directly through
 * SmsManager with results posted to a Handler, writing a message into the inbox with a
 * notification, sound and vibration, converting dates and durations to and from text, GPS distance
 * and heading text, picking an image and downsampling it in two passes, building a share URL with
 * percent encoding and decoding UTF-8 escapes, sizing expandable lists, and checking input
 * formats. Most methods stand alone. The image flow is the exception: picPicture stores the mode
 * in the static PIC_MODE_STORE, and ActivityResultCallback, called later from onActivityResult,
 * reads that field to decide where the picture is, so the two must run in that order. The
 * background watchdog finishes every tracked activity and then exits the process.
 */
package com.galrizo.carsafe.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.bean.UserProfile;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.view.ToastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description： 里面存放的是常用的工具方法
 */
public class CommonTool {
	
	// encodeURIComponent 中无需编码的字符
	public static final String ALLOWED_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.!~*'()";
	
	/**
	 * 检测当app处于后台时间超过1分钟后，杀死进程。
	 */
	public static void checkAppNotKeepInBackground(final Context context){
		// Each call starts a new Timer thread. The task runs once, 60000 ms after scheduling, and
		// does not repeat, so the app is shut down only if it is in the background at that single
		// moment.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (CommonTool.isBackground(context)) {
					// Each activity in the application's list is finished before the exit. An
					// exception from one is ignored so the rest are still finished.
					for(Activity act : CheannetApllication.sysApp.activityList){
						try{
							act.finish();
						}catch(Exception e){
							
						}
					}
					System.exit(0);
				} 
			}
		};
		timer.schedule(task, 60000);
	}
	
	//判断当前应用是否处于后台，context为空时视为处于后台
	public static boolean isBackground(Context context) {
		if (context != null) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			// Only the entry whose process name equals the package name decides. Any importance
			// other than IMPORTANCE_FOREGROUND counts as background.
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(context.getPackageName())) {
					Log.i(context.getPackageName(), "此appimportace =" + appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
					if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						Log.i(context.getPackageName(), "处于后台" + appProcess.processName);
						return true;
					} else {
						Log.i(context.getPackageName(), "处于前台" + appProcess.processName);
						return false;
					}
				}
			}
			// When no process matches, the app is reported as foreground, unlike a null context,
			// which is reported as background.
			return false;
		}
		return true;
	}
	
	/**
	 * 利用短信的功能，
	 * 
	 * @param act
	 * @param phoneNO
	 *            发送的手机号码
	 * @param content
	 *            发送的短信的内容
	 */
	public static void sendMSMViaSys(Activity act, String phoneNO, String content) {
		// A null number becomes empty so the smsto: URI still parses and the composer opens with
		// no recipient.
		phoneNO = (phoneNO == null) ? "" : phoneNO;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNO));
		// The sms_body extra only pre-fills the text; the user still sends it from the messaging
		// app.
		intent.putExtra("sms_body", content);
		act.startActivity(intent);
	}

	/**
	 * 将文字写进手机本地短信
	 * 
	 * @param context
	 * @param number
	 * @param smsText
	 */
	public static void writeMSM(Context context, String number, String smsText) {
		Uri mSmsUri = Uri.parse("content://sms/inbox");
		Date mSmsdate = new Date();
		ContentValues values = new ContentValues();
		// type 1 stores the row as a received message and read 0 leaves it unread, so it shows as
		// a new incoming SMS from the fixed sender.
		values.put("address", "车安网");
		values.put("body", smsText);
		values.put("read", 0);
		values.put("type", 1);
		values.put("service_center", "+8613800001010101");
		try {
			// A failed insert is only logged; the notification, sound and vibration below still
			// run.
			context.getContentResolver().insert(mSmsUri, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationManager mNoticationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icn = R.drawable.ic_launcher;
		CharSequence tickerText = "车安网提醒您:" + smsText;
		long when = System.currentTimeMillis();
		Notification signalNotification = new Notification(icn, tickerText, when);
		CharSequence contentTitle = context.getResources().getString(R.string.app_name);
		// Tapping the notification opens the messaging app. NEW_TASK is set because the intent may
		// start from a non-activity context.
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.setType("vnd.android-dir/mms-sms");
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		signalNotification.setLatestEventInfo(context, contentTitle, tickerText, contentIntent);
		// AUTO_CANCEL removes it on tap, ONGOING_EVENT keeps it from being swiped away, and
		// ONLY_ALERT_ONCE stops a re-post with the same id from alerting again.
		signalNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		signalNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		signalNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		signalNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		// The app_name resource id doubles as the notification id, so each call replaces the
		// previous notification instead of adding another.
		mNoticationManager.notify(R.string.app_name, signalNotification);
		soundGpsSignalAlarm(context);
		vibrate(context);
	}
	
	/**
	 * 震动手机提醒
	 * @param context
	 */
	public static void vibrate(Context context){
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern alternates off and on in ms: wait 50, buzz 1000, wait 50, buzz 1000. Repeat
		// index -1 plays it once.
		long[] pattern = { 50, 1000, 50, 1000 };
		v.vibrate(pattern, -1);
	}

	/**
	 * 手机声音提醒
	 * 
	 * @param context
	 */
	public static void soundGpsSignalAlarm(Context context) {
		// Any failure (no usable URI, bad data source, prepare error) is swallowed, so the caller
		// never sees an exception and simply gets no sound.
		try {
			// The URI falls back from alarm to notification, then ringtone, then the actual
			// ringtone setting, stopping at the first non-null one.
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			/*
			 * 获取通知
			 */
			if (alert == null) {
				alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				if (alert == null) {
					// 获取铃声，若上述两种都获取不到则获取默认铃声
					alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
					if (alert == null)
						// 获取当前默认铃声
						alert = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
				}
			}
			MediaPlayer mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(context, alert);
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Playback happens only when the alarm stream volume is above zero. The player is
			// prepared synchronously and plays once.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}

		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (IllegalStateException e) {
		} catch (Exception e) {
		}
	}
	
	/**
	 * 根据字符串，生成Date对象
	 * @param input
	 * @return
	 */
	public static Date convertStr2Date(String input){
		Date output = null;
		SimpleDateFormat inputFormat = null;
		try {
			// Expects text such as "yyyy-MM-dd HH:mm:ss" with every field filled. Only
			// ParseException is caught, and unparseable text returns null.
			inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			output = inputFormat.parse(input);
		} catch (ParseException e) {
			return null;
		}
		return output;
	}
	
	/**
	 * 将日期转化为字符串
	 * @param input
	 * @return
	 */
	public static String convertDate2String(Date input){
		String output = null; 
		SimpleDateFormat inputFormat = null;
		try {
			inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Uses the same pattern as convertStr2Date, so the two round-trip to the second. Any
			// exception yields null.
			output = inputFormat.format(input);
		} catch (Exception e) {
			return null;
		}
		return output;
	}
	
	/**
	 * 根据某天时间获取昨天的时间
	 * @param today
	 * @return
	 */
	public static Date getYestoday(Date today){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(today);
		// Calendar arithmetic subtracts one day and keeps the time of day, rolling back month and
		// year when needed. For example, the first of a month becomes the last day of the previous
		// month.
		calendar.add(Calendar.DATE, -1);
		return calendar.getTime();
	}
	
	/**
	 * 去掉秒后面的毫秒
	 * @param oringin
	 * @return
	 */
	public static String cutMiniseconde(String oringin){
		// Keeps the text before the first dot: "08:07:09.123" gives "08:07:09". Text without a dot
		// comes back whole.
		String[] temp = oringin.split("\\.");
		return temp[0];
	}
	
	/**
	 * 计算两个GPS 位置中间的距离
	 * @param lat_a
	 * @param lng_a
	 * @param lat_b
	 * @param lng_b
	 * @return km，保留四位小数
	 */
	public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = Math.PI * lat_a / 180.0;
		double radLat2 = Math.PI * lat_b / 180.0;
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		// 地球半径按 6378.137 km 计算
		double s = 2.0 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2.0), 2.0)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2.0), 2.0))) * 6378.137;
		// Rounds to four decimals: 1.234567 km becomes round(12345.67) / 10000 = 1.2346.
		return Math.round(10000.0 * s) / 10000.0;
	}

	/**
	 * 伪装获取一个专用的User Profile
	 * @return
	 */
	public static UserProfile productuUserProfile(){
		// Every call builds a new profile from the hard-coded values below; nothing here reads
		// device or user data.
		UserProfile up = new UserProfile();
		up.setEnginNo("E7E72DCDX222D839392E");
		up.setFrameNo("2013012020103DFS0");
		up.setLoginName("demo_user");
		up.setLoginPwd("LOGIN_PWD_PLACEHOLDER");
		up.setMail("demo_user@mail.example");
		up.setPhoneNo("13800000000");
		up.setPlateColor("小车");
		up.setPlateNumber("湘A888888");
		up.setSn("888888888888");
		up.setSnPwd("888888");
		return up;
	}
	
	/**
	 * 将时间格式字符串转换为秒
	 * @param time
	 * @return
	 */
	public static int convertTmptoSeconde(String time) {
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		// Strips every non-digit and parses the rest, so "15分钟" gives 15. Text with no digits
		// makes Integer.valueOf throw NumberFormatException.
		int in = Integer.valueOf(p.matcher(time).replaceAll(""));
		// The suffix sets the unit: seconds as is, minutes times 60, and anything else treated as
		// hours, so "2小时" gives 7200.
		if (time.endsWith("秒")) {
			return in;
		} else if (time.endsWith("分钟")) {
			return in * 60;
		} else {
			return in * 3600;
		}
	}
	
	/**
	 * 将秒转换为X小时X分钟X秒的格式
	 * @param second
	 * @return
	 */
	public static String convertsecondtoTmp(int second){
		StringBuilder sb = new StringBuilder();
		// For 3725 seconds, hour is 1, minutes is (3725 - 3600) / 60 = 2, and 5 seconds remain,
		// giving "1小时2分钟5秒".
		int hour = second/3600;
		int minutes = (second-hour*3600)/60;
		if(minutes<1){
			minutes = 0;
		}
		int temp_second = (second-hour*3600-minutes*60);
		// Zero parts are left out, so 3600 gives "1小时" and 0 gives an empty string.
		if(hour>0){
			sb.append(hour+"小时");
		}
		if(minutes>0){
			sb.append(minutes+"分钟");
		}
		if(temp_second>0){
			sb.append(temp_second+"秒");
		}
		return sb.toString();
	}
	
	/**
	 * 将角度转换成汉语的方向
	 * 
	 * @param 角度数
	 * @return 东南西北的描述
	 */
	public static String degreeToDirection(double course) {
		// This default text is returned if anything inside the try throws.
		String description = "东偏南30度";
		// The direction indexes 0 to 3 run clockwise from north: north, east, south, west.
		double degree = course % 360;
		String[] direction = new String[] { "北", "东", "南", "西" };
		try {
			// quadrant is the nearest cardinal point, degree / 90 rounded: 100 gives round(1.11) =
			// 1, east.
			double quadrant = Math.round(degree / 90);
			double r = degree % 90;
			// Exact multiples of 90 give "正" plus that cardinal, so 180 gives 正南.
			if (r == 0) {
				description = "正" + direction[(int) (quadrant % 4)];
			} else {
				int other;
				// Past the halfway point the offset is measured back from the next cardinal. For
				// 170: quadrant 2 (south), r 80 becomes 10, other 1 (east), giving 南偏东10度. For
				// 100: r is 10 and other is 2, giving 东偏南10度.
				if (r >= 45) {
					r = 90 - (degree % 90);
					other = (int) Math.abs(quadrant - 1);
				} else {
					other = (int) Math.abs(quadrant + 1);
				}
				description = direction[(int) quadrant % 4] + "偏" + direction[other % 4] + (int) r + "度";
			}
		} catch (Exception e) {
		}
		return description;
	}
	
	/**
	 * These actions are used both for the send and delivery PendingIntents and for the matching
	 * receiver filters.
	 */
	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

	/**
	 * 直接调用短信接口发短信
	 * 
	 * @param des
	 * @param content
	 * @param context
	 * @param handle
	 */
	public static void sendSmsResult(String des, String content, final Context context, final Handler handle) {
		// 获取短信管理器
		android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
		try {
			Intent itSend = new Intent(SMS_SEND_ACTIOIN);
			Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
			PendingIntent mSendPI = PendingIntent.getBroadcast(context.getApplicationContext(), 0, itSend, 0);
			PendingIntent mDeliverPI = PendingIntent.getBroadcast(context.getApplicationContext(), 0, itDeliver, 0);
			// Sends without user interaction. The first PendingIntent fires when the radio reports
			// the send result, and the second when a delivery report comes back.
			smsManager.sendTextMessage(des, null, content, mSendPI, mDeliverPI);
			// The receivers are registered on the caller's context after the send is queued.
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent _intent) {
					// one result per message sent: the next send registers its own receivers
					context.unregisterReceiver(this);
					Message message = new Message();
					// RESULT_OK posts what -10, while generic failure, radio off and null PDU post
					// -11. Any other code posts nothing, and a null Handler drops every result.
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						if(handle!=null){
							// 短信已发送
							message.what = -10;
							message.obj = "成功发送短信....";
							handle.sendMessage(message);
						}
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						if(handle!=null){
							// 短信发送失败
							message.what = -11;
							message.obj = "短信发送失败....";
							handle.sendMessage(message);
						}
						
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						if(handle!=null){
							message.what = -11;
							message.obj = "短信发送失败....";
							handle.sendMessage(message);
						}
						
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						if(handle!=null){
							message.what = -11;
							message.obj = "短信发送失败....";
							handle.sendMessage(message);
						}
						break;
					}
				}
			}, new IntentFilter(SMS_SEND_ACTIOIN));

			// register the Broadcast Receivers
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent _intent) {
					// Like the send receiver, this one unregisters itself on its first broadcast.
					context.unregisterReceiver(this);
					Message message = new Message();
					// Any delivery broadcast posts what -12; the result code and report contents
					// are not examined.
					if (handle != null) {
						// 设备已收到短信
						message.what = -12;
						message.obj = "设备已经成功收到指令....";
						handle.sendMessage(message);
					}
				}
			}, new IntentFilter(SMS_DELIVERED_ACTION));
		} catch (Exception ex) {
			// An exception while sending or registering is only printed, and the Handler then
			// receives no message.
			ex.printStackTrace();
		}
	}

	/**
	 * 动态改变listview 的高度
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ExpandableListView listView) {
		// 获取listview的adapter
		BaseExpandableListAdapter listAdapter = (BaseExpandableListAdapter) listView.getExpandableListAdapter();
		// Without an adapter the height is left as it is.
		if (listAdapter == null) {
			return;
		}
		// 固定listview的高度
		int totalHeight = 0;
		int len = listAdapter.getGroupCount();
		for (int i = 0; i < len; i++) {
			// Every child of every group is measured whether or not the group is expanded, so the
			// height fits a fully expanded list.
			for (int ii = 0; ii < listAdapter.getChildrenCount(i); ii++) {
				// A null convertView makes the adapter inflate a fresh view. The UNSPECIFIED specs
				// let the item report its natural height.
				View listItem = listAdapter.getChildView(i, ii, false, null, listView);
				// 计算子项View 的宽高
				listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				// 计算所有子项的高度和
				totalHeight += listItem.getMeasuredHeight();
			}
			// Each group header is measured as expanded and added after its children.
			View listItem = listAdapter.getGroupView(i, true, null, listView);
			// 计算子项View 的宽高
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// 计算所有子项的高度和
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getGroupCount() - 1);
		// The view must already have layout params; setting them again requests a layout at the
		// new fixed height.
		listView.setLayoutParams(params);
	}

	/**
	 * 动态更改listView的高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnShownRows(ExpandableListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// 固定listview的高度
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// 计算所有子项的高度和
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
	/**
	 * Written by picPicture and read by ActivityResultCallback. Because it is static and shared,
	 * only one pick can be outstanding at a time.
	 */
	public static int PIC_MODE_STORE;// 图片的调用模式
	public static final int PIC_PICTURE_LOCAL = 0;// 从本地图库选择图片
	public static final int PIC_PICTURE_CAMERA = 1;// 拍照获取图片

	/**
	 * 调用本地图库选择图片或拍照
	 * 
	 * @param mode
	 */
	public static void picPicture(Activity parent, int mode) {
		// 设置图片获取的调用类型
		PIC_MODE_STORE = mode;
		// The mode also serves as the request code, so onActivityResult receives 1 for the camera
		// and 0 for the gallery.
		if (mode == PIC_PICTURE_CAMERA) {
			// 图库拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its full-size photo to temp.jpg under SysConst.SEG_SOFTWARE_PATH,
			// overwriting any earlier one.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SysConst.SEG_SOFTWARE_PATH,"/temp.jpg")));
			parent.startActivityForResult(intent, mode);
		} else if (mode == PIC_PICTURE_LOCAL) {
			// 本地选择图片
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// setAction swaps ACTION_PICK for ACTION_GET_CONTENT and keeps the gallery URI and
			// image MIME type.
			intent.setAction(Intent.ACTION_GET_CONTENT);
			parent.startActivityForResult(intent, mode);
		} else {
			// Any other mode only shows a toast, and PIC_MODE_STORE keeps the unsupported value.
			ToastManager.showToastInLong(parent, "请填写正确的调用模式，1或者2");
		}
	}

	/**
	 * 回调方法，在Activity的onActivityResult方法中调用，并将Activity方法中的参数传入该方法，该方法实现对图库获取图片的缩放
	 * 
	 * @param c
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static Bitmap ActivityResultCallback(Context c, int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		// requestCode is not consulted; the branch comes from PIC_MODE_STORE. Cancel returns null,
		// and any other result code is handled as a success.
		if (resultCode == Activity.RESULT_CANCELED) {
			// 用户取消
			return null;
		} else {
			switch (PIC_MODE_STORE) {
			case PIC_PICTURE_LOCAL:
				// Gallery result: the content URI from the result intent is downsampled.
				Uri uri = data.getData();
				Log.e("uri", uri.toString());
				bitmap = CommonTool.preCompressImage(uri, c);

				String path = uri.getPath();
				System.out.println("***uri" + path);
				break;

			case PIC_PICTURE_CAMERA:
				// Camera result: data is ignored and the photo is read from temp.jpg under
				// SEG_SOFTWARE_PATH.
				File picture = new File(SysConst.SEG_SOFTWARE_PATH + "temp.jpg");
				System.out.println("***uri" + SysConst.SEG_SOFTWARE_PATH + "temp.jpg");
				bitmap = CommonTool.preCompressImage(Uri.fromFile(picture), c);
				break;
			}
		}
		return bitmap;
	}

	/**
	 * 将intent中的URL进行图片压缩
	 * 
	 * @param uri
	 * @param context
	 */
	public static Bitmap preCompressImage(Uri uri, Context context) {
		Bitmap bitmap=null;
		BitmapFactory.Options options = getImagePreCompressOptionFirstStep();
		ContentResolver cr = context.getContentResolver();
		try {
			// The first pass, with inJustDecodeBounds set, only fills outWidth and outHeight. The
			// stream is opened a second time for the real decode because the first one has been
			// read.
			bitmap=BitmapFactory.decodeStream(cr.openInputStream(uri), null, options);		
			bitmap=compressImage(bitmap,cr.openInputStream(uri), options);
		} catch (FileNotFoundException e) {
		}
		// Returns null when the URI cannot be opened.
		return bitmap;
	}
	
	/**
	 * 第一步，配置options,用于图片的压缩处理
	 * @return
	 */
	public static BitmapFactory.Options getImagePreCompressOptionFirstStep(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 不把图片读到内存中，只获取图片的大小，宽和高
		return options ;
	}
	
	/**
	 * 完成图片的加工，	第二步
	 * @param bitmap
	 * @param fis
	 * @param options
	 */
	public static Bitmap compressImage(Bitmap bitmap,
			InputStream fis, BitmapFactory.Options options) {
		int w = options.outWidth;
		int h = options.outHeight;
		// Switches back to a full decode. The sample size is chosen against half the screen size
		// stored in SysModel.
		options.inJustDecodeBounds = false;
		// Images taller than wide and over 500 px scale by height: h 2000 with SysModel.height 800
		// gives inSampleSize 2000 / 400 = 5. BitmapFactory may round this down to a power of two,
		// and a value of 1 or less decodes at full size.
		if (h > w && h > 500) {
			options.inSampleSize = h / (SysModel.height/2);
		} else {
			// Otherwise width decides: w 1600 with SysModel.width 800 gives 1600 / 400 = 4. The
			// decode writes its own values back into outWidth and outHeight.
			options.outWidth = SysModel.width/2;
			options.outHeight = options.outWidth * h / w;
			options.inSampleSize = w /(SysModel.width/2);
		}
		//重新解析fis
		bitmap=BitmapFactory.decodeStream(fis, null, options);	
		return bitmap;
	}
	
	/**
	 * 根据不同的参数，生成分享网站的URL内容
	 * @param unitID
	 * @param startTime
	 * @param endTime
	 * @param shareName
	 * @param presentation
	 * @return
	 */
	public static String getCheanShareAdd(String unitID,String startTime,String endTime,
			String shareName,String presentation){
		String res =null;
		URL url=null;
		String split = "&";
		String addres = CheannetApllication.sysApp.getString(R.string.shareNetAddress);
		// The resource address is prefixed as is, so it must already carry the path and the query
		// separator. Each value is percent-encoded, and ":00" adds seconds to times given to the
		// minute.
		res = addres+
				"unit_id="+encodeURIComponent(unitID)+split+
				"end_time="+encodeURIComponent(endTime+":00")+split+
				"start_time="+encodeURIComponent(startTime+":00")+split+
				"share_introduce="+encodeURIComponent(presentation)+split+
				"share_name="+encodeURIComponent(shareName);
		try {
			// new URL only checks the form. A malformed result returns null; otherwise the same
			// text is returned.
			url = new URL(res);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		return url.toString();
	}
	
	/**
	 * 获取对某个字符串进行网络编码后的结果
	 * @param src
	 * @return
	 */
	public static String encodeURIComponent(String src) {
		// null and empty input are returned unchanged.
		if (src == null || "".equals(src)) {
			return src;
		}
		String output = src;
		StringBuilder o = new StringBuilder(3 * output.length());
		try {
			int l = output.length();
			for (int i = 0; i < l; i++) {
				// Walks one char at a time. A char listed in ALLOWED_CHARS is copied; any other is
				// UTF-8 encoded with each byte written as %XX, so a space gives %20 and 中 gives
				// %E4%B8%AD.
				String e = output.substring(i, i + 1);
				if (ALLOWED_CHARS.indexOf(e) == -1) {
					byte[] b = e.getBytes("utf-8");
					o.append(getHex(b));
					continue;
				}
				o.append(e);
			}
			output = o.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return output;
	}

	private static String getHex(byte buf[]) {
		StringBuilder o = new StringBuilder(3 * buf.length);
		int n;
		for (int i = 0; i < buf.length; i++) {
			// The mask turns Java's signed bytes into 0 to 255, so -28 becomes 228 (%E4). Values
			// under 16 get a leading zero, as in %0A.
			n = buf[i] & 0xff;
			o.append("%");
			if (n < 0x10)o.append("0");
			o.append(Long.toString(n, 16).toUpperCase());
		}
		return o.toString();
	}
	
	/**
	 * 对网络编码之后的信息进行解码
	 * @param str
	 * @return
	 */
	public static String decodeURIComponent(String str) {
		int more = -1;// 多字节序列中的字节数目
		int sumb = 0;// 当前正在拼接的字符值
		StringBuffer buffer = new StringBuffer();
		// 逐个字符处理
		for (int i = 0; i < str.length(); i++) {
			char actualChar = str.charAt(i);
			int bytePattern;// 记录每8位中的高位部分，即10、110、1110、11110，来匹配多字节Unicode
			switch (actualChar) {
			// '+' decodes to a space, as in form encoding.
			case '+':
				bytePattern = ' ';
				break;
			case '%':
				// Reads the two hex digits after %, taking letters of either case as 10 to 15. A %
				// within the last two positions makes charAt throw
				// StringIndexOutOfBoundsException.
				i++;
				actualChar = str.charAt(i);
				int hb = (Character.isDigit(actualChar) ? actualChar - '0'
						: 10 + Character.toLowerCase(actualChar) - 'a') & 0xF;
				i++;
				actualChar = str.charAt(i);
				int lb = (Character.isDigit(actualChar) ? actualChar - '0'
						: 10 + Character.toLowerCase(actualChar) - 'a') & 0xF;
				bytePattern = (hb << 4) | lb;
				break;
			default:
				bytePattern = actualChar;
			}

			// used as a composite value since we pick 6 bits from each byte for
			// computing
			if ((bytePattern & 0xc0) == 0x80) {// 10
				// A continuation byte adds its low 6 bits. For %E4%B8%AD, E4 sets sumb 4 with more
				// 2, B8 gives 4<<6 | 0x38 = 0x138, and AD gives 0x138<<6 | 0x2D = 0x4E2D, which is
				// appended as 中.
				sumb = (sumb << 6) | (0x3f & bytePattern);
				if (--more == 0)
					buffer.append((char) sumb);
			} else if ((bytePattern & 0x80) == 0x00) {// 0
				// Single-byte values go straight to the output.
				buffer.append((char) bytePattern);
			} else if ((bytePattern & 0xe0) == 0xc0) {// 110
				sumb = 0x1f & bytePattern;
				more = 1;// 1个后续字节
			} else if ((bytePattern & 0xf0) == 0xe0) {// 1110
				sumb = 0x0f & bytePattern;
				more = 2;// 2个后续字节
			} else if ((bytePattern & 0xf8) == 0xf0) {// 11110
				sumb = 0x07 & bytePattern;
				more = 3;// 3个后续字节
			} else if ((bytePattern & 0xfc) == 0xf8) {// 111110
				sumb = 0x03 & bytePattern;
				more = 4;// 4个后续字节
			} else {// 1111110
				sumb = 0x01 & bytePattern;
				more = 5;// 5个后续字节
			}
		}
		return buffer.toString();
	}

    /**
     * 校验手机号码的正则表达式，输入正确返回true，错误则返回false
     * @param mobiles
     * @return
     */
    public static boolean isMobileNum(String mobiles) {
        // Matches exactly 11 digits: the prefix 13, 14, 15 or 18 plus any third digit, then 8 more
        // digits. A number starting with 17 fails.
        String telRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    
    /**
     * 检验Email的正则表达式，输入正确返回true，错误则返回false
     * @param emailAddr
     * @return
     */
    public static boolean isEmail(String emailAddr){
    	Pattern pattern = Pattern
		.compile("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$");
    	Matcher mat = pattern.matcher(emailAddr);
    	// With the ^ and $ anchors, find must match the whole string. The pattern requires a local
    	// part of letters, digits, _ . or -, then @, one or more dot-ended labels, and a final
    	// alphanumeric label of at least two characters.
    	if(mat.find()){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    /**
     * 根据手机分辨率从dp的单位 转成为px
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
    	final float scale = context.getResources().getDisplayMetrics().density;
    	// Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 is 16.5 +
    	// 0.5, which gives 17.
    	return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * 根据手机分辨率从 px(像素)的单位 转成为 dp(设备独立像素)
     * 
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
    	final float scale = context.getResources().getDisplayMetrics().density;
    	// Uses the same rounding in reverse: 25 px at density 1.5 is 16.67 + 0.5, which gives 17.
    	return (int) (pxValue / scale + 0.5f);
    }
	
}
