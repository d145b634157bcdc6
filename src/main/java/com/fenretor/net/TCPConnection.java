/*
 * Keeps one TCP connection to ip:port: connect opens it with a 5000 ms timeout, wraps the streams
 * and starts a receiver thread, and every outcome reaches the subclass through
 * onConnectionChanged. transmitData writes and flushes whole buffers, while the receiver passes
 * each chunk read to onReceived on its own thread. connect and transmitData share the lock so a
 * write never runs while the streams are being replaced.
 */
package com.fenretor.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public abstract class TCPConnection {

	/**
	 * State codes passed to onConnectionChanged.
	 */
	public static final int CONNECTION_LOST = 1;
	public static final int CONNECTION_CREATE_FAIL = 2;
	public static final int CONNECTION_CREATE_SUCCESS = 3;

	private Socket socket;
	private BufferedInputStream inputStream;
	private BufferedOutputStream outputStream;
	private int port;
	private String ip;
	/**
	 * Guards the streams across connect and transmitData; before connect, outputStream is null and
	 * transmitData reports CONNECTION_LOST.
	 */
	private byte[] lock = new byte[1]; 
	private DataReceiver dataReceiver;

	
	public TCPConnection(String ip, final int port) {
		super();
		this.port = port;
		this.ip = ip;
	}

	protected int getPort() {
		return port;
	}

	protected void setPort(int port) {
		this.port = port;
	}

	protected String getIp() {
		return ip;
	}

	protected void setIp(String ip) {
		this.ip = ip;
	}

	public synchronized void transmitData(byte[] data) {
		synchronized (lock) {
			try {
				outputStream.write(data);
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				onConnectionChanged(CONNECTION_LOST);
			}
		}
	}

	public void connect() {
		synchronized (lock) {
			try {
				socket = new Socket();
				socket.connect(new InetSocketAddress(ip, port), 5000);
				inputStream = new BufferedInputStream(socket.getInputStream());
				outputStream = new BufferedOutputStream(socket.getOutputStream());
				dataReceiver = new DataReceiver();
				dataReceiver.start();
				onConnectionChanged(CONNECTION_CREATE_SUCCESS);
			} catch (Exception e) {
				e.printStackTrace();
				onConnectionChanged(CONNECTION_CREATE_FAIL);
			}
		}
	}

	public void close() {
		if (dataReceiver != null) {
			// Setting stop before closing the socket means the receiver's failing read does not
			// report CONNECTION_LOST for a deliberate close.
			dataReceiver.stop();
			dataReceiver = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		inputStream = null;
		outputStream = null;
		System.out.println("TCPConnection connection is closed.");
	}

	public abstract void onReceived(byte[] buf, int offset, int len);

	public abstract void onConnectionChanged(int state);

	private class DataReceiver implements Runnable {
		private volatile boolean stop;
		private Thread thread;

		public DataReceiver() {
			thread = new Thread(this);
		}

		public void start() {
			stop = false;
			thread.start();
		}

		public void stop() {
			stop = true;
		}

		@Override
		public void run() {
			// Reads at most 10 bytes at a time, so a 25-byte message may reach onReceived as 10,
			// 10 and 5 bytes.
			byte[] buff = new byte[10];
			int count;
			try {
				while(!stop) {
					count = inputStream.read(buff);
					// End of stream: the peer closed the connection.
					if (count == -1) break;
					onReceived(buff, 0, count);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Lost without close(): the socket is closed and CONNECTION_LOST reported.
			if (!stop) {
				close();
				onConnectionChanged(CONNECTION_LOST);
			}
		}
	}
}
