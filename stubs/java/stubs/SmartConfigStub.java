// Stand-in for the plug modules' smart-config listening: modules waiting to be given the Wi-Fi.
// One UDP socket on the smart-config port (48899). A config datagram is the plain text
//   SMARTCONFIG <ssid> <password>
// (one space each, ssid/password URL-encoded in UTF-8). When the SSID and password match the
// Wi-Fi the stub was started with, each of its modules answers the sender once with
//   SMARTCONFIG_OK <mac> <ip>
// Anything else gets no answer.
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class SmartConfigStub {

	public static final int PORT = 48899;

	private final DatagramSocket socket;
	private final String ssid;
	private final String pwd;
	private final String[] macs;
	private final String ip;
	/** modules that have answered already, each once */
	private final Set<String> answered = new HashSet<String>();

	private SmartConfigStub(DatagramSocket socket, String ip, String ssid, String pwd, String[] macs) {
		this.socket = socket;
		this.ip = ip;
		this.ssid = ssid;
		this.pwd = pwd;
		this.macs = macs;
	}

	/**
	 * Listens on bindIp:port for the Wi-Fi ssid/pwd; macs are the modules waiting for it. The modules
	 * all stand in at bindIp (as in ModuleStub), so that is the ip they answer with.
	 */
	public static SmartConfigStub start(String bindIp, int port, String ssid, String pwd, String... macs) throws IOException {
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(InetAddress.getByName(bindIp), port));
		final SmartConfigStub stub = new SmartConfigStub(s, bindIp, ssid, pwd, macs);
		Thread t = new Thread(new Runnable() {
			public void run() {
				stub.loop();
			}
		}, "smartconfig-stub");
		t.setDaemon(true);
		t.start();
		return stub;
	}

	private void loop() {
		byte[] buf = new byte[1024];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				String[] parts = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split(" ", -1);
				if (parts.length != 3 || !"SMARTCONFIG".equals(parts[0])
						|| !ssid.equals(URLDecoder.decode(parts[1], "UTF-8"))
						|| !pwd.equals(URLDecoder.decode(parts[2], "UTF-8"))) {
					continue;
				}
				for (int i = 0; i < macs.length; i++) {
					synchronized (answered) {
						if (!answered.add(macs[i])) {
							continue;
						}
					}
					byte[] out = ("SMARTCONFIG_OK " + macs[i] + " " + ip).getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
				}
			} catch (SocketException e) {
				return;
			} catch (IOException e) {
				// ignore a bad datagram
			}
		}
	}

	public void stop() {
		socket.close();
	}
}
