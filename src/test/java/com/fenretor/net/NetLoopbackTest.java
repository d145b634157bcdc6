/*
 * Runs TCPConnection and the two UDP broadcast classes against servers on loopback addresses. The
 * TCP tests record received text and connection states through an anonymous subclass and poll with
 * TestSupport.waitFor, since callbacks come from other threads. The UDP tests use a responder that
 * answers every datagram twice and compare each delivered round of replies as one text.
 */
package com.fenretor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltetro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** The network classes for a caller on loopback (Robolectric only for android.util.Log). */
@RunWith(RobolectricTestRunner.class)
public class NetLoopbackTest {
	/**
	 * A StringBuffer is used because the receive callback appends from a thread other than the
	 * test's.
	 */
	private final StringBuffer got = new StringBuffer();
	private final List<Integer> states = new ArrayList<Integer>();

	private TCPConnection tcp(int port) {
		return new TCPConnection("127.0.0.1", port) {
			public void onReceived(byte[] buf, int offset, int len) {
				got.append(new String(buf, offset, len));
			}

			public void onConnectionChanged(int state) {
				states.add(state);
			}
		};
	}

	@Test
	public void tcpConnectionSendsAndReceives() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the one
		// client.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					byte[] b = new byte[64];
					int n = in.read(b);
					// The reply is longer than ten bytes and must still end up whole in got,
					// however the reads split it.
					out.write(("echo " + new String(b, 0, n) + ", longer than ten bytes").getBytes());
					out.flush();
					// The sleep holds the connection open briefly before the try closes it, which
					// the client must then report as lost.
					Thread.sleep(500);
				} catch (Exception e) {
				}
			}
		}.start();
		TCPConnection c = tcp(server.getLocalPort());
		c.connect();
		c.transmitData("hello".getBytes());
		assertTrue(TestSupport.waitFor(() -> got.toString().endsWith("ten bytes")));
		assertEquals("echo hello, longer than ten bytes", got.toString());
		// the server closes its end
		assertTrue(TestSupport.waitFor(() -> states.contains(TCPConnection.CONNECTION_LOST)));
		c.close();
		server.close();
		// The first state reported is the successful connect.
		assertEquals(TCPConnection.CONNECTION_CREATE_SUCCESS, (int) states.get(0));
	}

	@Test
	public void tcpConnectionReportsAResetConnectionAsLost() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					s.getInputStream().read(); // once connected, reset
					// A linger of 0 makes close reset the connection instead of ending it
					// normally.
					s.setSoLinger(true, 0);
					s.close();
				} catch (Exception e) {
				}
			}
		}.start();
		TCPConnection c = tcp(server.getLocalPort());
		c.connect();
		c.transmitData(new byte[] { 1 });
		assertTrue(TestSupport.waitFor(() -> states.contains(TCPConnection.CONNECTION_LOST)));
		server.close();
	}

	@Test
	public void tcpConnectionReportsFailures() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		TCPConnection c = tcp(port);
		// Sending before any connect reports CONNECTION_LOST first. The connect to the closed port
		// then reports CONNECTION_CREATE_FAIL, so the states follow the order of the calls.
		c.transmitData(new byte[] { 1 });
		c.connect();
		assertEquals(TCPConnection.CONNECTION_LOST, (int) states.get(0));
		assertEquals(TCPConnection.CONNECTION_CREATE_FAIL, (int) states.get(1));
	}

	/** A responder on 127.0.0.2 (reuseAddress, like the modules) answering each datagram twice. */
	private static DatagramSocket responder(int port) throws Exception {
		final DatagramSocket s = new DatagramSocket(null);
		// reuseAddress has to be set before bind to take effect.
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress("127.0.0.2", port));
		new Thread() {
			public void run() {
				try {
					while (true) {
						DatagramPacket p = new DatagramPacket(new byte[64], 64);
						s.receive(p);
						String text = new String(p.getData(), 0, p.getLength());
						for (String r : new String[] { text + "-1", text + "-2" }) {
							// Replies go to the sender's address, so they reach the socket that
							// sent.
							s.send(new DatagramPacket(r.getBytes(), r.length(), p.getSocketAddress()));
						}
					}
				} catch (Exception e) {
				}
			}
		}.start();
		return s;
	}

	private static String text(List<DatagramPacket> packets) {
		StringBuilder sb = new StringBuilder();
		for (DatagramPacket p : packets) {
			sb.append(new String(p.getData(), 0, p.getLength())).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void udpBroadcastCollectsEveryReplyAndStaysOpen() throws Exception {
		DatagramSocket modules = responder(38897);
		final List<String> rounds = new ArrayList<String>();
		UdpBroadcast udp = new UdpBroadcast("127.0.0.2") {
			public void onReceived(List<DatagramPacket> packets) {
				rounds.add(text(packets));
			}
		};
		udp.setPort(38897);
		udp.setTimeOut(300);
		// A send before open gets no answer, so the first round holds only ping.
		udp.send("lost");
		udp.open();
		// The replies read "ping-1" and not " ping \n-1", which shows surrounding whitespace is
		// trimmed before sending.
		udp.send(" ping \n");
		// Within the 300 ms timeout both replies are gathered and delivered as one round.
		assertTrue(TestSupport.waitFor(() -> rounds.size() == 1));
		udp.send("again");
		assertTrue(TestSupport.waitFor(() -> rounds.size() == 2));
		udp.close();
		modules.close();
		assertEquals("ping-1 ping-2", rounds.get(0));
		assertEquals("again-1 again-2", rounds.get(1));
	}

	@Test
	public void copyUdpBroadcastOpensASocketPerSend() throws Exception {
		DatagramSocket modules = responder(38896);
		final List<String> rounds = new ArrayList<String>();
		Copy_2_of_UdpBroadcast udp = new Copy_2_of_UdpBroadcast("127.0.0.2") {
			public void onReceived(List<DatagramPacket> packets) {
				rounds.add(text(packets));
			}
		};
		udp.setPort(38896);
		udp.send("ping");
		assertTrue(TestSupport.waitFor(() -> rounds.size() == 1));
		assertEquals("ping-1 ping-2", rounds.get(0));
		// two sends at once: each closes its own socket, so the port is free again
		udp.send("a");
		udp.send("b");
		assertTrue(TestSupport.waitFor(() -> rounds.size() == 3));
		modules.close();
		// Port 38896 becoming bindable after the responder closes shows that no send left its
		// socket open.
		assertTrue(TestSupport.waitFor(() -> {
			try (DatagramSocket free = new DatagramSocket(38896)) {
				return true;
			} catch (java.net.SocketException e) {
				return false;
			}
		}));
	}
}
