/*
 * Runs a TCP client on its own thread. run connects, wraps the socket streams, posts
 * SOCK_CONNECTED to the handler, then loops in processData. That loop rebuilds packets that have a
 * 4-byte header, hands each to the owner's onParse and announces it as a SOCK_RECEIVE message.
 * Outgoing bytes are queued by sendAsync in a synchronized 128 KiB buffer, which onSend writes out
 * on a background task. The _connected flag, cleared by close, is shared by both paths and decides
 * whether a lost read is reported as SOCK_CLOSE.
 */
package com.sylazo.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CSocket extends Thread {
	public static final int SOCK_CONNECT_FAIL		= 0;    //接続失敗。
	public static final int SOCK_CONNECTED			= 1;    //接続成功。
	public static final int SOCK_RECEIVE			= 2;    //データ受信。
	public static final int SOCK_CLOSE				= 3;    //ソケットcloseイベント。
	public static final int SOCK_OPEN				= 4;
	public static final int SOCK_SEND				= 5;	/// send event
	public static final int SOCK_CLOSE_SCHEDULER	= 6;
	private Handler _handler;
	
	private boolean _connected ;
	private CBaseNet 		_p 	;
	private	Socket 			_sock 	;
	private	BufferedOutputStream 	_bos;
	private	BufferedInputStream 	_bis;

	private	String _host;
	private	int		 _port;
	
	private int m_nPktLen;
	private int m_nPktPos;
	private byte m_tPktBuff[];
	private byte m_tRcvBuff[];
	private Protocol.THeadPkt m_tHeadPkt;
	
	/**
	 * Outgoing queue guarded by this object's lock; sendAsync appends, getBuffer and resetBuffer
	 * read and clear it, and onSend holds the same lock across all three.
	 */
	byte[] _buffer = new byte[1024*128];
	int _buf_pos = 0;
	int _buf_size = 0;

	int _kind;
	int _size;
	
	CSocket(CBaseNet p, String host, int port, Handler handler) {
		_p = p;
		_connected = false;
		_sock = null;
		_bos  = null;
		_bis = null;
		
		_host = host;
		_port = port;
		_handler = handler;
	}

	/**
	 * Blocking name lookup and connect; on any failure close resets the fields and false is
	 * returned, which run posts as SOCK_CONNECT_FAIL.
	 */
	public boolean connect() {
		try {
			InetSocketAddress sockaddr = new InetSocketAddress(InetAddress.getByName(_host), _port);
			_sock = new Socket();
			_sock.connect(sockaddr);
		} catch (Exception e) {
			e.printStackTrace();
			close();
			return false;
		}

		_connected = true;

		return true;
	}
	
	public boolean isConnected() {
		return _connected;
	}

	public void close() {
		// Cleared first so the reader loop, on its next failed read or finished packet, stops
		// without posting a further SOCK_CLOSE.
		_connected = false;
		try {
			if (_bos != null) {
				_bos.close();
				_bos = null;
			}
			if (_bis != null) {
				_bis.close();
				_bis = null;
			}
			if (_sock != null) {
				_sock.close();
				_sock = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized boolean sendAsync(byte[] buff, int size) {
		boolean ret = false;
		if (isConnected()) {
			// The space check is strict: with 131000 bytes queued in the 131072-byte buffer, a
			// 72-byte chunk is refused because 131072 is not below 131072; false is also returned
			// when not connected.
			if ((_buf_size + size) < _buffer.length) {
				System.arraycopy(buff, 0, _buffer, _buf_pos + _buf_size, size);

				_buf_size += size;
				// Only a SOCK_SEND message is posted here; the bytes reach the socket when onSend
				// writes them.
				if (_handler != null)
					_handler.sendEmptyMessage(SOCK_SEND);
				ret = true;
			}
		}
		
		return ret;
	}
	
	public synchronized byte[] getBuffer() {
		return (_buf_size > 0) ? _buffer : null;
	}
	
	public synchronized void resetBuffer() {
		_buf_pos  = 0;
		_buf_size = 0;
	}
	
	/**
	 * Writes and flushes on the calling thread; an IOException is printed and yields false.
	 */
	public boolean send(byte[] buffer, int size) {
		boolean ret = false;
		if (_connected) {
			try {
				_bos.write(buffer, 0, size);
				_bos.flush();
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public void onSend() {
		AsyncTask.execute(new Runnable() {
			public void run() {
				synchronized (CSocket.this) {
					byte[] buffer = getBuffer();
					if (buffer != null) {
						// On success the queue is emptied; on a failed write it is kept and
						// SOCK_CLOSE is posted instead.
						if (send(buffer, _buf_size))
							resetBuffer();
						else {
							if (_handler != null)
								_handler.sendEmptyMessage(CSocket.SOCK_CLOSE);
						}
					}
				}
			}
		});
	}
	
	private boolean onError(byte[] buff) {
		Protocol.THeadPacket hp = new Protocol.THeadPacket();

		hp.unpack(buff);
		
		// The completed packet is unpacked as a THeadPacket, and only an IUID of 43000 makes the
		// reader close.
		if (hp.IUID == 43000)
			return true;
		
		return false;
	}
	
	@Override
	public void run() {
		if (!connect()) {
			//ハンドル：接続失敗を伝達。
			_handler.sendEmptyMessage(SOCK_CONNECT_FAIL);
			return;
		}
		
		try {
			_bos = new BufferedOutputStream(_sock.getOutputStream());
			_bis = new BufferedInputStream(_sock.getInputStream());
			
			//ハンドル：接続成功を伝達。
			_handler.sendEmptyMessage(SOCK_CONNECTED);
		
			processData();
		} catch (IOException e) {
		}
		
	}
	
	private void processData() {
		boolean _done = false;
		
		m_tHeadPkt = new Protocol.THeadPkt();

		// Reads arrive in chunks of up to 4096 bytes; one packet, header included, may span
		// several reads and must fit the 1 MiB packet buffer.
		m_tRcvBuff = new byte[4096];
		m_tPktBuff = new byte[1024*1024];

		m_nPktPos  = 0;
		m_nPktLen  = 0;
		
		while (!_done) {
			try {
				int ret = 0;
				int avail = 0;
				int len = 0;

				ret = _bis.read(m_tRcvBuff, 0, 4096);
				
				// A non-positive read means end of stream; SOCK_CLOSE is posted only if close was
				// not already called locally.
				if (ret <= 0) {
					if (isConnected()) {
						_handler.sendEmptyMessage(SOCK_CLOSE);
					}
					break;
				}
				
				len = 0;
				while (len < ret) {
					// m_nPktPos counts the bytes of the current packet collected so far, header
					// included, and carries over between reads.
					int pos = m_nPktPos;
					
					// 4-byte packet header
					if (pos < 4) {
						avail = ret - len;
					
						// Copies only what the header still lacks: if a read ends after 3 header
						// bytes, pos is 3 and the next read supplies the fourth.
						if (avail >= 4-pos) {
							System.arraycopy(m_tRcvBuff, len, 
									m_tPktBuff,pos, 4-pos);

							len += 4 - pos;
							m_nPktPos += 4 - pos;
						}
						else {
							System.arraycopy(m_tRcvBuff, len, 
									m_tPktBuff,pos, avail);
							len += avail;
							m_nPktPos += avail;
						}
						
						if (m_nPktPos == 4) {
							m_tHeadPkt.unpack(m_tPktBuff);
							_kind = m_tHeadPkt.PktKind;
							_size = m_tHeadPkt.PktSize;
							
							if (m_tHeadPkt.PktKind < 10000
									|| m_tHeadPkt.PktSize < 4
									|| m_tHeadPkt.PktSize > m_tPktBuff.length) {
								//未定義タイプまたは不正な長さのパケットは無視。
								len = ret;
								m_nPktPos = 0;
								m_nPktLen = 0;
							}
							else {
								//tcpパケットヘッダからbody部の長さを取得。
								m_nPktLen = m_tHeadPkt.PktSize;
							}
						}
					}
					
					//body部データ。
					if (m_nPktPos >= 4 && m_nPktPos < m_nPktLen) {
						avail = ret - len;
						
						pos = m_nPktPos;
						if (avail >= m_nPktLen - pos) {
							System.arraycopy(m_tRcvBuff, len, 
									m_tPktBuff, pos, m_nPktLen - pos);
							len += m_nPktLen - pos;
							m_nPktPos += m_nPktLen - pos;
						}
						else {
							System.arraycopy(m_tRcvBuff, len, 
									m_tPktBuff, pos, avail);
							len += avail;
							m_nPktPos += avail;
						}
					}
					
					//パケットが繋がった場合。
					if (m_nPktPos == m_nPktLen && m_nPktPos > 0) {
						// Reset before dispatch, so the remaining bytes of the same read start a
						// new header.
						m_nPktPos = 0;
						m_nPktLen = 0;
						
						// Kind 11010 never reaches onParse; it ends the loop only when onError
						// matches.
						if (_kind == 11010) {
							if (onError(m_tPktBuff)) {
								_handler.sendEmptyMessage(SOCK_CLOSE);
								len = ret;
								_done = true;
							}
							continue;
						}
						
						if (isConnected()) {
							// onParse runs on this reader thread before the handler sees
							// SOCK_RECEIVE, whose arg1 and arg2 carry kind and size; m_tPktBuff is
							// then reused for the next packet.
							_p.onParse(m_tPktBuff, _kind, _size);
							//ハンドル：データ受信を伝達。
							Message _msg = Message.obtain(_handler, SOCK_RECEIVE, _kind, _size, null);
							_handler.sendMessage(_msg);
						}
						else {
							// After a local close the completed packet is discarded and the loop
							// exits.
							len = ret;
							_done = true;
							continue;
						}
					}
					
					if (m_nPktPos > m_tPktBuff.length) {
						len = ret;
						m_nPktPos = 0;
						m_nPktLen = 0;
						continue;
					}
				}
			} catch (Exception e) {
				// Any exception, including a socket closed under a blocked read, ends the loop;
				// SOCK_CLOSE is posted only while still marked connected.
				e.printStackTrace();
				if (isConnected()) {
					_handler.sendEmptyMessage(SOCK_CLOSE);
				}
				break;
			} 
		}
	}
}
