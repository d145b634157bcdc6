/*
 * Transport contract: set address, open, send text, close; received bytes arrive through
 * onReceive.
 */
package com.fenretor.net;

public interface INetworkTransmission {

	public void setParameters(String ip,int port);

	public boolean open();

	public void close();

	public boolean send(String string);

	public void onReceive(byte[] recBuffer, int bytes);
	
}
