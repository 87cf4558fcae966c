package com.sylazo.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * One TCP connection over CSocket. Socket events come back on the main thread; each received
 * packet is handed to onReceive there, in arrival order. Writes run one after another on the
 * serial background executor (so no queued bytes are dropped while a write runs), and data sent
 * before the connection is ready waits until it is.
 */
public abstract class CBaseNet
{
	protected volatile CSocket _sock = null;
	protected volatile Handler _handler = null;

	/** true from SOCK_CONNECTED until the connection closes */
	volatile boolean _ready = false;
	/** Packets sent before SOCK_CONNECTED */
	ArrayList<byte[]> _pending = new ArrayList<byte[]>();
	/** Packets copied out by onParse, waiting for the main thread */
	final LinkedList<byte[]> _rcvq = new LinkedList<byte[]>();

	/** Called on the main thread: the connection is ready (true) or could not be made (false). */
	abstract void onOpen(boolean ok);

	/** Called on the main thread for each packet; pkt holds exactly PktSize bytes. */
	abstract void onReceive(byte[] pkt, int kind);

	/** Called on the main thread when the connection ends without a local close. */
	abstract void onClose(boolean forcibly);

	/**
	 * Closes any current connection and starts a new one; the result comes through onOpen.
	 */
	public synchronized boolean open(String host, int port)
	{
		close();

		SockHandler h = new SockHandler();
		_sock = new CSocket(this, host, port, h);
		h._s = _sock;
		_handler = h;
		_sock.start();
		return true;
	}

	/**
	 * No callback follows a local close. Packets not yet handed out are dropped.
	 */
	public synchronized void close()
	{
		CSocket s = _sock;
		_sock = null;
		_handler = null;
		_ready = false;
		_pending.clear();
		synchronized (_rcvq) {
			_rcvq.clear();
		}
		if (s != null) s.close();
	}

	public boolean isConnected()
	{
		return _sock != null && _ready;
	}

	/** true while a connection is open or being made */
	boolean isOpen()
	{
		return _sock != null;
	}

	/**
	 * Sends the first size bytes of buf; buf may be reused by the caller at once. Ignored
	 * when no connection is open.
	 */
	public synchronized void send(byte[] buf, int size)
	{
		if (_sock == null) return;

		byte[] b = Arrays.copyOf(buf, size);
		if (!_ready)
			_pending.add(b);
		else
			write(b);
	}

	void write(final byte[] b)
	{
		final CSocket s = _sock;
		final Handler h = _handler;
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				boolean ok = false;
				try {
					ok = s.send(b, b.length);
				} catch (Exception e) {
				}
				if (!ok && h != null) h.sendEmptyMessage(CSocket.SOCK_CLOSE);
			}
		});
	}

	/**
	 * Socket thread: copies the packet out of CSocket's reused buffer.
	 */
	void onParse(byte[] buf, int kind, int size)
	{
		if (Thread.currentThread() != _sock) return;

		byte[] pkt = Arrays.copyOf(buf, size);
		synchronized (_rcvq) {
			_rcvq.add(pkt);
		}
	}

	byte[] nextPacket()
	{
		synchronized (_rcvq) {
			return _rcvq.poll();
		}
	}

	/**
	 * Timer thread: asks the main thread to close and report a forced close.
	 */
	public void closeByScheduler()
	{
		Handler h = _handler;
		if (h != null) h.sendEmptyMessage(CSocket.SOCK_CLOSE_SCHEDULER);
	}

	/**
	 * Handler of one socket; messages of a socket that is no longer current are ignored.
	 */
	class SockHandler extends Handler
	{
		CSocket _s;

		SockHandler()
		{
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (_s != _sock) return;

			switch (msg.what) {
			case CSocket.SOCK_CONNECT_FAIL:
				close();
				onOpen(false);
				break;

			case CSocket.SOCK_CONNECTED:
				synchronized (CBaseNet.this) {
					_ready = true;
					for (byte[] b : _pending)
						write(b);
					_pending.clear();
				}
				onOpen(true);
				break;

			case CSocket.SOCK_RECEIVE:
				// Everything queued so far goes out now, so later messages may find nothing.
				byte[] pkt;
				while (_s == _sock && (pkt = nextPacket()) != null) {
					Protocol.THeadPkt h = new Protocol.THeadPkt();
					h.unpack(pkt);
					onReceive(pkt, h.PktKind);
				}
				break;

			case CSocket.SOCK_CLOSE:
				close();
				onClose(false);
				break;

			case CSocket.SOCK_CLOSE_SCHEDULER:
				close();
				onClose(true);
				break;

			case CSocket.SOCK_SEND:
				_s.onSend();
				break;
			}
		}
	}
}
