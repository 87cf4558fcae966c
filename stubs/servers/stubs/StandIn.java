// Stand-in for the server side of the app's TCP connections (base of DbServer and GameServer): a plain loopback server speaking the app's packet format.
package stubs;

import com.sylazo.network.Protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts clients on 127.0.0.1 and cuts each byte stream into packets (4-byte little-endian
 * header PktKind, PktSize; PktSize counts the header). Every packet goes to handle() on the
 * thread of its client, in arrival order. The connected clients are kept in _conns.
 */
public abstract class StandIn
{
	ServerSocket _ss = null;

	/** Clients connected now */
	public final List<Conn> _conns = new CopyOnWriteArrayList<Conn>();

	/** Handles one packet; pkt holds exactly PktSize bytes. */
	protected abstract void handle(Conn c, int kind, byte[] pkt) throws IOException;

	/** Called when a client has gone. */
	protected void onClose(Conn c)
	{
	}

	public synchronized void start(int port) throws IOException
	{
		_ss = new ServerSocket();
		_ss.setReuseAddress(true);
		_ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));

		final ServerSocket ss = _ss;
		Thread t = new Thread(getClass().getSimpleName() + ":" + port) {
			public void run()
			{
				while (!ss.isClosed()) {
					try {
						Conn c = new Conn(ss.accept());
						_conns.add(c);
						c.start();
					} catch (IOException e) {
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Closes the listening socket and every client. */
	public synchronized void stop()
	{
		try {
			if (_ss != null) _ss.close();
		} catch (IOException e) {
		}
		_ss = null;
		for (Conn c : _conns)
			c.close();
	}

	/**
	 * Reads one whole packet (header included) into a new array and its header into h; null
	 * when the stream carries no valid header.
	 */
	public static byte[] readPacket(DataInputStream in, Protocol.THeadPkt h) throws IOException
	{
		byte[] head = new byte[Protocol.THeadPkt.SIZE];
		in.readFully(head);
		h.unpack(head);
		if (h.PktSize < Protocol.THeadPkt.SIZE) return null;
		byte[] pkt = new byte[h.PktSize];
		System.arraycopy(head, 0, pkt, 0, head.length);
		in.readFully(pkt, head.length, pkt.length - head.length);
		return pkt;
	}

	/**
	 * One client: its socket, the kinds it sent (oldest first) and what the server keeps about it.
	 */
	public class Conn extends Thread
	{
		final Socket _s;
		final OutputStream _out;
		/** Kinds of the packets received from this client */
		public final List<Integer> _kinds = new CopyOnWriteArrayList<Integer>();
		/** The server's record of this client (e.g. the logged-in user) */
		public volatile Object _user = null;

		Conn(Socket s) throws IOException
		{
			super("client " + s.getPort());
			setDaemon(true);
			_s = s;
			_out = s.getOutputStream();
		}

		public void run()
		{
			try {
				DataInputStream in = new DataInputStream(_s.getInputStream());
				Protocol.THeadPkt h = new Protocol.THeadPkt();
				byte[] pkt;
				while ((pkt = readPacket(in, h)) != null) {
					_kinds.add((int) h.PktKind);
					handle(this, h.PktKind, pkt);
				}
			} catch (IOException e) {
			}
			close();
		}

		/** Sends a packet whose PktKind and PktSize are set. */
		public void send(Protocol.THeadPkt p) throws IOException
		{
			send(p.setpack(p.PktSize), p.PktSize);
		}

		public synchronized void send(byte[] buf, int size) throws IOException
		{
			_out.write(buf, 0, size);
			_out.flush();
		}

		public boolean received(int kind)
		{
			return _kinds.contains(kind);
		}

		public void close()
		{
			try {
				_s.close();
			} catch (IOException e) {
			}
			if (_conns.remove(this)) onClose(this);
		}
	}
}
