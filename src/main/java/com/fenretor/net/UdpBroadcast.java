/*
 * Sends a byte payload to a broadcast address and collects the replies on one socket shared by all
 * sends. open must come first: it binds the socket to the same port the packets go to, so answers
 * arrive there; each send then runs on a new thread, sends, gathers datagrams until a receive
 * waits timeOut milliseconds without data, logs them and calls onReceived. close releases the
 * socket.
 */
package com.fenretor.net;

import com.fenretor.AppConstants;
import com.fenretor.util.HexUtil;
import com.fenretor.util.LogUtil;
import com.hf.HFConstants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public  abstract class UdpBroadcast {
	
	private static final int BUFFER_SIZE = HFConstants.UDP_BUFFER_SIZE;
	
	private int port = AppConstants.DEVICE_UDP_PORT;

	private DatagramPacket packetToSend;  //发送的包
	private InetAddress inetAddress; //广播地址
	private DatagramSocket socket;  //套接字
	
	private int timeOut = 2000; //等待响应时间
	
	/**
	 * Log tag for code inside the anonymous Thread, where this is the thread itself.
	 */
	private UdpBroadcast me = this;
	
	public UdpBroadcast(String broadcastIp){
		try {
			inetAddress = InetAddress.getByName(broadcastIp);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	
	public DatagramSocket getSocket() {
		return socket;
	}
	
	public void open() {
		try {
			// Created unbound so SO_REUSEADDR is set before bind, which it must be to take effect.
			socket = new DatagramSocket(null);
			socket.setBroadcast(true);
			socket.setReuseAddress(true);
			socket.setSoTimeout(timeOut);
			socket.bind(new InetSocketAddress(port));
			LogUtil.i(this, "udp broadcast open.....");
		}
		catch (SocketException e) {
			e.printStackTrace();
			// an unbound socket would miss the replies, so none stays open
			if (socket != null) {
				socket.close();
				socket = null;
			}
		}
	}
	
	public void close() {
		if(socket != null){
			socket.close();
			socket = null;
			
			LogUtil.i(this, "udp broadcast close.....");
		}
	}
	
	public void send(String text){
		// Does nothing until open has succeeded, or for null text.
		if(socket != null && text != null){
			send(text.trim().getBytes());
		}
	}
	
	public void send(final byte[] bytes) {
		Thread thread = new Thread(){
			@Override
			public void run() {
				packetToSend = new DatagramPacket(bytes, bytes.length, inetAddress, port);
				LogUtil.i(me, "send : " + HexUtil.bytesToHexString(bytes));
				if(socket != null){
					try{
						socket.setSoTimeout(timeOut);  //设置等待的时间	
						socket.send(packetToSend);
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					List<DatagramPacket> packets = new ArrayList<DatagramPacket>();
					try{
						// Left only through an exception; with the default 2000 ms, collection
						// ends two seconds after the last reply arrives.
						while (true) {
							DatagramPacket packetToReceive = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
							socket.receive(packetToReceive);
							packets.add(packetToReceive);
						}
					}
					catch (SocketTimeoutException e) {
						LogUtil.w(me, "UdpBroadcast SocketTimeoutException....");
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					StringBuffer sb = new StringBuffer();
					for (DatagramPacket recPacket : packets) {
						sb.append(new String(recPacket.getData(), 0, recPacket.getLength()));
					}
					
					LogUtil.i(me, "received : " + sb.toString());

					// Called on the worker thread, with an empty list when no reply came.
					onReceived(packets);
				}
			}
		};
		thread.start();
	}
	
	public abstract void onReceived(List<DatagramPacket> packets);
}
