/*
 * Checks three record decoders in CUtils against known move lists, each shown by moves as
 * space-separated x,y pairs where a pass reads 0,0. A position played on a CBoard is written with
 * makeSGF and read back with decordSGF2. A server packet is packed with setpack, unpacked and
 * decoded with decordSGibo, and web SGF text is parsed by setGiboAndRefSgf. The tests run under
 * Robolectric because CBoard is built with the application context.
 */
package com.sylazo.gibo;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.sylazo.base.CUtils;
import com.sylazo.common.CBoard;
import com.sylazo.network.CNetworkDB;
import com.sylazo.network.Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The record formats: the web text, the local record (makeSGF) and the server packet's moves. */
@RunWith(RobolectricTestRunner.class)
public class GiboFormatsTest
{
	/** Moves of a decoded record as "x,y" joined by spaces. */
	static String moves(CUtils.TGibo g)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getSize(); i++)
			sb.append(i > 0 ? " " : "").append(g.getStone(i).getX()).append(',').append(g.getStone(i).getY());
		return sb.toString();
	}

	@Test
	public void localRecordRoundTripsWithCapturesAndPasses()
	{
		// 9x9: black takes the white stone at 2,1 (move 5), then white passes and black plays on.
		CBoard b = new CBoard(RuntimeEnvironment.getApplication(), null);
		b.setInitValue(2, 0, false);
		int[] xy = { 1, 1, 2, 1, 3, 1, 9, 9, 2, 2, 0, 0, 5, 5 };
		for (int i = 0; i < xy.length; i += 2) {
			// A zero x in the list stands for a pass.
			if (xy[i] == 0) b.passMove();
			else b.putStone(new Point(xy[i], xy[i + 1]));
		}
		assertEquals(1, b.getSasukCount().x);

		CUtils.TGibo g = new CUtils.TGibo();
		// In the round trip, neither the capture on move 5 nor the pass may drop or reorder a move
		// in the written record.
		CUtils.decordSGF2(b.makeSGF(), g);
		assertEquals("1,1 2,1 3,1 9,9 2,2 0,0 5,5", moves(g));
	}

	@Test
	public void serverPacketKeepsEveryMoveByte()
	{
		Protocol.TDBGiboCPkt p = new Protocol.TDBGiboCPkt();
		p.PktKind = CNetworkDB.K_GIBO;
		p.MoveP = "\0\0\5\5\3\7\0\0\23\1";
		// The size is the header size plus one per character of the move string.
		p.PktSize = (char) (Protocol.THeadPkt.SIZE + p.MoveP.length());

		Protocol.TDBGiboCPkt r = new Protocol.TDBGiboCPkt();
		// Packing and unpacking must carry every character through, including the zero bytes,
		// before the moves are decoded.
		r.unpack(p.setpack(p.PktSize));
		CUtils.TGibo g = new CUtils.TGibo();
		CUtils.decordSGibo(r.MoveP, g);
		assertEquals("5,5 3,7 0,0 19,1", moves(g));
	}

	@Test
	public void webRecordGivesHeaderAndMainLineOnly()
	{
		CUtils.TGibo g = new CUtils.TGibo();
		// Escaped brackets in values are unescaped and the C comment is skipped. Only the first
		// variation is followed: B[] and W[tt] both read as passes, and B[qq] in the second branch
		// is dropped.
		CUtils.setGiboAndRefSgf("(;GM[1]GN[결승 \\] 1국]DT[2024-05-11]KM[6.5]HA[2]PB[가]BR[9단]RE[흑 불계승]"
				+ ";W[pd];B[]C[코멘트 [주석\\]];W[dd](;B[pp];W[tt])(;B[qq]))", g);
		assertEquals("결승 ] 1국", g.TE);
		assertEquals("2024-05-11", g.RD);
		assertEquals("6.5", g.KO);
		assertEquals("2", g.HD);
		assertEquals("가", g.PB);
		assertEquals("흑 불계승", g.RE);
		assertEquals("16,4 0,0 4,4 16,16 0,0", moves(g));
	}
}
