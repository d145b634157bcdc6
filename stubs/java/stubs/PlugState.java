// Stand-in for the state held by a plug module: its switch, its timers and whether it is added to an
// account. The cloud stand-in and the module stand-in both answer the app's L2 data from it.
package stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PlugState {
	/** answer code + result of set, delete, switch and reset */
	static final String RSP_OK = "0101";
	static final String RSP_FAIL = "0100";

	private static final Map<String, PlugState> ALL = new HashMap<>();

	public volatile boolean online;
	public boolean added;
	/** 2 opened, 1 closed */
	public int switchStatus = 1;
	public String hardVersion, softVersion;
	/** each timer's record (hex, upper case) by its seq */
	private final TreeMap<Integer, String> timers = new TreeMap<>();

	public static synchronized PlugState of(String mac) {
		return ALL.computeIfAbsent(mac, m -> new PlugState());
	}

	public static synchronized void clearAll() {
		ALL.clear();
	}

	/** As from the factory: not added, switched off, no timers. */
	public synchronized void reset() {
		added = false;
		switchStatus = 1;
		timers.clear();
	}

	/**
	 * Answers one L2 request: FD00000102 -> 02 + state; FD00000105 -> 05 + count + records;
	 * FE 00 00 len + payload (01 state: switch, 04 record: set timer, 06 seq: delete timer) and
	 * F703000101 (reset) -> 01 + result (01 done, 00 not).
	 */
	public synchronized String answer(String l2hex) {
		String h = l2hex == null ? "" : l2hex.trim().toUpperCase();
		if (h.equals("FD00000102")) {
			return "02" + hex(switchStatus);
		}
		if (h.equals("FD00000105")) {
			StringBuilder sb = new StringBuilder("05").append(hex(timers.size()));
			for (String record : timers.values()) {
				sb.append(record);
			}
			return sb.toString();
		}
		if (h.equals("F703000101")) {
			reset();
			return RSP_OK;
		}
		if (h.startsWith("FE0000") && h.length() >= 10) {
			int len = Integer.parseInt(h.substring(6, 8), 16);
			if (h.length() != 8 + 2 * len) {
				return RSP_FAIL;
			}
			String op = h.substring(8, 10);
			String rest = h.substring(10);
			if (op.equals("01") && (rest.equals("01") || rest.equals("02"))) {
				switchStatus = Integer.parseInt(rest, 16);
				return RSP_OK;
			}
			if (op.equals("06") && rest.length() == 2) {
				return timers.remove(Integer.parseInt(rest, 16)) != null ? RSP_OK : RSP_FAIL;
			}
			if (op.equals("04") && rest.length() >= 4) {
				timers.put(Integer.parseInt(rest.substring(0, 2), 16), rest);
				return RSP_OK;
			}
		}
		return RSP_FAIL;
	}

	private static String hex(int b) {
		return String.format("%02X", b & 0xff);
	}
}
