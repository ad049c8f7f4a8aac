/*
 * Runs as a background Android service that keeps car alarm counts, paged car lists and the app's
 * own update package in step with the server. onStart restarts two worker threads. QueryThread
 * recounts unconfirmed alarms per car every two minutes and asks the server for new alarms.
 * VersionThread fetches the server version code every twenty minutes and downloads a newer package
 * into the private files directory. A third thread owns a Looper whose mHandler serialises sound,
 * vibration and alarm notifications, while updateHandler posts the download-ready notification.
 * Reply callbacks parse JSON, update the shared SysModel groups and the alarm database, and
 * rebroadcast results to activities.
 */
package com.galrizo.carsafe.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.sub.UpdateShowActivity;
import com.galrizo.carsafe.activity.sub.main.CarListActivity;
import com.galrizo.carsafe.activity.sub.main.CarPreventionRecord;
import com.galrizo.carsafe.activity.sub.main.UpdateVersionDialog;
import com.galrizo.carsafe.app.ActiveConnectionTask;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.app.NetworkConnectThread;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.CarGroup;
import com.galrizo.carsafe.bean.GPSINFO;
import com.galrizo.carsafe.bean.PreventionBean;
import com.galrizo.carsafe.bean.User;
import com.galrizo.carsafe.carinterface.IActiveConnection;
import com.galrizo.carsafe.carinterface.IConnection;
import com.galrizo.carsafe.carinterface.ISettingConnection;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.db.CarsafeDBHelper;
import com.galrizo.carsafe.network.Connect;
import com.galrizo.carsafe.receiver.BGServiceReciver;
import com.galrizo.carsafe.receiver.BackgroundServiceReceiver;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.tool.SysInfoTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionService extends Service implements View.OnClickListener,
        DialogInterface.OnKeyListener, IActiveConnection, ISettingConnection, IConnection {
    public static final String TAG = "PullService";
    /**
     * Pause between QueryThread rounds: 1 * 60 * 2000 = 120000 ms, so two minutes.
     */
    private long interval = 1 * 60 * 2000L;
    /**
     * Pause between version checks: 1 * 60 * 2000 * 10 = 1200000 ms, twenty minutes; the product
     * stays well inside int range before widening to long.
     */
    private long updateVersionInterVal = 1 * 60 * 2000 * 10;
    /**
     * 程序切换到后台去
     */
    private Button floatImage;
    private View ballView;
    private PopupWindow pop;
    private float x, y;
    private float mTouchStartX;
    private float mTouchStartY;
    Intent updateviewIntent;
    public static final String ACTION_START = "action_start";
    public static final String ACTION_STOP = "action_stop";
    private QueryThread mNotifiThread;
    /**
     * Volatile because VersionThread reads it on its own thread to decide whether it is still the
     * current instance; stopThread nulls it so an old thread ends at its next loop test.
     */
    private volatile VersionThread versionThread;
    /**
     * Recreated on every onStart, on the thread that runs onStart; downFile and doNewVersionUpdate
     * post what 1 to it, which clears versionThreadRunning and shows the update notification.
     */
    private Handler updateHandler;
    private Notification mNotification;
    private NotificationManager mManager;

    public final static int NOTIFY_LIST = 2;
    /**
     * 请求类型 当前为0，登录验证为1，用户注册地址为3;更新所有的车
     */
    public static final int TYPE_DEFAULT = 0;
    /**
     * Installed version code, filled from SysInfoTool in updateVersion and compared with
     * SysModel.newVerCode.
     */
    long vercode = 1;
    String newVerName = "";
    /**
     * Set only after the package has been copied to its final name; once true, later version
     * checks re-post the notification instead of downloading again.
     */
    boolean dowloaded = false;
    WindowManager wm = null;
    WindowManager.LayoutParams ballWmParams = null;
    private boolean ismoving = false;
    boolean isViewShowing = false;
    /**
     * 请求线程是否正在运行,默认为false
     */
    private boolean versionThreadRunning = false;
    private boolean versionFlag = true;
    /**
     * 是否正在下载
     */
    boolean downloading = false;
    /**
     * BackgroundServiceReceiver 广播接收器,接收发给ConnectionService的请求广播
     */
    BackgroundServiceReceiver bgReceiver;
    /**
     * mockMode 标识当前是否运行模拟模式
     */
    String mockMode;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // Order matters here: the notification template and receivers are set up first, then the
        // Looper thread is started, so mHandler stays null until that thread has run its first
        // lines.
        super.onCreate();
        initNotifiManager();
        ballView = LayoutInflater.from(this).inflate(
                R.layout.floatball, null);
        floatImage = (Button) ballView.findViewById(R.id.float_image);
        // 注册广播,为该ConnectionService服务注册一个广播接收器（动态注册）
        registerReceiver();
        updateviewIntent = new Intent();
        updateviewIntent.setAction("com.galrizo.bgservice.updateview");
        // Starts the message-loop thread that assigns mHandler; soundAndVibrate and
        // preventionResultArrive need mHandler, so they must not run before it is set.
        ConnectionServiceThread cns = new ConnectionServiceThread();
        cns.start();
        registerConnectionBroadCast();
        mockMode = getString(R.string.usemockdata);
        // Publishes this instance so the retry paths in the result callbacks can build
        // ActiveConnectionTask objects against it.
        SysModel.connectionService = this;
        mNoticationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        CheannetApllication.sysApp.serviceList.add(this);
    }

    public Handler mHandler;
    public NotificationManager mNoticationManager;
    BroadcastReceiver mReceiver;

    /**
     * Listens for the finish and updateview actions through BGServiceReciver; the receiver is kept
     * in mReceiver.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter(
                "com.galrizo.bgservice.finishcomplet");
        filter.addAction("com.galrizo.bgservice.updateview");
        mReceiver = new BGServiceReciver(this);
        ConnectionService.this.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Builds one shared Notification that launchNotification reuses, refreshing only its time and
     * PendingIntent each time an update is ready.
     */
    private void initNotifiManager() {
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification();
        // 设置通知在状态栏显示的图标
        mNotification.icon = R.drawable.ic_launcher;
        // 通知到达时在状态栏显示的文字
        mNotification.tickerText = "车安网有新版更新了，请注意查看";
        // 通知时发出默认的声音
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        // 设置通知显示的参数
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    /**
     * Points the user at UpdateShowActivity with the new version code passed as a string extra. It
     * notifies with id 0, so a repeat replaces the earlier update notice instead of stacking.
     */
    private void launchNotification() {
        mNotification.when = System.currentTimeMillis();
        Intent i = new Intent(this, UpdateShowActivity.class);
        i.putExtra("vercode", String.valueOf(SysModel.newVerCode));
        // FLAG_ONE_SHOT lets the PendingIntent fire once, so a second tap on a stale notice does
        // nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i,
                PendingIntent.FLAG_ONE_SHOT);
        mNotification.setLatestEventInfo(getApplicationContext(), "车安网更新提醒",
                "新版车安网安装包已完成下载，请点击更新", pendingIntent);
        mManager.notify(0, mNotification);
    }

    /**
     * Both helpers go through startService with an action; onStart reads the action, so the stop
     * helper halts the worker threads but does not stop the service itself.
     */
    public static void startStateService(Context ctx) {
        Intent i = new Intent();
        i.setClass(ctx, ConnectionService.class);
        i.setAction(ACTION_START);
        ctx.startService(i);
    }

    public static void stopStateService(Context ctx) {
        Intent i = new Intent();
        i.setClass(ctx, ConnectionService.class);
        i.setAction(ACTION_STOP);
        ctx.startService(i);
    }

    /**
     * Shared loop flag for QueryThread; startThread sets it and stopThread clears it, so the
     * running thread exits at its next loop test.
     */
    public static boolean isAvailable = true;

    @SuppressLint("HandlerLeak")
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Resetting to -1 makes the next updateVersion query the server again, even after an
        // earlier failure left it at -2.
        SysModel.newVerCode = -1;
        Log.e("seg", "StateServie is start");
        updateHandler = new Handler() {
            public void handleMessage(Message msg) {
                Log.e("seg", "update nofification");
                versionThreadRunning = false;
                launchNotification();
            }
        };
        // 启动所有线程
        if (intent == null
                || (intent.getAction() != null
                && intent.getAction().equals(ACTION_START))) {
            stopThread();
            startThread();
            Log.e("seg", "two thread start");
        } else {
            if (intent.getAction() != null
                    && intent.getAction().equals(ACTION_STOP)) {
                stopThread();
            }
        }
    }

    /**
     * 打开
     */
    public void startThread() {
        isAvailable = true;
        mNotifiThread = new QueryThread();
        mNotifiThread.start();
        versionThread = new VersionThread();
        versionThread.start();
    }

    /**
     * 关闭
     */
    public void stopThread() {
        // isAvailable is cleared only when a live QueryThread exists; the interrupt wakes it from
        // sleep, and nulling both fields lets startThread make fresh ones.
        if (mNotifiThread != null && mNotifiThread.isAlive()) {
            isAvailable = false;
            mNotifiThread.interrupt();
            mNotifiThread = null;
        }
        if (versionThread != null && versionThread.isAlive()) {
            versionThread.interrupt();
            versionThread = null;
        }
        Log.e("seg", "two thread stop");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service context,
     * not from an activity.
     */
    public void intent2Update() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UpdateVersionDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 每2分钟更新车辆的告警条数并查询告警信息
     *
     */
    class QueryThread extends Thread {
        @Override
        public void run() {
            try {
                // If the interrupt arrives while work is running, the interrupt status stays set,
                // so the next sleep throws at once and the loop breaks.
                while (isAvailable) {
                    Log.e("seg", "queryThead Running");
                    // 只处理类型为1的车组
                    if (SysModel.getCarGroup() != null
                            && !SysModel.getCarGroup().isEmpty()
                            && SysModel.sysUserProfile.getSessionID() != null) {
                        for (int i = 0; i < SysModel.getCarGroup().size(); i++) {
                            // Only groups of type 1 are recounted here; PrivilegeThread refreshes
                            // the other types.
                            if (SysModel.getCarGroup().get(i).getType() == 1) {
                                for (int j = 0; j < SysModel.getCarGroup()
                                        .get(i).getCarList().size(); j++) {
                                    Car car = SysModel.getCarGroup().get(i)
                                            .getCarList().get(j);
                                    if (car == null) // 分页未加载完时的"加载更多"项
                                        continue;
                                    // Passes the group and car indexes so the count can be written
                                    // back to the same Car and the car list screen told to redraw.
                                    chargDBPreventionMessage(i, j, car.getCarPlateLicense());
                                }
                            }
                        }
                    } else {
                        Log.i("seg", "getCarGroup is null or empty");
                    }
                    // Runs for any signed-in user, even when no group is loaded yet.
                    if (SysModel.sysUserProfile != null
                            && SysModel.sysUserProfile.getUserID() != null) {
                        // 对于登录的用户调用Prevention接口
                        NetRequestTools.sendPreventionAction();
                        Log.e("seg", "Prevention Running");
                    }
                    try {
                        sleep(interval);
                    } catch (InterruptedException e) {
                        break;// stopThread
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询检车更新
     *
     */
    private class VersionThread extends Thread {
        @Override
        public void run() {
            while (versionThread == this) {// 检查中被中断时(写配置会吞掉中断)，至迟在下次醒来时结束
                Log.e("seg", "Version Thead Running....");
                // versionThreadRunning stops a new check from starting while a previous check or
                // download is still running.
                if (!versionThreadRunning) {
                    updateVersion();
                }
                try {
                    sleep(updateVersionInterVal);
                } catch (InterruptedException e) {
                    return;// stopThread
                }
            }

        }
    }

    /**
     * Flags itself running, then loops every 100 ms while the version is unknown (-1) and
     * FIRST_LOGIN is false, calling the server only when a network is active. A server reply sets
     * a code of 0 or more, and any failure sets -2, so either ends the loop. Example: server 5,
     * installed 4, so doNewVersionUpdate runs; server 4, installed 4, so it only clears the flag.
     * When FIRST_LOGIN is still true, no check happens and the -1 path clears the flag.
     */
    private void updateVersion() {
        versionThreadRunning = true;
        SharedPreferences shareValue = getSharedPreferences("PREFERENCE",
                MODE_PRIVATE);
        boolean iFirstLogin = shareValue.getBoolean("FIRST_LOGIN", true);
        while (SysModel.newVerCode == -1 && iFirstLogin == false) {
            ConnectivityManager cManager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                getServerVerCode();
                Log.i("seg", "getversion code");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt status so VersionThread's own sleep throws right away and
                // the thread returns.
                Thread.currentThread().interrupt();// stopThread: 版本线程随后结束
                break;
            }
        }
        if (SysModel.newVerCode > -1) {
            vercode = SysInfoTool.getVerCode(this);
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
     * Posts the body {"py":"1"} and reads ver_code, ver and url from the reply. The url and code
     * are saved to preferences, where doNewVersionUpdate reads the url back. Returns true only
     * when every field parsed.
     */
    private boolean getServerVerCode() {
        boolean rt = false;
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
            addVersionPerference(SysModel.newVerCode, apkUrl);
            rt = true;
        } catch (Exception e) {
            // -2 ends updateVersion's wait loop and fails its greater-than -1 test, so no download
            // starts until onStart resets the code to -1.
            SysModel.newVerCode = -2;
            newVerName = "";
        }
        return rt;
    }

    /**
     * Reads the package url from preferences rather than from a parameter. It starts a download
     * only when none is done or running. When the file is already downloaded and idle it just
     * re-posts the notification, so it reappears each twenty-minute cycle.
     */
    private void doNewVersionUpdate() {
        SharedPreferences shareValue = getSharedPreferences("PREFERENCE",
                MODE_PRIVATE);
        String apkurl = shareValue.getString("url", "");
        if (!dowloaded && !downloading) {
            downFile(apkurl);
            Log.e("seg", "postInstalling");
        } else {
            if (!downloading) {
                Log.e("seg", "dowloaded postInstalling");
                updateHandler.sendEmptyMessage(1);
            }
        }
        versionThreadRunning = false;
    }

    /**
     * Downloads into tempcarsafeNew.apk, resuming from the bytes already on disk. It then copies
     * the result to carsafeNew.apk, makes that file world-readable, deletes the temp file, marks
     * dowloaded and posts to updateHandler. On any exception the temp file is kept so the next
     * attempt resumes from its length.
     */
    private void downFile(String url) {
        Log.i("seg", "downloading update file");
        downloading = true;
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        RandomAccessFile randomOutput = null;
        InputStream inputStream = null;
        java.io.FileInputStream fi = null;
        java.io.FileOutputStream fo = null;
        File file = new File(getFilesDir(), "tempcarsafeNew.apk");// 应用私有目录，其他应用不能替换
        long fileSize = 0;
        long downloadSize = 0;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            downloadSize = file.length();
            // Requests only the missing tail; for example, with 4096 bytes on disk the header asks
            // for bytes=4096-.
            httpGet.addHeader("Range", "bytes=" + downloadSize + "-");
            HttpParams httpParams = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    SysModel.timeOut);
            HttpConnectionParams
                    .setSoTimeout(httpParams, SysModel.timeOut);
            HttpResponse response = client.execute(httpGet);
            Header[] headers = response.getHeaders("Content-Range");
            // A header such as bytes 4096-9999/10000 splits on "/" and yields a total size of
            // 10000.
            if (headers.length > 0) {
                String info = headers[0].getValue();
                String[] infos = info.split("/");
                fileSize = Long.valueOf(infos[1]);
            } else if (response.getStatusLine().getStatusCode() == 200) {// 服务器不支持断点续传，发来整个文件
                downloadSize = 0;
                fileSize = response.getEntity().getContentLength();
            }
            // Any other status leaves fileSize at 0, so this test is true and the method returns;
            // finally still clears downloading.
            if (downloadSize >= fileSize - 1) {// 当前文件已经下载完成
                return;
            }
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == 206 || responseCode == 200) {
                inputStream = response.getEntity().getContent();
                randomOutput = new RandomAccessFile(file, "rw");
                // Seeking to downloadSize appends a 206 body after the existing bytes, or
                // overwrites from the start for a 200.
                randomOutput.seek(downloadSize);
                byte[] buffer = new byte[1024];
                int length = -1;
                while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                    randomOutput.write(buffer, 0, length);
                }
            }

            // 改名
            File apkFile = new File(getFilesDir(), "carsafeNew.apk");
            if (apkFile.exists()) {
                apkFile.delete();
                apkFile.createNewFile();
            }
            fi = new java.io.FileInputStream(file);
            fo = new java.io.FileOutputStream(apkFile);
            int count = 0;
            byte[] buffers = new byte[2048];
            while (-1 != (count = fi.read(buffers))) {
                fo.write(buffers, 0, count);
            }
            apkFile.setReadable(true, false);// 安装程序只读
            if (file.exists()) {
                file.delete();
            }
            // 这个时候远程服务器的版本已经下载下来
            dowloaded = true;
            updateHandler.sendEmptyMessage(1);
            Log.e("seg", "download complete");
        } catch (Exception e) {
            e.printStackTrace();
            dowloaded = false;
            Log.e("seg", "download exception");
            return;
        } finally {
            // Cleared on every exit, including the early return and the exception path, so
            // doNewVersionUpdate can start again later.
            downloading = false;
            if (randomOutput != null) {
                try {
                    randomOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.e("seg", "close stream complete");
        }
    }

    /**
     * Stores the package url under "url" and the code under "ver", committing synchronously on the
     * calling worker thread.
     */
    private void addVersionPerference(long newVercode, String apkUrl) {
        SharedPreferences shareValue = getSharedPreferences("PREFERENCE",
                MODE_PRIVATE);
        SharedPreferences.Editor edit = shareValue.edit();
        edit.putString("url", apkUrl);
        edit.putLong("ver", newVercode);
        edit.commit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent.hasExtra("SysModel.USERINFO")) {
                SysModel.USERINFO = (User) intent
                        .getSerializableExtra("SysModel.USERINFO");
                if (SysModel.selectCar != null && intent.hasExtra("SysModel.LASTGPSINFO")) {
                    SysModel.selectCar.lastGPSInfo = (GPSINFO) intent
                            .getSerializableExtra("SysModel.LASTGPSINFO");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Unregisters only bgReceiver; the worker threads are not stopped here.
        unRegisterConnectionBroadCast();
        super.onDestroy();
    }

    public void unRegisterConnectionBroadCast() {
        if (bgReceiver != null) {
            unregisterReceiver(bgReceiver);
        }
    }

    CarsafeDBHelper preventionDB;
    CarsafeDBHelper carDB;

    /**
     * @comments--获取当前车辆未确认的告警条数，更新车辆和界面的告警条数
     */
    public int chargDBPreventionMessage(int GroupPosition, int carPosition,
                                        String plateNumber) {
        int result = 0;
        Log.e("seg", "chargDBP ");
        if (carDB == null)
            carDB = new CarsafeDBHelper(this, "carsafe.db", null, 1);
        // 1.从数据库统计未确认的告警条数
        result = carDB.countNumberByPlateNumber(plateNumber,
                "0");
        carDB.close();
        // 2.更新车辆的告警条数
        Car car = SysModel.getCarGroup().get(GroupPosition)
                .getCarList().get(carPosition);
        car.setPreventionMessageNo(result);
        // 3.更新界面
        if (CheannetApllication.sysApp != null
                && CheannetApllication.sysApp.activityList != null
                && CheannetApllication.sysApp.activityList.size() > 0) {
            for (int i = 0; i < CheannetApllication.sysApp.activityList.size(); i++) {
                ComponentName acName = CheannetApllication.sysApp.activityList
                        .get(i).getComponentName();
                Log.i("seg", "activityName--->" + acName.toString());
                // Matches by full component name, so only the car list screen receives the redraw
                // message.
                ComponentName carLA = new ComponentName(
                        "com.galrizo.carsafe", "com.galrizo.carsafe.activity.sub.main.CarListActivity");
                if (acName.equals(carLA)) {
                    CarListActivity carListActivity = ((CarListActivity) CheannetApllication.sysApp.activityList
                            .get(i));
                    carListActivity.mHandler
                            .sendEmptyMessage(NOTIFY_LIST);
                }
            }
        }
        return result;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Toast.makeText(getApplicationContext(), "keyCode:" + keyCode,
                Toast.LENGTH_SHORT).show();
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                pop.dismiss();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 根据需求定义检测哪个包是否已经被切换到后台去
     * @description 作为悬浮球开关的依据，如果该包被切换到后台去，那么悬浮球就显示，如果该包已经显示在前台，那么不显示悬浮球
     */
    @SuppressWarnings("deprecation")
    public String getCurrentPk() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String currentrunningpk = am.getRunningTasks(1).get(0).topActivity
                .getClassName();
        // Example: a top class containing both "android" and "Launcher" means the home screen is
        // showing, so visible true is broadcast; any other class broadcasts false.
        if (currentrunningpk.contains("android")
                && currentrunningpk.contains("Launcher")) {
            updateviewIntent.putExtra("visible", true);
            sendBroadcast(updateviewIntent);
            System.out.println("i send message one");
        } else {
            updateviewIntent.putExtra("visible", false);
            sendBroadcast(updateviewIntent);
            System.out.println("i send message tow");
        }
        return currentrunningpk;
    }

    /**
     * Requests the next page of 35 cars for the group. It returns -2 for a bad index, 0 when a
     * request is already running or the last page is loaded, and 1 once a request is sent. A
     * current page of -1 or 0 asks for page 1; for example, page 2 of 4 asks for page 3. The
     * isUpadating flag is set here and cleared in getCarByGroupResultArrive.
     */
    public int getCheanCarByGroup(int position) {
        String url = getString(R.string.cheanGetGroupCar);
        CarGroup group;
        try {
            group = SysModel.getCarGroup().get(position);
        } catch (Exception e) {
            return -2;
        }
        if (group.isUpadating) {
            return 0;
        }
        group.setUpadating(true);
        String groupID = group.getGroupID();
        int type = group.getType();
        String content;
        JSONObject jo = new JSONObject();
        try {
            // Type 1 groups are sent as teamid, all others as groupid.
            if (type == 1) {
                jo.put("teamid", groupID);
            } else {
                jo.put("groupid", groupID);
            }
            jo.put("user_id", SysModel.sysUserProfile.getUserID());
            jo.put("pageSize", 35);
            if (group.getCurrentCarPage() == -1
                    || group.getCurrentCarPage() == 0) {
                jo.put("curPageNo", 1);
            } else if (group.getCurrentCarPage() == group.getTotolCarPage()) {
                return 0;
            } else {
                jo.put("curPageNo", group.getCurrentCarPage() + 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        content = jo.toString();
        NetworkConnectThread connectThd = new NetworkConnectThread();
        connectThd.setGroupPosition(position);
        // The group index travels with the request so the reply can be applied to the same group.
        connectThd.onPreprocess(this, SysConst.CAR_DATA_ACTION);
        connectThd.execute(url, content,
                SysModel.sysUserProfile.getSessionID());
        return 1;
    }

    public void registerConnectionBroadCast() {
        bgReceiver = new BackgroundServiceReceiver(this, this);
        IntentFilter intentFilter = new IntentFilter(
                "com.galrizo.carsafe.ConnectionService");
        registerReceiver(bgReceiver, intentFilter);
    }

    public void startGetPrivilegeThread() {
        PrivilegeThread thread = new PrivilegeThread();
        thread.start();
    }

    /**
     * Owns the Looper that mHandler is bound to, so all sound, vibration and alarm notification
     * work runs on this one thread in arrival order.
     */
    private class ConnectionServiceThread extends Thread {
        public Semaphore ready = new Semaphore(0);

        ConnectionServiceThread() {
            setName("ConnectionServiceThread");
        }

        public void run() {
            Looper.prepare();
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    ConnectionService.this._handleMessage(msg);
                }
            };
            // Released only after mHandler is assigned, so a thread that acquires it knows the
            // handler can be used.
            ready.release();
            Looper.loop();
        }
    }

    private static final int HANDLE_SOUND = 1;
    private static final int HANDLE_STOPLOOPER = 2;
    private static final int HANDLE_VIBRATE = 3;
    private static final int HANDLE_SENDNOTIFICATION = 4;

    /**
     * Every 60 s, reloads the next page of every group whose type is not 1; an interrupt is logged
     * and the loop goes on.
     */
    class PrivilegeThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    sleep(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < SysModel.getCarGroup().size(); i++) {
                    CarGroup carGroup = SysModel.getCarGroup().get(i);
                    if (carGroup.getType() != 1) {
                        getCheanCarByGroup(i);
                    }
                }
            }
        }
    }

    /**
     * 每2秒检测一次前台界面，通知悬浮球是否显示
     */
    class PackageDetaction extends Thread {
        public PackageDetaction() {
        }

        @Override
        public void run() {
            while (true) {
                getCurrentPk();
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    MediaPlayer mMediaPlayer;

    /**
     * Chooses the first non-null of the default alarm, notification and ringtone sounds, then the
     * actual ringtone setting. The previous player is released before a new one is made. Playback
     * starts only when the alarm stream volume is above zero; otherwise the player is left
     * unprepared until the next call releases it.
     */
    private void soundGpsSignalAlarm() {
        try {
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alert == null) {
                // alert is null, using notification
                alert = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (alert == null) {
                    // alert backup is null, using 2nd alert
                    alert = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    if (alert == null) {
                        // alert backup is null, using 1st alert
                        alert = RingtoneManager
                                .getActualDefaultRingtoneUri(
                                        this,
                                        RingtoneManager.TYPE_RINGTONE);
                    }
                }
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.release();// 上一次警告音的播放器
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, alert);

            // don't sound alert if alarm volume is zero
            final AudioManager audioManager = (AudioManager) this
                    .getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void vibrate()// 震动方法
    {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Timings in ms: wait 50, vibrate 1000, wait 50, vibrate 1000; a repeat index of -1 plays
        // the pattern once.
        long[] pattern = {50, 100 * 10, 50, 100 * 10}; // OFF/ON/OFF/ON...
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Dispatches by what code on the Looper thread; unknown codes are ignored.
     */
    private void _handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_SOUND:
                soundGpsSignalAlarm();
                break;
            case HANDLE_STOPLOOPER:
                // Quitting the Looper ends ConnectionServiceThread, after which messages sent to
                // mHandler are no longer handled.
                Looper.myLooper().quit();
                break;
            case HANDLE_VIBRATE:
                vibrate();
                break;
            case HANDLE_SENDNOTIFICATION:
                Log.e("seg", "收到通知信息，准备发送");
                // notifyPrevention itself posts sound and vibrate messages, which run after this
                // message on the same thread.
                notifyPrevention(R.string.notify_prevention, false);
                Intent intent = new Intent("com.galrizo.carsafe.client.PREVENTION");
                sendBroadcast(intent);
                break;
        }
    }

    /**
     * @todo 获取当前的activity
     * @return 返回当前全选的Activity
     */
    public String getCurrentActivity() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String className = null;
        try {
            ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
            className = cn.getClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return className;
    }

    /**
     * The reply sent to activities when a server answer is not valid JSON: {"flag":-1}.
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
    public int activeConnction(String s) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
            NetRequestTools.sendConnectionServiceResponse(this,
                    "com.galrizo.carsafe.activity.sub.ValideEquipement",
                    errorJson(), SysConst.ACTIVE_VERIFY_COMMAND);
            if (s.length() > 10) {
                if (s.length() < 3) {
                    // 超时 错误信息长度小于3
                } else {
                    // 后台返回的错误信息
                }
            } else {
                // 超时 未联网
                if (s.length() < 3) {
                    // 超时 错误信息长度小于3
                } else {
                    // 后台返回的错误信息
                }
            }
            return -1;
        }
        NetRequestTools.sendConnectionServiceResponse(this,
                "com.galrizo.carsafe.activity.sub.ValideEquipement", jsonObject,
                SysConst.ACTIVE_VERIFY_COMMAND);
        return 0;
    }

    @Override
    public int userProfilConnection(String s) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
            NetRequestTools.sendConnectionServiceResponse(this,
                    "com.galrizo.carsafe.activity.sub.ValideEquipement",
                    errorJson(), SysConst.ACTIVE_USERPROFILE_REGISTER_COMMAND);
            if (s.length() > 10) {
                if (s.length() < 3) {
                    // 超时 错误信息长度小于3
                } else {
                    // 后台返回的错误信息
                }
            } else {
                // 超时 未联网
                if (s.length() < 3) {
                    // 超时 错误信息长度小于3
                } else {
                    // 后台返回的错误信息
                }
            }
            return -1;
        }
        NetRequestTools.sendConnectionServiceResponse(this,
                "com.galrizo.carsafe.activity.sub.ValideEquipement", jsonObject,
                SysConst.ACTIVE_USERPROFILE_REGISTER_COMMAND);
        return 0;
    }

    @Override
    public int userUniqueVerifyConnection(String s) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
            if (s.length() > 10) {
                if (s.length() < 3) {
                    // 超时 错误信息长度小于3
                } else {
                    // 后台返回的错误信息
                }
            } else {
                // 超时 未联网
                if (s.length() < 3) {
                    // 超时 错误信息长度小于3
                } else {
                    // 后台返回的错误信息
                }
            }
            return -1;
        }
        return 0;
    }

    @Override
    public int activeConnctionCommand(String s) {
        String url;
        // The mock mode string "1" routes every command to the login URL instead of the real
        // endpoint.
        if (mockMode.equals("1")) {
            url = getString(R.string.loginURL);
        } else {
            url = getString(R.string.snverifyURL);
        }
        // The task is given the command code so its reply can be matched to the right result
        // method; no session is passed.
        ActiveConnectionTask ctask = new ActiveConnectionTask(this, this,
                SysConst.ACTIVE_VERIFY_COMMAND);
        ctask.execute(url, s, null);
        return 0;
    }

    @Override
    public int userProfilConnectionCommand(String s) {
        String url;
        if (mockMode.equals("1")) {
            url = getString(R.string.loginURL);
        } else {
            url = getString(R.string.userRegisterURL);
        }
        ActiveConnectionTask ctask = new ActiveConnectionTask(this, this,
                SysConst.ACTIVE_USERPROFILE_REGISTER_COMMAND);
        ctask.execute(url, s, null);
        return 0;
    }

    @Override
    public int userUniqueVerifyConnectionCommand(String s) {
        return 0;
    }

    @Override
    public int modifyUserProfileCommand(String request) {
        String url;
        if (mockMode.equals("1")) {
            url = getString(R.string.loginURL);
        } else {
            url = getString(R.string.cheanMemberModify);
        }
        ActiveConnectionTask ctask = new ActiveConnectionTask(this, this,
                SysConst.MODIFY_USERPROFILE_COMMAND);
        ctask.execute(url, request, null);
        return 0;
    }

    @Override
    public int modifyUserProfileResult(String reult) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(reult);
        } catch (JSONException e) {
            e.printStackTrace();
            NetRequestTools.sendConnectionServiceResponse(this,
                    "com.galrizo.carsafe.activity.sub.main.HelpAndSetManageActivity",
                    errorJson(), SysConst.MODIFY_USERPROFILE_COMMAND);
            return -1;
        }
        NetRequestTools.sendConnectionServiceResponse(this,
                "com.galrizo.carsafe.activity.sub.main.HelpAndSetManageActivity",
                jsonObject, SysConst.MODIFY_USERPROFILE_COMMAND);
        return 0;
    }

    @Override
    public int alarmdogQueryResultArrive(String result, int groupposition,
                                         int carposition) {
        Log.e("seg", "alert dog arrive,result is --->" + result);
        NetRequestTools.parseAlarmdogResult(result, groupposition, carposition);
        Intent intent = new Intent("com.galrizo.carsafe.client.PREVENTION");
        sendBroadcast(intent);
        return 0;
    }

    /**
     * @todo 告警查询结果到达接口
     */
    public int preventionResultArrive(String result) {
        Log.e("seg", "Prevention Result is Arrive:   " + result);
        ArrayList<PreventionBean> preventions = NetRequestTools.parsePreventionResult(result);
        CarsafeDBHelper db = new CarsafeDBHelper(this,
                "carsafe.db", null, 1);
        int insertCount = 0;
        if (preventions != null && preventions.size() >= 1) {
            for (int i = 0; i < preventions.size(); i++) {
                if (db.insertNewPM(preventions.get(i),
                        SysModel.sysUserProfile.getLoginName())) {
                    insertCount++;
                }
            }
        } else {
            Log.e("seg", "prevention result is null or empty");
        }
        for (int i = 0; i < SysModel.getCarGroup().size(); i++) {//所有的车组更新
            CarGroup carGroup = SysModel.getCarGroup().get(i);
            for (int ii = 0; ii < carGroup.getCarList().size(); ii++) {//组下面的所有车更新
                Car car = carGroup.getCarList().get(ii);
                // Skips the null placeholder rows that mark an unfinished page, as well as cars
                // without a plate.
                if (car != null && car.getCarPlateLicense() != null) {
                    car.setPreventionMessageNo(db.countNumberByPlateNumber(car.getCarPlateLicense(), "0"));
                }
            }
        }
        db.close();
        if (insertCount > 0) {
            Message msg = Message.obtain();
            msg.what = HANDLE_SENDNOTIFICATION;
            mHandler.sendMessage(msg);
        }
        return 0;
    }

    // 读取本地数据库中未确认的告警，并负责执行通知操作
    private void notifyPrevention(int resId, boolean isHistroryActivityShow) {
        if (preventionDB == null) {
            preventionDB = new CarsafeDBHelper(this, "carsafe.db", null, 1);
        }
        ArrayList<PreventionBean> unconfirmed = preventionDB.readAllPMByLoginAndComfirm(
                SysModel.sysUserProfile.getUserID(),
                "0");
        int num = 0;
        if (unconfirmed != null) {
            num = unconfirmed.size();
        }
        // 显示Notification
        // 设置图标
        int icon = R.drawable.ic_launcher;
        // 设置文字 注意
        CharSequence tickerText = "车安网提醒您:新的用车警告";
        if (isHistroryActivityShow) {
            tickerText = "星途导航提醒您:您有新的用车警告";
        }
        // 设置时间
        long when = System.currentTimeMillis();

        Notification signalNotification = new Notification(icon, tickerText,
                when);
        // 设置标题
        CharSequence contentTitle = getResources().getString(
                R.string.app_name);
        // 设置intent
        Intent notificationIntent = new Intent(this, CarPreventionRecord.class);
        // 设置PendingIntent
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        // 设置
        signalNotification.setLatestEventInfo(this, contentTitle,
                tickerText, contentIntent);
        if (!isHistroryActivityShow) {
            signalNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            signalNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        // FLAG_ONGOING_EVENT is added alongside FLAG_AUTO_CANCEL, so the entry goes away when
        // tapped.
        signalNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        signalNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        soundAndVibrate(true, true);
        mNoticationManager.notify(resId, signalNotification);
    }

    /**
     * Only posts messages to mHandler; the actual work runs later on the Looper thread, and
     * mHandler must already be set.
     */
    public void soundAndVibrate(boolean isPlaySound, boolean isVibrate) {
        if (isPlaySound) {
            mHandler.sendEmptyMessage(HANDLE_SOUND);
        }
        if (isVibrate) {
            mHandler.sendEmptyMessage(HANDLE_VIBRATE);
        }
    }

    /**
     * Parsing updates the object at the given group and child position; the result is always 0.
     */
    public int getPrivilegeObjectQueryResultArrive(String result,
                                                   String unitID, int groupPosition, int childPosition) {
        NetRequestTools.parseGetPrivilegeObjectResult(result, unitID,
                groupPosition, childPosition);
        return 0;
    }

    public int getHandShackQueryResultArrive(String result) {
        return NetRequestTools.parseShackRequestResult(result);
    }

    /**
     * When parsing the confirm reply gives -1, the same request object is sent again with the
     * current session. Any other flag ends the exchange, so the retry repeats on each -1 reply.
     */
    public int getConfirmStateResultArrive(final String result, final Object ob) {
        int flag = NetRequestTools.parsePreventionMessageComfirmResult(result);
        String url = CheannetApllication.sysApp.getResources()
                .getString(R.string.preventionMessageConfirmUrl);
        if (flag == -1) {
            ActiveConnectionTask connectThd = new ActiveConnectionTask(
                    SysModel.connectionService,
                    SysConst.SETTING_ALRAM_CONFIRM_QUERY, 0, 0);
            connectThd.setObject(ob);
            connectThd.execute(url, ob.toString(),
                    SysModel.sysUserProfile.getSessionID());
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

    /**
     * Same retry-on--1 pattern as getConfirmStateResultArrive, re-sending the switch request to
     * its own URL.
     */
    public int getprivilegSettingResultArrive(String result, Object ob) {
        int flag = NetRequestTools.parsePreventionMessageComfirmResult(result);
        String url = CheannetApllication.sysApp.getResources()
                .getString(R.string.sendPrivilegSwitchUrl);
        if (flag == -1) {
            ActiveConnectionTask connectThd = new ActiveConnectionTask(
                    SysModel.connectionService,
                    SysConst.SETTING_PRIVILEGE_SWITCH__QUERY, 0, 0);
            connectThd.setObject(ob);
            connectThd.execute(url, ob.toString(),
                    SysModel.sysUserProfile.getSessionID());
        }
        return 0;
    }

    /**
     * Same retry-on--1 pattern, re-sending the fence creation request.
     */
    public int getFenceCreationResultArrive(String result, Object ob) {
        int flag = NetRequestTools.parsePreventionMessageComfirmResult(result);
        String url = CheannetApllication.sysApp.getResources().getString(
                R.string.createFenceAction);
        if (flag == -1) {
            ActiveConnectionTask connectThd = new ActiveConnectionTask(
                    SysModel.connectionService,
                    SysConst.SETTING_FENCE_CREATION_QUERY, 0, 0);
            connectThd.setObject(ob);
            connectThd.execute(url, ob.toString(),
                    SysModel.sysUserProfile.getSessionID());
        }
        return 0;
    }

    @Override
    public int commonConectResult(String s) {
        return 0;
    }

    @Override
    public int thirdpartyConectResult(String s) {
        return 0;
    }

    @Override
    public int containFileUploadConectResult(String s) {
        return 0;
    }

    @Override
    public int getCarByGroupResultArrive(String s, int position) {
        if (s != null && !s.equals("")) {
            JSONObject resultObject;
            try {
                CarGroup group = SysModel.getCarGroup().get(position);
                group.setUpadating(false);
                resultObject = new JSONObject(s);
                if (group.getCurrentCarPage() == -1) {
                    group.getCarList().clear();
                }
                group.getCarList().remove(null);
                group.setTotolCarPage(resultObject.getInt("pageCount"));
                group.setCurrentCarPage(resultObject.getInt("curPageNo"));
                JSONArray carlist = resultObject.getJSONArray("data");
                if (carlist.length() > 0) {
                    for (int ii = 0; ii < carlist.length(); ii++) {
                        JSONObject carObject = carlist.getJSONObject(ii);
                        Car car = NetRequestTools.getCarObjectFromJson(carObject);
                        group.getCarList().add(car);
                        SysModel.Sys_childData.get(position).add(car);
                        SysModel.getUnitid_plate().put(car.getUnit_id(), car.getCarPlateLicense());
                    }
                    if (group.getCurrentCarPage() != group.getTotolCarPage()) {
                        group.getCarList().add(null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply returns before the refresh broadcast; the flag was already
                // cleared if the group lookup succeeded.
                return 0;
            }
            Intent intent = new Intent("com.galrizo.carsafe.client.PREVENTION");
            sendBroadcast(intent);
        }
        return 0;
    }

    @Override
    public int getCarHistroyResultArrive(String s, int position) {
        return 0;
    }

    @Override
    public int sendCarCommadeResultArrive(String s) {
        return 0;
    }

    @Override
    public int getCarHistroyStepResultArrive(String s, Car car) {
        return 0;
    }

    @Override
    public void connResultArriv(String result, int connType) {
    }

    @Override
    public int modifyCarInfoCommand(String request) {
        String url;
        if (mockMode.equals("1")) {
            url = getString(R.string.loginURL);
        } else {
            url = getString(R.string.cheanMemberModify);
        }
        ActiveConnectionTask ctask = new ActiveConnectionTask(this, this, SysConst.MODIFY_CARINFO_COMMAND);
        ctask.execute(url, request, null);
        return 0;
    }

    @Override
    public int modifyCarInfoResult(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            NetRequestTools.sendConnectionServiceResponse(this,
                    "com.galrizo.carsafe.activity.sub.main.CarListActivity",
                    errorJson(), SysConst.MODIFY_CARINFO_COMMAND);
            return -1;
        }
        NetRequestTools.sendConnectionServiceResponse(this,
                "com.galrizo.carsafe.activity.sub.main.CarListActivity",
                jsonObject, SysConst.MODIFY_CARINFO_COMMAND);
        return 0;
    }
}
