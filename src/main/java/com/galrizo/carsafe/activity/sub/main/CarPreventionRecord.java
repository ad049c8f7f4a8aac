/*
 * Shows the logged-in user's alarm ("prevention") records, read from a local database, as a list
 * where each record can be confirmed, deleted or reset, and all of them can be confirmed or
 * deleted from the options menu. onCreate builds the adapter and list and registers a broadcast
 * receiver, and onStart opens the database helper and fills the list. Each action writes to pmdb
 * and then calls addListItem, which rereads every row for the login and rebuilds the adapter's
 * items. Alarm ids touched by these actions are collected as comma-separated text in deleteID,
 * handed to the connection service in onPause, then cleared.
 */
package com.galrizo.carsafe.activity.sub.main;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.bean.PreventionBean;
import com.galrizo.carsafe.carinterface.ICarPrevention;
import com.galrizo.carsafe.carinterface.IListDialog;
import com.galrizo.carsafe.db.CarsafeDBHelper;
import com.galrizo.carsafe.receiver.CarPreventionMessageBroadCast;
import com.galrizo.carsafe.service.ConnectionService;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.view.ToastManager;
import com.galrizo.carsafe.view.dialog.SiteOperateDialog;

import java.util.ArrayList;

public class CarPreventionRecord extends ListActivity implements IListDialog,
		ICarPrevention {

	private ListView mListView = null;

	private ListAdapter mAdapter = null;

	public static final int DELETE_ID = Menu.FIRST;

	public static final int MARK_ID = Menu.FIRST + 1;

	private CarPreventionMessageBroadCast mReceiver;

	public Drawable comfirmedDrawable;

	CheckBox checkBox;

	Dialog deleteDialog;

	int currentPosition;

	int cuurentid;

	String cuurentAlarmid;

	TextView nonMessageTextView;

	int parentType;

	CarsafeDBHelper pmdb;

	boolean isExit;

	boolean isDejaExit;

	/**
	 * Message 1 rebuilds the list from the database; message 1000 starts ConnectionService only
	 * when the application reports that it is not already running.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addLastItem();
				break;
			case 1000:
				if (!CheannetApllication.sysApp.isServiceStarted("com.galrizo.carsafe.service.ConnectionService")) {
					Intent i = new Intent();
					i.setClass(CarPreventionRecord.this,
							ConnectionService.class);
					startService(i);
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_prevetionrecord);
		// addListItem and the menu actions call SysModel.sysUserProfile.getLoginName(), so the
		// profile is reloaded here first when it is missing.
		if(SysModel.sysUserProfile==null)
		{
			CheannetApllication.sysApp.getLoginInfo();
		}
		// The service check runs about 20 ms later on this handler, after onCreate has returned.
		mHandler.sendEmptyMessageDelayed(1000, 20);
		initTitle();
		nonMessageTextView = (TextView) this.findViewById(R.id.nonMessage);
		comfirmedDrawable = this.getResources().getDrawable(R.drawable.cofirmed);
		initAdapter();
		initListView();
		registerReceiver();
		CheannetApllication.sysApp.activityList.add(this);

	}

	/**
	 * 页面顶部标题栏
	 */
	public void initTitle() {
		ImageView right_btn = (ImageView) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				back();
			}
		});
	}

	/**
	 * Writes the state string for one database row, then reloads the list. Callers pass "1" to
	 * mark a row confirmed and "0" to mark it unconfirmed again.
	 */
	private void confirmsafe(String comfirmSate, int id) {
		pmdb.updatePMState(comfirmSate, id);
		addListItem();
	}

	/**
	 * Stays null until the first addDeleteId call. Ids are appended with a trailing comma and
	 * duplicates are kept, so adding "7" and then "9" gives "7,9,".
	 */
	public StringBuilder deleteID;

	public void addDeleteId(String alarmId) {
		if (deleteID == null) {
			deleteID = new StringBuilder();
		}
		deleteID.append(alarmId);
		deleteID.append(",");

	}

	/**
	 * Returns null when no id was added; otherwise drops one trailing comma, so "7,9," comes back
	 * as "7,9".
	 */
	public String getDeleteID() {
		String result = null;
		if (deleteID == null) {
			return result;
		}
		result = deleteID.toString();
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	@Override
	protected void onPause() {

		// Pending ids are sent before the builder is cleared, so each batch is passed on once and
		// the next pause starts from null.
		synchronizePreventionReadState();
		deleteID = null;
		super.onPause();
	}

	public void synchronizePreventionReadState() {
		SysModel.connectionService.sycronizePreventionMessageConfirm(getDeleteID());
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		/* 释放广播器 */
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		CheannetApllication.sysApp.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// The helper is created here, before addListItem, because every list rebuild and every row
		// update goes through pmdb.
		pmdb = new CarsafeDBHelper(this, "carsafe.db", null, 1);
		addListItem();
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

		// Back and Home both go to back(), which opens MainActivity and finishes this screen.
		// Returning true stops default key handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			back();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/* 注册广播接收 */
	public void registerReceiver() {
		// The receiver is built with this activity and registered for the prevention action;
		// onDestroy unregisters it.
		IntentFilter ift = new IntentFilter("com.galrizo.carsafe.client.PREVENTION");
		mReceiver = new CarPreventionMessageBroadCast(this);
		this.registerReceiver(mReceiver, ift);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = new MenuInflater(getApplicationContext());
		menuInflater.inflate(R.menu.recordmenu, menu);
		setMenuBackground();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_delete:
			// Delete-all first records every listed alarm id for sync, marks all of the user's
			// rows as "1", then deletes them. The rebuild then finds no rows and shows the
			// empty-message text.
			ArrayList<ListItem> itemsForDelete = mAdapter.getItems();
			if (itemsForDelete != null && itemsForDelete.size() > 0) {
				for (int index = 0; index < itemsForDelete.size(); index++) {
					addDeleteId(itemsForDelete.get(index).alramID);
				}
				
			}
			pmdb.updateAllPMStateByLoginName("1",SysModel.sysUserProfile.getLoginName());
			pmdb.deleteAllPMByLoginName(SysModel.sysUserProfile.getLoginName());
			addListItem();
			break;
		case R.id.menu_confirm:
			// Confirm-all records the same ids but only sets every row's state to "1", keeping the
			// rows.
			ArrayList<ListItem> itemsForConfirm = mAdapter.getItems();
			if (itemsForConfirm != null && itemsForConfirm.size() > 0) {
				for (int index = 0; index < itemsForConfirm.size(); index++) {
					addDeleteId(itemsForConfirm.get(index).alramID);
				}
			}

			pmdb.updateAllPMStateByLoginName("1",SysModel.sysUserProfile.getLoginName());
			addListItem();

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 设置菜单的背景色
	 */
	protected void setMenuBackground() {
		// The factory handles only icon-menu item views. It creates them through the normal
		// inflater and returns null for every other name, which lets the inflater fall back to its
		// default creation.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name
						.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						final View view = getLayoutInflater().createView(name,
								null, attrs);
						// Colouring is posted so that it runs after the view has been created and
						// returned. The cast assumes the menu item view is a TextView.
						new Handler().post(new Runnable() {
							public void run() {
								view.setBackgroundColor(getResources()
										.getColor(R.color.menubackgroud));
								((TextView) view).setTextColor(Color.GREEN);
							}
						});
						return view;
					} catch (InflateException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});
	}

	private void addLastItem() {
		addListItem();
	}

	/**
	 * Reloads the list from the database. The adapter's items are cleared, then either the list is
	 * hidden and the empty-message text shown, or one ListItem is built per stored bean and the
	 * list shown. The adapter is notified in both cases.
	 */
	private void addListItem() {
		ArrayList<PreventionBean> mData = pmdb.readAllPMByLogin(SysModel.sysUserProfile.getLoginName());
		if (mAdapter != null) {
			mAdapter.getItems().clear();
		}
		if (mData == null || mData.size() < 1) {
			getListView().setVisibility(View.GONE);
			nonMessageTextView.setVisibility(View.VISIBLE);

		} else {
			PreventionBean pm = null;
			for (int i = 0, len = mData.size(); i < len; i++) {
				pm = mData.get(i);
				// Each bean is converted inside its own try, so a row that throws is skipped and
				// the rest are still listed.
				try {
					ListItem li = new ListItem();
					li.oContent = pm.getAlarm_type_name();
					// Builds a fixed sentence around the plate number and alarm type name; the
					// type name alone is kept in oContent for the kind label.
					li.mContent = "车牌号为:" + pm.getPlate_number()+"的设备报告:'"
							+ pm.getAlarm_type_name()+"'警情,请您确保车辆安全.";
					li.mDateTime = pm.getGps_time();
					li.id = pm.getId();
					li.isConfirmed = pm.getIsConfirmed();
					li.alramID = pm.getAlarm_id();
					mAdapter.getItems().add(li);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			nonMessageTextView.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void initListView() {
		mListView = getListView();
		mListView.setAdapter(mAdapter);
	}

	private void initAdapter() {
		mAdapter = new ListAdapter(this);

	}

	/**
	 * Item ids are list positions. A new row view is inflated on every call, so no state carries
	 * over from a recycled view.
	 */
	class ListAdapter extends BaseAdapter {

		private Context mContext;

		private ArrayList<ListItem> mItems = null;

		public ListAdapter(Context context) {
			this.mContext = context;
			mItems = new ArrayList<ListItem>();
		}

		public ArrayList<ListItem> getItems() {
			return mItems;
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			ListItem item = mAdapter.getItems().get(position);

			View v = inflater.inflate(R.layout.prevention_list_item, null);

			TextView contentText = (TextView) v
					.findViewById(R.id.content_text);
			TextView timeText = (TextView) v.findViewById(R.id.time_text);
	
			final ImageButton confirmsafe_Btn = (ImageButton) v.findViewById(R.id.confirmsafe);
			final TextView confirmsafe_Txt = (TextView) v.findViewById(R.id.confirmsafeText);

			// An already confirmed row only shows a toast. Otherwise the row's id and alarm id are
			// stored in fields, the alarm id is queued for sync, the delete prompt runs, and the
			// row is marked confirmed. The prompt's buttons act later and read the same stored id.
			confirmsafe_Btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(mAdapter.getItems().get(position).isConfirmed.equals("1"))
					{
						ToastManager.showToastInShort(CarPreventionRecord.this, "已确认!");
					}else
					{
						currentPosition=position;
						cuurentid = mAdapter.getItems().get(currentPosition).id;
						cuurentAlarmid = mAdapter.getItems().get(currentPosition).alramID;
						addDeleteId(cuurentAlarmid);  
						deletePreventionConfirm();
						confirmsafe("1", cuurentid);
					}

				}
			});
			// The text next to the button triggers the same confirm sequence as the button.
			confirmsafe_Txt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if("1".equals(mAdapter.getItems().get(position).isConfirmed))
						ToastManager.showToastInShort(CarPreventionRecord.this, "已确认!");
					else
					{
						currentPosition=position;
						cuurentid = mAdapter.getItems().get(currentPosition).id;
						cuurentAlarmid = mAdapter.getItems().get(currentPosition).alramID;
						addDeleteId(cuurentAlarmid);  //增加至删除记录
						deletePreventionConfirm();
						confirmsafe("1", cuurentid);
					}					
				}
			});
			ImageButton confirmtag = (ImageButton) v
					.findViewById(R.id.imageConfirm);

			TextView preventionKind = (TextView) v.findViewById(R.id.kind);
			preventionKind.setText(item.oContent);
			contentText.setText(item.mContent);
			timeText.setText(item.mDateTime);
			// Only confirmed rows get the confirmed drawable. Every row view is freshly inflated,
			// so unconfirmed rows need no reset.
			if (item.isConfirmed.equals("1")) {
				confirmtag.setBackgroundDrawable(comfirmedDrawable);
			}
			// A long press stores the row's id and alarm id in fields and opens SiteOperateDialog
			// with this activity as its IListDialog. The chosen option comes back through
			// listItemClickHandler, which reads those fields.
			v.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					currentPosition = position;
					cuurentid = mAdapter.getItems().get(currentPosition).id;
					cuurentAlarmid = mAdapter.getItems().get(currentPosition).alramID;
					SiteOperateDialog dialog = new SiteOperateDialog(
							CarPreventionRecord.this, R.style.dialogStyle,
							CarPreventionRecord.this);
					dialog.show();
					return true;
				}
			});

			return v;
		}
	}

	/**
	 * One displayed record: the alarm type name, the full message, the GPS time, the database row
	 * id, the confirm state ("1" means confirmed) and the alarm id queued for sync.
	 */
	class ListItem {
		public String oContent;

		public String mContent;

		public String mDateTime;

		public int id;

		public String isConfirmed;

		public String alramID;

	}

	/**
	 * 返回事件
	 */
	public void backTo() {
		// Opens CarListActivity and finishes this screen; back() does the same with MainActivity.
		Intent i = new Intent();
		i.setClass(CarPreventionRecord.this,CarListActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Option 0 queues the stored alarm id and deletes the stored row. Option 1 sets the row back
	 * to "0". Any other position does nothing.
	 */
	public void listItemClickHandler(int position) {
		switch (position) {
		case 0:
			addDeleteId(cuurentAlarmid);
			pmdb.deletePMByID(cuurentid);
			addListItem();
			break;
		case 1:
			confirmsafe("0", cuurentid);
			addListItem();
			break;
		}
	}

	public void listDlgCanceBtnClkHandler() {

	}

	/**
	 * A new prevention message is handled by rereading the whole list from the database.
	 */
	public void preventionMessageArrive() {
		addListItem();
	}

	@Override
	public void fenceMessageArrive() {

	}

	public void back() {
		Intent i = new Intent();
		i.setClass(CarPreventionRecord.this,MainActivity.class);
		startActivity(i);
		finish();
	}

	// 当确认报警信息后,提示是否删除
	private void deletePreventionConfirm() {
		SharedPreferences preference_jt = getSharedPreferences(
				"PREFERENCE", MODE_PRIVATE);
		// Until "不再提示" has been saved as PDSHOW, the dialog asks whether to delete the confirmed
		// record; once it is saved as true, a confirmed record is deleted at once without a dialog.
		boolean deleteWithoutAsking = preference_jt.getBoolean("PDSHOW", false);
		if(deleteWithoutAsking){
			pmdb.deletePMByID(cuurentid);
			addListItem();
		}else{
		// The prompt reuses the common alert layout, hides its icon and shows the "don't show
		// again" checkbox.
		View v = View.inflate(this, R.layout.common_alert_dialog, null);
		String title = "删除警情提示:";
		String message = "您是否想删除此条警情记录？";
		
		deleteDialog = new Dialog(CarPreventionRecord.this,
				R.style.resultDialogStyle);
		// The system-alert window type lets the dialog appear above other windows. Android allows
		// it only when the app holds the system-alert-window permission.
		deleteDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		deleteDialog.setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		WindowManager.LayoutParams lp = deleteDialog.getWindow()
				.getAttributes();
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		TextView titleTextView = (TextView) v.findViewById(R.id.title);
		TextView describeTextView = (TextView) v.findViewById(R.id.message);
		
		checkBox = (CheckBox) v.findViewById(R.id.showAgain);
		checkBox.setVisibility(View.VISIBLE);
		ImageView logo = (ImageView) v.findViewById(R.id.icon);
		logo.setVisibility(View.GONE);
		titleTextView.setText(title);
		describeTextView.setText(message);

		Button button = (Button) v.findViewById(R.id.positiveButton);
		button.setText("删除此条记录");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteDialog.dismiss();
				// The checkbox state is saved whichever button is pressed. Once it is saved as
				// checked, later confirmations delete without this prompt.
				updateSmsAlertConfig(checkBox.isChecked());
				pmdb.deletePMByID(cuurentid);
				addListItem();

			}
		});
		Button nButton = (Button) v.findViewById(R.id.negativeButton);
		nButton.setText("保留");
		// "Keep" leaves the row but still saves the checkbox. Checking it here makes later
		// confirmations delete rows silently, even though this row was kept.
		nButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateSmsAlertConfig(checkBox.isChecked());
				deleteDialog.dismiss();
			}
		});

		// The attributes were read from this same window and are written back unchanged.
		deleteDialog.getWindow().setAttributes(lp);
		// Returning false passes every key to the dialog's default handling, so Back still closes
		// it.
		deleteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});
		deleteDialog.show();
		}  
	}
	//保存设置
	public void updateSmsAlertConfig(boolean skipConfirm) {
		SharedPreferences shareValue = getSharedPreferences(
				"PREFERENCE", MODE_PRIVATE);
		SharedPreferences.Editor edit = shareValue.edit();
		edit.putBoolean("PDSHOW", skipConfirm);
		edit.commit();

	}


}
