/*
 * Broadcasts a byte payload on a UDP port and collects the replies, each send on its own thread
 * with its own freshly bound socket. The worker binds to the same port it sends to, sends, gathers
 * datagrams until a receive waits longer than timeOut milliseconds, logs them, hands them to the
 * subclass's onReceived and closes that socket. close only affects the socket most recently stored
 * in the field.
 */
package com.fenretor.net;

import com.fenretor.AppConstants;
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

public  abstract class Copy_2_of_UdpBroadcast {
	
	private static final int BUFFER_SIZE = HFConstants.UDP_BUFFER_SIZE;
	
	private int port = AppConstants.DEVICE_UDP_PORT;

	private DatagramPacket packetToSend;  //发送的包
	private InetAddress inetAddress; //广播地址
	private DatagramSocket socket;  //套接字
	
	private int timeOut = 200; //等待响应时间
	
	/**
	 * If the name cannot be resolved, the exception is only printed and inetAddress stays null.
	 */
	public Copy_2_of_UdpBroadcast(String broadcastIp){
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

	}
	
	public void close() {
		if(socket != null){
			socket.close();
			socket = null;
			
			LogUtil.i(this, "udp broadcast close.....");
		}
	}	
	
	public void send(String text){
		// Trims surrounding whitespace and encodes with the platform default charset.
		String sendText = text.trim();
		LogUtil.i(Copy_2_of_UdpBroadcast.class.getSimpleName(), "send : " + sendText);
		send(sendText.getBytes());
	}
	
	public void send(final byte[] bytes) {
		Thread thread = new Thread(){
			@Override
			public void run() {
				// Each send keeps its own socket and packet; the field only holds the newest socket.
				DatagramSocket socket = null;
				try {
					// Created unbound so SO_REUSEADDR is set before bind, which it must be to take
					// effect.
					socket = new DatagramSocket(null);
					Copy_2_of_UdpBroadcast.this.socket = socket;
					socket.setBroadcast(true);
					socket.setReuseAddress(true);
					socket.setSoTimeout(timeOut);
					socket.bind(new InetSocketAddress(port));
					LogUtil.i(Copy_2_of_UdpBroadcast.class.getSimpleName(), "udp broadcast open.....");
				}
				catch (SocketException e) {
					e.printStackTrace();
				}
				DatagramPacket packetToSend = new DatagramPacket(bytes, bytes.length, inetAddress, port);
				if(socket != null){
					try{
						socket.setSoTimeout(timeOut);
						socket.send(packetToSend);
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					List<DatagramPacket> packets = new ArrayList<DatagramPacket>();
					try{
						// Ends only through an exception: each receive waits up to timeOut, e.g.
						// 200 ms, so collection stops 200 ms after the last reply.
						while (true) {
							DatagramPacket packetToReceive = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
							socket.receive(packetToReceive);
							packets.add(packetToReceive);
						}
					}
					catch (SocketTimeoutException e) {
						LogUtil.w(Copy_2_of_UdpBroadcast.class.getSimpleName(), "UdpBroadcast SocketTimeoutException....");
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					StringBuffer sb = new StringBuffer();
					for (DatagramPacket recPacket : packets) {
						sb.append(new String(recPacket.getData(), 0, recPacket.getLength()));
					}
					
					LogUtil.i(Copy_2_of_UdpBroadcast.class.getSimpleName(), "received : " + sb.toString());

					// Runs on the worker thread, and receives an empty list when nothing answered.
					onReceived(packets);
					
					if(socket != null){
						socket.close();
					}
				}
			}
		};
		thread.start();
	}
	
	public abstract void onReceived(List<DatagramPacket> packets);
}
