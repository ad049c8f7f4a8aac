/*
 * Builds the JSON command strings that start and stop real-time position reporting, and parses GPS
 * JSON into GPSINFO objects. Each command builder checks SysModel.isMockMode: when it is true, the
 * builder assembles the JSON locally, using id 1 for start commands and id 2 for the stop command;
 * when it is false, it passes the same arguments to the matching NetRequestTools method. Both
 * parsers read every field in its own try block, so a missing or mistyped field skips only that
 * field instead of aborting the parse.
 */
package com.galrizo.carsafe.constant;

import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.CarGroup;
import com.galrizo.carsafe.bean.GPSINFO;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.NetRequestTools;

import org.json.JSONException;
import org.json.JSONObject;

public class MapConst {
	/**
	 * Non-final static flag shared by the whole process; any caller may read or overwrite it, with
	 * no synchronization.
	 */
	public static boolean isWebSocketOnline = false;
	public static final String MAP_CONFIG ="mapConfig";
	public static final String WALK = "步行";
	public static final String BUS = "公交";
	public static final String DRIVER = "驾车";
	public static final int LOCATE_CHANGE_AUTO = 0;
	public static final int LOCATE_CHANGE_TO_NAV = 1;
	public static final int LOCATE_CHANGE_TO_SURFING = 2;

	public static void generateCar() {
	}
	
	/**
	 * @param intervale
	 *            send command interval
	 */
	public static String  allRealCommand(int intervale) {		 
		// For intervale 5, the mock branch yields {"id":1,"params":{"interval":5,"always":1}};
		// here always sits inside params and the interval stays a number.
		if (SysModel.isMockMode == true) {
			JSONObject commandHeader = new JSONObject();
			JSONObject commandParam = new JSONObject();
			try {
				commandParam.put("interval", intervale);
				commandParam.put("always", 1);
				commandHeader.put("id", 1);
				commandHeader.put("params", commandParam);
			} catch (Exception e) {
				// A JSON failure yields null instead of an exception, so callers must handle a
				// null command.
				return null;
			}
			return commandHeader.toString();
		} else {			 
			return NetRequestTools.allRealCommand(intervale);
		}
	}
	/**
	 * @param second
	 *            send command interval
	 */
	public static String startRealCarCommand(Car car, int second) {
		// For a 10-second interval, the mock output has id 1 and always 1 at the top level, plus
		// params holding interval as the string "10" and unitids from the car's unit.
		if (SysModel.isMockMode == true) {
			JSONObject commandHeader = new JSONObject();
			try { 
				commandHeader.put("id", 1);
				commandHeader.put("always", 1);
			} catch (Exception e) {
				return null;
			}
			JSONObject commandParam = new JSONObject();
			try {
				commandParam.put("interval", second+"");
				// A null car, or a car whose getUnit() returns null, throws inside this try, so
				// the method returns null.
				commandParam.put("unitids",
				car.getUnit().getUnitid());
				commandHeader.put("params", commandParam);
			} catch (Exception e) {
				return null;
			}
			return commandHeader.toString();
		} else {
			  return NetRequestTools.startRealCarCommand(car, second);
		}
	}

	/**
	 * @param carGroup
	 *            car group
	 * @param second
	 *            send command interval(seconds)
	 * @return command
	 */
	public static String startRealGroupCommand(CarGroup carGroup, int second) {
		// Same shape as the single-car command, but params carries teamid from
		// carGroup.getGroupID() instead of unitids; second 30 becomes interval "30".
		if (SysModel.isMockMode) {
			JSONObject commandHeader = new JSONObject();
			try {
				commandHeader.put("id", 1);
				commandHeader.put("always", 1);

			} catch (Exception e) {
				return null;
			}
			JSONObject commandParam;
			try {
				commandParam = new JSONObject();
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
			try {
				commandParam.put("interval", second + "");
				commandParam.put("teamid", carGroup.getGroupID());
				commandHeader.put("params", commandParam);
			} catch (Exception e) {
				return null;
			}
			return commandHeader.toString();
		} else {
			return NetRequestTools.startRealGroupCommand(carGroup, second);
		}
	}

	/**
	 * @return command JSONObject
	 */
	public static String stopRealCommand() {
		// The mock stop command is just {"id":2}, with no interval or target.
		if (SysModel.isMockMode == true) {
			JSONObject commandHeader = new JSONObject();
			try {
				commandHeader.put("id", 2);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return commandHeader.toString();
		} else {			 
			return NetRequestTools.stopRealCommand();
		}

	}
	
	/**
	 * If json cannot be parsed, tempobj stays null and every getter below throws a caught
	 * NullPointerException, so the result is a GPSINFO holding only its constructor defaults; this
	 * method never returns null.
	 */
	public static GPSINFO parsGPSINFO(String json) {
		JSONObject tempobj = null;
		try {
			tempobj = new JSONObject(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		GPSINFO gpsinfo = new GPSINFO();
		try {
			gpsinfo.setRef_position(tempobj.getString("referpos"));
		} catch (Exception e) {
		}
		try {
			gpsinfo.setLon(tempobj.getDouble("lon"));
		} catch (Exception e) {
		}
		try {
			gpsinfo.setLat(tempobj.getDouble("lat"));
		} catch (Exception e) {
		}
		try {
			gpsinfo.setSpeed(tempobj.getInt("speed"));
		} catch (Exception e) {
		}
		// The JSON key direct supplies the course; gprsIp and isLogin below also feed differently
		// named setters, with isLogin read as a long.
		try {
			gpsinfo.setCourse(tempobj.getDouble("direct"));
		} catch (Exception e) {
		}
		try {
			gpsinfo.setCallLetter(tempobj.getString("callLetter"));
		} catch (Exception e) {
		}
		try {
			gpsinfo.setStamp(tempobj.getString("stamp"));
		} catch (Exception e) {
		}
		try {
			gpsinfo.setGpstime(tempobj.getString("gpstime"));
		} catch (Exception e) {
		}
		try {
			gpsinfo.setGpsip(tempobj.getString("gprsIp"));
		} catch (Exception e) {
		}
		try {
			gpsinfo.setIsLogon(tempobj.getLong("isLogin"));
		} catch (Exception e) {
		}
		try {
			gpsinfo.setNumberplate(tempobj.getString("numberplate"));
		} catch (Exception e) {
		}
		try {
			gpsinfo.setRef_position(tempobj.getString("referpos"));
		} catch (Exception e) {
		}
		try {
			gpsinfo.setState(tempobj.getString("state"));
		} catch (Exception e) {
		}

		return gpsinfo;

	}
	
	/**
	 * Reads a layout whose coordinates, speed and direction arrive as strings. Failures for lon,
	 * lat, speed and direction fall back to 0.0, 0.0, "0" and 0.0, while gps_time, vehicle_state
	 * and unit_id are left unset.
	 */
	public static GPSINFO parsCheanGPSINFO(String json) {
		JSONObject tempobj = null;
		try {
			tempobj = new JSONObject(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		GPSINFO gpsinfo = new GPSINFO();
		try {
			// {"lon":"116.4","lat":"39.9","speed":"60","direction":"90"} gives lon 116.4, lat
			// 39.9, speed "60" and course 90.0; a value like "abc" throws NumberFormatException
			// and becomes 0.0.
			gpsinfo.setLon(Double.valueOf(tempobj.getString("lon")));
		} catch (Exception e) {
			gpsinfo.setLon(0.0);
		}
		try {
			gpsinfo.setLat(Double.valueOf(tempobj.getString("lat")));
		} catch (Exception e) {
			gpsinfo.setLat(0.0);
		}
		try {
			gpsinfo.setSppedString(tempobj.getString("speed"));
		} catch (Exception e) {
			gpsinfo.setSppedString("0");
		}
		try {
			gpsinfo.setGpstime(tempobj.getString("gps_time"));
		} catch (Exception e) {
		}
		try {
			gpsinfo.setState(tempobj.getString("vehicle_state"));
		} catch (Exception e) {
		}
		try {
			// unit_id is stored before the plate lookup, so it stays set even if the lookup
			// throws; the plate is whatever SysModel.getUnitid_plate() holds for that id.
			gpsinfo.setUnit_id(tempobj.getString("unit_id"));
			gpsinfo.setNumberplate(SysModel.getUnitid_plate().get(tempobj.getString("unit_id")));
		} catch (Exception e) {
		}
		try {
			gpsinfo.setCourse(Double.parseDouble(tempobj.getString("direction")));
		} catch (Exception e) {
			gpsinfo.setCourse(0.0);
		}
		return gpsinfo;
	}
}
