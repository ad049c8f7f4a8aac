/*
 * Lets the user browse, search, download, pause, resume, update and remove offline city maps
 * through MKOfflineMap, using a two-page ViewPager: the first page lists cities and the second
 * shows local download tasks. onCreate initialises mOffline before building both pages, because
 * every list, adapter and network check reads from it. SDK progress callbacks arrive in
 * onGetOfflineMapState, which patches the matching visible row of the task list or falls back to
 * updateView. updateView also rebuilds the city list from the set of city names the SDK reports as
 * local. A connectivity receiver keeps needRemind current so that downloads on a mobile network
 * ask for confirmation first, and leaving the screen pauses unfinished tasks.
 */
package com.galrizo.carsafe.activity.sub;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.BaseActivity;
import com.galrizo.carsafe.view.ProgressManager;
import com.galrizo.carsafe.view.ToastManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 离线地图管理
 */
public class OfflineManagerActivity extends BaseActivity implements
MKOfflineMapListener, View.OnClickListener  {
	private MapView mMapView = null;
	/**
	 * Offline map engine, created and initialised in onCreate. Every other method reads city lists
	 * and task states through it and starts, pauses or removes tasks with it, so it must be ready
	 * before initDownloadView and initCityListView run.
	 */
	private MKOfflineMap mOffline = null;	
	/**
	 * 已下载的离线地图信息列表
	 */
	private ArrayList<MKOLUpdateElement> localMapList = null;
	private LocalMapAdapter  lAdapter = null;
	
	/**
	 * True while the active network is of mobile type; download and resume actions then go through
	 * showRemindDialog first. setRemindState recomputes it on each connectivity broadcast, and
	 * confirming the dialog clears it.
	 */
	boolean needRemind = false;
	
    /**
     * Pager pages in order: index 0 is the city list and index 1 is the download manager. The
     * radio buttons map to pages by child index, and updateView and downloadStart rely on index 1
     * being the download manager.
     */
    private ArrayList<View>  contentViews;
    private ViewPager viewPager;
    private View mapDownloadManagerView,mapCityListView;
    
    /**
     * Flat list that mixes category header rows and city rows. initCityListData rebuilds it in
     * place, so the list object stays the same.
     */
    private ArrayList<CityItemBean> cityBeanList;
	private CityListAdapter mAdapter;
	
	//记录已下载的城市
	HashSet<String> downloadCityNames = new HashSet<String>();
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden on entry so the search box does not open it.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.offilne_map_manager_layout);
		// This view is not placed in the layout here; onPause and onResume forward their lifecycle
		// calls to it.
		mMapView = new MapView(this);
		if(mOffline == null ){
            mOffline = new MKOfflineMap();
            mOffline.init(this);
		}else{
			ToastManager.showToastInLong(getApplicationContext(), "没有初始化地图");
		}
		
		findViewById(R.id.right_btn).setOnClickListener(this);
		findViewById(R.id.title_progress_bar).setVisibility(View.GONE);
		final RadioGroup radioGroup = (RadioGroup)findViewById(R.id.offline_select_radiogroup);
		viewPager = (ViewPager) findViewById(R.id.offline_viewpager);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Finds the checked button's position among the group's children and shows the
				// page with the same index, so the button order must match contentViews.
				int childCount = group.getChildCount();
				for(int i =0  ;i<childCount;i++){
					if(group.getChildAt(i).getId() == checkedId){
						viewPager.setCurrentItem(i);
						break;
					}
				}
			}
		});
		
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Mirrors a page change back to the radio group, which requires the child at that
				// position to be a RadioButton.
				RadioButton child = (RadioButton) radioGroup.getChildAt(position);
				child.setChecked(true);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		 
		mapCityListView = getLayoutInflater().inflate(R.layout.offilne_citylist_layout, null);
		mapDownloadManagerView = getLayoutInflater().inflate(R.layout.offilne_downloadmanager_layout, null);
		 
		contentViews = new ArrayList<View>();
		contentViews.add(mapCityListView);
		contentViews.add(mapDownloadManagerView);
		 
		 // Both pages must be inflated before these calls because they look up their list views
		 // inside them. initCityListView also fills cityBeanList, which its adapter needs.
		 initDownloadView();		
		 initCityListView();
		
		viewPager.setAdapter(new ViewPagerAdapter());
		
		// The receiver is created here but registered in onStart; from then on, each connectivity
		// broadcast calls setRemindState again.
		networkStateListener = new NetworkStateListener();
		setRemindState();
		ProgressManager.closeProgress();
	}
	
	/**
	 * With no active network, every task in DOWNLOADING state is paused and the task list is
	 * refreshed without rebuilding the city list. With a network, only needRemind changes: true
	 * for TYPE_MOBILE and false for any other type.
	 */
	public void setRemindState(){
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo net = connManager.getActiveNetworkInfo();
		if(net==null){
			ToastManager.showToastInLong(OfflineManagerActivity.this, "网络异常");
			ArrayList<MKOLUpdateElement> allUpdateInfo = mOffline.getAllUpdateInfo();
			if(allUpdateInfo!=null){
				for(MKOLUpdateElement mkolUpdateElement : allUpdateInfo){
					if(mkolUpdateElement.status == MKOLUpdateElement.DOWNLOADING){
						mOffline.pause(mkolUpdateElement.cityID);
					}
				}
				updateView(false);
			}
		}else{
			int type = net.getType();
			if(type==ConnectivityManager.TYPE_MOBILE){
				needRemind = true;
			}else{
				needRemind = false;
			}
		}
	}
	
	NetworkStateListener networkStateListener;
	class NetworkStateListener extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			setRemindState();
		}
	}
	
	/**
	 * Reports the user's choice through dCloseLisenter. The positive button passes true and clears
	 * needRemind, so later downloads skip the dialog until a connectivity broadcast sets the flag
	 * again. The negative button passes false.
	 */
	public void showRemindDialog(final DialogCloseLisenter dCloseLisenter){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("使用当前网络下载可能产生较多的流量费用，建议连接wifi后下载离线地图，继续下载吗？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dCloseLisenter.onDialogClose(true);
				needRemind = false;
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dCloseLisenter.onDialogClose(false);
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void initDownloadView(){
		downloadList = (ListView) mapDownloadManagerView.findViewById(R.id.download_list);
		// getAllUpdateInfo may return null; substituting an empty list keeps the adapter's size
		// and get calls working.
		localMapList = mOffline.getAllUpdateInfo();
		if(localMapList == null){
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		lAdapter = new LocalMapAdapter(localMapList);
		downloadList.setAdapter(lAdapter);
	}
	
	ListView downloadList;
	
	 /**
     * 初始化城市列表及搜索框
     */
    private void initCityListView() {
    	ListView cityList = (ListView) mapCityListView.findViewById(R.id.city_list);
        
        final EditText searchEdt = (EditText) mapCityListView.findViewById(R.id.city_search_edt);
        
        searchEdt.clearFocus();
        
        searchEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				// The input is trimmed. An empty query restores the full list and hides the
				// no-result hint; otherwise the hint shows only when search returns nothing.
				String cityInput = editable.toString().trim();
				if(TextUtils.isEmpty(cityInput)){
					mAdapter.setListData(cityBeanList);
					mapCityListView.findViewById(R.id.hint_text).setVisibility(View.GONE);
				}else{
					ArrayList<CityItemBean> searResults = search(cityInput);
					mAdapter.setListData(searResults);
					if(searResults.isEmpty()){
						mapCityListView.findViewById(R.id.hint_text).setVisibility(View.VISIBLE);
					}else{
						mapCityListView.findViewById(R.id.hint_text).setVisibility(View.GONE);
					}
				}
			}
		});
        // cityBeanList must be filled before the adapter takes it, because the adapter keeps the
        // reference and reads its size.
        initCityListData();
        mAdapter = new CityListAdapter(cityBeanList,this);
        
        cityList.setAdapter(mAdapter);
    }
    
	/**
	 * Renders two row kinds, chosen by CityItemBean.itemType: category header rows, and city rows
	 * with a map size and a download button.
	 */
	class CityListAdapter extends BaseAdapter{
		
		private ArrayList<CityItemBean> cities;
		private Context context;
		
		public CityListAdapter(ArrayList<CityItemBean> cityBeans,Context context){
			this.cities = cityBeans;
			this.context = context;
		}

		/**
		 * Swaps in another list, either the full list or search results, and redraws. The list is
		 * held by reference, not copied.
		 */
		public void setListData(ArrayList<CityItemBean> cityBeans){
			this.cities = cityBeans;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			CityItemBean itemBean = this.cities.get(position);
			ViewHolder viewHolder = null;
			// A recycled row is reused only when its holder was built for the same item type.
			// Otherwise a fresh row is inflated, since the header and city layouts have different
			// widgets.
			boolean needInite = true;
			if(convertView!=null){
				viewHolder = (ViewHolder) convertView.getTag();
				if(viewHolder.type == itemBean.itemType){
					needInite =  false;
				}
			}
			
			if(needInite){
				
				viewHolder = new ViewHolder();
				
				switch (itemBean.itemType) {
				case TYPE_CATEGORY:
					convertView = getLayoutInflater().inflate(R.layout.offline_list_category_item,
							null);
					viewHolder.type = TYPE_CATEGORY;
					viewHolder.categoryTxt = (TextView) convertView.findViewById(R.id.category_name);
					convertView.setTag(viewHolder);
					break;
				// TYPE_CITYINFO falls through to default, so any type other than TYPE_CATEGORY
				// gets the city layout.
				case TYPE_CITYINFO:

				default:
					convertView = getLayoutInflater().inflate(R.layout.offline_list_city_item,
							null);
					viewHolder.type = TYPE_CITYINFO;
					viewHolder.cityName = (TextView) convertView.findViewById(R.id.city_name);
					viewHolder.mapSize = (TextView) convertView.findViewById(R.id.city_map_size_tv);
					viewHolder.downloadButn = (Button) convertView.findViewById(R.id.download_butn);
					convertView.setTag(viewHolder);
					break;
				}
				
			}
			
			
			switch (itemBean.itemType) {
			case TYPE_CATEGORY:
				viewHolder.categoryTxt.setText(itemBean.categoryName);
				break;
			case TYPE_CITYINFO:

			default:
				// Download state is recomputed from downloadCityNames on every bind. A city with
				// any local task, finished or not, shows as downloaded with a disabled button.
				if(downloadCityNames.contains(itemBean.recordInfo.cityName)){
					itemBean.isDownload = true;
				}else{
					itemBean.isDownload = false;
					
				}
				// Each setText is guarded separately, so a failure filling one field still leaves
				// the row returned.
				try {
					viewHolder.cityName.setText(itemBean.recordInfo.cityName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					viewHolder.mapSize.setText(formatDataSize(itemBean.recordInfo.size));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(itemBean.isDownload){
					viewHolder.downloadButn.setText("已下载");
					// Clearing the listener matters because rows are recycled; a reused button
					// could otherwise still start the download of a city shown earlier.
					viewHolder.downloadButn.setOnClickListener(null);
					viewHolder.downloadButn.setEnabled(false);
				}else{
					viewHolder.downloadButn.setEnabled(true);
					viewHolder.downloadButn.setText("下载");
					// A new listener on each bind ties the button to the item this recycled row
					// now shows.
					viewHolder.downloadButn.setOnClickListener(new DownloadButnClickLisener(viewHolder.downloadButn,itemBean));
				}
				break;
			}
			return convertView;
		}
		
	}
	
	/**
	 * Click handler for a city's download button. It reads needRemind at click time, not at bind
	 * time.
	 */
	class DownloadButnClickLisener implements View.OnClickListener{

		View butn;
		private CityItemBean itemBean;
		
		public DownloadButnClickLisener(View butn,CityItemBean cityItemBean){
			this.butn = butn;
			itemBean = cityItemBean;
		}
		@Override
		public void onClick(View v) {
			if(needRemind){
				DialogCloseLisenter dCloseLisenter = new DialogCloseLisenter() {
					@Override
					public void onDialogClose(boolean ifContinue) {
						if(ifContinue){
							downloadStart(itemBean, butn);
						}else{
							// Declining re-enables the button so the user can try again.
							butn.setEnabled(true);
						}
					}
				};
				showRemindDialog(dCloseLisenter);
			}else{
				downloadStart(itemBean, butn);
			}
		}
	}
	
	/**
	 * type records which layout the row was inflated with, so getView can tell whether a recycled
	 * row fits.
	 */
	class ViewHolder{
		TextView categoryTxt;
		TextView cityName;
		TextView mapSize;
		Button downloadButn;
		int type;
	}
	
	/**
	 * Item kinds stored in CityItemBean.itemType and ViewHolder.type to choose the row layout.
	 */
	private static final int TYPE_CATEGORY = 0x00;
	private static final int TYPE_CITYINFO = 0x01;
	/**
	 * Either a header, which uses categoryName, or a city row, which uses recordInfo, chosen by
	 * itemType. isDownload is overwritten on every bind.
	 */
	class CityItemBean{
		int itemType;
		/**
		 * 分类名称
		 */
		String categoryName;
		
		/**
		 * 是否已下载
		 */
		boolean isDownload;
		/**
		 * 地图信息
		 */
		MKOLSearchRecord recordInfo;
		
		/**
		 * 是否有新版本
		 */
		boolean hasUpdate;
	}
	
	/**
	 * Returns whether the SDK accepted the start. Header rows are only logged. On success the
	 * button is disabled, the city list is rebuilt so the city shows as downloaded, and the pager
	 * moves to the download manager page. On failure the button is re-enabled.
	 */
	public boolean downloadStart(CityItemBean cityItemBean,View butn){
		boolean started = false;
		if(cityItemBean.itemType == TYPE_CATEGORY){
			Log.e("haima", "item is categroy");
		}else{
			MKOLSearchRecord recordInfo = cityItemBean.recordInfo;
			int cityid = recordInfo.cityID;
			if (  mOffline.start( cityid )){
				started = true;
				butn.setEnabled(false);
				Toast.makeText(this, "开始下载离线地图: " + recordInfo.cityName,
						Toast.LENGTH_SHORT).show();
				updateView(true);
				viewPager.setCurrentItem(1);
			}else{
				Toast.makeText(this, "下载离线地图失败" + recordInfo.cityName,
						Toast.LENGTH_SHORT).show();
				butn.setEnabled(true);
			}
		}
		return started;
	}
	
    public void stop(View view){
    	
    }
    
    /**
     * 导入离线包
     */
    public void importFromSDCard(){
    	// importOfflineData returns the number of packages imported. Zero covers both a wrong
    	// package location and packages already imported, and the message is only logged.
    	int num = mOffline.importOfflineData();
    	String msg = "";
    	if ( num == 0){
    		msg = "没有导入离线包，这可能是离线包放置位置不正确，或离线包已经导入过";
    	} else {
    	msg = String.format("成功导入 %d 个离线包，可以在下载管理查看", num);
    	}
    	Log.e("haima", msg);
    }
    
    /**
     * 更新状态显示
     */
    public void updateView(boolean needResetCityList){
    	
    	// Steps run in a fixed order. Local city names are refreshed first, because
    	// initCityListData and row binding read downloadCityNames. When asked, the city list is
    	// then rebuilt with a new adapter, which shows the full list whatever the search text.
    	// Last, the task list reloads, but only while page 1 is current.
    	updateDownloadCityName();
    	
    	if(needResetCityList){
    		initCityListData();
    		ListView cityList = (ListView) mapCityListView.findViewById(R.id.city_list);
    		mAdapter = new CityListAdapter(cityBeanList,this);
    		cityList.setAdapter(mAdapter);
    	}
    	
    	if(1 == viewPager.getCurrentItem()){
    		localMapList = mOffline.getAllUpdateInfo();
    		if(localMapList == null){
    			localMapList = new ArrayList<MKOLUpdateElement>();
    		}
    		lAdapter.setData(localMapList);  
    		
    	}
    }
    
	@Override
	protected void onStart() {
		// Listens for connectivity changes so that needRemind and the no-network pause follow the
		// current network.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateListener, filter);
		super.onStart();
	}
	
    @Override
    protected void onPause() {
    	Log.e("haima", "onpause");
    	// Pauses unfinished tasks each time the activity leaves the foreground, including after
    	// the quit dialog calls finish().
    	pauseAllDownloading();
    	mMapView.onPause();
    	super.onPause();
    }
	
	/**
	 * Task states are re-read from the SDK, then each task whose ratio is below 100 and whose
	 * status is not FINISHED is paused.
	 */
	public void pauseAllDownloading(){
		localMapList = mOffline.getAllUpdateInfo();
    	lAdapter.notifyDataSetChanged();
    	if(localMapList!=null){
			for(MKOLUpdateElement downloadElement : localMapList){
				// 4: 下载完成
				if(downloadElement.ratio<100&&downloadElement.status!=MKOLUpdateElement.FINISHED){
					mOffline.pause(downloadElement.cityID);
				}
			}
		}
	}
    
    @Override
    protected void onResume() {
    	mMapView.onResume();
    	super.onResume();
    }
	
    /**
     * Lists local tasks with their progress, state text and action buttons. onGetOfflineMapState
     * repeats the same binding logic to patch a single visible row without a full redraw.
     */
    public class LocalMapAdapter extends BaseAdapter{
		private ArrayList<MKOLUpdateElement> localMapList;
		public LocalMapAdapter(ArrayList<MKOLUpdateElement> localMapList){
			this.localMapList = localMapList;
		}
		
		public void setData(ArrayList<MKOLUpdateElement> localMapList){
			this.localMapList = localMapList; 
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return localMapList.size();
		}

		@Override
		public Object getItem(int index) {
			return localMapList.get(index);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}
		
		/**
		 * Linear search by cityID, returning the position in the current list or -1. For example,
		 * with IDs [10, 20] in the list, 20 gives 1 and 30 gives -1.
		 */
		public int getItemIndex(int cityId){
			int indexOf = -1;
			for(MKOLUpdateElement city : localMapList){
				if(city.cityID == cityId){
					indexOf = this.localMapList.indexOf(city);
					break;
				}
			}
			return indexOf ;
		}
	
		@Override
		public View getView(int index, View view, ViewGroup parent) {
			// The error toast fires on every bind of a row whose status is in that group, so
			// redrawing or scrolling an error row raises it again.
			final MKOLUpdateElement e = (MKOLUpdateElement) getItem(index);
			// 5~9: 各类下载错误状态
			if(e.status ==7
					|| e.status ==5
					|| e.status ==9
					||e.status ==6
					|| e.status ==8){
				ToastManager.showToastInShort(OfflineManagerActivity.this, "地图下载出错了");
			}
			LocalViewHolder viewHolder = null;
			// Widgets are looked up once per inflated row and cached in its tag.
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.offline_localmap_list, null);
				viewHolder = new LocalViewHolder();
				viewHolder.remove = (Button) view.findViewById(R.id.remove);
				viewHolder.display = (Button) view.findViewById(R.id.display);
				viewHolder.title = (TextView) view.findViewById(R.id.title);
				viewHolder.update = (TextView) view.findViewById(R.id.update);
				viewHolder.ratio = (TextView) view.findViewById(R.id.ratio);
				viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.download_progressbar);
				view.setTag(viewHolder);
			}else{
				viewHolder = (LocalViewHolder) view.getTag();
			}
			
			viewHolder.ratio.setText(e.ratio + "%");
			viewHolder.title.setText(e.cityName);
			
			// The display button is made visible before the state branches, because a recycled row
			// may have had it hidden by the finished-and-current case.
			viewHolder.display.setVisibility(View.VISIBLE);
			
			viewHolder.progressBar.setProgress(e.ratio);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			// A row counts as finished when ratio reaches 100 or status is FINISHED. The button
			// then offers an update if e.update is set and is hidden otherwise.
			if(e.ratio == 100 || e.status == MKOLUpdateElement.FINISHED){
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.ratio.setText("");
				viewHolder.display.setOnClickListener(null);
				
				if(e.update){
					viewHolder.update.setText("可更新");
					viewHolder.display.setText("点击更新");
					viewHolder.display.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An update removes the local copy and starts a fresh download of the
							// same city.
							mOffline.remove(e.cityID);
							mOffline.start(e.cityID);
						}
					});
				} else {
					viewHolder.display.setVisibility(View.GONE);
					viewHolder.display.setOnClickListener(null);
					viewHolder.display.setText("完成");
					viewHolder.update.setText("最新");
				}
			}
			else { 
				// 1: 下载中
				if (e.status == MKOLUpdateElement.DOWNLOADING){
					viewHolder.display.setText("暂停");
					viewHolder.display.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mOffline.pause(e.cityID);
							// pause only changes SDK state; updateView re-reads it so the row
							// switches to the resume button.
							updateView(false);
						}
					});
				} else {
					// Any unfinished status other than DOWNLOADING offers resume, which respects
					// needRemind in the same way as a new download.
					viewHolder.display.setText("继续");
					viewHolder.display.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(needRemind){
							 DialogCloseLisenter dCloseLisenter = 	new DialogCloseLisenter() {
									@Override
									public void onDialogClose(boolean ifContinue) {
										if(ifContinue){
											mOffline.start(e.cityID);
											notifyDataSetChanged();
										}
									}
								};
								showRemindDialog(dCloseLisenter);
							}else{
								mOffline.start(e.cityID);
								notifyDataSetChanged();
							}
						}
					});
				}
			}
			// Removing a task rebuilds the city list so that city's download button becomes active
			// again.
			viewHolder.remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					if (mOffline.remove(e.cityID)){
						updateView(true);
						mapCityListView.invalidate();
					}
				}
			});
			
			return view;
		} 
		
	}
    
    /**
     * Cached widgets of one task row, used by getView and by the in-place patch in
     * onGetOfflineMapState.
     */
    class LocalViewHolder{
    	TextView title;
    	TextView update;
    	TextView ratio;
    	Button display;
    	Button remove;
    	ProgressBar progressBar;
    }

    /**
	 * 初始化城市列表数据（热门城市及全部城市）
	 */
	private void initCityListData() {
		// Builds, in order: a hot-city header, the hot cities, a by-province header, then every
		// city from getOfflineCityList. A null list from the SDK leaves its header with no rows
		// under it.
		if(cityBeanList==null){
			cityBeanList = new ArrayList<CityItemBean>();
		}else{
			cityBeanList.clear();
		}
		
		ArrayList<CityItemBean> hotCities = new ArrayList<CityItemBean>();
		
		CityItemBean hotCateGory = new CityItemBean();
		hotCateGory.itemType = TYPE_CATEGORY;
		hotCateGory.categoryName="热门城市";
		
		hotCities.add(hotCateGory);
		
		// Refreshes downloadCityNames before any rows are bound, so the downloaded marks match the
		// SDK.
		updateDownloadCityName();
		ArrayList<MKOLSearchRecord> hotRecords = mOffline.getHotCityList();
		if(hotRecords!=null){
			for(MKOLSearchRecord r : hotRecords){
				CityItemBean cityBean = new CityItemBean();
				cityBean.recordInfo = r;
				cityBean.itemType = TYPE_CITYINFO;
				hotCities.add(cityBean);
			}
		}
		cityBeanList.addAll(hotCities);
		
		
		CityItemBean provinceCateGory = new CityItemBean();
		provinceCateGory.itemType = TYPE_CATEGORY;
		provinceCateGory.categoryName="按省份下载";
		
		ArrayList<CityItemBean> allCities = new ArrayList<CityItemBean>();
		allCities.add(provinceCateGory);
		ArrayList<MKOLSearchRecord> offlineRecords = mOffline.getOfflineCityList();
		if(offlineRecords!=null){
			
			for(MKOLSearchRecord r : offlineRecords){
				CityItemBean cityBean = new CityItemBean();
				cityBean.recordInfo = r;
				cityBean.itemType = TYPE_CITYINFO;
				allCities.add(cityBean);
			}
			
		}
		cityBeanList.addAll(allCities);
	}
	
	public void updateDownloadCityName(){
		// The set is rebuilt from scratch so that removed tasks drop out. Every task the SDK lists
		// counts, whatever its status or ratio.
		downloadCityNames.clear();
		
		ArrayList<MKOLUpdateElement> allUpdateInfo = mOffline.getAllUpdateInfo();
		if(allUpdateInfo!=null){
			for(MKOLUpdateElement mkolUpdateElement : allUpdateInfo){
				String cityName = mkolUpdateElement.cityName;
				if(!downloadCityNames.contains(cityName)){
					downloadCityNames.add(cityName);
				}
			}
		}
	}
	
	/**
	 * Results are kept only when searchCity returns exactly one record. Zero records, several
	 * records or null give an empty list, which afterTextChanged turns into the no-result hint.
	 */
	public ArrayList<CityItemBean> search(String cityInput){
		ArrayList<CityItemBean> searchCitys = new ArrayList<OfflineManagerActivity.CityItemBean>();
		ArrayList<MKOLSearchRecord> records = mOffline.searchCity(cityInput);
		if(records!=null && records.size() == 1){
			for(MKOLSearchRecord r : records){
				CityItemBean cityBean = new CityItemBean();
				cityBean.recordInfo = r;
				cityBean.itemType = TYPE_CITYINFO;
				searchCitys.add(cityBean);
			}
		}
		return searchCitys;
	}
	/**
	 * 格式化地图大小信息
	 */
	public String formatDataSize(int size){
    	// Sizes below 1 MiB use integer division into K; for example, 524288 gives 512K and
    	// 1048575 gives 1023K. Larger sizes get one decimal in M; for example, 1572864 gives 1.5M
    	// and 3145728 gives 3.0M.
    	String ret = "";
    	if(size<1024*1024){
    		ret = String.format("%dK", size/1024);
    	}else{
    		ret = String.format("%.1fM", size/(1024*1024.0));
    	}
    	return ret;
    }

	@Override
    protected void onDestroy() {
        /**
         * 退出时，销毁离线地图模块
         */
		try{
			// destroy is guarded so that a failure there does not skip unregistering the receiver
			// and calling super.onDestroy.
			mOffline.destroy();
		}catch(Exception e){
			e.printStackTrace();
		}
		if(networkStateListener!=null){
			unregisterReceiver(networkStateListener);
		}
		super.onDestroy();
    }
    
    
    /**
     * 离线地图管理类回调。各种状态下，更新界面显示。
     */
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// For TYPE_DOWNLOAD_UPDATE, state is passed to getUpdateInfo as the city ID whose task
		// changed. For TYPE_NEW_OFFLINE it is a count that is only logged.
		Log.e("haima", "type, state" + type  +";" + state);
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
			// 下载进度更新
			{
				MKOLUpdateElement update = mOffline.getUpdateInfo(state);
				if (update == null){
					
				}else{
					
					// On page 1 this swaps a fresh task list into lAdapter, so getItemIndex below
					// searches the current tasks.
					updateView(false);
					
					if(lAdapter!=null){
						// 处理下载进度更新提示
						int itemIndex = lAdapter.getItemIndex(update.cityID);
    					if(itemIndex == -1){
    						updateView(false);
						}else{  
							try{
								// ListView children cover only visible rows, so the adapter index
								// is shifted by the first visible position; for example, item 7
								// with first visible position 5 is child 2. Any failure while
								// patching, including a row outside the visible range, lands in
								// the catch, which refreshes through updateView(false).
								View view = downloadList.getChildAt(itemIndex - downloadList.getFirstVisiblePosition());
								// The cached element is updated in place, so a later getView for
								// this position shows the same values.
								MKOLUpdateElement element = (MKOLUpdateElement) lAdapter.getItem(itemIndex);
								element.ratio = update.ratio;
								element.status = update.status;
								element.update = update.update;
								// 5~9: 各类下载错误状态
								if(update.status ==7
										|| update.status ==5
										|| update.status ==9
										||update.status ==6
										|| update.status ==8){
									ToastManager.showToastInShort(OfflineManagerActivity.this, "地图下载出错了");
								}
								
								// A view without a holder gets one built here, so the patch can
								// use the same fields as getView.
								LocalViewHolder viewHolder = (LocalViewHolder) view.getTag();
								if(viewHolder == null){
									viewHolder = new LocalViewHolder();
									viewHolder.remove = (Button) view.findViewById(R.id.remove);
									viewHolder.display = (Button) view.findViewById(R.id.display);
									viewHolder.title = (TextView) view.findViewById(R.id.title);
									viewHolder.update = (TextView) view.findViewById(R.id.update);
									viewHolder.ratio = (TextView) view.findViewById(R.id.ratio);
									viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.download_progressbar);
									view.setTag(viewHolder);
								}
								
								viewHolder.ratio.setText(update.ratio + "%");
								viewHolder.title.setText(update.cityName);
								
								viewHolder.display.setVisibility(View.VISIBLE);
								
								viewHolder.progressBar.setProgress(update.ratio);
								viewHolder.progressBar.setVisibility(View.VISIBLE);
								if(update.ratio == 100 || update.status == MKOLUpdateElement.FINISHED){
									
									viewHolder.progressBar.setVisibility(View.GONE);
									viewHolder.ratio.setText("");
									viewHolder.display.setOnClickListener(null);
									
									if(update.update){
										viewHolder.update.setText("可更新");
										viewHolder.display.setText("点击更新");
										viewHolder.display.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												mOffline.remove(update.cityID);
												mOffline.start(update.cityID);
											}
										});
									} else {
										viewHolder.display.setVisibility(View.GONE);
										viewHolder.display.setOnClickListener(null);
										viewHolder.display.setText("完成");
										viewHolder.update.setText("最新");
									}
								}
								else { 
									if (update.status == MKOLUpdateElement.DOWNLOADING){
										viewHolder.display.setText("暂停");
										viewHolder.display.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												mOffline.pause(update.cityID);
												updateView(false);
											}
										});
									} else {
										viewHolder.display.setText("继续");
										viewHolder.display.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												if(needRemind){
													DialogCloseLisenter dCloseLisenter = 	new DialogCloseLisenter() {
														@Override
														public void onDialogClose(boolean ifContinue) {
															if(ifContinue){
																mOffline.start(update.cityID);
																lAdapter.notifyDataSetChanged();
															}
														}
													};
													showRemindDialog(dCloseLisenter);
												}else{
													mOffline.start(update.cityID);
													lAdapter.notifyDataSetChanged();
												}
											}
										});
									}
								}
								viewHolder.remove.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (mOffline.remove(update.cityID)){
											updateView(true);
											mapCityListView.invalidate();
										}
									}
								});
							}catch(Exception e){
								e.printStackTrace();
								updateView(false);
							}
						}
					}else{
						updateView(false);
					}
					
				}
				
				// This runs on every progress callback while needRemind holds. Every running task
				// is paused before the dialog shows. The tasks paused here restart only if the
				// user confirms, and the list refreshes either way.
				if(needRemind){
					
					ArrayList<MKOLUpdateElement> allUpdateInfo = mOffline.getAllUpdateInfo();
					final ArrayList<MKOLUpdateElement> downloadElment = new ArrayList<MKOLUpdateElement>();
					for(MKOLUpdateElement mkolUpdateElement : allUpdateInfo){
						if(mkolUpdateElement.status == MKOLUpdateElement.DOWNLOADING){
							downloadElment.add(mkolUpdateElement);
							mOffline.pause(mkolUpdateElement.cityID);
						}
					}
					DialogCloseLisenter dCloseLisenter = new DialogCloseLisenter() {
						@Override
						public void onDialogClose(boolean ifContinue) {
							if(ifContinue){
								for(MKOLUpdateElement mkolUpdateElement : downloadElment){
									mOffline.start(mkolUpdateElement.cityID);
								}
							}
							updateView(false);
						}
					};
					showRemindDialog(dCloseLisenter);
				}
			}
			break;
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			// 有新离线地图安装
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while a task is still downloading, so the quit dialog decides;
		// otherwise normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(checkDownloadStateBeforeQuit()){
				return true;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true, showing the quit dialog once, when any task is below 100 percent and in
	 * DOWNLOADING state. Paused tasks do not trigger it.
	 */
	private boolean checkDownloadStateBeforeQuit(){
		boolean alertFlag = false;
		ArrayList<MKOLUpdateElement> allUpdateInfo = mOffline.getAllUpdateInfo();
		if(allUpdateInfo!=null){
			for(MKOLUpdateElement mkolUpdateElement : allUpdateInfo){
				if(mkolUpdateElement.ratio<100&&mkolUpdateElement.status==MKOLUpdateElement.DOWNLOADING){
					alertFlag = true;
					showAlertDialog();
					break;
				}
			}
		}
		return alertFlag;
	}
	
	private void showAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(OfflineManagerActivity.this);
		builder.setTitle("提示");
		builder.setMessage("您当前有下载中的离线地图任务，退出后将暂停下载，是否继续退出？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming finishes the activity; onPause then pauses the unfinished tasks.
				back2MainActivity();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Serves the two prebuilt pages from contentViews. instantiateItem adds the stored view and
	 * returns that same view as the key, which isViewFromObject compares by identity.
	 */
	class ViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return contentViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}



		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(contentViews.get(position));
			return contentViews.get(position);
		}
		
	}

	 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			// The title's right button follows the same rule as Back: it finishes at once only
			// when nothing is downloading.
			if(!checkDownloadStateBeforeQuit()){
				back2MainActivity();
			}
			break;

		default:
			break;
		}
	}
	
	public void back2MainActivity(){
		finish();
	}
	
	/**
	 * Callback for showRemindDialog: ifContinue is true for the positive button and false for the
	 * negative one.
	 */
	interface DialogCloseLisenter{
		public void onDialogClose(boolean ifContinue);
	}
	
}
