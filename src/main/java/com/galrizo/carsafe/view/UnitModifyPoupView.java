/*
 * Shows a full-screen popup for editing one car's plate, frame number, engine number and plate
 * type, and writes the edits back into that car before sending a modify request. The constructor
 * inflates the layout and wires the field listeners through init; showPopupWindow must run before
 * showProvincePopupWindow, because it stores the anchor view and the car that later handlers read
 * and write. Field checks run when a field loses focus, when the engine field's keyboard action
 * fires, and all together in vehicleNextHandler. If every counted check passes, the values are
 * copied into the car, the car list is notified, and a JSON command is sent to the background
 * connection service.
 */
package com.galrizo.carsafe.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.sub.ValideEquipementActivity;
import com.galrizo.carsafe.activity.sub.main.CarListActivity;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.view.CustomEditTextView.OnDrawableActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitModifyPoupView {

	/**
	 * Label views above each input; the checks below switch their text and colour between the
	 * normal caption and a red prompt.
	 */
	TextView platerro;
	TextView framenoerror;
	TextView enginenoerror;
	TextView colorerror;

	/**
	 * Index into ValideEquipementActivity.arrayPlateType chosen in the type dialog; it keeps its
	 * last value between cars.
	 */
	public int plateType = 0;

	TextView provinceselector;
	TextView colorinput;
	CustomEditTextView platenumberinput;
	CustomEditTextView framenoinput;
	CustomEditTextView enginnoinput;

	private GridView gridview;
	private ArrayList<HashMap<String, Object>> showList;
	private SimpleAdapter adapter;
	boolean engineisok;
	boolean disable;
	// 属性
	public View pView;

	/**
	 * Car shown by the last showPopupWindow call; the back, next and submit handlers all read or
	 * change this same object.
	 */
	public Car car;

	/**
	 * Keys of each grid row map built by settingGridData and read by the province adapter and its
	 * click handler.
	 */
	public static String PROVINCE = "itemImage";
	public static String SHORTNAME = "itemText";

	Context context;
	PopupWindow mPopupWindow;
	CarListActivity carListActivity;
	View popunwindwow;
	View provinceView;
	PopupWindow provinceWindow;

	public UnitModifyPoupView(Context context, CarListActivity carListActivity) {
		this.context = context;
		this.carListActivity = carListActivity;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popunwindwow = inflater.inflate(R.layout.modifeur1, null);
		// 实例化一个PopupWindow
		popunwindwow.setFocusable(true);
		mPopupWindow = new PopupWindow(popunwindwow,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);

		// An empty background drawable is set so that touches outside the popup and the back key
		// can dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		ImageView right_btn = (ImageView) popunwindwow
				.findViewById(R.id.right_btn);
		colorred = context.getResources().getColor(R.color.error_remind_read);
		colornormal = context.getResources().getColor(
				R.color.error_remind_normal);
		right_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		// The views must be looked up before showPopupWindow fills them with a car's values.
		init();
	}

	public void showPopupWindow(View v, Car car) {
		// 加载初值
		pView = v;
		this.car = car;

		// The fields are filled before the popup becomes visible, so the previous car's text is
		// never shown.
		loadCheanunitModification(car);
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	int colorred;
	int colornormal;

	public void init() {
		platerro = (TextView) popunwindwow.findViewById(R.id.platerro);
		framenoerror = (TextView) popunwindwow.findViewById(R.id.framenoerror);
		enginenoerror = (TextView) popunwindwow
				.findViewById(R.id.enginenoerror);
		colorerror = (TextView) popunwindwow.findViewById(R.id.colorerror);
		provinceselector = (TextView) popunwindwow
				.findViewById(R.id.provinceselector);
		platenumberinput = (CustomEditTextView) popunwindwow
				.findViewById(R.id.platenumberinput);
		framenoinput = (CustomEditTextView) popunwindwow
				.findViewById(R.id.framenoinput);
		// The first focus only sets gotFocuse, so a field the user never entered shows no error;
		// later focus losses re-check it, e.g. 4 characters turns the label red and 5 restores the
		// caption.
		framenoinput.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == framenoinput && hasFocus
						&& !framenoinput.gotFocuse) {
					// 初始化
					framenoinput.gotFocuse = true;
				} else if (framenoinput.gotFocuse
						&& framenoinput.getText().length() < 5
						&& !hasFocus) {
					framenoerror.setTextColor(colorred);
					framenoerror.setText("请输入您的车架号!");
				} else if (framenoinput.gotFocuse
						&& framenoinput.getText().length() >= 5
						&& !hasFocus) {
					framenoerror.setTextColor(colornormal);
					framenoerror.setText("车架号码:");
				}
			}
		});
		framenoinput.setOnDrawableListener(new OnDrawableActionListener() {
			@Override
			public void onDrawableClick() {
				ToastManager.showToastInLong(context, "请输入您的车架号!");
			}
		});
		enginnoinput = (CustomEditTextView) popunwindwow
				.findViewById(R.id.enginnoinput);
		// Done, next and the plain enter key all trigger the engine check; a valid value also
		// opens the plate-type dialog right away, so the user moves straight on to that choice.
		enginnoinput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView exampleView,
							int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_NEXT
								|| actionId == EditorInfo.IME_NULL) {
							if (enginnoinput.getText().length() < 5) {
								enginenoerror.setTextColor(colorred);
								enginenoerror.setText("请至少输入您后5位发动机号!");
								engineisok = false;
							} else {
								enginenoerror.setTextColor(colornormal);
								enginenoerror.setText("发动机号:");
								engineisok = true;
								showColorAlert();
							}
						}

						// Returning true consumes every editor action, including the ones not
						// checked above.
						return true;
					}
				});
		enginnoinput.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == enginnoinput && hasFocus && !enginnoinput.gotFocuse) {
					// 初始化
					enginnoinput.gotFocuse = true;
				} else if (enginnoinput.gotFocuse
						&& enginnoinput.getText().length() < 5
						&& !hasFocus) {
					enginenoerror.setTextColor(colorred);
					enginenoerror.setText("请输入您的发动机号!");
				} else if (enginnoinput.gotFocuse && enginnoinput.getText().length() >= 5
						&& !hasFocus) {
					enginenoerror.setTextColor(colornormal);
					enginenoerror.setText("发动机号:");
				}
			}
		});
		enginnoinput.setOnDrawableListener(new OnDrawableActionListener() {
			@Override
			public void onDrawableClick() {
				ToastManager.showToastInLong(context, "请输入您的发动机号!");
			}
		});

		colorinput = (TextView) popunwindwow.findViewById(R.id.colorinput);
		colorinput.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showColorAlert();
			}
		});
	}

	private void showColorAlert() {
		// The current label text preselects its matching entry; if nothing matches, the first
		// entry stays selected, and if several match, the last one wins.
		int checkedItem = 0;
		String[] ArrayPlateType = ValideEquipementActivity.arrayPlateType;
		for (int i = 0; i < ArrayPlateType.length; i++) {
			if (ArrayPlateType[i].equals(colorinput.getText().toString()))
				checkedItem = i;
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
				.setTitle("请完善您的车辆类型")
				.setIcon(R.drawable.ic_launcher)
				.setSingleChoiceItems(ValideEquipementActivity.arrayPlateType,
						checkedItem, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 设定当前车辆类型
								plateType = which;
								colorinput
										.setText(ValideEquipementActivity.arrayPlateType[plateType])
										;

								dialog.cancel();
							}
						});
		// This listener consumes every key, so the back key does not close the dialog; it closes
		// only when an entry is chosen.
		alertDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});
		alertDialog.setCancelable(true);
		alertDialog.create().show();
	}

	public void showProvincePopupWindow(View v) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view, list and adapter are rebuilt on each call, so every open starts from a fresh
		// copy of the resource array.
		provinceView = inflater.inflate(R.layout.platenoselect, null);
		provinceView.setFocusable(true);
		gridview = (GridView) provinceView.findViewById(R.id.GridView);

		settingGridData();

		adapter = new SimpleAdapter(context, showList,
				R.layout.provinceselection, new String[] { SHORTNAME,
						PROVINCE }, new int[] { R.id.provincename,
						R.id.shortname });

		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				provinceWindow.dismiss();
				// The tapped row's short name becomes the plate's leading character shown in the
				// selector.
				provinceselector.setText(showList.get(position).get(SHORTNAME)
						.toString());
			}
		});
		// 实例化一个PopupWindow
		provinceWindow = new PopupWindow(provinceView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		provinceWindow.setTouchable(true);
		provinceWindow.setFocusable(true);

		provinceWindow.setBackgroundDrawable(new BitmapDrawable());
		ImageView right_btn = (ImageView) provinceView
				.findViewById(R.id.right_btn);
		right_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				provinceWindow.dismiss();
			}
		});
		// The popup is anchored to pView, which is only set by showPopupWindow.
		provinceWindow.showAtLocation(pView, Gravity.CENTER, 0, 0);
	}

	protected void settingGridData() {
		// Each resource string is split at ':', the first part going under SHORTNAME and the
		// second under PROVINCE.
		showList = new ArrayList<HashMap<String, Object>>();
		String[] cities = context.getResources().getStringArray(R.array.city);
		for (int i = 0; i < cities.length; i++) {
			HashMap<String, Object> template = new HashMap<String, Object>();
			// Each entry must contain a ':'; without one parts[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] parts = cities[i].split(":");
			template.put(SHORTNAME, parts[0]);
			template.put(PROVINCE, parts[1]);
			showList.add(template);
		}
	}

	public void vehicleBackHandler(View v) {
		// Reloads the fields from the car; edits reach the car only through
		// chargCheanunitModification, so anything typed since the last save is discarded.
		loadCheanunitModification(car);
	}

	public void checkAllData() {

	}

	public void vehicleNextHandler(View v) {
		StringBuilder sb = new StringBuilder();
		// errorCount counts failed checks and numbers the messages from 0, e.g. plate and engine both
		// wrong gives "0." and "1.".
		int errorCount = 0;

		// The field holds only the characters after the one-character province prefix, so 6 here
		// plus the selector's character gives a 7-character plate.
		if (platenumberinput.getText().length() != 6) {
			platerro.setTextColor(colorred);
			platerro.setText("请输入您正确的7位车牌号码!");
			sb.append((errorCount++) + ".车牌号码不正确.\n");
		} else {
			platerro.setTextColor(colornormal);
			platerro.setText("车牌号码:");
		}

		if (framenoinput.getText().length() < 5) {
			framenoerror.setTextColor(colorred);
			framenoerror.setText("请输入您的车架号!");
			sb.append((errorCount++) + ".车架号码不正确.\n");
		} else {
			framenoerror.setTextColor(colornormal);
			framenoerror.setText("车架号码:");
		}
		if (enginnoinput.getText().length() < 5) {
			enginenoerror.setTextColor(colorred);
			enginenoerror.setText("请输入您的发动机号!");
			engineisok = false;
			sb.append((errorCount++) + ".您的发动机号码不正确.\n");
		} else {
			enginenoerror.setTextColor(colornormal);
			enginenoerror.setText("发动机号:");
		}

		// This check only colours its label; it never increments errorCount, so it cannot stop submission.
		if (colorinput.getText().equals("车牌类型")) {
			colorerror.setTextColor(colorred);
			colorerror.setText(errorCount + ".请选择车牌类型!\n\n");
		} else {
			colorerror.setTextColor(colornormal);
			colorerror.setText("车牌类型:");
		}

		// 提示对话框
		if (errorCount != 0) {
			sb.append("您可以参考证件上的信息补充完整!以便我们提供更加优质的服务.");
			showProfilConfirmDialog(sb.toString());
		} else {
			profilSubmitBtnClickHandler();
		}
	}

	public void showProfilConfirmDialog(String affirm) {
		// dialog参数设置
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.map_layer_traffic);
		builder.setTitle("亲,有未填的资料哦:");
		builder.setMessage(affirm);
		builder.setNeutralButton("马上补充",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void profilSubmitBtnClickHandler() {
		// The edits are copied into the car and the list is notified before the serial number is
		// checked, so a car without one is still changed locally but no request is sent.
		chargCheanunitModification(car);
		if (car.getSn() == null) {
			return;
		}
		JSONObject cInfo = NetRequestTools.unit2Json4Modify(car);
		// In mock mode the car's JSON is replaced by a fixed login object before it is sent.
		if (SysModel.isMockMode) {
			cInfo = new JSONObject();
			try {
				cInfo.put("loginName", "admin");
				cInfo.put("password", "pwd");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The command code tells the service which request to run with these parameters.
		int status = sendBackGroundServiceCommand(cInfo, SysConst.MODIFY_CARINFO_COMMAND);
		if (status == 0) {

		}
	}

	/**
	 * The first character of the plate goes to the province selector, the rest to the plate field;
	 * a car without a plate leaves both empty, so no field keeps the previous car's value.
	 */
	public void loadCheanunitModification(Car car) {
		try {
			String plate = car.getCarPlateLicense() == null ? "" : car.getCarPlateLicense();
			platenumberinput.setText(plate.length() > 0 ? plate.substring(1) : "");
			// The plate number field is made non-editable and non-clickable, so only the province
			// selector can change the plate.
			platenumberinput.setFocusable(false);
			platenumberinput.setFocusableInTouchMode(false);
			platenumberinput.setClickable(false);
			framenoinput.setText(car.getVehicle_frameno());
			enginnoinput.setText(car.getVehicle_enginno());
			provinceselector.setText(plate.length() > 0 ? plate.substring(0, 1) : "");
			colorinput.setText(car.getPlate_color());
		} catch (Exception e) {
		}
	}

	public void chargCheanunitModification(Car car) {
		try {
			// The field is normalised in place, so the view shows exactly what is stored; for
			// example, selector "X" and input "ab 12 3" store the plate "XAB123".
			platenumberinput.setText(platenumberinput.getText().toString()
					.toUpperCase().replace(" ", ""));
			car.setCarPlateLicense(provinceselector.getText()
					+ platenumberinput.getText().toString());
			// Frame and engine numbers are upper-cased and stripped of spaces the same way, but
			// their fields keep the raw text.
			car.setVehicle_frameno(framenoinput.getText().toString()
					.toUpperCase().replace(" ", ""));
			car.setVehicle_enginno(enginnoinput.getText().toString()
					.toUpperCase().replace(" ", ""));
			car.setPlate_color(colorinput.getText().toString());
			// The car list is notified right away, so it shows the new values even before the
			// request is sent.
			carListActivity.notifyCarListChanged();
		} catch (Exception e) {
		}
	}

	// 向后台连接服务发送请求
	public int sendBackGroundServiceCommand(JSONObject params,
			final int ClientCmdType) {
		// The connection service is named by its class name string, and the status returned by
		// NetRequestTools is passed on to the caller.
		return NetRequestTools.sendConnectionServiceRequest(context,
				"com.galrizo.carsafe.ConnectionService", params, ClientCmdType);
	}
}
