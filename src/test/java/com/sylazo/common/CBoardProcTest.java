package com.sylazo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Rules of CBoardProc: captures, suicide, ko, passes, stepping through the record and counting.
 */
public class CBoardProcTest
{
	static final int B = CBoardProc.BLACK, W = CBoardProc.WHITE, E = CBoardProc.EMPTY;

	/** Plays x,y pairs alternately from the side to move; 0,0 is a pass. Each must be legal. */
	static CBoardProc play(int size, int... xy)
	{
		CBoardProc p = new CBoardProc();
		p.init(size, 0);
		for (int i = 0; i < xy.length; i += 2) {
			if (xy[i] == 0) p.pass();
			else assertTrue("move " + (i / 2 + 1), p.play(xy[i], xy[i + 1]));
		}
		return p;
	}

	@Test
	public void captureRemovesChainsWithoutLibertiesAndCountsThem()
	{
		// White stone at 2,1 on the edge, taken by black at 1,1 / 3,1 / 2,2.
		CBoardProc p = play(9, 1, 1, 2, 1, 3, 1, 9, 9, 2, 2);
		assertEquals(E, p.getStone(2, 1));
		assertEquals(1, p.getCaptures(B));
		assertEquals(0, p.getCaptures(W));

		// A two-stone chain goes at once.
		p = play(9, 1, 2, 1, 1, 2, 2, 2, 1, 9, 9, 5, 5, 3, 1);
		assertEquals(E, p.getStone(1, 1));
		assertEquals(E, p.getStone(2, 1));
		assertEquals(2, p.getCaptures(B));
	}

	@Test
	public void suicideIsRefusedButCapturingIntoNoLibertiesIsNot()
	{
		// Black surrounds the corner point 1,1; white playing there takes no stone.
		CBoardProc p = play(9, 2, 1, 9, 9, 1, 2);
		assertEquals(W, p.getCurTurn());
		assertFalse(p.play(1, 1));
		assertEquals(E, p.getStone(1, 1));
		assertEquals(W, p.getCurTurn());
		assertEquals(3, p.getSeqNo());

		// Occupied and off-board points are refused too.
		assertFalse(p.play(2, 1));
		assertFalse(p.play(0, 5));
		assertFalse(p.play(10, 1));

		// White 1,1 has no liberty itself but takes the black stone at 1,2 (white 1,3 and 2,2).
		p = play(9, 1, 2, 1, 3, 9, 9, 2, 2, 2, 1, 1, 1);
		assertEquals(W, p.getStone(1, 1));
		assertEquals(E, p.getStone(1, 2));
	}

	/** Ko shape: black takes at 2,1 and white may not retake at 3,1 at once. */
	static CBoardProc ko()
	{
		// White 3,1 has one liberty (black 4,1 3,2); black 2,1 takes it and is left with the
		// single liberty 3,1 (white 1,1 2,2).
		return play(9, 4, 1, 1, 1, 3, 2, 2, 2, 9, 9, 3, 1, 2, 1);
	}

	@Test
	public void immediateKoRecaptureIsRefusedUntilAMoveElsewhere()
	{
		CBoardProc p = ko();
		assertEquals(E, p.getStone(3, 1));
		assertEquals(W, p.getCurTurn());
		assertFalse(p.play(3, 1));

		// After a threat and an answer the ko may be taken back.
		assertTrue(p.play(8, 8));
		assertTrue(p.play(8, 7));
		assertTrue(p.play(3, 1));
		assertEquals(E, p.getStone(2, 1));

		// Stepping back to the ko capture brings the ban back with it.
		p.goBackward();
		p.goBackward();
		p.goBackward();
		assertFalse(p.play(3, 1));
	}

	@Test
	public void takingOneStoneWithAChainIsNoKo()
	{
		// Black 2,1 joins 1,1 and takes white 3,1, leaving the chain one liberty at 3,1. White
		// may take the two stones back at once (snapback), as that is no ko.
		CBoardProc p = play(9, 1, 1, 1, 2, 4, 1, 2, 2, 3, 2, 3, 1, 2, 1);
		assertEquals(E, p.getStone(3, 1));
		assertTrue(p.play(3, 1));
		assertEquals(E, p.getStone(1, 1));
		assertEquals(2, p.getCaptures(W));
	}

	@Test
	public void passCountsAsAMoveAndSwitchesTheTurn()
	{
		CBoardProc p = play(9, 5, 5);
		p.pass();
		assertEquals(2, p.getSeqNo());
		assertEquals(B, p.getCurTurn());
		assertEquals(0, p.getLastMove().px);
		p.goBackward();
		assertEquals(W, p.getCurTurn());
		assertEquals(5, p.getLastMove().px);
	}

	@Test
	public void steppingBackAndForwardRestoresStonesCapturesAndTurn()
	{
		CBoardProc p = play(9, 1, 1, 2, 1, 3, 1, 9, 9, 2, 2);
		while (p.canBackward()) p.goBackward();
		assertEquals(0, p.getSeqNo());
		assertNull(p.getLastMove());
		assertEquals(E, p.getStone(1, 1));
		assertEquals(B, p.getCurTurn());

		for (int i = 0; i < 4; i++) p.goForeward();
		assertEquals(W, p.getStone(2, 1));
		assertEquals(0, p.getCaptures(B));
		p.goForeward();
		assertFalse(p.canForeward());
		assertEquals(E, p.getStone(2, 1));
		assertEquals(1, p.getCaptures(B));
		p.goBackward();
		assertEquals(W, p.getStone(2, 1));
		assertEquals(0, p.getCaptures(B));
		assertEquals(B, p.getCurTurn());
	}

	@Test
	public void playingInMidRecordDropsTheLaterMoves()
	{
		CBoardProc p = play(9, 1, 1, 2, 2, 3, 3, 4, 4);
		p.goBackward();
		p.goBackward();
		assertTrue(p.play(5, 5));
		assertEquals(3, p.getMaxSeqNo());
		assertFalse(p.canForeward());
		assertEquals(E, p.getStone(4, 4));
		assertEquals(W, p.getCurTurn());
	}

	@Test
	public void handicapStonesAreSetAndWhiteStarts()
	{
		CBoardProc p = new CBoardProc();
		p.init(19, 2);
		assertEquals(B, p.getStone(16, 4));
		assertEquals(B, p.getStone(4, 16));
		assertEquals(W, p.getCurTurn());
		p.init(19, 9);
		int n = 0;
		for (int x = 1; x <= 19; x++) for (int y = 1; y <= 19; y++) if (p.getStone(x, y) == B) n++;
		assertEquals(9, n);
		assertEquals(B, p.getStone(10, 10));
	}

	/**
	 * 5x5: black wall on column 2, white wall on column 4, a white stone inside black's area and
	 * one capture each.
	 */
	static CBoardProc countPosition()
	{
		CBoardProc p = new CBoardProc();
		p.init(5, 0);
		for (int y = 1; y <= 5; y++) {
			p.setStone(2, y, B);
			p.setStone(4, y, W);
		}
		p.setStone(1, 3, W);
		p._capB = 1;
		p._capW = 1;
		return p;
	}

	@Test
	public void countingGivesTerritoryPlusPrisoners()
	{
		CBoardProc p = countPosition();
		// The white stone in column 1 is alive, so black's area touches both colours.
		assertArrayEquals(new int[] { 1, 1 + 5 }, p.gaega());

		// Marked dead it counts as a prisoner and its point as territory: 5 + 1 + 1.
		int[] key = { 0, 0 };
		assertEquals(1, p.assignSasuk(1, 3, key));
		assertEquals(CBoardProc.MARK_DEAD_W, p.getMarkV(1, 3));
		assertArrayEquals(new int[] { 7, 6 }, p.gaega());

		// A neutral mark takes the point out of white's territory; a second tap removes it.
		p.assignSasuk(5, 5, key);
		assertEquals(CBoardProc.MARK_NEUTRAL, p.getMarkV(5, 5));
		assertArrayEquals(new int[] { 7, 5 }, p.gaega());
		p.assignSasuk(5, 5, key);
		assertArrayEquals(new int[] { 7, 6 }, p.gaega());

		p.clearMarkB();
		assertArrayEquals(new int[] { 1, 6 }, p.gaega());
	}

	@Test
	public void markingTogglesTheWholeChainAndReportsItsListedPoint()
	{
		CBoardProc p = countPosition();
		int[] key = { 0, 0 };
		assertEquals(5, p.assignSasuk(4, 2, key));
		assertEquals(CBoardProc.MARK_DEAD_W, p.getMarkV(4, 5));
		assertArrayEquals(new int[] { 0, 0 }, key);

		// Unmarking from another stone of the chain names the point it was marked from.
		assertEquals(5, p.assignSasuk(4, 4, key));
		assertArrayEquals(new int[] { 4, 2 }, key);
		assertEquals(0, p.getMarkV(4, 2));
		assertEquals(-1, p.assignSasuk(0, 0, key));
	}
}
