/*
 * Runs CSocket against a plain ServerSocket on the loopback address and records what it passes to
 * onParse. The server writes a 20000-byte packet and then a header-only one in a single stream.
 * Both must come out as whole packets, with kind and size, in that order.
 */
package com.sylazo.network;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Packet reassembly of CSocket against a plain local server. */
@RunWith(RobolectricTestRunner.class)
public class CSocketTest
{
	@Test
	public void packetOver8192BytesArrivesWholeAndTheNextOneToo() throws Exception
	{
		final List<String> got = new CopyOnWriteArrayList<String>();
		// Only onParse matters here. Each call is logged as kind/size in a thread-safe list,
		// because the test thread reads the list while the socket delivers.
		CBaseNet net = new CBaseNet() {
			void onOpen(boolean ok) {}
			void onReceive(byte[] pkt, int kind) {}
			void onClose(boolean forcibly) {}
			void onParse(byte[] buf, int kind, int size) { got.add(kind + "/" + size); }
		};
		// Port 0 picks a free port, which is passed to the client below.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CSocket cs = new CSocket(net, "127.0.0.1", ss.getLocalPort(), new Handler(Looper.getMainLooper()));
			cs.start();
			try (Socket s = ss.accept()) {
				Protocol.THeadPkt h = new Protocol.THeadPkt();
				h.PktKind = 36025;
				h.PktSize = 20000;
				OutputStream out = s.getOutputStream();
				out.write(h.setpack(h.PktSize));
				h.PktKind = 36020;
				// This packet is only a header; the expected 36020/4 shows the header is 4 bytes.
				h.PktSize = Protocol.THeadPkt.SIZE;
				out.write(h.setpack(h.PktSize));
				out.flush();
				// Waits up to 500 times 10 ms, which is five seconds, for both packets.
				for (int i = 0; i < 500 && got.size() < 2; i++)
					Thread.sleep(10);
			}
			cs.close();
		}
		assertEquals("[36025/20000, 36020/4]", got.toString());
	}
}
