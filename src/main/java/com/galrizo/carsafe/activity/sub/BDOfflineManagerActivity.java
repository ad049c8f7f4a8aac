/*
 * Shows Baidu's offline map manager. onCreate inflates the layout, appends the manager view built
 * by BMKMapViewController, and wires the right button to release the manager and close. onDestroy
 * releases the manager again, so the release also happens when the screen is left without that
 * button.
 */
package com.galrizo.carsafe.activity.sub;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.BaseActivity;
import com.galrizo.carsafe.view.BMKMapViewController;

/**
 * 
 * @Description:百度离线地图管理Activity
 */
public class BDOfflineManagerActivity extends BaseActivity {
    BMKMapViewController mapViewController;
    private ViewPager viewPager;
    private MKOfflineMap mOffline = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Inflated with no parent, so the root's own layout_ attributes are dropped and
        // setContentView sizes it to fill the window.
        LinearLayout root = (LinearLayout) this.getLayoutInflater().inflate(
                R.layout.bdoffilne_map_manager_layout, null);
        this.setContentView(root);
        mapViewController = new BMKMapViewController();
        // Added as the last child, after the views the XML layout already holds.
        root.addView(mapViewController.getOfflineMapManagerView(this));
        root.findViewById(R.id.right_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mapViewController.getOfflineMapManager().release();
                        BDOfflineManagerActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // also when the screen is left by Back; a second release does nothing
        mapViewController.getOfflineMapManager().release();
        super.onDestroy();
    }

}
