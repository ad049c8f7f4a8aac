/*
 * Builds JSON request bodies for the car-tracking server, sends them through ActiveConnectionTask,
 * NetworkConnectThread or broadcast intents, and parses the JSON replies into beans. Most methods
 * read or write state shared in SysModel. The logged-in profile sysUserProfile supplies user_id
 * and the session id, and the car group list holds the cars that result parsers update in place by
 * group and child position. The login parser fills that profile and group list, so it has to run
 * before the builders and parsers that read them. Parse methods take the raw response string and
 * return the server's flag, or -1 or -2 when the reply cannot be read.
 */
package com.galrizo.carsafe.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.galrizo.carsafe.R;
import com.galrizo.carsafe.app.ActiveConnectionTask;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.app.NetworkConnectThread;
import com.galrizo.carsafe.bean.AlarmdogBean;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.CarGroup;
import com.galrizo.carsafe.bean.GPSINFO;
import com.galrizo.carsafe.bean.NeighbourCarListBean;
import com.galrizo.carsafe.bean.OverdueCarInfoBean;
import com.galrizo.carsafe.bean.OverdueRemindBean;
import com.galrizo.carsafe.bean.OverdueResponseInfo;
import com.galrizo.carsafe.bean.PreventionBean;
import com.galrizo.carsafe.bean.PrivilegeTargetChildrenBean;
import com.galrizo.carsafe.bean.PrivilegeTargetObjectBean;
import com.galrizo.carsafe.bean.ShareGroup;
import com.galrizo.carsafe.bean.ShareUser;
import com.galrizo.carsafe.bean.UserProfile;
import com.galrizo.carsafe.carinterface.IConnection;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.service.PushMessageService;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.view.ProgressManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetRequestTools {

	/**
	 * Type codes 1 and 2 for verification by message and by email; they are public and not final,
	 * so any caller can reassign them.
	 */
	public static int VERY_TYPE_MSG = 1;
	public static int VERY_TYPE_EMAIL = 2;

	/**
	 * Broadcasts a request to whatever receiver listens on the given action. The command type goes
	 * in extra "type" and the serialized JSON goes in extra "param". Returns -1 without sending
	 * when obj is null.
	 */
	public static int sendConnectionServiceRequest(Context context, String acionString, JSONObject obj, int cmdType) {
		// An empty JSONObject serializes as "{}" (length 2), so it still passes this check; only
		// null or a shorter string is refused.
		if (obj == null || obj.toString().length() < 2)
			return -1;
		Intent i = new Intent(acionString);
		i.putExtra("type", cmdType);
		i.putExtra("param", obj.toString());
		context.sendBroadcast(i);
		return 0;
	}

	/**
	 * Broadcasts a reply under extra "result", the key that separates it from the "param" of a
	 * request. Returns 1 on success, unlike the 0 that sendConnectionServiceRequest returns, and
	 * -1 when obj is null.
	 */
	public static int sendConnectionServiceResponse(Context context, String acionString, JSONObject obj, int cmdType) {
		if (obj == null || obj.toString().length() < 2)
			return -1;
		Intent i = new Intent(acionString);
		i.putExtra("result", obj.toString());
		i.putExtra("type", cmdType);
		context.sendBroadcast(i);
		return 1;
	}

	/**
	 * Builds the body {"user":{...},"unit":{...},"sn":{...}} from a profile. When options is 0,
	 * "user" also gets the user_id of the session profile in SysModel; any other value leaves it
	 * out. Each put has its own try, so one failing key leaves the others in place.
	 */
	public static JSONObject userProfile2Json(UserProfile user, int options) {
		JSONObject all = new JSONObject();
		JSONObject subUser = new JSONObject();
		JSONObject subUnit = new JSONObject();
		JSONObject subSN = new JSONObject();
		if (options == 0) {
			try {
				// Reads the global profile, not the user argument, so SysModel.sysUserProfile must
				// already be set when options is 0.
				subUser.put("user_id", SysModel.sysUserProfile.getUserID());
			} catch (JSONException e4) {
				e4.printStackTrace();
			}
		}
		try {
			subUser.put("login_name", user.getLoginName());
		} catch (JSONException e3) {
			e3.printStackTrace();
		}

		try {
			subUser.put("login_password", user.getLoginPwd());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		try {
			subUser.put("phone_number", user.getPhoneNo());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			subUser.put("email", user.getMail());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subUnit.put("plate_number", user.getPlateNumber());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subUnit.put("plate_color", user.getPlateColor());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subUnit.put("vehicle_enginno", user.getEnginNo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subUnit.put("vehicle_frameno", user.getFrameNo());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			subSN.put("sn", user.getSn());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// sn_pwd is written only here; the two modify builders below send "sn" alone.
		try {
			subSN.put("sn_pwd", user.getSnPwd());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			all.put("user", subUser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			all.put("unit", subUnit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			all.put("sn", subSN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return all;
	}

	/**
	 * Same three-part layout as userProfile2Json, but the "user" part comes entirely from the
	 * session profile and the "unit" and "sn" parts come from the given car. No email or sn_pwd is
	 * written.
	 */
	public static JSONObject unit2Json4Modify(Car car) {

		JSONObject all = new JSONObject();
		JSONObject subUser = new JSONObject();
		JSONObject subUnit = new JSONObject();
		JSONObject subSN = new JSONObject();
		try {
			subUser.put("user_id", SysModel.sysUserProfile.getUserID());
		} catch (JSONException e4) {
			e4.printStackTrace();
		}
		try {
			subUser.put("login_name", SysModel.sysUserProfile.getLoginName());
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		try {
			subUser.put("login_password", SysModel.sysUserProfile.getLoginPwd());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		try {
			subUser.put("phone_number", SysModel.sysUserProfile.getPhoneNo());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			subUnit.put("plate_number", car.getCarPlateLicense());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subUnit.put("plate_color", car.getPlate_color());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subUnit.put("vehicle_enginno", car.getVehicle_enginno());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subUnit.put("vehicle_frameno", car.getVehicle_frameno());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subSN.put("sn", car.getSn());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			all.put("user", subUser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			all.put("unit", subUnit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			all.put("sn", subSN);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return all;

	}

	/**
	 * Like userProfile2Json with options 0: user_id always comes from the session profile and
	 * every other field from the argument. The only difference is that sn_pwd is not sent.
	 */
	public static JSONObject userProfile2Json4Modify(UserProfile user) {
		JSONObject all = new JSONObject();
		JSONObject subUser = new JSONObject();
		JSONObject subUnit = new JSONObject();
		JSONObject subSN = new JSONObject();
		try {
			subUser.put("user_id", SysModel.sysUserProfile.getUserID());
		} catch (JSONException e4) {
			e4.printStackTrace();
		}
		try {
			subUser.put("login_name", user.getLoginName());
		} catch (JSONException e3) {
			e3.printStackTrace();
		}

		try {
			subUser.put("login_password", user.getLoginPwd());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		try {
			subUser.put("phone_number", user.getPhoneNo());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			subUser.put("email", user.getMail());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subUnit.put("plate_number", user.getPlateNumber());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subUnit.put("plate_color", user.getPlateColor());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subUnit.put("vehicle_enginno", user.getEnginNo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subUnit.put("vehicle_frameno", user.getFrameNo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subSN.put("sn", user.getSn());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			all.put("user", subUser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			all.put("unit", subUnit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			all.put("sn", subSN);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return all;
	}

	/**
	 * Maps one car object of a server reply onto a new Car. Each key is read in its own try, so a
	 * missing key leaves that field at the Car default and parsing goes on. "privilege" is the
	 * only field read as an int; the rest are read as strings.
	 */
	public static Car getCarObjectFromJson(JSONObject carObject) {
		Car car = new Car();

		try {
			car.setUnit_id(carObject.getString("unit_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			car.setVehicle_frameno(carObject.getString("vehicle_frameno"));
			if (car.getVehicle_frameno() == null) {
				car.setVehicle_frameno(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			car.setVehicle_enginno(carObject.getString("vehicle_enginno"));
			if (car.getVehicle_enginno() == null) {
				car.setVehicle_enginno(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			car.setCarPlateLicense(carObject.getString("plate_number"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			car.setPlate_color(carObject.getString("plate_color"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			car.setSn(carObject.getString("sn"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			car.setCall_letter(carObject.getString("call_letter"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			car.setUnit_name(carObject.getString("unit_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			car.setPackage_id(carObject.getString("package_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			car.setPrivilege(carObject.getInt("privilege"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			car.setImei(carObject.getString("imei"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return car;
	}

	/**
	 * Parses the login reply and loads the session. It returns -2 when the text is not JSON or
	 * lacks "flag", "user", "sessionId" or "remind". It returns the server flag unchanged when
	 * that flag is nonzero, and 0 on success. Optional user fields are skipped one by one when
	 * absent.
	 */
	public static int getUserProfileLogin(String userProfileJsonString) {
		JSONObject jsonAll;
		JSONObject userProfileObject = null;
		UserProfile userprofile = null;
		String sessionID = null;
		try {
			jsonAll = new JSONObject(userProfileJsonString);
		} catch (JSONException e) {
			e.printStackTrace();
			return -2;
		}
		try {
			// A nonzero flag ends parsing before any global state is touched, so a refused login
			// leaves the previous profile and groups as they were.
			if (jsonAll.getInt("flag") != 0) {
				return jsonAll.getInt("flag");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return -2;
		}

		try {
			userProfileObject = jsonAll.getJSONObject("user");
			sessionID = jsonAll.getString("sessionId");
			userprofile = new UserProfile();
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
		userprofile.setSessionID(sessionID);
		try {
			userprofile.setPhoneNo(userProfileObject.getString("phone_number"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			userprofile.setMail(userProfileObject.getString("user_email"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			userprofile.setUserID(userProfileObject.getString("user_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			userprofile.setLogin_count(userProfileObject.getString("login_count"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			userprofile.setLast_logintime(userProfileObject.getString("last_logintime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			userprofile.setUsername(userProfileObject.getString("username"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			userprofile.setStamp(userProfileObject.getString("stamp"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The profile is published here, before teams, groups and remind are read. A later -2 for
		// a missing "remind" therefore still leaves the new profile and the appended groups in
		// place.
		SysModel.sysUserProfile = userprofile;
		JSONArray array;
		try {
			// Teams are appended as type 1 and groups below as type 2. Other methods use that type
			// to choose "teamid" or "groupid" and to decide which groups get alarmdog queries. The
			// list is appended to, not cleared, here. A JSON error inside a loop stops that array
			// early but keeps the entries already added.
			array = jsonAll.getJSONArray("teams");
			for (int i = 0; i < array.length(); i++) {
				CarGroup carGroup = new CarGroup();
				carGroup.setGroupName(array.getJSONObject(i).getString("teamname"));
				carGroup.setGroupID(array.getJSONObject(i).getString("team_id"));
				carGroup.setCarNumber(array.getJSONObject(i).getInt("vehicleCount"));
				carGroup.setType(1);
				SysModel.getCarGroup().add(carGroup);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			array = jsonAll.getJSONArray("groups");
			for (int i = 0; i < array.length(); i++) {
				CarGroup carGroup = new CarGroup();
				carGroup.setGroupName(array.getJSONObject(i).getString("group_name"));
				carGroup.setGroupID(array.getJSONObject(i).getString("group_id"));
				carGroup.setCarNumber(array.getJSONObject(i).getInt("vehicleCount"));
				carGroup.setType(2);
				SysModel.getCarGroup().add(carGroup);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OverdueRemindBean overdueBean = null;
		try {
			// "remind" is required: without it the method returns -2. Its four counters are each
			// optional and are left at the bean default when missing.
			JSONObject remindJso = jsonAll.getJSONObject("remind");
			overdueBean = new OverdueRemindBean();

			try {
				overdueBean.setOverdue(remindJso.getInt("overdue"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				overdueBean.setVehicleCount(remindJso.getInt("vehicleCount"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				overdueBean.setOverdue10day(remindJso.getInt("overdue10day"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				overdueBean.setOverdue30day(remindJso.getInt("overdue30day"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			return -2;
		}

		SysModel.overdueBean = overdueBean;

		return 0;
	}

	/**
	 * Returns the start command as a string, e.g. for a team with id "7" and 30 seconds:
	 * {"id":1,"params":{"interval":"30","teamid":"7","user_id":...}}. It returns null when
	 * building fails, for example when the session profile is not set.
	 */
	public static String startRealGroupCommand(CarGroup group, int seconde) {
		String result = null;
		JSONObject instroctionHeader = new JSONObject();
		try {
			instroctionHeader.put("id", 1);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		JSONObject instroctionParam = null;
		try {
			instroctionParam = new JSONObject();
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		try {
			// The interval is sent as a string here, while allRealCommand sends it as a number.
			instroctionParam.put("interval", "" + seconde);
			// Type 1 marks a team from the login "teams" array; every other type is sent as a
			// group.
			if (group.getType() == 1)
				instroctionParam.put("teamid", group.getGroupID());
			else
				instroctionParam.put("groupid", group.getGroupID());
			instroctionParam.put("user_id", SysModel.sysUserProfile.getUserID());
		} catch (Exception e) {
			e.printStackTrace();

			return result;
		}
		try {
			instroctionHeader.put("params", instroctionParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result = instroctionHeader.toString();
		return result;
	}

	/**
	 * Same command shape as startRealGroupCommand (id 1), targeting one car through "unitids" with
	 * that car's unit id. Returns null on any build failure.
	 */
	public static String startRealCarCommand(Car car, int seconde) {
		String result = null;
		JSONObject instroctionHeader = new JSONObject();
		try {
			instroctionHeader.put("id", 1);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		JSONObject instroctionParam = null;
		try {
			instroctionParam = new JSONObject();
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		try {
			instroctionParam.put("interval", "" + seconde);
			instroctionParam.put("unitids", car.getUnit_id());
			instroctionParam.put("user_id", SysModel.sysUserProfile.getUserID());
			instroctionHeader.put("params", instroctionParam);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		result = instroctionHeader.toString();
		return result;
	}

	/**
	 * Start command for every car: id 1 with a numeric interval and the current user_id. Returns
	 * null on failure.
	 */
	public static String allRealCommand(int intervale) {
		JSONObject instroctionHeader = new JSONObject();
		JSONObject instroctionParam = new JSONObject();
		try {
			instroctionParam.put("interval", intervale);
			instroctionHeader.put("id", 1);
			instroctionHeader.put("params", instroctionParam);
			instroctionParam.put("user_id", SysModel.sysUserProfile.getUserID());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return instroctionHeader.toString();
	}

	/**
	 * Stop command: a bare {"id":2} with no params.
	 */
	public static String stopRealCommand() {
		JSONObject instroctionHeader = new JSONObject();
		try {
			instroctionHeader.put("id", 2);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return instroctionHeader.toString();
	}

	/**
	 * Sends one alarmdog query per car in the group at groupPosition, but only when that group is
	 * a team (type 1); groups of any other type send nothing. Each task carries the group and
	 * child index so parseAlarmdogResult can write the answer back to that exact car. The list
	 * must not be reordered while replies are pending.
	 */
	public static void sendAlarmdogAction(int groupPosition) {

		Log.i("seg", "alarmdog action send");

		String url = CheannetApllication.sysApp.getResources().getString(R.string.alarmdogQueryUrl);

		// Throws if groupPosition is outside the current group list.
		CarGroup carGroup = SysModel.getCarGroup().get(groupPosition);
		if (carGroup.getType() == 1) {
			for (int ii = 0; ii < carGroup.getCarList().size(); ii++) {
				Car car = carGroup.getCarList().get(ii);
				if (car == null)
					continue;
				JSONObject json = new JSONObject();
				try {
					json.put("unitid", car.getUnit_id());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ActiveConnectionTask connectThd = new ActiveConnectionTask(SysModel.connectionService, SysConst.SETTING_ALARMDOG_QUERY,
						groupPosition, ii);
				// The task receives the URL, the JSON body and the session id, in that order; the
				// other send methods use the same array layout.
				connectThd.execute(new String[] { url, json.toString(), SysModel.sysUserProfile.getSessionID() });

			}
		}
	}

	/**
	 * Asks for page 1 of the alert list, SysConst.PREVENTOIN_PAGE_SIZE rows, for the current user.
	 * The connection service in SysModel receives the reply.
	 */
	public static void sendPreventionAction() {
		Log.e("seg", "PreventionAction is send");
		String url = CheannetApllication.sysApp.getResources().getString(R.string.preventionQueryUrl);
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", SysModel.sysUserProfile.getUserID());
			json.put("curPageNo", 1);
			json.put("pageSize", SysConst.PREVENTOIN_PAGE_SIZE);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ActiveConnectionTask connectThd = new ActiveConnectionTask(SysModel.connectionService, SysConst.SETTING_PREVENTION_QUERY, 0, 0);
		connectThd.execute(new String[] { url, json.toString(), SysModel.sysUserProfile.getSessionID() });

	}

	/**
	 * Same request as the overload above, but the given push service receives the reply instead of
	 * SysModel.connectionService.
	 */
	public static void sendPreventionAction(PushMessageService pushService) {
		Log.e("seg", "PreventionAction is send");
		String url = CheannetApllication.sysApp.getResources().getString(R.string.preventionQueryUrl);
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", SysModel.sysUserProfile.getUserID());
			json.put("curPageNo", 1);
			json.put("pageSize", SysConst.PREVENTOIN_PAGE_SIZE);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ActiveConnectionTask connectThd = new ActiveConnectionTask(pushService, SysConst.SETTING_PREVENTION_QUERY, 0, 0);
		connectThd.execute(new String[] { url, json.toString(), SysModel.sysUserProfile.getSessionID() });

	}

	/**
	 * Applies a device-settings reply to the car at the given group and child position and returns
	 * its flag. When the text is not JSON or has no flag, the flag stays -1 and no car is changed.
	 * Only flag 0 writes the settings.
	 */
	public static int parseInstructionResult(String result, int groupPosition, int childPosition) {
		int flag = -1;
		JSONObject resultObject = null;
		try {
			resultObject = new JSONObject(result);
			flag = Integer.parseInt(resultObject.getString("flag"));
		} catch (JSONException e) {
		}

		if (flag == 0) {
			try {
				// Each setting falls back to 0 (or off) when its key is missing, so a partial
				// reply overwrites the old values rather than keeping them.
				SysModel.getCarGroup().get(groupPosition).getCarList().get(childPosition).setDormancyFrequency(resultObject
						.getJSONObject("frequency").getInt("dormancy_frequency"));
			} catch (Exception e) {
				SysModel.getCarGroup().get(groupPosition).getCarList().get(childPosition).setDormancyFrequency(0);
			}
			try {
				SysModel.getCarGroup().get(groupPosition).getCarList().get(childPosition).setNormalFrequency(resultObject
						.getJSONObject("frequency").getInt("normal_frequency"));
			} catch (Exception e) {

				SysModel.getCarGroup().get(groupPosition).getCarList().get(childPosition).setNormalFrequency(0);
			}
			try {
				SysModel.getCarGroup().get(groupPosition).getCarList().get(childPosition).setIntervalDistance(resultObject
						.getJSONObject("distance").getInt("interval_distance"));
			} catch (Exception e) {

				SysModel.getCarGroup().get(groupPosition).getCarList().get(childPosition).setIntervalDistance(0);
			}
			try {
				boolean isOn;
				// The switch reads as on for any value other than 0, e.g. 1 or 2.
				if (resultObject.getJSONObject("vibration").getInt("vibration_switch") == 0)
					isOn = false;
				else
					isOn = true;
				SysModel.getCarGroup().get(groupPosition).getCarList().get(childPosition).setVibrationSwitch(isOn);
			} catch (Exception e) {
				SysModel.getCarGroup().get(groupPosition).getCarList().get(childPosition).setVibrationSwitch(false);
			}

		}
		return flag;
	}

	/**
	 * Builds an AlarmdogBean from the reply and stores it on the car at the given positions,
	 * replacing the previous one. It stores the bean whatever the flag is. It returns early
	 * without storing when the reply is not JSON or lacks "is_exist". A missing "if_start" counts
	 * as not started.
	 */
	public static int parseAlarmdogResult(String result, int groupPosition, int childPosition) {
		int flag = -1;
		JSONObject resultObject = null;
		try {
			resultObject = new JSONObject(result);
			flag = Integer.parseInt(resultObject.getString("flag"));
		} catch (JSONException e) {
		}
		if (resultObject == null)
			return flag;
		AlarmdogBean alarmdog = new AlarmdogBean();
		alarmdog.setUinit_id(SysModel.getCarGroup().get(groupPosition).getCarList().get(childPosition).getUnit_id());
		try
		{
			alarmdog.setIf_start(resultObject.getString("if_start").equals("1"));
		}catch(JSONException e)
		{
			alarmdog.setIf_start(false);
		}
		
		try {
			if (resultObject.getString("is_exist").equals("1"))
				alarmdog.setIs_exist(true);
			else
				alarmdog.setIs_exist(false);
		} catch (JSONException e) {
			e.printStackTrace();
			return flag;
		}
		// Area details are read only when the fence is both started and existing; otherwise the
		// stored bean carries just the unit id and the two switches.
		if (alarmdog.isIf_start() && alarmdog.isIs_exist()) {
			try {
				alarmdog.setArea_id(resultObject.getString("area_id"));
			} catch (JSONException e) {
			}
			try {
				alarmdog.setArea_name(resultObject.getString("area_name"));
			} catch (JSONException e) {
			}
			try {
				alarmdog.setAtype(Integer.parseInt(resultObject.getString("area_type")));
			} catch (Exception e) {
			}
			try {
				alarmdog.setArea_shape(Integer.parseInt(resultObject.getString("area_shape")));
			} catch (Exception e) {
			}
			try {
				alarmdog.setLat(Double.parseDouble(resultObject.getString("lat1")));
			} catch (Exception e) {
			}
			try {
				alarmdog.setLon(Double.parseDouble(resultObject.getString("lon1")));
			} catch (Exception e) {
			}
			// Shape 1 takes a radius and falls back to 1000 when it is missing or not an integer.
			// Shape 2 takes a second point from lat2/lon2. Shape 3 reads a point list from
			// "remark".
			if (alarmdog.getArea_shape() == 1) {
				try {
					alarmdog.setRadius(Integer.parseInt(resultObject.getString("radius")));
				} catch (Exception e) {
					alarmdog.setRadius(1000);
				}
			} else if (alarmdog.getArea_shape() == 2) {

				try {
					alarmdog.setLat1(Double.parseDouble(resultObject.getString("lat2")));
				} catch (Exception e) {
					e.printStackTrace();

				}
				try {
					alarmdog.setLon1(Double.parseDouble(resultObject.getString("lon2")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (alarmdog.getArea_shape() == 3) {
				String pointCollection = null;
				try {
					pointCollection = resultObject.getString("remark");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// polygon points come as "lat,lon;lat,lon;..." and are only parsed, not stored
				if (pointCollection != null) {
					String[] coordinates = null;
					String[] points = pointCollection.split(";");
					if (points != null) {
						for (int i = 0; i < points.length; i++) {
							coordinates = points[i].split(",");
							if (coordinates != null) {
								Double.parseDouble(coordinates[0]);
								Double.parseDouble(coordinates[1]);

							}
						}
					}
				}
			}
		}

		SysModel.getCarGroup().get(groupPosition).getCarList().get(childPosition).setAlarmdog(alarmdog);
		return flag;
	}

	/**
	 * Turns one page of alerts into beans. It returns null when "pageCount", "rowsCount" or "data"
	 * is missing or not of the expected type, and an empty list when data is empty. Page counts
	 * are only checked, not kept.
	 */
	public static ArrayList<PreventionBean> parsePreventionResult(String result) {
		ArrayList<PreventionBean> pr = new ArrayList<PreventionBean>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			jsonObject.getInt("pageCount");
			jsonObject.getInt("rowsCount");
		} catch (JSONException e) {
			return null;
		}
		JSONArray data;
		try {
			data = jsonObject.getJSONArray("data");
		} catch (JSONException e1) {

			e1.printStackTrace();
			return null;
		}
		JSONObject jsonTemp = null;
		for (int i = 0; i < data.length(); i++) {
			PreventionBean pb = new PreventionBean();

			try {
				jsonTemp = data.getJSONObject(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				pb.setAlarm_id(jsonTemp.getString("alarm_id"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				pb.setAlarm_type_id(jsonTemp.getString("alarm_type_id"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				pb.setAlarm_type_name(jsonTemp.getString("alarm_type_name"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				pb.setDirectionString(jsonTemp.getString("direction"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				pb.setGps_time(jsonTemp.getString("gps_time"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Every parsed alert starts as unconfirmed ("0") and is tagged with the current login
			// name, so sysUserProfile must be set.
			pb.setIsConfirmed("0");

			try {
				pb.setLat(jsonTemp.getString("lat"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			pb.setLoginName(SysModel.sysUserProfile.getLoginName());
			try {
				pb.setLon(jsonTemp.getString("lon"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				pb.setPlate_number(jsonTemp.getString("plate_number"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				pb.setSpeed(jsonTemp.getString("speed"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				pb.setUnit_id(jsonTemp.getString("unit_id"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			pr.add(pb);
		}

		return pr;
	}

	/**
	 * Requests the users that may be granted privileges on a unit. The positions and unit id
	 * travel with the task so parseGetPrivilegeObjectResult can attach the answer to the right
	 * car.
	 */
	public static void sendGetPrivilegeObjectRequst(String unitID, int groupPosition, int childPositon) {
		String url = CheannetApllication.sysApp.getResources().getString(R.string.getPrevilegeObjectUrl);
		JSONObject json = new JSONObject();
		try {
			json.put("unit_id", unitID);
		} catch (JSONException e) {
			e.printStackTrace();
			e.printStackTrace();
		}
		ActiveConnectionTask connectThd = new ActiveConnectionTask(SysModel.connectionService, SysConst.SETTING_GET_PREVILEGE_QUERY,
				groupPosition, childPositon);
		connectThd.setUnitID(unitID);
		connectThd.execute(new String[] { url, json.toString(), SysModel.sysUserProfile.getSessionID() });

	}

	/**
	 * Sends the same request, with the same task type and connection service, as
	 * sendGetPrivilegeObjectRequst.
	 */
	public static void sendGetPrivilegeObjectRequstBind(Context context, String unitID, int groupPosition, int childPositon) {
		String url = CheannetApllication.sysApp.getResources().getString(R.string.getPrevilegeObjectUrl);
		JSONObject json = new JSONObject();
		try {
			json.put("unit_id", unitID);
		} catch (JSONException e) {
			e.printStackTrace();
			e.printStackTrace();
		}
		ActiveConnectionTask connectThd = new ActiveConnectionTask(SysModel.connectionService, SysConst.SETTING_GET_PREVILEGE_QUERY,
				groupPosition, childPositon);
		connectThd.setUnitID(unitID);
		connectThd.execute(new String[] { url, json.toString(), SysModel.sysUserProfile.getSessionID() });

	}

	/**
	 * 解析车友群组及其用户(lucusShareList 的 data)
	 */
	public static ArrayList<ShareGroup> parseShareGroups(JSONArray ja) throws JSONException {
		// Any missing key or non-object entry throws JSONException to the caller, so one bad entry
		// fails the whole list. A user counts as checked only when "checked" is exactly 1.
		ArrayList<ShareGroup> sgs = new ArrayList<ShareGroup>();

		for (int i = 0; i < ja.length(); i++) {
			ShareGroup sg = new ShareGroup();
			JSONObject groupData = (JSONObject) ja.get(i);
			sg.setId(groupData.getString("id"));
			sg.setName(groupData.getString("name"));
			JSONArray ja_user = groupData.getJSONArray("children");
			ArrayList<ShareUser> sus = new ArrayList<ShareUser>();
			for (int j = 0; j < ja_user.length(); j++) {
				ShareUser su = new ShareUser();
				JSONObject userData = (JSONObject) ja_user.get(j);
				su.setId(userData.getString("id"));
				su.setName(userData.getString("name"));
				su.setChecked(userData.getInt("checked") == 1 ? true
						: false);
				sus.add(su);
			}
			sg.setShareUsers(sus);
			sgs.add(sg);
		}
		return sgs;
	}

	/**
	 * Appends privilege groups and their users from the reply to the given car and returns the
	 * flag. It returns -1 when the text is not JSON or has no flag, and returns the flag without
	 * changes when "data" is absent. The data is added whatever the flag value is.
	 */
	public static int parseGetPrivilegeObjectResult(String result, String unitID, int groupPosition, int childPositon) {
		int flag = -1;
		// The car is looked up before parsing, so a bad position throws even for a bad reply.
		Car car = SysModel.getCarGroup().get(groupPosition).getCarList().get(childPositon);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return flag;
		}
		try {
			flag = jsonObject.getInt("flag");
		} catch (JSONException e) {
			e.printStackTrace();
			return flag;
		}

		JSONArray dataObject;
		try {
			dataObject = jsonObject.getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
			return flag;
		}
		JSONObject jsondataObject = null;
		JSONArray dataChildrenArray = null;
		for (int i = 0; i < dataObject.length(); i++) {
			PrivilegeTargetObjectBean target = new PrivilegeTargetObjectBean();
			try {
				jsondataObject = dataObject.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				target.setGroupID(jsondataObject.getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				target.setGroupName(jsondataObject.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				dataChildrenArray = jsondataObject.getJSONArray("children");
			} catch (JSONException e) {
				e.printStackTrace();
				e.printStackTrace();
				// A group without "children" is still added, with an empty user list.
				dataChildrenArray = new JSONArray();
			}
			for (int ii = 0; ii < dataChildrenArray.length(); ii++) {
				try {
					JSONObject jsondatachidrenObject = dataChildrenArray.getJSONObject(ii);

					PrivilegeTargetChildrenBean privilegeTargetChildrenBean = new PrivilegeTargetChildrenBean();
					// "checked" arrives as a string and is converted with Integer.valueOf. A
					// non-numeric value or a missing key skips only that user.
					privilegeTargetChildrenBean.setChecked(Integer.valueOf(jsondatachidrenObject.getString("checked")));
					privilegeTargetChildrenBean.setUserID(jsondatachidrenObject.getString("id"));
					privilegeTargetChildrenBean.setUserName(jsondatachidrenObject.getString("name"));
					target.getUserList().add(privilegeTargetChildrenBean);

				} catch (Exception ex) {
					ex.printStackTrace();
					ex.printStackTrace();
				}
			}
			// Results are appended, not merged. Calling this twice for the same car lists each
			// group twice unless the list is cleared elsewhere.
			car.getPrivilegeTargetObjectBean().add(target);
		}

		return flag;
	}

	/**
	 * Queries cars near the given position, one page at a time. When unitID is null it falls back
	 * to the first car of the first group, which throws if either list is empty. The handler goes
	 * to the task so the caller can be notified.
	 */
	public static void sendShackRequst(String unitID, String lat, String lon, int currentPageNumber, int pageSize, Handler nCarHanlder) {
		String url = CheannetApllication.sysApp.getResources().getString(R.string.handShackUrl);
		JSONObject json = new JSONObject();
		try {
			if (unitID == null)
				json.put("unit_id", SysModel.getCarGroup().get(0).getCarList().get(0).getUnit_id());
			else
				json.put("unit_id", unitID);
			json.put("lat", lat);
			json.put("lon", lon);
			json.put("curPageNo", currentPageNumber);
			json.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ActiveConnectionTask connectThd = new ActiveConnectionTask(SysModel.connectionService, SysConst.SETTING_HAND_SHACK_QUERY, 0, 0, nCarHanlder);
		if (unitID != null)
			connectThd.setUnitID(unitID);
		connectThd.execute(new String[] { url, json.toString(), SysModel.sysUserProfile.getSessionID() });
	}

	/**
	 * Joins the ids with commas before sending, e.g. {"12","15","20"} becomes "12,15,20". An empty
	 * array sends "".
	 */
	public static void sendPreventionMessageComfirmRequestold(String[] alarm_ids) {
		String url = CheannetApllication.sysApp.getResources().getString(R.string.preventionMessageConfirmUrl);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < alarm_ids.length; i++) {
			sb.append(alarm_ids[i]);
			if (i != alarm_ids.length - 1)
				sb.append(",");
		}
		JSONObject json = new JSONObject();
		try {
			json.put("alarm_ids", sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			e.printStackTrace();
		}
		ActiveConnectionTask connectThd = new ActiveConnectionTask(SysModel.connectionService, SysConst.SETTING_ALRAM_CONFIRM_QUERY, 0, 0);
		// The body is also handed to the task as its object, beside the serialized copy in the
		// argument array.
		connectThd.setObject(json);
		connectThd.execute(new String[] { url, json.toString(), SysModel.sysUserProfile.getSessionID() });
	}
	
	/**
	 * Same confirm request as the array version, but the caller passes the ids already joined.
	 */
	public static void sendPreventionMessageComfirmRequestNew(String alarm_ids) {
		String url = CheannetApllication.sysApp.getResources().getString(R.string.preventionMessageConfirmUrl);
		JSONObject json = new JSONObject();
		try {
			json.put("alarm_ids", alarm_ids);
		} catch (JSONException e) {
			e.printStackTrace();
			e.printStackTrace();
		}
		ActiveConnectionTask connectThd = new ActiveConnectionTask(SysModel.connectionService, SysConst.SETTING_ALRAM_CONFIRM_QUERY, 0, 0);
		connectThd.setObject(json);
		connectThd.execute(new String[] { url, json.toString(), SysModel.sysUserProfile.getSessionID() });
		System.out.println("ssssssssss"+alarm_ids);
	}

	/**
	 * Fills the shared NeighbourCarListBean with one page of nearby cars and returns the flag.
	 * "data" is read before "flag", so a reply missing "data" returns -1. The paging fields are
	 * stored only when all four are present.
	 */
	public static int parseShackRequestResult(String result) {
		int flag = -1;
		NeighbourCarListBean nCarListBean = SysModel.getNeighbourCarListBean();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return flag;
		}
		JSONArray dataObject;
		try {
			dataObject = jsonObject.getJSONArray("data");
			flag = jsonObject.getInt("flag");
			int curPageNo = jsonObject.getInt("curPageNo");
			int rowsCount = jsonObject.getInt("rowsCount");
			int pageCount = jsonObject.getInt("pageCount");
			nCarListBean.setFlag(flag);
			nCarListBean.setCurPageNo(curPageNo);
			nCarListBean.setRowsCount(rowsCount);
			nCarListBean.setPageCount(pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
			return flag;
		}

		// Cars are appended to the shared list, not replacing it. The first entry that fails to
		// parse ends the loop, so entries after it are dropped while earlier ones stay.
		for (int i = 0; i < dataObject.length(); i++) {
			Car neibCar = new Car();
			GPSINFO lastGPSInfo = new GPSINFO();
			try {
				JSONObject jsondataObject = dataObject.getJSONObject(i);
				lastGPSInfo.setDirect(jsondataObject.getString("direction"));
				lastGPSInfo.setDistance(jsondataObject.getString("distance"));
				lastGPSInfo.setGpstime(jsondataObject.getString("gps_time"));
				lastGPSInfo.setLat(Double.parseDouble(jsondataObject.getString("lat")));
				lastGPSInfo.setLon(Double.parseDouble(jsondataObject.getString("lon")));
				lastGPSInfo.setSpeed(Integer.parseInt(jsondataObject.getString("speed")));
				lastGPSInfo.setUnit_id(jsondataObject.getString("uint_id"));
				neibCar.setLastGPSInfo(lastGPSInfo);
				neibCar.setCarPlateLicense(jsondataObject.getString("plate_number"));
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			nCarListBean.getNeighbourCarBeans().add(neibCar);
		}

		return flag;
	}

	/**
	 * Returns the flag of a confirm reply, or -1 when it is not JSON or has no integer flag.
	 */
	public static int parsePreventionMessageComfirmResult(String result) {
		int flag = -1;
		try {
			flag = (new JSONObject(result)).getInt("flag");
		} catch (JSONException e) {
			return flag;
		}
		return flag;
	}

	/**
	 * Same flag extraction as parsePreventionMessageComfirmResult, for a fence creation reply.
	 */
	public static int parseFenceCreationResult(String result) {
		int flag = -1;
		JSONObject object;
		try {
			object = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return flag;
		}
		try {
			flag = object.getInt("flag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Splits every user in every privilege group of the car into open and closed comma lists and
	 * sends both with the unit id. For example, A checked 1, B checked 0 and C checked 1 give open
	 * "A,C" and close "B". Always returns 0; the outcome comes back through the connection
	 * service.
	 */
	public static int sendPrivilegeTargetSwitchRequest(Car car) {
		String url = CheannetApllication.sysApp.getResources().getString(R.string.sendPrivilegSwitchUrl);
		ArrayList<PrivilegeTargetObjectBean> targets = car.getPrivilegeTargetObjectBean();
		StringBuffer open = new StringBuffer();
		StringBuffer close = new StringBuffer();
		if (targets != null) {
			if (targets.size() > 0) {
				PrivilegeTargetObjectBean pb;
				PrivilegeTargetChildrenBean pbc;

				for (int i = 0; i < targets.size(); i++) {
					pb = targets.get(i);
					for (int ii = 0; ii < pb.getUserList().size(); ii++) {
						pbc = pb.getUserList().get(ii);
						// Only 1 means granted; any other value, including values above 1, goes to
						// the close list.
						if (pbc.getChecked() == 1) {
							open.append(pbc.getUserID());
							open.append(",");
						} else {
							close.append(pbc.getUserID());
							close.append(",");
						}
					}

				}
			}
		}
		String openUsers = open.toString();
		String closeUsers = close.toString();
		// Each id is followed by a comma in the loop, so the one trailing comma is cut here; an
		// empty list stays "".
		if (openUsers.endsWith(","))
			openUsers = openUsers.substring(0, openUsers.length() - 1);
		if (closeUsers.endsWith(","))
			closeUsers = closeUsers.substring(0, closeUsers.length() - 1);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("target_users_open", openUsers);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			jsonObject.put("target_users_close", closeUsers);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonObject.put("unit_id", car.getUnit_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ActiveConnectionTask connectThd = new ActiveConnectionTask(SysModel.connectionService, SysConst.SETTING_PRIVILEGE_SWITCH__QUERY, 0, 0);
		connectThd.setObject(jsonObject);
		connectThd.execute(new String[] { url, jsonObject.toString(), SysModel.sysUserProfile.getSessionID() });
		return 0;
	}

	/**
	 * Sends a fence creation request using the radius and types from the car's alarmdog bean. The
	 * fence centre is the car's last GPS fix, sent as strings, and the coordinates are left out
	 * when no fix is known.
	 */
	public static void sendCreateFenceRequest(Car car)
	{
		String url = CheannetApllication.sysApp.getResources().getString(R.string.createFenceAction);
		JSONObject json = new JSONObject();
		AlarmdogBean alarm = car.getAlarmdog();
		try {
			json.put("unit_id",car.getUnit_id());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			json.put("radius",alarm.getRadius());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			json.put("atype", alarm.getAtype());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			json.put("type", alarm.getType());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	
		try {
			json.put("userid", SysModel.sysUserProfile.getUserID());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(car.getLastGPSInfo()!=null){
			GPSINFO gps = car.getLastGPSInfo();		
			try {
				json.put("lat", ""+gps.getLat());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				json.put("lon", ""+gps.getLon());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ActiveConnectionTask connectThd = new ActiveConnectionTask(SysModel.connectionService, SysConst.SETTING_FENCE_CREATION_QUERY, 0, 0);
		connectThd.setObject(json);
		connectThd.execute(new String[] { url, json.toString(), SysModel.sysUserProfile.getSessionID() });
	}
	
	/**
	 * Reads a location lookup reply and returns a LatLng only when result.error is "161". In that
	 * case content.point's y is taken as latitude and x as longitude. Any other error value gives
	 * null, and so does any missing key or unparseable number.
	 */
	public static LatLng parseBDLocationReult(String result) {
		JSONObject json;
		try {
			json = new JSONObject(result);
			JSONObject jsonResult = json.getJSONObject("result");
			JSONObject jsonContent = json.getJSONObject("content");
			LatLng location = null;
			String error = jsonResult.getString("error");
			if (error != null && error.equals("161")) {
				JSONObject jsonPoint = jsonContent.getJSONObject("point");
				String lat = jsonPoint.getString("y");
				String lon = jsonPoint.getString("x");
				double latd = Double.parseDouble(lat);
				double lond = Double.parseDouble(lon);
				location = new LatLng(latd, lond);
			}
			return location;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns {flag, count}. When the text is not JSON, or flag or count is missing or not
	 * numeric, it returns {-2, 0}. For example, {"flag":"0","count":12} gives {0, 12}.
	 */
	public static int[] parsecountHistoryGpsResult(String result)
	{
		int[] res = new int[2];
		res[0]=-2;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {	
			return res;
		}
		try{
			// Both values are written only after both are read, so a reply with a flag but no
			// count still yields {-2, 0}.
			int flag = Integer.parseInt(jsonObject.getString("flag"));
			int count = jsonObject.getInt("count");			
			res[0] =flag;
			res[1]=count;			
		}catch(Exception e)
		{
			
		}
			
		return res;
	}

	/**
	 * Sends a password reset confirmed by an SMS code. It returns false and closes the progress
	 * dialog only when building the body fails. Otherwise it returns true at once, before any
	 * reply; the outcome is delivered to parent under PWDFIND_BY_PHONE.
	 */
	public static boolean sendModifyPwdByMsgVery(Context context, IConnection parent, String phoneNum, String veryCode, String newPwd) {
		boolean success = true;
		String url = context.getString(R.string.sendResetPwdPhoneURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobilenumber", phoneNum);
			obj.put("code", veryCode);
			obj.put("new_password", newPwd);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return false;
		}
		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		connectThd.onPreprocess(parent, SysConst.PWDFIND_BY_PHONE);
		// No session id is sent (third element null), since these requests run before or outside a
		// login.
		connectThd.execute(new String[] { url, content, null });
		return success;
	}

	/**
	 * Requests an SMS verification code for the number; the reply goes to parent under
	 * PWDFIND_GET_AUTHCODE. A true return only means the request was started.
	 */
	public static boolean sendVeryCodeGetRequset(Context context, IConnection parent, String user) {
		boolean success = true;
		String url = context.getString(R.string.fsGetVeryCodeURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobilenumber", user);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return false;
		}
		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		connectThd.onPreprocess(parent, SysConst.PWDFIND_GET_AUTHCODE);
		connectThd.execute(new String[] { url, content, null });
		return success;
	}

	/**
	 * Requests a password reset by email; the reply goes to parent under PWDFIND_BY_EMAIL. The
	 * return value follows the same rule as the SMS methods.
	 */
	public static boolean sendResetPwdEmail(Context context, IConnection parent, String userEmail) {
		boolean success = true;
		String url = context.getString(R.string.sendResetPwdEmailURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_email", userEmail);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return false;
		}
		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		connectThd.onPreprocess(parent, SysConst.PWDFIND_BY_EMAIL);
		connectThd.execute(new String[] { url, content, null });
		return success;
	}

	/**
	 * Saves the normal and rest reporting frequencies for the car, both sent as strings as given.
	 * The reply goes to parent under REPORT_RATE, and true only means the request was started.
	 */
	public static boolean saveReportRate(Context context, IConnection parent, Car selectCar, String normalfrequency, String restfrequency) {
		boolean success = true;
		String url = context.getString(R.string.saveReportRateURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("imei", selectCar.getImei());
			obj.put("unit_id", selectCar.getUnit_id());
			obj.put("user_id", SysModel.sysUserProfile.getUserID());
			obj.put("normalfrequency", normalfrequency);
			obj.put("restfrequency", restfrequency);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return false;
		}
		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		connectThd.onPreprocess(parent, SysConst.REPORT_RATE);
		connectThd.execute(new String[] { url, content, null });
		return success;
	}

	/**
	 * Saves the distance-based report spacing under key "spacerReport". The reply goes to parent
	 * under REPORT_DISTANCE.
	 */
	public static boolean saveReportDistance(Context context, IConnection parent, Car selectCar, String reportDistance) {
		boolean success = true;
		String url = context.getString(R.string.saveReportDistanceURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("imei", selectCar.getImei());
			obj.put("unit_id", selectCar.getUnit_id());
			obj.put("user_id", SysModel.sysUserProfile.getUserID());
			obj.put("spacerReport", reportDistance);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return false;
		}
		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		connectThd.onPreprocess(parent, SysConst.REPORT_DISTANCE);
		connectThd.execute(new String[] { url, content, null });
		return success;
	}

	/**
	 * Switches the car's vibration alarm: true sends shakeAlarm "1", false sends "0". Unlike the
	 * save methods, a body-building error does not stop the send and closes no progress dialog.
	 */
	public static void sendVerificationAlarmCommand(Context context, IConnection parent, Car selectCar, boolean checkState) {
		String url = CheannetApllication.sysApp.getResources().getString(R.string.sendVerifiAlarmCommandURL);
		JSONObject obj = new JSONObject();
		int shakeAlarm = 0;
		if (checkState)
			shakeAlarm = 1;
		try {
			obj.put("imei", selectCar.getImei());
			obj.put("unit_id", selectCar.getUnit_id());
			obj.put("user_id", SysModel.sysUserProfile.getUserID());
			obj.put("shakeAlarm", "" + shakeAlarm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		connectThd.onPreprocess(parent, SysConst.VERIVI_ALARM_COMMAND);
		connectThd.execute(new String[] { url, content, null });

	}

	/**
	 * Requests one page of cars with overdue service for the given query type. curPageNo and
	 * pageSize are sent as strings, queryType as a number. The reply goes to parent under
	 * OVERDUE_INFO_LIST.
	 */
	public static void getCarOverdueInfo(Context context, IConnection parent, int curPageNo, int queryType) {
		String url = context.getString(R.string.getOverdueVehicleInfoURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", SysModel.sysUserProfile.getUserID());
			obj.put("queryType", queryType);
			obj.put("curPageNo", "" + curPageNo);
			obj.put("pageSize", "" + SysConst.OVERDUE_INFO_PAGESIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		connectThd.onPreprocess(parent, SysConst.OVERDUE_INFO_LIST);
		connectThd.execute(new String[] { url, content, null });

	}

	public static HashMap<Integer, OverdueResponseInfo> parseCarOverdueListInfo(String result) {
		// null values are turned into empty strings before parsing
		String s = result.replaceAll("null", "\"\"");		
		// Returns a map with a single entry keyed by the response flag, so callers can branch on
		// the flag with one lookup. Returns null when the text is not JSON.
		HashMap<Integer, OverdueResponseInfo> back = new HashMap<Integer, OverdueResponseInfo>();
		OverdueResponseInfo overdueResponse = parseCarOverdueInfoResponse(s);
		if (overdueResponse == null) {
			back = null;
		} else {
			back.put(overdueResponse.getFlag(), overdueResponse);
		}
		return back;
	}

	/**
	 * Parses an overdue list reply field by field. Each paging field is optional and read as a
	 * string then parsed to an int. A missing or non-array "data" leaves an empty list, and
	 * entries that are not objects are skipped.
	 */
	private static OverdueResponseInfo parseCarOverdueInfoResponse(String result) {
		OverdueResponseInfo overdueResponse = null;
		JSONObject jso;
		try {
			jso = new JSONObject(result);
		} catch (Exception e) {
			return overdueResponse;
		}
		overdueResponse = new OverdueResponseInfo();
		try {
			overdueResponse.setFlag(jso.getInt("flag"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			overdueResponse.setCurPageNo(Integer.parseInt(jso.getString("curPageNo")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			overdueResponse.setPageCount(Integer.parseInt(jso.getString("pageCount")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			overdueResponse.setPageSize(Integer.parseInt(jso.getString("pageSize")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			overdueResponse.setRowsCount(Integer.parseInt(jso.getString("rowsCount")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONArray dataJso = null;
		List<OverdueCarInfoBean> dataList = new ArrayList<OverdueCarInfoBean>();
		overdueResponse.setData(dataList);
		int arrayLength = 0;
		try {
			dataJso = jso.getJSONArray("data");
			arrayLength = dataJso.length();
		} catch (Exception e) {
		}
		for (int i = 0; i < arrayLength; i++) {
			JSONObject detailJso;
			try {
				detailJso = dataJso.getJSONObject(i);
			} catch (Exception e) {
				continue ;
			}
			OverdueCarInfoBean overdueCarBean = new OverdueCarInfoBean();
			// The bean is added before its fields are read, so an entry with bad or missing fields
			// is still listed with defaults for those fields.
			dataList.add(overdueCarBean);			
			try{
				if(detailJso.has("is_mature")){
					overdueCarBean.setIsMature(detailJso.getString("is_mature"));
				}		
			}catch(Exception e){
				
			}					
			try{
				if(detailJso.has("address")){
					overdueCarBean.setAddress(detailJso.getString("address"));
				}		
			}catch(Exception e){
				
			}			
			try{
				if(detailJso.has("imei")){
					overdueCarBean.setImei(detailJso.getString("imei"));
				}		
			}catch(Exception e){
				
			}				
			try{
				if(detailJso.has("unit_id")){
					overdueCarBean.setUnitId((detailJso.getString("unit_id")));
				}		
			}catch(Exception e){
				
			}						
			try{
				if(detailJso.has("matureCount")){
					// matureCount is the only entry field read as an int. A value that is not
					// numeric leaves the bean default, as does an empty string made from null.
					overdueCarBean.setMatureCount(detailJso.getInt("matureCount"));
				}		
			}catch(Exception e){
				
			}		
			try{
				if(detailJso.has("mature_date")){
					overdueCarBean.setMatureDate(detailJso.getString("mature_date"));
				}		
			}catch(Exception e){
				
			}
			try{
				if(detailJso.has("plate_number")){
					overdueCarBean.setPlateNumber(detailJso.getString("plate_number"));
				}		
			}catch(Exception e){
				
			}					
		}
		return overdueResponse;
	}
}
