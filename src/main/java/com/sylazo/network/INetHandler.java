/*
 * Five network-event callbacks, taking nothing, an int, or received bytes.
 */
package com.sylazo.network;

public interface INetHandler {
	public void net_onClose();
	public void net_onOpen(int n);
	public void net_handleData(byte[] data);
	public void net_handleUI(int n);
	public void net_onCloseForcibly();
}
