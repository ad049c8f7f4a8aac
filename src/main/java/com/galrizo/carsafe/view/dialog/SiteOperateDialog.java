/*
 * Shows a list of actions for a location and reports the chosen row to the IListDialog that opened
 * it. onCreate picks a row set based on the parent's type, wraps it in a SimpleAdapter keyed by
 * image, top text and bottom text, and attaches a click listener that dismisses the dialog and
 * forwards the clicked position. The parent's listItemClickHandler must read positions in the
 * order the rows are added: in the map set, 0 is route guidance, 1 nearby search, 2 sending by SMS
 * and 3 weather; in the record set, 0 is delete.
 */
package com.galrizo.carsafe.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.sub.main.CarPreventionRecord;
import com.galrizo.carsafe.carinterface.IListDialog;
import com.galrizo.carsafe.sysmodel.SysModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地图站点查看对话框
 * 
 */
public class SiteOperateDialog extends Dialog {
    private ArrayList<HashMap<String, Object>> showList;// 展示的列表数据
    private SimpleAdapter adapter = null;
    /**
     * The three keys name each row's columns and are paired, by array position, with the item view
     * ids in settingAdapter.
     */
    private static String IMAGE = "itemImage";// 图片ID
    private static String TOP_TXT = "topTxt";// 显示的选项
    private static String BOTTOM_TEXT = "bottomTxt";// 显示的选项
    public int width = 240; // 尺寸
    public int height = 300; // 尺寸
    private IListDialog parent;// 调用的活动
    private ListView list = null;

    public SiteOperateDialog(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets parent; with the single-argument one, a click just dismisses the
     * dialog.
     */
    public SiteOperateDialog(Context context, int theme, IListDialog parent) {
        super(context, theme);
        this.parent = parent;
    }

    /**
     * A CarPreventionRecord parent gets a single delete-record entry; any other parent, or none,
     * gets the map site entries.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_complex_list_dialog);
        list = (ListView) findViewById(R.id.listView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent argument here is the AdapterView, while dismissAndNotify uses the
                // field that holds the IListDialog.
                dismissAndNotify(position);
            }

        });
        if (parent instanceof CarPreventionRecord) {
            settingListDataCarPrevention();
        } else {
            settingListDataMap();
        }
        settingAdapter();
        list.setAdapter(adapter);
        width = SysModel.width - 40;
        // The window wraps its content, so the list rows decide the dialog's size.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 关闭对话框并通知调用方所选项
     * 
     * @param positon
     */
    private void dismissAndNotify(int positon) {
        // The dialog closes first and the parent is told afterwards; with a null parent it only
        // closes.
        dismiss();
        if (parent != null)
            parent.listItemClickHandler(positon);
    }

    /**
     * 初始化列表数据
     */
    private void settingListDataCarPrevention() {
        showList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> deleteRow = new HashMap<String, Object>();
        // The delete row reuses the route-guidance icon.
        deleteRow.put(IMAGE, R.drawable.map_site_guide);
        deleteRow.put(TOP_TXT, "删除记录");
        deleteRow.put(BOTTOM_TEXT, "在列表中删除此条记录");
        showList.add(deleteRow);
    }

    /**
     * 初始化列表数据
     */
    private void settingListDataMap() {
        showList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> guideRow = new HashMap<String, Object>();
        guideRow.put(IMAGE, R.drawable.map_site_guide);
        guideRow.put(TOP_TXT, "带我去");
        guideRow.put(BOTTOM_TEXT, "当前位置到该地的路线");
        showList.add(guideRow);
        HashMap<String, Object> searchRow = new HashMap<String, Object>();
        searchRow.put(IMAGE, R.drawable.map_site_search);
        searchRow.put(TOP_TXT, "周边搜索");
        searchRow.put(BOTTOM_TEXT, "搜索附近的poi信息");
        showList.add(searchRow);
        HashMap<String, Object> smsRow = new HashMap<String, Object>();
        smsRow.put(IMAGE, R.drawable.map_site_send);
        smsRow.put(TOP_TXT, "短信发送");
        smsRow.put(BOTTOM_TEXT, "将该地址发送给好友");
        showList.add(smsRow);
        HashMap<String, Object> weatherRow = new HashMap<String, Object>();
        weatherRow.put(IMAGE, R.drawable.map_site_weather);
        weatherRow.put(TOP_TXT, "本地天气");
        weatherRow.put(BOTTOM_TEXT, "该位置的天气信息");
        showList.add(weatherRow);
    }

    /**
     * 设置Adapter
     */
    private void settingAdapter() {
        // SimpleAdapter binds the Integer under IMAGE as an image resource on itemImage and the
        // two strings as text; any change to the key or id arrays must keep their orders matched.
        adapter = new SimpleAdapter(getContext(), showList, R.layout.map_complex_list_item, new String[] { IMAGE, TOP_TXT, BOTTOM_TEXT },
                new int[] { R.id.itemImage, R.id.itemTopTxt, R.id.itemBottomTxt });
    }
}
