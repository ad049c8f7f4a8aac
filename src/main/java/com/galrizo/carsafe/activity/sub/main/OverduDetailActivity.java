/*
 * Shows a paged list of cars that have expired or will expire within ten days, chosen by the
 * "queryType" intent extra. onCreate asks NetRequestTools for page 1 with this activity as the
 * callback. connResultArriv handles a reply: it stops the spinners, parses the page, appends its
 * rows to the adapter and allows pull-to-load only when the page reports more. Pull-to-refresh
 * clears the rows and asks for page 1 again. Load-more asks for the page after the one kept in
 * loadMoreEntity.
 */
package com.galrizo.carsafe.activity.sub.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.BaseActivity;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.OverdueCarInfoBean;
import com.galrizo.carsafe.bean.OverdueResponseInfo;
import com.galrizo.carsafe.carinterface.IConnection;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.view.ToastManager;
import com.galrizo.carsafe.view.adpter.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OverduDetailActivity extends BaseActivity implements IConnection, XListView.IXListViewListener {
    private XListView dataListView;
    OverdueDetailAdapter adapter;
    TextView result_hint;
    /**
     * Last parsed page. It stays null until the first reply with key 0, so load-more asks for
     * nothing before then. Its page number sets the next request.
     */
    OverdueResponseInfo loadMoreEntity;
    private int queryType;//查询类型，1：已过期 2：10内将过期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overdue_detail_xlist);
        initViews();
        // initViews must run first because initTitle sets queryType; otherwise this request would
        // carry the field default 0.
        NetRequestTools.getCarOverdueInfo(this, this, 1, queryType);
        setProgressBarVisible(true);
    }

    private void initViews() {
        initTitle();
        dataListView = (XListView) findViewById(R.id.locus_share_list);
        dataListView.setXListViewListener(this);
        adapter = new OverdueDetailAdapter(this);
        dataListView.setAdapter(adapter);
        dataListView.setPullRefreshEnable(true);
        dataListView.setPullLoadEnable(false);
        result_hint = (TextView) findViewById(R.id.locus_hint);
    }

    private void initTitle() {
        findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra gives 1, so the expired list. Any value other than 1 or 2 leaves the
        // title empty.
        queryType = getIntent().getIntExtra("queryType", 1);
        String title = "";
        if (queryType == 1) {
            title = "已过期车辆";
        }
        if (queryType == 2) {
            title = "10天内将过期车辆";
        }
        TextView titleTv = (TextView) findViewById(R.id.overdueTitle);
        titleTv.setText(title);
    }

    @Override
    public void onRefresh() {
        setProgressBarVisible(true);
        // Rows are cleared before page 1 is requested, so the new first page is not appended after
        // stale rows.
        adapter.clearContent();
        NetRequestTools.getCarOverdueInfo(this, this, 1, queryType);
    }

    public void setProgressBarVisible(boolean ifVisible) {
        View progressBar = this.findViewById(R.id.title_progress_bar);
        progressBar.setVisibility(ifVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadMore() {
        // The spinner is shown before it is known whether a page will be requested; the else
        // branch of loadMoreContent hides it again.
        findViewById(R.id.title_progress_bar).setVisibility(View.VISIBLE);
        loadMoreContent();
    }

    private void loadMoreContent() {
        if (loadMoreEntity == null) return;
        if (loadMoreEntity.hasmore()) {
            try {
                // For example, if the last reply was page 2, this requests page 3.
                int nextPage = loadMoreEntity.getCurPageNo() + 1;
                NetRequestTools.getCarOverdueInfo(OverduDetailActivity.this, this, nextPage, queryType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No page is asked for, so nothing else stops the spinners.
            setProgressBarVisible(false);
            onLoad();
        }
    }

    /**
     * Ends both the pull-down and pull-up states and stamps the refresh label. It is called after
     * every reply and when no further page exists.
     */
    protected void onLoad() {
        if (dataListView != null) {
            dataListView.stopRefresh();
            dataListView.stopLoadMore();
            dataListView.setRefreshTime("刚刚");
        }
    }

    /**
     * This activity does nothing in the other IConnection callbacks; each returns 0. Its work
     * happens only in connResultArriv.
     */
    @Override
    public int commonConectResult(String result) {
        return 0;
    }

    @Override
    public int thirdpartyConectResult(String result) {
        return 0;
    }

    @Override
    public int containFileUploadConectResult(String result) {
        return 0;
    }

    @Override
    public int getCarByGroupResultArrive(String result, int flag) {
        return 0;
    }

    @Override
    public int getCarHistroyResultArrive(String result, int flag) {
        return 0;
    }

    @Override
    public int sendCarCommadeResultArrive(String result) {
        return 0;
    }

    @Override
    public int getCarHistroyStepResultArrive(String result, Car car) {
        return 0;
    }

    @Override
    public void connResultArriv(String result, int connType) {
        // The spinners stop before parsing, so they end even when the reply cannot be parsed.
        setProgressBarVisible(false);
        onLoad();
        HashMap<Integer, OverdueResponseInfo> response = NetRequestTools.parseCarOverdueListInfo(result);
        if (response != null) {
            // Key 0 holds the page. A parsed response without that key leaves the rows and
            // loadMoreEntity unchanged, and no toast is shown.
            if (response.containsKey(0)) {
                loadMoreEntity = response.get(0);

                // An empty page still replaces loadMoreEntity, but it appends nothing and leaves
                // the pull-load setting as it was.
                if (loadMoreEntity.getData().size() > 0) {
                    if (loadMoreEntity.hasmore()) {
                        dataListView.setPullLoadEnable(true);
                    } else {
                        dataListView.setPullLoadEnable(false);
                    }
                    adapter.appendToList(loadMoreEntity.getData());
                }
            }
        } else {
            ToastManager.showToastInLong(this, "获取数据失败,请检查网络连接");
        }

        // For example, a refresh that returns zero rows leaves the adapter empty, so the hint
        // becomes visible.
        if (adapter.getCount() > 0) {
            result_hint.setVisibility(View.GONE);
        } else {
            result_hint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds rows in the order the pages arrive, so pages accumulate. Only onRefresh empties the
     * list.
     */
    private class OverdueDetailAdapter extends BaseAdapter {
        private List<OverdueCarInfoBean> mList = new ArrayList<OverdueCarInfoBean>();
        private Context context;
        LayoutInflater mInflater;

        public OverdueDetailAdapter(Context context) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * A null list is ignored. Rows are not checked for duplicates, so the same page received
         * twice would appear twice.
         */
        public void appendToList(List<OverdueCarInfoBean> lists) {
            if (lists != null) {
                mList.addAll(lists);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the ID, so IDs are not stable across a refresh.
            return position;
        }

        public void clearContent() {
            mList.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler holder = null;
            // Recycled rows reuse the holder stored in their tag, so each view lookup happens only
            // once, when the row is first inflated.
            if (convertView == null) {
                holder = new ViewHodler();
                convertView = mInflater.inflate(R.layout.overdue_detail_item, null);
                holder.plateNumberTv = (TextView) convertView.findViewById(R.id.plateNum);
                holder.matureDateTv = (TextView) convertView.findViewById(R.id.matureDateTv);
                holder.matureCountLay = convertView.findViewById(R.id.matureCountLay);
                holder.matureCountTv = (TextView) convertView.findViewById(R.id.matureCountTv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHodler) convertView.getTag();
            }
            OverdueCarInfoBean item = mList.get(position);
            // The count badge is shown only for a positive count; for zero or less it is hidden,
            // but its text is still set.
            if (item.getMatureCount() > 0) {
                holder.matureCountLay.setVisibility(View.VISIBLE);
            } else {
                holder.matureCountLay.setVisibility(View.GONE);
            }
            holder.plateNumberTv.setText(item.getPlateNumber());
            holder.matureDateTv.setText(item.getMatureDate());
            // Appending "" turns the int into text. TextView.setText(int) would treat the number
            // as a string resource ID.
            holder.matureCountTv.setText(item.getMatureCount() + "");
            return convertView;
        }

    }

    /**
     * A static nested class, so it holds no reference to the activity; it caches one row's views.
     */
    static class ViewHodler {
        TextView plateNumberTv;
        TextView matureDateTv;
        TextView matureCountTv;
        View matureCountLay;
    }
}
