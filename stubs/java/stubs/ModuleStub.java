// Stand-in for the Wi-Fi plug modules on the LAN: the modules named to it, all on one loopback
// address of their own (default 127.0.0.2, the app's Wi-Fi broadcast address in the tests), UDP
// port 38899 (the app binds 0.0.0.0:38899 too, so the socket reuses the address). Each module's
// state is its PlugState, shared with the cloud stand-in; a module is online while this runs it.
// Datagrams are ASCII, fields split by ',' (com.hf.l.LocalDealer is the other side):
//   HB                 -> every module: HB,<mac>,<ip>,<added 1|0>,<hard version>,<soft version>
//   <mac>,ADD          -> the module is added to an account:     RSP,<mac>,<ip>,ADD,OK
//   <mac>,<l2hex>      -> PlugState.of(mac).answer(l2hex):       RSP,<mac>,<ip>,<l2hex>,<answer>
// Replies go back to the sender's address. Anything else gets no answer.
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

public class ModuleStub {

	public static final String IP = "127.0.0.2";
	public static final int PORT = 38899;

	private final DatagramSocket socket;
	private final String ip;
	private final String[] macs;

	private ModuleStub(DatagramSocket socket, String ip, String[] macs) {
		this.socket = socket;
		this.ip = ip;
		this.macs = macs;
	}

	/**
	 * Runs the modules on bindIp:port; each is named "MAC" or "MAC/HARDVERSION/SOFTVERSION".
	 */
	public static ModuleStub start(String bindIp, int port, String... modules) throws IOException {
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(InetAddress.getByName(bindIp), port));
		String[] macs = new String[modules.length];
		for (int i = 0; i < modules.length; i++) {
			String[] f = modules[i].split("/");
			macs[i] = f[0];
			PlugState state = PlugState.of(f[0]);
			if (f.length == 3) {
				state.hardVersion = f[1];
				state.softVersion = f[2];
			}
			state.online = true;
		}
		final ModuleStub stub = new ModuleStub(s, bindIp, macs);
		Thread t = new Thread(new Runnable() {
			public void run() {
				stub.loop();
			}
		}, "module-stub");
		t.setDaemon(true);
		t.start();
		return stub;
	}

	private void loop() {
		byte[] buf = new byte[512];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII).trim();
				if (text.equals("HB")) {
					for (String mac : macs) {
						PlugState state = PlugState.of(mac);
						String added, hard, soft;
						synchronized (state) {
							added = state.added ? "1" : "0";
							hard = state.hardVersion == null ? "" : state.hardVersion;
							soft = state.softVersion == null ? "" : state.softVersion;
						}
						reply(p.getSocketAddress(), "HB," + mac + "," + ip + "," + added + "," + hard + "," + soft);
					}
					continue;
				}
				String[] f = text.split(",");
				if (f.length != 2) {
					continue;
				}
				for (String mac : macs) {
					if (!mac.equalsIgnoreCase(f[0])) {
						continue;
					}
					PlugState state = PlugState.of(mac);
					String answer;
					if (f[1].equals("ADD")) {
						synchronized (state) {
							state.added = true;
						}
						answer = "OK";
					} else {
						answer = state.answer(f[1]);
					}
					reply(p.getSocketAddress(), "RSP," + mac + "," + ip + "," + f[1] + "," + answer);
				}
			} catch (IOException e) {
				// closed by stop(), or a datagram that could not be answered
			}
		}
	}

	private void reply(SocketAddress to, String text) throws IOException {
		byte[] out = text.getBytes(StandardCharsets.US_ASCII);
		socket.send(new DatagramPacket(out, out.length, to));
	}

	/** The modules go offline and stop answering. */
	public void stop() {
		for (String mac : macs) {
			PlugState.of(mac).online = false;
		}
		socket.close();
	}
}
