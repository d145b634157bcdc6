// Stand-in for the cloud server that keeps the app's accounts and devices: one JSON POST context on
// 127.0.0.1 (default port 18080, context /usvc). A request names its command in "cmd" and, after
// login, its session in "sid"; the reply carries "result" (1, or an error code of the app's
// HFConstants.Error) and the answer's fields. Users and devices are only those the app registers
// and adds; a plug's L2 data is answered from PlugState, and a device is online while a module
// stand-in runs its mac.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps users, sessions and devices in memory. exchange parses each request body as JSON and turns
 * any RuntimeException into an INPUT_ILLEGAL reply. handle, synchronized on this server,
 * dispatches on "cmd": login and regist need no session, and every other command first resolves
 * "sid" to a user. Ids come from counters that only grow, and nothing is saved across restarts.
 */
public class CloudServer {
	public static final String CONTEXT = "/usvc";

	// HFConstants.REQUEST_RESULT_SUCCESS and the HFConstants.Error codes used here
	static final int OK = 1;
	static final int UNKNOWN_MESSAGE = -11;
	static final int SESSION_ID_ILLEGAL = -13;
	static final int INPUT_ILLEGAL = -17;
	static final int PASSWORD_INVALID = -101;
	static final int PASSWORD_EMPTY = -102;
	static final int USER_NOT_EXIST = -103;
	static final int USER_ALREADY_EXIST = -104;
	static final int PHONE_ALREADY_USED = -106;
	static final int DEVICE_ALREADY_ADDED = -202;
	static final int DEVICE_NOT_EXIST = -203;
	static final int DEVICE_NOT_IN_ACCOUNT = -303;

	static class User {
		String userName, password, phone, email, displayName;
		int id;
		final List<Device> devices = new ArrayList<>();
	}

	static class Device {
		String mac, name, localKey;
		int type, id;
	}

	private final HttpServer server;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<Long, User> sessions = new HashMap<>();
	private long nextSid = 1000;
	private int nextUserId = 1;
	private int nextDeviceId = 1;

	private CloudServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(CONTEXT, this::exchange);
		server.start();
	}

	public static CloudServer start(int port) {
		try {
			return new CloudServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void exchange(HttpExchange ex) throws IOException {
		Map<String, Object> rsp;
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> req = (Map<String, Object>) Json.parse(
					new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			rsp = handle(req);
		} catch (RuntimeException e) {
			rsp = result(INPUT_ILLEGAL);
		}
		byte[] body = Json.write(rsp).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	synchronized Map<String, Object> handle(Map<String, Object> req) {
		String cmd = str(req, "cmd");
		if ("login".equals(cmd)) {
			User u = users.get(str(req, "userName"));
			if (u == null) {
				return result(USER_NOT_EXIST);
			}
			if (!u.password.equals(str(req, "password"))) {
				return result(PASSWORD_INVALID);
			}
			long sid = nextSid++;
			sessions.put(sid, u);
			Map<String, Object> rsp = result(OK);
			rsp.put("sid", sid);
			rsp.put("userId", u.id);
			return rsp;
		}
		if ("regist".equals(cmd)) {
			Map<String, Object> info = map(req, "userInfo");
			String userName = str(info, "userName");
			String password = str(info, "password");
			String phone = str(info, "phone");
			if (empty(userName)) {
				return result(INPUT_ILLEGAL);
			}
			if (empty(password)) {
				return result(PASSWORD_EMPTY);
			}
			if (phone != null && byPhone(phone) != null) {
				return result(PHONE_ALREADY_USED);
			}
			if (users.containsKey(userName)) {
				return result(USER_ALREADY_EXIST);
			}
			User u = new User();
			u.id = nextUserId++;
			u.userName = userName;
			u.password = password;
			u.phone = phone;
			u.email = str(info, "email");
			u.displayName = str(info, "displayName");
			users.put(userName, u);
			return result(OK);
		}
		Object sid = req.get("sid");
		User u = sid instanceof Number ? sessions.get(((Number) sid).longValue()) : null;
		if (u == null) {
			return result(SESSION_ID_ILLEGAL);
		}
		if ("revisePassword".equals(cmd)) {
			if (!u.password.equals(str(req, "oldPwd"))) {
				return result(PASSWORD_INVALID);
			}
			if (empty(str(req, "newPwd"))) {
				return result(PASSWORD_EMPTY);
			}
			u.password = str(req, "newPwd");
			return result(OK);
		}
		if ("userQuery".equals(cmd)) {
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("userName", u.userName);
			info.put("phone", u.phone);
			info.put("email", u.email);
			info.put("displayName", u.displayName);
			Map<String, Object> rsp = result(OK);
			rsp.put("userInfo", info);
			return rsp;
		}
		if ("userModify".equals(cmd)) {
			Map<String, Object> info = map(req, "userInfo");
			String phone = str(info, "phone");
			if (phone != null && byPhone(phone) != null && byPhone(phone) != u) {
				return result(PHONE_ALREADY_USED);
			}
			if (info.containsKey("phone")) {
				u.phone = phone;
			}
			if (info.containsKey("email")) {
				u.email = str(info, "email");
			}
			if (info.containsKey("displayName")) {
				u.displayName = str(info, "displayName");
			}
			return result(OK);
		}
		if ("deviceQueryByGroup".equals(cmd)) {
			// every device is in the root group; the first filter's page size limits the page
			int pageSize = Integer.MAX_VALUE;
			Object filters = req.get("subReqList");
			if (filters instanceof List && !((List<?>) filters).isEmpty()) {
				Object size = ((Map<?, ?>) ((List<?>) filters).get(0)).get("pageSize");
				if (size instanceof Number) {
					pageSize = ((Number) size).intValue();
				}
			}
			List<Object> devices = new ArrayList<>();
			for (Device d : u.devices) {
				if (devices.size() == pageSize) {
					break;
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("mac", d.mac);
				m.put("name", d.name);
				m.put("type", d.type);
				m.put("id", d.id);
				m.put("localKey", d.localKey);
				m.put("online", PlugState.of(d.mac).online);
				devices.add(m);
			}
			Map<String, Object> rsp = result(OK);
			rsp.put("devices", devices);
			return rsp;
		}
		if ("deviceGet".equals(cmd) || "deviceSet".equals(cmd)) {
			// each device answers its L2 data
			Map<String, Object> input = map(req, "input");
			Map<String, Object> output = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : input.entrySet()) {
				if (byMac(u, e.getKey()) == null) {
					return result(DEVICE_NOT_IN_ACCOUNT);
				}
				output.put(e.getKey(), PlugState.of(e.getKey()).answer(String.valueOf(e.getValue())));
			}
			Map<String, Object> rsp = result(OK);
			rsp.put("output", output);
			return rsp;
		}
		if ("deviceDelete".equals(cmd)) {
			Device d = byId(u, num(req, "deviceId"));
			if (d == null) {
				return result(DEVICE_NOT_EXIST);
			}
			u.devices.remove(d);
			return result(OK);
		}
		if ("deviceModify".equals(cmd)) {
			Map<String, Object> info = map(req, "deviceInfo");
			Device d = byId(u, num(info, "id"));
			if (d == null) {
				return result(DEVICE_NOT_EXIST);
			}
			d.name = str(info, "name");
			d.type = num(info, "type");
			return result(OK);
		}
		if ("deviceAdd".equals(cmd)) {
			Map<String, Object> info = map(req, "deviceInfo");
			String mac = str(info, "mac");
			if (empty(mac)) {
				return result(INPUT_ILLEGAL);
			}
			for (User other : users.values()) {
				if (byMac(other, mac) != null) {
					return result(DEVICE_ALREADY_ADDED);
				}
			}
			Device d = new Device();
			d.id = nextDeviceId++;
			d.mac = mac;
			d.name = str(info, "name");
			d.type = num(info, "type");
			d.localKey = str(info, "localKey");
			u.devices.add(d);
			Map<String, Object> rsp = result(OK);
			rsp.put("deviceId", d.id);
			return rsp;
		}
		return result(UNKNOWN_MESSAGE);
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	private static Device byMac(User u, String mac) {
		for (Device d : u.devices) {
			if (d.mac.equals(mac)) {
				return d;
			}
		}
		return null;
	}

	private static Device byId(User u, int id) {
		for (Device d : u.devices) {
			if (d.id == id) {
				return d;
			}
		}
		return null;
	}

	private static Map<String, Object> result(int code) {
		Map<String, Object> rsp = new LinkedHashMap<>();
		rsp.put("result", code);
		return rsp;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? null : String.valueOf(v);
	}

	private static int num(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v instanceof Number ? ((Number) v).intValue() : -1;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Map<String, Object> m, String key) {
		Object v = m.get(key);
		if (!(v instanceof Map)) {
			throw new IllegalArgumentException(key + " missing");
		}
		return (Map<String, Object>) v;
	}
}
