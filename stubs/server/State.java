// Stand-in of the vehicle-tracking service's server: in-memory state seeded from data.json, and the reply of every endpoint computed from it.
package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods run under the instance lock. Times are local times of the JVM's zone, written as
 * "yyyy-MM-dd HH:mm:ss". The clock is the system clock plus an offset that tests may advance.
 */
public class State {

	/** One GPS fix. For a live track "time" is the offset from the track start, in ms. */
	record Fix(long time, double lat, double lon, double speed, double direction, String state) {
	}

	static final String[] CAR_KEYS = { "unit_id", "plate_number", "plate_color", "sn", "imei", "call_letter",
			"vehicle_frameno", "vehicle_enginno", "unit_name", "package_id", "privilege" };
	static final double NEIGHBOUR_RADIUS = 20000;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final ZoneId ZONE = ZoneId.systemDefault();

	final Map<String, JSONObject> users = new LinkedHashMap<>();
	final Map<String, JSONObject> teams = new LinkedHashMap<>();
	final Map<String, JSONObject> groups = new LinkedHashMap<>();
	final Map<String, JSONObject> cars = new LinkedHashMap<>();
	final Map<String, JSONObject> sns = new LinkedHashMap<>();
	final Map<String, JSONObject> alarms = new LinkedHashMap<>();
	final Set<String> confirmed = new LinkedHashSet<>();
	final Map<String, JSONObject> shares = new LinkedHashMap<>();
	final Map<String, JSONArray> friends = new HashMap<>();
	final Map<String, List<Fix>> tracks = new HashMap<>();
	final Map<String, Long> trackPeriods = new HashMap<>();
	final Map<String, List<Fix>> histories = new HashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final JSONObject alarmTypes;
	final JSONObject defaultSettings;
	final JSONObject version;
	final JSONObject newCar;
	final long epoch;
	final Random random = new Random();
	String downloadUrl = "";
	String lastUserId;
	long clockOffset;

	State(JSONObject data) throws JSONException {
		epoch = System.currentTimeMillis();
		alarmTypes = data.getJSONObject("alarm_types");
		defaultSettings = data.getJSONObject("default_settings");
		version = data.getJSONObject("version");
		newCar = data.getJSONObject("new_car");
		for (JSONObject u : list(data.getJSONArray("users"))) {
			users.put(u.getString("user_id"), u);
			u.put("login_count", 0);
			if (u.has("friends")) {
				friends.put(u.getString("user_id"), u.getJSONArray("friends"));
				u.remove("friends");
			}
		}
		for (JSONObject t : list(data.getJSONArray("teams"))) {
			JSONArray unitIds = new JSONArray();
			for (JSONObject c : list(t.optJSONArray("cars"))) {
				addCar(c);
				unitIds.put(c.getString("unit_id"));
			}
			JSONObject gen = t.optJSONObject("generate");
			for (int i = 1; gen != null && i <= gen.getInt("count"); i++) {
				JSONObject c = generatedCar(gen, i);
				addCar(c);
				unitIds.put(c.getString("unit_id"));
			}
			t.remove("cars");
			t.remove("generate");
			t.put("unit_ids", unitIds);
			teams.put(t.getString("team_id"), t);
		}
		for (JSONObject g : list(data.getJSONArray("groups"))) {
			groups.put(g.getString("group_id"), g);
		}
		for (JSONObject s : list(data.getJSONArray("sns"))) {
			sns.put(s.getString("sn"), s);
		}
		for (JSONObject a : list(data.getJSONArray("alarms"))) {
			alarms.put(a.getString("alarm_id"), a);
			if (a.optBoolean("confirmed")) {
				confirmed.add(a.getString("alarm_id"));
			}
			a.remove("confirmed");
		}
		for (JSONObject s : list(data.getJSONArray("shares"))) {
			shares.put(s.getString("share_id"), s);
		}
	}

	// ---------------------------------------------------------------- seed helpers

	static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> result = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			result.add(array.getJSONObject(i));
		}
		return result;
	}

	/** Template values end in zeros that are replaced by the index: "京B60000", 7 gives "京B60007". */
	JSONObject generatedCar(JSONObject gen, int i) throws JSONException {
		JSONObject c = new JSONObject();
		for (Iterator<String> it = gen.keys(); it.hasNext();) {
			String key = it.next();
			c.put(key, gen.get(key));
		}
		c.remove("count");
		c.remove("template");
		c.remove("grid");
		JSONObject template = gen.getJSONObject("template");
		for (Iterator<String> it = template.keys(); it.hasNext();) {
			String key = it.next();
			String t = template.getString(key);
			String n = String.valueOf(i);
			c.put(key, t.substring(0, t.length() - n.length()) + n);
		}
		// grid [lat, lon, step]: the cars stand still, eight to a row.
		JSONArray grid = gen.getJSONArray("grid");
		double step = grid.getDouble(2);
		c.put("track", new JSONArray().put(new JSONArray().put(0).put(round(grid.getDouble(0) + (i - 1) % 8 * step, 6))
				.put(round(grid.getDouble(1) + (i - 1) / 8 * step, 6)).put("6")));
		return c;
	}

	void addCar(JSONObject c) throws JSONException {
		String unitId = c.getString("unit_id");
		c.put("mature_date", dateOf(c.getString("mature_date")));
		c.put("settings", new JSONObject(defaultSettings.toString()));
		if (!c.has("privilege_open")) {
			c.put("privilege_open", new JSONArray());
		}
		// A live track is [[seconds from start, lat, lon, vehicle_state], ...]. It loops: after the
		// last point the first one comes again, one first interval later (60 s for a single point).
		JSONArray p = newCar.getJSONArray("position");
		JSONArray t = c.has("track") ? c.getJSONArray("track")
				: new JSONArray().put(new JSONArray().put(0).put(p.getDouble(0)).put(p.getDouble(1)).put("6"));
		List<double[]> points = new ArrayList<>();
		List<String> states = new ArrayList<>();
		for (int i = 0; i < t.length(); i++) {
			JSONArray a = t.getJSONArray(i);
			points.add(new double[] { a.getDouble(0) * 1000, a.getDouble(1), a.getDouble(2) });
			states.add(a.getString(3));
		}
		long period = points.size() > 1 ? (long) (points.get(points.size() - 1)[0] + points.get(1)[0] - points.get(0)[0])
				: 60000;
		tracks.put(unitId, fixes(points, states, period));
		trackPeriods.put(unitId, period);
		c.remove("track");
		// History segments: {"from": time, "step": seconds, "way": [[seconds from "from", lat, lon], ...]},
		// interpolated to one point every step seconds.
		List<Fix> history = new ArrayList<>();
		for (JSONObject h : list(c.optJSONArray("history"))) {
			long from = parseTime(h.getString("from"));
			JSONArray way = h.getJSONArray("way");
			List<double[]> wayPoints = new ArrayList<>();
			for (int i = 0; i < way.length(); i++) {
				JSONArray a = way.getJSONArray(i);
				wayPoints.add(new double[] { a.getDouble(0) * 1000, a.getDouble(1), a.getDouble(2) });
			}
			long step = h.getLong("step") * 1000;
			double end = wayPoints.get(wayPoints.size() - 1)[0];
			int seg = 0;
			for (long ms = 0; ms <= end; ms += step) {
				while (seg < wayPoints.size() - 2 && wayPoints.get(seg + 1)[0] <= ms) {
					seg++;
				}
				double[] a = wayPoints.get(seg);
				double[] b = wayPoints.get(Math.min(seg + 1, wayPoints.size() - 1));
				double f = b[0] == a[0] ? 0 : (ms - a[0]) / (b[0] - a[0]);
				double seconds = (b[0] - a[0]) / 1000;
				history.add(new Fix(from + ms, a[1] + (b[1] - a[1]) * f, a[2] + (b[2] - a[2]) * f,
						seconds == 0 ? 0 : distance(a[1], a[2], b[1], b[2]) / seconds * 3.6, bearing(a[1], a[2], b[1], b[2]),
						"9"));
			}
		}
		histories.put(unitId, history);
		c.remove("history");
		cars.put(unitId, c);
	}

	/** Speed (km/h) and direction of each point are those of the leg to the next point. */
	static List<Fix> fixes(List<double[]> points, List<String> states, long period) {
		List<Fix> result = new ArrayList<>();
		for (int i = 0; i < points.size(); i++) {
			double[] a = points.get(i);
			double[] b = points.get((i + 1) % points.size());
			double seconds = ((i + 1 < points.size() ? b[0] : period) - a[0]) / 1000;
			double meters = distance(a[1], a[2], b[1], b[2]);
			result.add(new Fix((long) a[0], a[1], a[2], meters == 0 ? 0 : meters / seconds * 3.6,
					meters == 0 ? 0 : bearing(a[1], a[2], b[1], b[2]), states.get(i)));
		}
		return result;
	}

	/** "yyyy-MM-dd" as is, or "+N"/"-N" days from the clock's date. */
	String dateOf(String text) {
		if (text.startsWith("+") || text.startsWith("-")) {
			return today().plusDays(Long.parseLong(text.replace("+", ""))).toString();
		}
		return text;
	}

	// ---------------------------------------------------------------- time, geometry, lookups

	long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	LocalDate today() {
		return Instant.ofEpochMilli(now()).atZone(ZONE).toLocalDate();
	}

	static String format(long millis) {
		return TIME.format(Instant.ofEpochMilli(millis).atZone(ZONE));
	}

	static String formatMinute(long millis) {
		return MINUTE.format(Instant.ofEpochMilli(millis).atZone(ZONE));
	}

	/** Lenient: the digit groups are year, month, day, hour, minute, second ("2013-05-01 10:5:00"). -1 if unreadable. */
	static long parseTime(String text) {
		if (text == null) {
			return -1;
		}
		String[] f = text.trim().split("[^0-9]+");
		try {
			int[] v = { 0, 1, 1, 0, 0, 0 };
			for (int i = 0; i < 6 && i < f.length; i++) {
				v[i] = Integer.parseInt(f[i]);
			}
			return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]).atZone(ZONE).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static double bearing(double lat1, double lon1, double lat2, double lon2) {
		double y = Math.sin(Math.toRadians(lon2 - lon1)) * Math.cos(Math.toRadians(lat2));
		double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
				- Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lon2 - lon1));
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	static double round(double value, int digits) {
		double scale = Math.pow(10, digits);
		return Math.round(value * scale) / scale;
	}

	/** Accepts a number or a numeric string. */
	static int intOf(JSONObject o, String key, int fallback) {
		try {
			return Integer.parseInt(o.getString(key).trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	static JSONObject flag(int flag) throws JSONException {
		return new JSONObject().put("flag", flag);
	}

	static List<String> ids(String commaList) {
		List<String> result = new ArrayList<>();
		for (String id : (commaList == null ? "" : commaList).split(",")) {
			if (!id.trim().isEmpty()) {
				result.add(id.trim());
			}
		}
		return result;
	}

	/** The fix current at the clock: the point of the looping live track. */
	Fix position(String unitId) {
		List<Fix> track = tracks.get(unitId);
		long period = trackPeriods.get(unitId);
		long since = now() - epoch;
		long phase = Math.floorMod(since, period);
		Fix current = track.get(0);
		for (Fix f : track) {
			if (f.time() <= phase) {
				current = f;
			}
		}
		long time = epoch + Math.floorDiv(since, period) * period + current.time();
		return new Fix(time, current.lat(), current.lon(), current.speed(), current.direction(), current.state());
	}

	/** The user named by "user_id"/"userid" in the body, else by the session cookie, else the last one logged in. */
	JSONObject user(JSONObject body, String sid) {
		String id = body.optString("user_id", body.optString("userid", null));
		if (id == null && sid != null) {
			id = sessions.get(sid);
		}
		if (id == null) {
			id = lastUserId;
		}
		return id == null ? null : users.get(id);
	}

	JSONObject userBy(String key, String value) {
		for (JSONObject u : users.values()) {
			if (value != null && !value.isEmpty() && value.equals(u.optString(key))) {
				return u;
			}
		}
		return null;
	}

	/** Cars of the user's teams. */
	List<JSONObject> ownCars(JSONObject user) throws JSONException {
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject t : teams.values()) {
			if (user != null && t.getString("user_id").equals(user.getString("user_id"))) {
				for (int i = 0; i < t.getJSONArray("unit_ids").length(); i++) {
					result.add(cars.get(t.getJSONArray("unit_ids").getString(i)));
				}
			}
		}
		return result;
	}

	/** Cars of the user's teams and of the groups the user is in. */
	List<JSONObject> visibleCars(JSONObject user) throws JSONException {
		List<JSONObject> result = ownCars(user);
		for (JSONObject g : groups.values()) {
			if (user != null && ids(join(g.getJSONArray("user_ids"))).contains(user.getString("user_id"))) {
				for (String unitId : ids(join(g.getJSONArray("unit_ids")))) {
					if (!result.contains(cars.get(unitId))) {
						result.add(cars.get(unitId));
					}
				}
			}
		}
		return result;
	}

	static String join(JSONArray array) throws JSONException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; array != null && i < array.length(); i++) {
			sb.append(i == 0 ? "" : ",").append(array.getString(i));
		}
		return sb.toString();
	}

	JSONObject carJson(JSONObject car) throws JSONException {
		JSONObject result = new JSONObject();
		for (String key : CAR_KEYS) {
			result.put(key, car.opt(key));
		}
		return result;
	}

	String nextId(Map<String, ?> map, long first) {
		long max = first - 1;
		for (String id : map.keySet()) {
			try {
				max = Math.max(max, Long.parseLong(id));
			} catch (NumberFormatException e) {
				// not a numeric id
			}
		}
		return String.valueOf(max + 1);
	}

	/** Adds the paging keys and returns the rows of the asked page (empty past the last page). */
	static <T> List<T> page(List<T> rows, JSONObject body, JSONObject reply, int defaultSize) throws JSONException {
		int size = Math.max(1, intOf(body, "pageSize", defaultSize));
		int no = Math.max(1, intOf(body, "curPageNo", 1));
		reply.put("curPageNo", no);
		reply.put("pageSize", size);
		reply.put("rowsCount", rows.size());
		reply.put("pageCount", Math.max(1, (rows.size() + size - 1) / size));
		return rows.subList(Math.min(rows.size(), (no - 1) * size), Math.min(rows.size(), no * size));
	}

	// ---------------------------------------------------------------- endpoints

	/** The reply of the endpoint named by its R.string resource name. */
	synchronized Object handle(String name, JSONObject body, String sid) throws JSONException {
		switch (name) {
		case "cheanLoginURL":
			return login(body);
		case "cheanGetGroupCar":
			return groupCars(body);
		case "cheanCarLastPosition":
			return lastPosition(body, sid);
		case "cheanCarHistroryStepPosition":
			return history(body);
		case "alarmdogQueryUrl":
			return alarmdog(body);
		case "preventionQueryUrl":
			return alarms(body, sid);
		case "preventionMessageConfirmUrl":
			confirmed.addAll(ids(body.optString("alarm_ids")));
			return flag(0);
		case "getPrevilegeObjectUrl":
			return privilegeObjects(body, "1", "2");
		case "sendPrivilegSwitchUrl":
			return privilegeSwitch(body);
		case "handShackUrl":
			return neighbours(body);
		case "lucusOperate":
		case "addLucus":
			return lucus(body, sid);
		case "lucusShareList":
			return privilegeObjects(body, 1, 0);
		case "lucusSharePointsCount":
			return pointsCount(body);
		case "createFenceAction":
			return fence(body);
		case "saveReportRateURL":
			return setting(body, "normal_frequency", intOf(body, "normalfrequency", -1), "dormancy_frequency",
					intOf(body, "restfrequency", -1));
		case "saveReportDistanceURL":
			return setting(body, "interval_distance", intOf(body, "spacerReport", -1), null, 0);
		case "sendVerifiAlarmCommandURL":
			return setting(body, "vibration_switch", "1".equals(body.optString("shakeAlarm")) ? 1 : 0, null, 0);
		case "queryByInstructionResultURL":
			return instruction(body);
		case "snverifyURL":
			return flag(snCheck(body.optString("sn"), body.optString("password")));
		case "userRegisterURL":
			return register(body);
		case "cheanMemberModify":
			return modify(body, sid);
		case "getOverdueVehicleInfoURL":
			return overdue(body, sid);
		case "fsGetVeryCodeURL":
			return verifyCode(body);
		case "sendResetPwdPhoneURL":
			return resetByPhone(body);
		case "sendResetPwdEmailURL":
			return flag(userBy("email", body.optString("user_email")) == null ? 10 : 0);
		case "cheanApkUpdate":
			return new JSONObject().put("ver_code", version.getString("ver_code")).put("ver", version.getString("ver"))
					.put("url", downloadUrl);
		default:
			return flag(-1);
		}
	}

	/** The device's acknowledgement pushed on the WebSocket after a settings write, or null. */
	synchronized JSONObject deviceAck(String name, JSONObject body) throws JSONException {
		String unitId = body.optString("unit_id");
		if (!cars.containsKey(unitId)) {
			return null;
		}
		JSONObject ack = new JSONObject().put("flag", 0).put("unit_id", unitId).put("setType", 1);
		switch (name) {
		case "saveReportRateURL":
			return ack.put("cmdID", 7).put("params", body.optString("normalfrequency") + "#" + body.optString("restfrequency"));
		case "saveReportDistanceURL":
			return ack.put("cmdID", 12).put("params", body.optString("spacerReport"));
		case "sendVerifiAlarmCommandURL":
			// The popup reads 0 as "switch on" and 1 as "switch off".
			return ack.put("cmdID", 11).put("params", "1".equals(body.optString("shakeAlarm")) ? 0 : 1);
		case "createFenceAction":
			// The popup turns the fence switch on for any setType 2 message, so only a fence that was
			// switched on is acknowledged.
			return intOf(body, "type", 0) == 1 ? ack.put("setType", 2) : null;
		default:
			return null;
		}
	}

	JSONObject login(JSONObject body) throws JSONException {
		JSONObject user = userBy("login_name", body.optString("login_name"));
		if (user == null) {
			return flag(5);
		}
		if (!user.getString("password").equals(body.optString("login_password"))) {
			return flag(2);
		}
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		String userId = user.getString("user_id");
		sessions.put(sid, userId);
		lastUserId = userId;
		long now = now();
		user.put("login_count", user.getInt("login_count") + 1);
		JSONObject profile = new JSONObject().put("user_id", userId).put("phone_number", user.optString("phone"))
				.put("user_email", user.optString("email")).put("login_count", user.getString("login_count"))
				.put("last_logintime", user.optString("last_logintime", format(now))).put("username", user.optString("username"))
				.put("stamp", String.valueOf(now));
		user.put("last_logintime", format(now));
		JSONArray teamList = new JSONArray();
		for (JSONObject t : teams.values()) {
			if (t.getString("user_id").equals(userId)) {
				teamList.put(new JSONObject().put("teamname", t.getString("name")).put("team_id", t.getString("team_id"))
						.put("vehicleCount", t.getJSONArray("unit_ids").length()));
			}
		}
		JSONArray groupList = new JSONArray();
		for (JSONObject g : groups.values()) {
			if (ids(join(g.getJSONArray("user_ids"))).contains(userId)) {
				groupList.put(new JSONObject().put("group_name", g.getString("name")).put("group_id", g.getString("group_id"))
						.put("vehicleCount", g.getJSONArray("unit_ids").length()));
			}
		}
		LocalDate today = today();
		int overdue = 0, overdue10 = 0, overdue30 = 0;
		List<JSONObject> own = ownCars(user);
		for (JSONObject car : own) {
			LocalDate mature = LocalDate.parse(car.getString("mature_date"));
			if (mature.isBefore(today)) {
				overdue++;
			} else if (!mature.isAfter(today.plusDays(10))) {
				overdue10++;
			} else if (!mature.isAfter(today.plusDays(30))) {
				overdue30++;
			}
		}
		JSONObject remind = new JSONObject().put("overdue", overdue).put("vehicleCount", own.size())
				.put("overdue10day", overdue10).put("overdue30day", overdue30);
		return new JSONObject().put("flag", 0).put("sessionId", sid).put("user", profile).put("teams", teamList)
				.put("groups", groupList).put("remind", remind);
	}

	JSONObject groupCars(JSONObject body) throws JSONException {
		JSONObject holder = body.has("teamid") ? teams.get(body.optString("teamid")) : groups.get(body.optString("groupid"));
		List<String> unitIds = holder == null ? new ArrayList<>() : ids(join(holder.getJSONArray("unit_ids")));
		JSONObject reply = new JSONObject();
		JSONArray data = new JSONArray();
		for (String unitId : page(unitIds, body, reply, 35)) {
			data.put(carJson(cars.get(unitId)));
		}
		return reply.put("data", data);
	}

	JSONArray lastPosition(JSONObject body, String sid) throws JSONException {
		List<String> unitIds = ids(body.optString("unitids"));
		if (!body.has("unitids")) {
			for (JSONObject car : visibleCars(user(body, sid))) {
				unitIds.add(car.getString("unit_id"));
			}
		}
		JSONArray result = new JSONArray();
		for (String unitId : unitIds) {
			if (cars.containsKey(unitId)) {
				Fix f = position(unitId);
				result.put(new JSONObject().put("unit_id", unitId).put("lat", f.lat()).put("lon", f.lon())
						.put("gps_time", format(f.time())).put("speed", round(f.speed(), 1))
						.put("direction", String.valueOf(round(f.direction(), 1))).put("vehicle_state", f.state()));
			}
		}
		return result;
	}

	List<Fix> historyBetween(String unitId, String begin, String end) {
		long from = parseTime(begin), to = parseTime(end);
		List<Fix> result = new ArrayList<>();
		for (Fix f : histories.getOrDefault(unitId, new ArrayList<>())) {
			if (from >= 0 && to >= 0 && f.time() >= from && f.time() <= to) {
				result.add(f);
			}
		}
		return result;
	}

	JSONObject history(JSONObject body) throws JSONException {
		JSONObject reply = new JSONObject();
		JSONArray data = new JSONArray();
		for (Fix f : page(historyBetween(body.optString("unit_id"), body.optString("begin"), body.optString("end")), body,
				reply, 150)) {
			data.put(new JSONObject().put("lat", round(f.lat(), 6)).put("lon", round(f.lon(), 6))
					.put("gps_time", format(f.time())).put("speed", round(f.speed(), 1))
					.put("direction", String.valueOf(round(f.direction(), 1))));
		}
		return reply.put("data", data);
	}

	JSONObject pointsCount(JSONObject body) throws JSONException {
		if (parseTime(body.optString("start_time")) > parseTime(body.optString("end_time"))) {
			return flag(10);
		}
		return flag(0).put("count",
				historyBetween(body.optString("unit_id"), body.optString("start_time"), body.optString("end_time")).size());
	}

	JSONObject alarmdog(JSONObject body) throws JSONException {
		JSONObject car = cars.get(body.optString("unitid"));
		if (car == null) {
			return flag(6);
		}
		JSONObject fence = car.optJSONObject("fence");
		if (fence == null) {
			return flag(0).put("if_start", "0").put("is_exist", "0");
		}
		return flag(0).put("if_start", fence.getInt("type") == 1 ? "1" : "0").put("is_exist", "1")
				.put("area_id", "F" + car.getString("unit_id")).put("area_name", "快速围栏")
				.put("area_type", fence.getString("atype")).put("area_shape", "1").put("lat1", fence.getString("lat"))
				.put("lon1", fence.getString("lon")).put("radius", fence.getString("radius"));
	}

	JSONObject fence(JSONObject body) throws JSONException {
		JSONObject car = cars.get(body.optString("unit_id"));
		if (car == null) {
			return flag(6);
		}
		Fix f = position(car.getString("unit_id"));
		car.put("fence", new JSONObject().put("type", intOf(body, "type", 1)).put("radius", intOf(body, "radius", 500))
				.put("atype", intOf(body, "atype", 1)).put("lat", body.optString("lat", String.valueOf(f.lat())))
				.put("lon", body.optString("lon", String.valueOf(f.lon()))).put("user_id", body.optString("userid")));
		return flag(0);
	}

	/** Stores one or two settings of the car; a missing or unreadable value answers flag 6. */
	JSONObject setting(JSONObject body, String key, int value, String key2, int value2) throws JSONException {
		JSONObject car = cars.get(body.optString("unit_id"));
		if (car == null || value < 0 || value2 < 0) {
			return flag(6);
		}
		car.getJSONObject("settings").put(key, value);
		if (key2 != null) {
			car.getJSONObject("settings").put(key2, value2);
		}
		return flag(0);
	}

	JSONObject instruction(JSONObject body) throws JSONException {
		JSONObject car = cars.get(body.optString("unit_id"));
		if (car == null) {
			return flag(6);
		}
		JSONObject s = car.getJSONObject("settings");
		return flag(0)
				.put("frequency", new JSONObject().put("dormancy_frequency", s.getInt("dormancy_frequency"))
						.put("normal_frequency", s.getInt("normal_frequency")))
				.put("distance", new JSONObject().put("interval_distance", s.getInt("interval_distance")))
				.put("vibration", new JSONObject().put("vibration_switch", s.getInt("vibration_switch")));
	}

	JSONObject alarms(JSONObject body, String sid) throws JSONException {
		List<String> own = new ArrayList<>();
		for (JSONObject car : ownCars(user(body, sid))) {
			own.add(car.getString("unit_id"));
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : alarms.values()) {
			if (own.contains(a.getString("unit_id")) && !confirmed.contains(a.getString("alarm_id"))) {
				rows.add(a);
			}
		}
		JSONObject reply = new JSONObject();
		return reply.put("data", new JSONArray(page(rows, body, reply, 100)));
	}

	JSONObject addAlarm(String unitId, String alarmTypeId) throws JSONException {
		JSONObject car = cars.get(unitId);
		Fix f = position(unitId);
		JSONObject alarm = new JSONObject().put("alarm_id", nextId(alarms, 1)).put("unit_id", unitId)
				.put("plate_number", car.getString("plate_number")).put("alarm_type_id", alarmTypeId)
				.put("alarm_type_name", alarmTypes.optString(alarmTypeId, "警情")).put("gps_time", format(now()))
				.put("lat", String.valueOf(f.lat())).put("lon", String.valueOf(f.lon()))
				.put("speed", String.valueOf(round(f.speed(), 1))).put("direction", String.valueOf(round(f.direction(), 1)));
		alarms.put(alarm.getString("alarm_id"), alarm);
		return alarm;
	}

	/** Friend groups of the car's owner; each friend is marked with open or closed for this car. */
	JSONObject privilegeObjects(JSONObject body, Object open, Object closed) throws JSONException {
		JSONObject car = cars.get(body.optString("unit_id"));
		if (car == null) {
			return flag(6);
		}
		List<String> allowed = ids(join(car.getJSONArray("privilege_open")));
		JSONArray data = new JSONArray();
		for (JSONObject g : list(friends.get(owner(car.getString("unit_id"))))) {
			JSONArray children = new JSONArray();
			for (String id : ids(join(g.getJSONArray("children")))) {
				children.put(new JSONObject().put("id", id).put("name", users.get(id).optString("username"))
						.put("checked", allowed.contains(id) ? open : closed));
			}
			data.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name")).put("children", children));
		}
		return flag(0).put("data", data);
	}

	String owner(String unitId) throws JSONException {
		for (JSONObject t : teams.values()) {
			if (ids(join(t.getJSONArray("unit_ids"))).contains(unitId)) {
				return t.getString("user_id");
			}
		}
		return null;
	}

	JSONObject privilegeSwitch(JSONObject body) throws JSONException {
		JSONObject car = cars.get(body.optString("unit_id"));
		if (car == null) {
			return flag(6);
		}
		Set<String> allowed = new LinkedHashSet<>(ids(join(car.getJSONArray("privilege_open"))));
		allowed.addAll(ids(body.optString("target_users_open")));
		allowed.removeAll(ids(body.optString("target_users_close")));
		car.put("privilege_open", new JSONArray(allowed));
		return flag(0);
	}

	JSONObject neighbours(JSONObject body) throws JSONException {
		double lat = Double.parseDouble(body.optString("lat", "0"));
		double lon = Double.parseDouble(body.optString("lon", "0"));
		// The phone-location query sends the longitude as "lat" and the latitude as "lon".
		if (Math.abs(lat) > 90) {
			double swap = lat;
			lat = lon;
			lon = swap;
		}
		List<Object[]> near = new ArrayList<>();
		for (String unitId : cars.keySet()) {
			Fix f = position(unitId);
			double meters = distance(lat, lon, f.lat(), f.lon());
			if (!unitId.equals(body.optString("unit_id")) && meters <= NEIGHBOUR_RADIUS) {
				near.add(new Object[] { meters, unitId, f });
			}
		}
		near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		JSONObject reply = flag(0);
		JSONArray data = new JSONArray();
		for (Object[] n : page(near, body, reply, 20)) {
			Fix f = (Fix) n[2];
			data.put(new JSONObject().put("direction", String.valueOf(round(f.direction(), 1)))
					.put("distance", String.valueOf(Math.round((Double) n[0]))).put("gps_time", format(f.time()))
					.put("lat", String.valueOf(f.lat())).put("lon", String.valueOf(f.lon()))
					.put("speed", String.valueOf(Math.round(f.speed()))).put("uint_id", n[1])
					.put("plate_number", cars.get(n[1]).getString("plate_number")));
		}
		return reply.put("data", data);
	}

	/** Locus shares; "type" 1 lists (isMy 1 = mine, 2 = shared with me), 2 adds, 4 deletes. */
	JSONObject lucus(JSONObject body, String sid) throws JSONException {
		int type = intOf(body, "type", 0);
		JSONObject user = user(body, sid);
		String userId = user == null ? "" : user.getString("user_id");
		if (type == 1) {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject s : shares.values()) {
				boolean mine = s.getString("user_id").equals(userId);
				boolean toMe = ids(s.optString("user_ids")).contains(userId);
				if (intOf(body, "isMy", 1) == 1 ? mine : toMe) {
					rows.add(0, s);
				}
			}
			JSONObject reply = new JSONObject();
			return reply.put("data", new JSONArray(page(rows, body, reply, 15)));
		}
		if (type == 2) {
			if (!cars.containsKey(body.optString("unit_id"))) {
				return flag(6).put("type", type);
			}
			JSONObject share = new JSONObject().put("share_id", nextId(shares, 1)).put("user_id", userId)
					.put("unit_id", body.optString("unit_id")).put("share_time", formatMinute(now()))
					.put("start_time", formatMinute(parseTime(body.optString("start_time"))))
					.put("end_time", formatMinute(parseTime(body.optString("end_time"))));
			for (String key : Arrays.asList("share_name", "share_introduce", "user_ids")) {
				share.put(key, body.optString(key));
			}
			for (String key : Arrays.asList("if_share_sina", "if_share_friend")) {
				share.put(key, intOf(body, key, 0));
			}
			shares.put(share.getString("share_id"), share);
			return flag(0).put("type", type).put("share_id", share.getString("share_id"));
		}
		if (type == 4) {
			shares.keySet().removeAll(ids(body.optString("share_id")));
			return flag(0).put("type", type);
		}
		return flag(6).put("type", type);
	}

	/** Flag of an SN check: 8 unknown, 9 already activated, 10 wrong activation password, 0 fine. */
	int snCheck(String sn, String password) {
		JSONObject entry = sns.get(sn);
		if (entry == null) {
			for (JSONObject car : cars.values()) {
				if (sn.equals(car.optString("sn"))) {
					return 9;
				}
			}
			return 8;
		}
		if (entry.optBoolean("activated")) {
			return 9;
		}
		return entry.optString("password").equals(password) ? 0 : 10;
	}

	/** Flag 11 when another user already has the login name, phone or e-mail. */
	boolean taken(JSONObject user, JSONObject self) {
		String[][] pairs = { { "login_name", "login_name" }, { "phone_number", "phone" }, { "email", "email" } };
		for (String[] p : pairs) {
			JSONObject other = userBy(p[1], user.optString(p[0]));
			if (other != null && other != self) {
				return true;
			}
		}
		return false;
	}

	JSONObject register(JSONObject body) throws JSONException {
		JSONObject u = body.optJSONObject("user");
		JSONObject unit = body.optJSONObject("unit");
		JSONObject sn = body.optJSONObject("sn");
		if (u == null || unit == null || sn == null || u.optString("login_name").isEmpty()
				|| u.optString("login_password").isEmpty() || sn.optString("sn").isEmpty()) {
			return flag(6);
		}
		if (taken(u, null)) {
			return flag(11);
		}
		int check = snCheck(sn.optString("sn"), sn.optString("sn_pwd"));
		if (check != 0) {
			return flag(check);
		}
		JSONObject entry = sns.get(sn.optString("sn"));
		entry.put("activated", true);
		String userId = nextId(users, 1);
		users.put(userId, new JSONObject().put("user_id", userId).put("login_name", u.getString("login_name"))
				.put("password", u.getString("login_password")).put("phone", u.optString("phone_number"))
				.put("email", u.optString("email")).put("username", u.getString("login_name")).put("login_count", 0));
		String unitId = nextId(cars, 1);
		JSONObject car = new JSONObject().put("unit_id", unitId).put("plate_number", unit.optString("plate_number"))
				.put("plate_color", unit.optString("plate_color")).put("sn", entry.getString("sn"))
				.put("imei", entry.optString("imei")).put("call_letter", entry.optString("call_letter"))
				.put("vehicle_frameno", unit.optString("vehicle_frameno"))
				.put("vehicle_enginno", unit.optString("vehicle_enginno")).put("unit_name", unit.optString("plate_number"))
				.put("package_id", newCar.getString("package_id")).put("privilege", 1)
				.put("mature_date", today().plusYears(1).toString());
		addCar(car);
		String teamId = nextId(teams, 1);
		teams.put(teamId, new JSONObject().put("team_id", teamId).put("name", newCar.getString("team_name")).put("user_id", userId)
				.put("unit_ids", new JSONArray().put(unitId)));
		return flag(0).put("user_id", userId);
	}

	JSONObject modify(JSONObject body, String sid) throws JSONException {
		JSONObject u = body.optJSONObject("user");
		JSONObject user = user(u == null ? new JSONObject() : u, sid);
		if (user == null) {
			return flag(7);
		}
		if (u != null) {
			if (taken(u, user)) {
				return flag(11);
			}
			String[][] pairs = { { "login_name", "login_name" }, { "login_password", "password" },
					{ "phone_number", "phone" }, { "email", "email" } };
			for (String[] p : pairs) {
				if (!u.optString(p[0]).isEmpty()) {
					user.put(p[1], u.getString(p[0]));
				}
			}
		}
		JSONObject unit = body.optJSONObject("unit");
		if (unit != null && unit.length() > 0) {
			String sn = body.optJSONObject("sn") == null ? "" : body.getJSONObject("sn").optString("sn");
			JSONObject car = null;
			for (JSONObject c : cars.values()) {
				if (!sn.isEmpty() && sn.equals(c.optString("sn"))) {
					car = c;
				}
			}
			if (car == null) {
				return flag(8);
			}
			for (String key : Arrays.asList("plate_number", "plate_color", "vehicle_enginno", "vehicle_frameno")) {
				if (!unit.optString(key).isEmpty()) {
					car.put(key, unit.getString(key));
				}
			}
		}
		return flag(0);
	}

	JSONObject overdue(JSONObject body, String sid) throws JSONException {
		int type = intOf(body, "queryType", 1);
		LocalDate today = today();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject car : ownCars(user(body, sid))) {
			LocalDate mature = LocalDate.parse(car.getString("mature_date"));
			if (type == 1 ? mature.isBefore(today) : !mature.isBefore(today) && !mature.isAfter(today.plusDays(10))) {
				rows.add(car);
			}
		}
		rows.sort((a, b) -> a.optString("mature_date").compareTo(b.optString("mature_date")));
		JSONObject reply = flag(0);
		JSONArray data = new JSONArray();
		for (JSONObject car : page(rows, body, reply, 20)) {
			LocalDate mature = LocalDate.parse(car.getString("mature_date"));
			data.put(new JSONObject().put("is_mature", mature.isBefore(today) ? "1" : "0").put("imei", car.optString("imei"))
					.put("unit_id", car.getString("unit_id"))
					.put("matureCount", Math.abs(ChronoUnit.DAYS.between(today, mature)))
					.put("mature_date", mature.toString()).put("plate_number", car.optString("plate_number")));
		}
		return reply.put("data", data);
	}

	JSONObject verifyCode(JSONObject body) throws JSONException {
		String phone = body.optString("mobilenumber");
		if (userBy("phone", phone) == null) {
			return flag(10);
		}
		codes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return flag(0);
	}

	JSONObject resetByPhone(JSONObject body) throws JSONException {
		String phone = body.optString("mobilenumber");
		JSONObject user = userBy("phone", phone);
		if (user == null || !body.optString("code").equals(codes.get(phone)) || body.optString("new_password").isEmpty()) {
			return flag(11);
		}
		codes.remove(phone);
		user.put("password", body.getString("new_password"));
		return flag(0);
	}
}
