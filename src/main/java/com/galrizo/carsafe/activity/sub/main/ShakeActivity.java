/*
 * Runs a shake-to-search screen for nearby vehicles. A ShakeListener callback calls startAnim,
 * which turns off shake detection, vibrates, plays a sound and moves two image halves apart and
 * back together. When that two-second animation ends, message 2 on nCarHanlder clears old results
 * and calls sendNcarQuery. sendNcarQuery picks a position and hands nCarHanlder to
 * NetRequestTools. Message 1 turns the shared SysModel neighbour-car bean into list rows, manages
 * the load-more footer and opens the sliding drawer. Closing the drawer drops the footer and
 * restarts shake detection, while curPageNo and sendQueryFlag carry state between these steps.
 */
package com.galrizo.carsafe.activity.sub.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.SubBaseActivity;
import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.activity.sub.main.ShakeListener.OnShakeListener;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.GPSINFO;
import com.galrizo.carsafe.bean.NeighbourCarListBean;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.CommonTool;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.view.ProgressManager;
import com.galrizo.carsafe.view.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShakeActivity extends SubBaseActivity {
    /**
     * Stopped during the animation, the query and while the drawer is open; restarted when the
     * drawer closes or when no position can be found.
     */
    ShakeListener mShakeListener = null;
    private ImageView rightBackButn;
    private ListView list;
    /**
     * Last bean read in message 1, used there to build the adapter and pageCount.
     */
    private NeighbourCarListBean nCarList;
    private View loadMoreView;
    private LinearLayout loading_layout;
    private TextView loadMoreTV;
    private SimpleAdapter adapter;
    // 当前所查询的页数
    private int curPageNo = 1;
    // 每页最大显示条目
    private int pageSize = 20;
    // 总页数
    private int pageCount;
    // 送出查询命令标志
    private boolean sendQueryFlag = true;
    /**
     * Rows of the current adapter; getData replaces it on every result, so clearing it in message
     * 2 empties the list currently shown.
     */
    private List<Map<String, String>> dataList = null;
    // 声音
    SoundPool sp;
    // 声音
    int sourceid;
    // 震动
    Vibrator mVibrator;
    // 调用此摇一摇功能的父对象类型
    int parentType = 0;
    /**
     * 1 searches around SysModel.selectCar and, with parentType 1, returns to the map on close;
     * onStart sets 2 when the intent carries maintab, which searches around the phone or the first
     * known car.
     */
    int shakeType = 1;
    // 用过开启进来的地图类型
    private int mapType = 5;
    private RelativeLayout mImgUp;
    private RelativeLayout mImgDn;
    private RelativeLayout mTitle;
    private SlidingDrawer mDrawer;
    private Button mDrawerBtn;
    TextView tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_activity);
        // Registered in the application-wide activity list; onDestroy removes it again, so the two
        // calls must stay paired.
        CheannetApllication.sysApp.activityList.add(this);
        rightBackButn = (ImageView) findViewById(R.id.shake_title_rightbutn);
        rightBackButn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                shakeClose();
            }
        });
        list = (ListView) findViewById(R.id.car_list);
        list.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The row position indexes the shared neighbour-car list directly, which holds
                // because getData builds rows in the same order as that list.
                SysModel.selectCar = SysModel.getNeighbourCarListBean()
                        .getNeighbourCarBeans().get(position);
                Intent intent = new Intent();
                intent.setClass(ShakeActivity.this, MobileMapActivity.class);
                Bundle bundler = new Bundle();
                bundler.putSerializable("selectcargroup",
                        SysModel.selectCarGroup);
                // The last position is added only when known, so the map screen may get no
                // lastposition extras.
                if (SysModel.lastPosition != null) {
                    bundler.putDouble("lastposition_lat",
                            SysModel.lastPosition.latitude);
                    bundler.putDouble("lastposition_lon",
                            SysModel.lastPosition.longitude);
                }
                bundler.putSerializable("sysuserprofile",
                        SysModel.sysUserProfile);
                bundler.putSerializable("curr_user", SysModel.CURRENT_USER);
                bundler.putBoolean("fromoutside", true);
                bundler.putInt("type", mapType);
                intent.putExtras(bundler);
                startActivity(intent);
            }
        });
        // Footer kept under the list while more pages exist; clicking it requests the page held in
        // curPageNo.
        loadMoreView = getLayoutInflater().inflate(
                R.layout.ncar_list_loadmore, null);
        loadMoreTV = (TextView) loadMoreView.findViewById(R.id.load_more_tv);
        loading_layout = (LinearLayout) loadMoreView
                .findViewById(R.id.loading_layout);
        loadMoreView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendNcarQuery();
            }
        });
        // Up to 10 simultaneous streams; the id returned by load is what playSounds plays.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        sourceid = sp.load(this, R.raw.wt1, 0);
        mVibrator = (Vibrator) getApplication().getSystemService(
                Service.VIBRATOR_SERVICE);
        mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
        mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
        mTitle = (RelativeLayout) findViewById(R.id.shake_title_bar);
        mDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
        mDrawerBtn = (Button) findViewById(R.id.handle);
        tv = (TextView) findViewById(R.id.tv);
        // 抽屉展开回调
        mDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
            public void onDrawerOpened() {
                mDrawerBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.shake_report_dragger_down));
                // Slides the title bar up by its own full height, and fillAfter keeps it hidden
                // while the drawer stays open.
                TranslateAnimation titleup = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1);
                titleup.setDuration(200);
                titleup.setFillAfter(true);
                mTitle.startAnimation(titleup);
                tv.setText("找到的周边车辆");
                // Shakes are ignored while results are shown.
                mShakeListener.stop();
            }
        });
        // 抽屉关闭回调
        mDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
            public void onDrawerClosed() {
                mDrawerBtn.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.shake_report_dragger_up));
                // Reverses the title movement from -1 to 0 heights; without fillAfter the bar ends
                // in its laid-out place.
                TranslateAnimation titledn = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, -1,
                        Animation.RELATIVE_TO_SELF, 0);
                titledn.setDuration(200);
                titledn.setFillAfter(false);
                mTitle.startAnimation(titledn);
                // The footer is dropped so the next search starts without a stale load-more entry;
                // message 1 adds it back when more pages exist.
                if (list.getFooterViewsCount() > 0) {
                    list.removeFooterView(loadMoreView);
                }
                mShakeListener.start();
            }
        });
        // Created after the drawer callbacks, which only use mShakeListener when they fire later.
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new OnShakeListener() {
            public void onShake() {
                startAnim(); // 开始 摇一摇手掌动画
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping detection first means no shake reaches startAnim after the SoundPool is
        // released.
        mShakeListener.stop();
        sp.release();
        CheannetApllication.sysApp.activityList.remove(this);
        super.onDestroy();
    }

    /**
     * Always returns true. The upper half moves up by half its height for one second, then the
     * second translation, offset 1000 ms, moves it back down, so it ends where it started after
     * two seconds; the lower half mirrors this. Only the lower set has a listener, and its end
     * starts the query through message 2, so the search begins once both halves have closed.
     */
    public boolean startAnim() { // 定义摇一摇动画动画
        // Detection stays off through animation, query and open drawer, so repeated shakes cannot
        // queue several searches.
        mShakeListener.stop();
        startVibrato(); // 开始 震动
        playSounds(0);
        AnimationSet animup = new AnimationSet(true);

        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimup0.setDuration(1000);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimup1.setDuration(1000);
        mytranslateanimup1.setStartOffset(1000);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        mImgUp.startAnimation(animup);
        AnimationSet animdn = new AnimationSet(true);
        animdn.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // This progress is closed by message 1, or by sendNcarQuery when no position
                // exists.
                ProgressManager.showProgress(ShakeActivity.this, "正在查询，请稍候...");
                nCarHanlder.sendEmptyMessage(2);
            }
        });
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimdn0.setDuration(1000);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimdn1.setDuration(1000);
        mytranslateanimdn1.setStartOffset(1000);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
        mImgDn.startAnimation(animdn);

        return true;
    }

    public void startVibrato() { // 开始震动
        // Pattern values alternate off and on times: wait 500 ms, vibrate 200 ms, pause 500 ms,
        // vibrate 200 ms; -1 means the pattern is played once.
        mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
    }

    @Override
    protected void onStart() {
        // Extras are read again on every start, so a new intent can change parentType and
        // shakeType; nothing here sets shakeType back to 1.
        Intent intent = getIntent();
        if (intent.hasExtra("mode")) {
            parentType = intent.getIntExtra("mode", 0);
        }
        if (intent.hasExtra("maintab")) {
            shakeType = 2;
        }
        super.onStart();
    }

    public void shakeClose() {
        // Only a shake around a selected car opened with mode 1 goes back to the map, with the
        // same extras the list click sends; every other case opens MainActivity.
        Intent intent = new Intent();
        // 查询某个车辆周边的车辆
        if (shakeType == 1) {
            if (parentType == 1) {
                intent.setClass(this, MobileMapActivity.class);
                Bundle bundler = new Bundle();
                bundler.putSerializable("selectcargroup",
                        SysModel.selectCarGroup);
                if (SysModel.lastPosition != null) {
                    bundler.putDouble("lastposition_lat",
                            SysModel.lastPosition.latitude);
                    bundler.putDouble("lastposition_lon",
                            SysModel.lastPosition.longitude);
                }
                bundler.putSerializable("sysuserprofile",
                        SysModel.sysUserProfile);
                bundler.putSerializable("curr_user", SysModel.CURRENT_USER);
                bundler.putBoolean("fromoutside", true);
                bundler.putInt("type", mapType);
                intent.putExtras(bundler);
            } else {
                intent.setClass(this, MainActivity.class);
            }
        } else { // 查询自己周边的车辆
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
    }

    // 从第一页开始重新摇一摇
    public void linshi(View v) {
        // Unlike message 2, which resets the page only when rows exist, this always restarts from
        // page 1.
        curPageNo = 1;
        startAnim();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The key event still reaches super after shakeClose has started the next screen.
            shakeClose();
            break;
        case KeyEvent.KEYCODE_MENU:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public Handler nCarHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 starts a new search: old rows are removed and the page reset only if rows
            // exist, then the shared bean is reset before page curPageNo is requested.
            if (msg.what == 2) {
                // 添加完成后，需要将上次查询的数据进行清空
                if (dataList != null && !dataList.isEmpty()) {
                    dataList.removeAll(dataList);
                    adapter.notifyDataSetChanged();
                    curPageNo = 1;
                }
                // 进行重新上次查询后，再进行该类的复位操作，使得能够进行数据的进一步查询
                SysModel.getNeighbourCarListBean().reSetNeighbourCarListBean();
                sendNcarQuery();
            }
            // Message 1 reads its results from SysModel's neighbour-car bean.
            if (msg.what == 1) {
                if (SysModel.getNeighbourCarListBean().getNeighbourCarBeans()
                        .isEmpty()) {
                    Toast.makeText(ShakeActivity.this,
                            "抱歉,20公里内没有好友的车辆", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ShakeActivity.this, "获取数据成功",
                            Toast.LENGTH_SHORT).show();
                }
                // 当点击加载数据后数据添加成功，那么增加一页
                curPageNo++;
                // 如果当前增加的页大于总页数，那么移去查询更多的列表项
                if (curPageNo > SysModel.getNeighbourCarListBean().getPageCount()) {
                    // Example with pageCount 3: the first reply raises curPageNo to 2 and keeps
                    // the footer; fetching page 2 leaves curPageNo 3 and the footer stays;
                    // fetching page 3 leaves curPageNo 4, which is over 3, so the footer is
                    // removed.
                    if (loadMoreView != null && list != null
                            && list.getFooterViewsCount() > 0) {
                        list.removeFooterView(loadMoreView);
                    }
                } else {
                    // 判断列表项是否已经添加，如果没有添加，那么添加查询更多列表项到listview上
                    if (list.getFooterViewsCount() == 0) {
                        list.addFooterView(loadMoreView);
                    }
                    // The footer shows its load-more text again in place of the loading indicator
                    // that sendNcarQuery switched on.
                    loadMoreTV.setVisibility(View.VISIBLE);
                    loading_layout.setVisibility(View.GONE);
                }
                // 查询到数据后进行List数据的填充
                nCarList = SysModel.getNeighbourCarListBean();
                // A new adapter is built from the bean's whole car list on every reply, so the
                // rows always match that list in order, which the item click relies on.
                adapter = new SimpleAdapter(ShakeActivity.this, getData(nCarList
                        .getNeighbourCarBeans()), R.layout.ncar_list_item_layout,
                        new String[] { "distance", "gpsTime", "speed",
                                "direction", "plateNumber" }, new int[] {
                                R.id.ncar_distance, R.id.ncar_gpsTime,
                                R.id.ncar_speed, R.id.ncar_direction,
                                R.id.ncar_plateNumber });
                pageCount = nCarList.getPageCount();
                Log.e("seg", "Footer count--------------->"
                        + list.getFooterViewsCount() + "flag"
                        + nCarList.getFlag() + " ;curpageno "
                        + nCarList.getCurPageNo() + " ;PageCount"
                        + nCarList.getPageCount() + " ;RowsCount"
                        + nCarList.getRowsCount());
                // Allows sendNcarQuery to run again for the next page or shake.
                sendQueryFlag = true;
                list.setAdapter(adapter);
                ProgressManager.closeProgress();
                // Opening the drawer also stops shake detection through its open callback.
                mDrawer.open();
            }
        }
    };

    // 附近车辆查询
    private void sendNcarQuery() {
        // While a query is outstanding the flag is false and only a wait message is shown.
        if (sendQueryFlag) {
            // 查询某个车辆周边的车辆
            if (shakeType == 1) {
                // This path requires SysModel.selectCar and its last GPS fix to be set.
                Car selectCar = SysModel.selectCar;
                NetRequestTools.sendShackRequst(selectCar.getUnit_id(), ""
                        + selectCar.getLastGPSInfo().getLat(), ""
                        + selectCar.getLastGPSInfo().getLon(), curPageNo,
                        pageSize, nCarHanlder);
            } else { // 查询自己周边的车辆
                if (SysModel.Sys_Phone_Location != null) {
                    // 查询到上次点后，周边车辆没有car的bean
                    if (SysModel.getNeighbourCarListBean()
                            .getNeighbourCarBeans().isEmpty()) {
                        // An empty bean means no earlier page exists, so the request starts from
                        // page 1.
                        curPageNo = 1;
                    }
                    NetRequestTools.sendShackRequst(null, ""
                            + SysModel.Sys_Phone_Location.latitude, ""
                            + SysModel.Sys_Phone_Location.longitude, curPageNo,
                            pageSize, nCarHanlder);
                } else {
                    // Falls back to the first car of the first group, checking each step of the
                    // chain so no null or empty link is dereferenced.
                    if (SysModel.getCarGroup() != null
                            && !SysModel.getCarGroup().isEmpty()
                            && SysModel.getCarGroup().get(0).getCarList() != null
                            && !SysModel.getCarGroup().get(0).getCarList().isEmpty()
                            && SysModel.getCarGroup().get(0).getCarList()
                                    .get(0) != null
                            && SysModel.getCarGroup().get(0).getCarList()
                                    .get(0).getLastGPSInfo() != null) {
                        Car selectCar = SysModel.getCarGroup().get(0)
                                .getCarList().get(0);
                        NetRequestTools.sendShackRequst(selectCar.getUnit_id(),
                                "" + selectCar.getLastGPSInfo().getLat(), ""
                                        + selectCar.getLastGPSInfo().getLon(),
                                curPageNo, pageSize, nCarHanlder);
                    } else {
                        ToastManager.showToastInLong(getApplicationContext(),
                                "对不起，没有获取到您的位置信息....");
                        // No request is sent: the shake ends here and the phone may be shaken again.
                        ProgressManager.closeProgress();
                        mShakeListener.start();
                        // Returning here leaves sendQueryFlag true, so a later shake can query
                        // again.
                        return;
                    }
                }
            }
            // The footer switches to its loading indicator, and further queries are blocked until
            // message 1 sets the flag again.
            loadMoreTV.setVisibility(View.GONE);
            loading_layout.setVisibility(View.VISIBLE);
            sendQueryFlag = false;
        } else {
            ToastManager.showToastInShort(ShakeActivity.this, "正在查询中，请稍候");
        }
    }

    /**
     * Replaces dataList with a new list of one map per car, in list order. Only distance, gpsTime,
     * speed, direction and plateNumber are mapped to views by the adapter.
     */
    private List<Map<String, String>> getData(ArrayList<Car> ncars) {
        dataList = new ArrayList<Map<String, String>>();
        for (Iterator<Car> iterator = ncars.iterator(); iterator.hasNext();) {
            Car neibCar = iterator.next();
            Map<String, String> map = new HashMap<String, String>();
            GPSINFO gpsInfo = neibCar.getLastGPSInfo();
            map.put("distance", gpsInfo.getDistance());
            map.put("lon", gpsInfo.getLon() + "");
            map.put("lat", gpsInfo.getLat() + "");
            map.put("gpsTime", gpsInfo.getGpstime());
            map.put("speed", gpsInfo.getSpeed() + "");

            // The stored direction is parsed as a double and turned into a direction label by
            // CommonTool.degreeToDirection.
            map.put("direction",
                    CommonTool.degreeToDirection(Double.valueOf(gpsInfo
                            .getDirect())));
            map.put("uintId", gpsInfo.getUnit_id());
            map.put("plateNumber", neibCar.getCarPlateLicense());

            dataList.add(map);
        }
        return dataList;
    }

    // 声音播放
    public void playSounds(int number) {
        AudioManager am = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        // The volume ratio is the music stream's current level over its maximum; for example, 6 of
        // 15 gives 0.4 for both channels.
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float audioCurrentVolumn = am
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
        sp.play(sourceid, volumnRatio, // 左声道音量
                volumnRatio, // 右声道音量
                1, // 优先级，0为最低
                // 循环次数，0为不循环，-1为永远循环
                number,
                // 回放速度，1为正常速度
                1);
    }
}
