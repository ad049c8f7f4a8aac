// Stand-in of the vehicle-tracking service's server: HTTP endpoints and the device WebSocket, bound where the app's strings.xml points.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Every endpoint is served at the path of the R.string URL of the same name, on that URL's host and
 * port. Requests are POSTs whose body is JSON text; replies are JSON text. A settings write for a
 * car is acknowledged about 100 ms after its reply on every open WebSocket, as the device would.
 */
public class StandInServer {

	public static final String DEFAULT_STRINGS = "src/main/res/values/strings.xml";
	static final String[] ENDPOINTS = { "cheanLoginURL", "cheanGetGroupCar", "cheanCarLastPosition",
			"cheanCarHistroryStepPosition", "alarmdogQueryUrl", "preventionQueryUrl", "preventionMessageConfirmUrl",
			"getPrevilegeObjectUrl", "sendPrivilegSwitchUrl", "handShackUrl", "lucusOperate", "addLucus",
			"lucusShareList", "lucusSharePointsCount", "createFenceAction", "saveReportRateURL", "saveReportDistanceURL",
			"sendVerifiAlarmCommandURL", "queryByInstructionResultURL", "snverifyURL", "userRegisterURL",
			"cheanMemberModify", "getOverdueVehicleInfoURL", "fsGetVeryCodeURL", "sendResetPwdPhoneURL",
			"sendResetPwdEmailURL", "cheanApkUpdate" };

	static StandInServer running;
	static boolean verbose;

	final State state;
	final Map<String, HttpServer> servers = new HashMap<>();
	final ScheduledExecutorService pusher = Executors.newSingleThreadScheduledExecutor();
	final Map<String, UnaryOperator<String>> alterations = new HashMap<>();
	WebSocketServer socket;

	public static StandInServer start() {
		return start(DEFAULT_STRINGS);
	}

	/** Starts HTTP and WebSocket once; later calls return the running server. */
	public static synchronized StandInServer start(String stringsXml) {
		if (running == null) {
			try {
				running = new StandInServer(stringsXml);
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server failed to start", e);
			}
		}
		return running;
	}

	StandInServer(String stringsXml) throws Exception {
		try (InputStream in = StandInServer.class.getResourceAsStream("/server/data.json")) {
			state = new State(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
		Map<String, String> strings = readStrings(stringsXml);
		Set<String> bound = new HashSet<>();
		for (String name : ENDPOINTS) {
			String url = strings.get(name);
			if (url == null) {
				System.err.println("[server] no R.string " + name + " in " + stringsXml);
				continue;
			}
			URI uri = URI.create(url);
			// addLucus and lucusOperate may share a path; both dispatch on "type".
			if (bound.add(hostPort(uri) + uri.getPath())) {
				server(uri).createContext(uri.getPath(), exchange -> serve(name, uri.getPath(), exchange));
			}
		}
		URI update = URI.create(strings.get("cheanApkUpdate"));
		String path = state.version.getString("path");
		server(update).createContext(path, exchange -> download(path, exchange));
		state.downloadUrl = "http://" + hostPort(update) + path;
		for (HttpServer server : servers.values()) {
			server.start();
		}
		URI ws = URI.create(strings.get("cheanCarwebsocketService"));
		CountDownLatch started = new CountDownLatch(1);
		socket = new WebSocketServer(new InetSocketAddress(ws.getHost(), ws.getPort())) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				log("ws open " + handshake.getResourceDescriptor() + " " + handshake.getFieldValue("Cookie"));
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
				log("ws message ignored: " + message);
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
				ex.printStackTrace();
				started.countDown();
			}

			@Override
			public void onStart() {
				started.countDown();
			}
		};
		socket.setReuseAddr(true);
		socket.start();
		started.await(5, TimeUnit.SECONDS);
		log("listening: http " + servers.keySet() + ", ws " + ws);
	}

	static Map<String, String> readStrings(String path) throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
				.getElementsByTagName("string");
		Map<String, String> strings = new HashMap<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			strings.put(e.getAttribute("name"), e.getTextContent().trim());
		}
		return strings;
	}

	static String hostPort(URI uri) {
		return uri.getHost() + ":" + (uri.getPort() < 0 ? 80 : uri.getPort());
	}

	HttpServer server(URI uri) throws IOException {
		String key = hostPort(uri);
		if (!servers.containsKey(key)) {
			HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
			server.setExecutor(Executors.newCachedThreadPool());
			servers.put(key, server);
		}
		return servers.get(key);
	}

	static void log(String line) {
		if (verbose) {
			System.out.println("[server] " + line);
		}
	}

	void serve(String name, String path, HttpExchange exchange) throws IOException {
		try {
			if (!exchange.getRequestURI().getPath().equals(path)) {
				reply(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
				return;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(bytes);
			String text = bytes.toString(StandardCharsets.UTF_8);
			JSONObject body;
			try {
				body = new JSONObject(text);
			} catch (JSONException e) {
				body = new JSONObject();
			}
			Object result = state.handle(name, body, sessionOf(exchange.getRequestHeaders().getFirst("Cookie")));
			log(name + " " + text + " -> " + result);
			UnaryOperator<String> alteration;
			synchronized (alterations) {
				alteration = alterations.remove(name);
			}
			String sent = alteration == null ? result.toString() : alteration.apply(result.toString());
			reply(exchange, 200, "application/json; charset=UTF-8", sent.getBytes(StandardCharsets.UTF_8));
			if (result instanceof JSONObject && ((JSONObject) result).optInt("flag", -1) == 0) {
				JSONObject ack = state.deviceAck(name, body);
				if (ack != null) {
					pusher.schedule(() -> push(ack.toString()), 100, TimeUnit.MILLISECONDS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The JSESSIONID of a cookie such as "J_SESSIONID=abc;JSESSIONID=abc", or null. */
	static String sessionOf(String cookie) {
		for (String part : (cookie == null ? "" : cookie).split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
				return kv[1];
			}
		}
		return null;
	}

	void push(String message) {
		log("ws push " + message + " to " + socket.getConnections().size());
		socket.broadcast(message);
	}

	/** The update package; "Range: bytes=N-" gets the rest from N with a Content-Range, unless ranges are ignored once. */
	void download(String path, HttpExchange exchange) throws IOException {
		byte[] file = packageBytes();
		String range = exchange.getRequestHeaders().getFirst("Range");
		boolean whole = rangeIgnored;
		rangeIgnored = false;
		log("download " + exchange.getRequestURI() + " range " + range);
		if (!exchange.getRequestURI().getPath().equals(path)) {
			reply(exchange, 404, "text/plain", new byte[0]);
		} else if (whole || range == null || !range.matches("bytes=\\d+-")) {
			reply(exchange, 200, "application/vnd.android.package-archive", file);
		} else {
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= file.length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
				reply(exchange, 416, "text/plain", new byte[0]);
			} else {
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
				byte[] rest = new byte[file.length - from];
				System.arraycopy(file, from, rest, 0, rest.length);
				reply(exchange, 206, "application/vnd.android.package-archive", rest);
			}
		}
	}

	/** The package offered: its name and version text repeated to the configured size. */
	byte[] packageBytes() {
		synchronized (state) {
			byte[] unit = ("CarSafe " + state.version.optString("ver") + "\n").getBytes(StandardCharsets.UTF_8);
			byte[] file = new byte[state.version.optInt("size")];
			for (int i = 0; i < file.length; i++) {
				file[i] = unit[i % unit.length];
			}
			return file;
		}
	}

	static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		synchronized (StandInServer.class) {
			for (HttpServer server : servers.values()) {
				server.stop(0);
				((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
			}
			try {
				socket.stop(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			pusher.shutdownNow();
			if (running == this) {
				running = null;
			}
		}
	}

	// ---------------------------------------------------------------- hooks for tests

	/** Raises a new unconfirmed alarm of the given type at the car's current position. */
	public JSONObject addAlarm(String unitId, String alarmTypeId) {
		synchronized (state) {
			try {
				return new JSONObject(state.addAlarm(unitId, alarmTypeId).toString());
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * The next reply of the endpoint (a name of ENDPOINTS) is sent as the alteration turns its text,
	 * as a failing server or a reply without a field would send it; the server's state is the same.
	 */
	public void alterNextReply(String name, UnaryOperator<String> alteration) {
		synchronized (alterations) {
			alterations.put(name, alteration);
		}
	}

	volatile boolean rangeIgnored;

	/** The next download sends the whole package with 200 and no Content-Range, as a server without ranges does. */
	public void ignoreNextRange() {
		rangeIgnored = true;
	}

	/** Sets the offered version; its name is the same number. */
	public void setVersion(long verCode) {
		synchronized (state) {
			try {
				state.version.put("ver_code", String.valueOf(verCode)).put("ver", String.valueOf(verCode));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/** Moves the server clock; live tracks advance with it. */
	public void advanceClock(long millis) {
		synchronized (state) {
			state.clockOffset += millis;
		}
	}

	public Set<String> confirmedAlarmIds() {
		synchronized (state) {
			return new LinkedHashSet<>(state.confirmed);
		}
	}

	/** normal_frequency, dormancy_frequency, interval_distance, vibration_switch, fence, privilege_open. */
	public JSONObject settings(String unitId) {
		synchronized (state) {
			try {
				JSONObject car = state.cars.get(unitId);
				return new JSONObject(car.getJSONObject("settings").toString()).put("fence", car.opt("fence"))
						.put("privilege_open", new JSONArray(car.getJSONArray("privilege_open").toString()));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/** Copies of the users: user_id, login_name, password, phone, email, username, login_count. */
	public List<JSONObject> users() {
		synchronized (state) {
			List<JSONObject> result = new ArrayList<>();
			for (JSONObject user : state.users.values()) {
				try {
					result.add(new JSONObject(user.toString()));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			return result;
		}
	}

	/** The code last sent to the phone by fsGetVeryCodeURL, or null. */
	public String verificationCode(String phone) {
		synchronized (state) {
			return state.codes.get(phone);
		}
	}

	/** Runs until killed: mvn -q compile exec:java -Dexec.mainClass=server.StandInServer */
	public static void main(String[] args) throws InterruptedException {
		verbose = true;
		start(args.length > 0 ? args[0] : DEFAULT_STRINGS);
		Thread.currentThread().join();
	}
}
