/*
 * Sends text commands to LAN modules and turns their replies into messages for the main screen's
 * handler. Public calls and reply handling all lock LocalDealer.class and share the static udp
 * object. Its running counter and its request and heartbeat lists make up one round of traffic. A
 * successful send raises running; each onReceived call parses its packets and lowers it, and when
 * it reaches zero handOver emits the round's messages and starts a fresh round. createUDPBroad
 * must run first, because any send made without an open socket is only logged.
 */
package com.hf.l;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenretor.AppConstants;
import com.fenretor.net.UdpBroadcast;
import com.fenretor.util.LogUtil;
import com.hf.HFConstants;
import com.hf.l.po.HeartBeatLRsp;
import com.hf.l.po.LDevice;
import com.hf.u.po.HFDeviceParsedObj;
import com.hf.u.po.L2DataParsedObj;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the modules on the LAN over one UdpBroadcast (AppConstants.DEVICE_UDP_PORT), and hands
 * their answers to the screen in front (AppConstants.APP_MAIN_ACTIVITY.getHandler()).
 * <p/>
 * Datagrams are ASCII text, fields split by ',':
 * <pre>
 * app    -> modules  HB                                  heartbeat, every module answers
 *                    &lt;mac&gt;,&lt;l2hex&gt;                       L2 data for the module mac
 *                    &lt;mac&gt;,ADD                           the module is now added to an account
 * module -> app      HB,&lt;mac&gt;,&lt;ip&gt;,&lt;added 1|0&gt;,&lt;hard version&gt;,&lt;soft version&gt;
 *                    RSP,&lt;mac&gt;,&lt;ip&gt;,&lt;request&gt;,&lt;answer&gt;    answer to one command
 * </pre>
 * Every datagram goes to the address given to createUDPBroad (the Wi-Fi broadcast address) and
 * names its module by mac, so the ip and activity arguments are not needed for sending.
 * Each send collects replies on its own thread until the line is quiet, and replies can land on
 * any of the running sends. So answers are gathered, and handed over once no send is running
 * any more: 4096 with the heartbeat answers (and 4101 per module with its versions), 4097 with the
 * queried and switched modules (no answer: offline), 5 for a switch without success answer.
 */
public class LocalDealer {

	private static final String HEART_BEAT = "HB";
	private static final String ANSWER = "RSP";
	private static final String ADD = "ADD";

	/**
	 * The single open channel, or null when none is open or opening failed; its fields carry the
	 * current round.
	 */
	private static Broadcast udp;

	/**
	 * Opens the UdpBroadcast towards ip. An open one for the same ip is kept; any other is closed
	 * first, so only one is open at a time.
	 */
	public static synchronized void createUDPBroad(String ip) {
		if (udp != null && equal(udp.ip, ip)) {
			return;
		}
		// shutdown marks the old channel closed, so late replies for it are ignored instead of
		// counted.
		shutdown();
		udp = new Broadcast(ip);
		udp.open();
		// Without a socket the channel is dropped, so udpBroadunicastRunning returns false and
		// later sends are skipped.
		if (udp.getSocket() == null) {
			udp = null;
		}
	}

	public static synchronized void sendHeartBeat() {
		if (send(HEART_BEAT)) {
			// Set only after a real send, so a round reports heartbeat results only when it
			// included a heartbeat; handOver clears the flag.
			udp.heartBeat = true;
		}
	}

	public static synchronized void query(String mac, String ip, Activity activity) {
		request(mac, HFConstants.L2DATA_DEVICE_GET_INFO);
	}

	public static synchronized void open(String ip, String mac, Activity activity) {
		request(mac, HFConstants.OPEN_DEVICE_L2DATA);
	}

	public static synchronized void close(String ip, String mac, Activity activity) {
		request(mac, HFConstants.CLOSE_DEVICE_L2DATA);
	}

	public static synchronized void resetDevice(String ip, String mac) {
		// Reset and add register no Request, so any RSP for them matches nothing, but their sends
		// still count towards running.
		send(mac + "," + HFConstants.L2DATA_RESET_DEVICE);
	}

	public static synchronized void addDevice(String ip, String mac) {
		send(mac + "," + ADD);
	}

	/**
	 * Closes the open UdpBroadcast; answers still on their way are dropped.
	 */
	public static synchronized void shutdown() {
		if (udp != null) {
			// onReceived takes the same class lock, so a reply that is already waiting finds
			// closed set and leaves the handler alone.
			udp.closed = true;
			udp.close();
			udp = null;
		}
	}

	public static synchronized boolean udpBroadunicastRunning() {
		return udp != null && udp.getSocket() != null;
	}

	private static void request(String mac, String l2hex) {
		if (send(mac + "," + l2hex)) {
			// The request is added after the send, but the class lock is held, so its reply cannot
			// be read before the entry exists.
			udp.requests.add(new Request(mac, l2hex));
		}
	}

	private static boolean send(String text) {
		if (udp == null || udp.getSocket() == null) {
			LogUtil.w(LocalDealer.class.getSimpleName(), "no open UdpBroadcast, not sent: " + text);
			return false;
		}
		// Raised before the send. Each send must lead to exactly one onReceived, or running never
		// returns to zero and the round is never handed over.
		udp.running++;
		udp.send(text);
		return true;
	}

	private static boolean equal(String a, String b) {
		// Two nulls count as equal, so calling createUDPBroad(null) twice keeps the same channel.
		return a == null ? b == null : a.equals(b);
	}

	/** One query, open or close waiting for its answer. */
	private static class Request {
		String mac;
		String l2hex;
		/**
		 * Null until a matching RSP arrives; it stays null for modules that did not answer.
		 */
		String answer;

		Request(String mac, String l2hex) {
			this.mac = mac;
			this.l2hex = l2hex;
		}
	}

	private static class Broadcast extends UdpBroadcast {
		String ip;
		boolean closed;
		/** sends whose replies are still being collected */
		int running;
		boolean heartBeat;
		List<HeartBeatLRsp> beats = new ArrayList<HeartBeatLRsp>();
		List<Request> requests = new ArrayList<Request>();

		Broadcast(String ip) {
			super(ip);
			this.ip = ip;
		}

		@Override
		public void onReceived(List<DatagramPacket> packets) {
			synchronized (LocalDealer.class) {
				if (closed) {
					return;
				}
				for (DatagramPacket packet : packets) {
					// split with -1 keeps trailing empty fields, so "HB,m,i,1,h," still has six
					// fields, with an empty soft version. trim removes surrounding whitespace and
					// NUL characters.
					read(new String(packet.getData(), 0, packet.getLength()).trim().split(",", -1));
				}
				running--;
				if (running == 0) {
					handOver();
				}
			}
		}

		private void read(String[] f) {
			if (f.length == 6 && HEART_BEAT.equals(f[0])) {
				// Only the first heartbeat per mac is kept, compared case-sensitively.
				for (HeartBeatLRsp beat : beats) {
					if (beat.mac.equals(f[1])) {
						return;
					}
				}
				HeartBeatLRsp beat = new HeartBeatLRsp();
				beat.mac = f[1];
				beat.ip = f[2];
				beat.added = "1".equals(f[3]);
				beat.hardVersion = f[4];
				beat.softVersion = f[5];
				beats.add(beat);
			} else if (f.length == 5 && ANSWER.equals(f[0])) {
				for (Request req : requests) {
					// mac and request hex are compared ignoring case, and the first unanswered
					// match wins, so two identical requests take their answers in arrival order.
					// The reply's ip field is not used.
					if (req.answer == null && req.mac.equalsIgnoreCase(f[1])
							&& req.l2hex.equalsIgnoreCase(f[3])) {
						req.answer = f[4];
						return;
					}
				}
			}
		}

		private void handOver() {
			Handler handler = AppConstants.APP_MAIN_ACTIVITY == null ? null
					: AppConstants.APP_MAIN_ACTIVITY.getHandler();
			if (handler != null) {
				if (heartBeat) {
					handler.obtainMessage(HFConstants.WHAT_SEARCH_LOCAL_MODULES, beats).sendToTarget();
					for (HeartBeatLRsp beat : beats) {
						Message msg = handler.obtainMessage(HFConstants.WHAT_QUERY_DEVICE_BASIC_INFO);
						Bundle data = new Bundle();
						data.putString("mac", beat.mac);
						data.putString(HFConstants.INTENT_BUNDLE_HARD_VERSION, beat.hardVersion);
						data.putString(HFConstants.INTENT_BUNDLE_SOFT_VERSION, beat.softVersion);
						msg.setData(data);
						msg.sendToTarget();
					}
				}
				List<LDevice> devices = new ArrayList<LDevice>();
				for (Request req : requests) {
					boolean opening = req.l2hex.equals(HFConstants.OPEN_DEVICE_L2DATA);
					LDevice device = new LDevice();
					device.mac = req.mac;
					device.online = req.answer != null;
					// A query row is always sent, online or not. Its switch status comes only from
					// a non-null parse result and otherwise stays 0.
					if (req.l2hex.equals(HFConstants.L2DATA_DEVICE_GET_INFO)) {
						HFDeviceParsedObj parsed = HFDeviceParsedObj.parse(req.answer);
						if (parsed != null) {
							device.deviceSwitchStatus = parsed.deviceSwitchStatus;
						}
					} else if (L2DataParsedObj.isOperateDone(req.answer)) {
						device.deviceSwitchStatus = opening ? HFConstants.DEVICE_SWITCH_OPENED
								: HFConstants.DEVICE_SWITCH_CLOSED;
					} else {
						// no answer, or the module did not switch: the row goes back to the state before
						Message msg = handler.obtainMessage(5);
						Bundle data = new Bundle();
						data.putString("mac", req.mac);
						data.putInt("switchStatus", opening ? HFConstants.DEVICE_SWITCH_CLOSED
								: HFConstants.DEVICE_SWITCH_OPENED);
						msg.setData(data);
						msg.sendToTarget();
						continue;
					}
					devices.add(device);
				}
				// A round made only of heartbeats or unconfirmed switches sends no 4097.
				if (devices.size() > 0) {
					handler.obtainMessage(HFConstants.WHAT_QUERY_LOCAL_MODULES, devices).sendToTarget();
				}
			}
			heartBeat = false;
			// The lists are replaced, not cleared, because the old ones were just passed to the
			// handler inside its messages.
			beats = new ArrayList<HeartBeatLRsp>();
			requests = new ArrayList<Request>();
		}
	}
}
