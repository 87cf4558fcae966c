/*
 * Encodes and decodes the binary packets of both servers through one pattern. THeadPkt.unpack
 * reads the 4-byte header, pads a short buffer and bounds the buffer limit by PktSize, then calls
 * the subclass's read hook. setpack allocates the buffer, writes the header and calls the write
 * hook. Each subclass supplies fixed() plus read/write in wire order, so the field order in read
 * and write must match the layout exactly. Headerless records (TPairRec, TTimeInfo, TDBIRec,
 * TMODURec, TMODSRec) are read by their owning packet or by a caller at a computed offset, and the
 * string and server-list helpers are shared by all of them.
 */
package com.sylazo.network;

import com.sylazo.base.CUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Wire packets and records of the game and DB servers.
 * Every packet starts with the 4-byte header PktKind, PktSize (PktSize counts the whole packet).
 * Numbers are little-endian; 2-byte fields decode unsigned. Strings sit in fixed-width,
 * NUL-padded fields (or run NUL-terminated to the packet end) in the app's encoding.
 * unpack(buf) decodes from offset 0; setpack(size) returns a buffer whose first size bytes are
 * the packet (header written from the PktKind/PktSize fields).
 */
public class Protocol
{
	/** Width of every name and nickname field. */
	public static final int NAME_LEN = 10;
	/** Width of the server name and address fields of TDBIRec. */
	public static final int SERV_LEN = 32;
	/** Capacity of the server lists (TDBNowIPkt.Info, TDBMOUIPkt.ServI). */
	public static final int MAX_SERV = 20;
	/** Capacity of TGameIPacket.MoveP after new (marks need up to 363 entries). */
	public static final int MAX_MOVEP = 512;

	/** Charset of the string fields: the app's language encoding. */
	public static Charset charset()
	{
		// Looked up on every call, so each conversion uses whatever CUtils.getEncoder returns at
		// that moment; Charset.forName throws if that name is not a supported charset.
		return Charset.forName(CUtils.getEncoder());
	}

	static ByteBuffer wrap(byte[] buf)
	{
		// ByteBuffer defaults to big-endian; without this order every 2- and 4-byte field would be
		// swapped, e.g. bytes 10 27 would read as 0x1027 = 4135 instead of 0x2710 = 10000.
		return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Unsigned 2-byte value. */
	static int u16(ByteBuffer b)
	{
		// getShort sign-extends, so bytes FF FF would give -1; the mask turns that into 65535 and
		// leaves values up to 32767 unchanged.
		return b.getShort() & 0xffff;
	}

	/** Reads a fixed-width field; the text ends at the first NUL. */
	static String getStr(ByteBuffer b, int len)
	{
		// The scan uses absolute get(index), which does not move the position, so the field start
		// is still known when the String is built.
		int pos = b.position();
		int n = 0;
		while (n < len && b.get(pos + n) != 0)
			n++;
		// Passing b.array() with pos works because buffers from wrap start at array offset 0;
		// bytes after the first NUL are never decoded.
		String s = new String(b.array(), pos, n, charset());
		// The position always advances by the full width, whatever the text length, so the next
		// field stays aligned: a 10-byte field holding "kim" and seven NULs yields "kim" and moves
		// 10 bytes.
		b.position(pos + len);
		return s;
	}

	/** Writes a fixed-width field, cut to len bytes and NUL-padded. */
	static void putStr(ByteBuffer b, String s, int len)
	{
		// A null string writes an all-NUL field.
		byte[] d = (s == null) ? new byte[0] : s.getBytes(charset());
		// The cut is by bytes, not characters: a 12-byte name in a 10-byte field keeps its first
		// 10 bytes with no NUL, and getStr still reads it back as 10 bytes because it stops at the
		// width.
		int n = Math.min(d.length, len);
		b.put(d, 0, n);
		// Padding fills the rest, so the position ends exactly len bytes on, matching what getStr
		// skips.
		for (int i = n; i < len; i++)
			b.put((byte) 0);
	}

	/** Reads NUL-terminated text running to the end (limit) of the buffer. */
	static String getText(ByteBuffer b)
	{
		int pos = b.position();
		int end = pos;
		// Stops at the first NUL or at the limit; unpack sets the limit from PktSize, so trailing
		// bytes of a larger receive buffer are never read as text.
		while (end < b.limit() && b.get(end) != 0)
			end++;
		String s = new String(b.array(), pos, end - pos, charset());
		// The position jumps to the limit, so a text field can only be the last field a packet
		// reads.
		b.position(b.limit());
		return s;
	}

	/** Writes text and its NUL as far as the buffer (limit) allows. */
	static void putText(ByteBuffer b, String s)
	{
		byte[] d = (s == null) ? new byte[0] : s.getBytes(charset());
		// Only as many bytes as fit are written, and the NUL goes out only if a byte is still
		// left.
		int n = Math.min(d.length, b.remaining());
		b.put(d, 0, n);
		// Senders size the packet as fixed part + text bytes + 1, which leaves exactly one byte
		// for this NUL: a TMOWCPacket with "hi" gets PktSize 26 + 2 + 1 = 29, with the text at
		// 26-27 and the NUL at 28.
		if (b.hasRemaining())
			b.put((byte) 0);
	}

	/** Packet header; the base of every packet type. */
	public static class THeadPkt
	{
		public static final int SIZE = 4;

		/**
		 * The two header fields are char, so they decode unsigned (0 to 65535) and kinds above
		 * 32767, such as 36095, keep their value.
		 */
		public char PktKind;
		public char PktSize;

		/** Fixed part of the packet, header included. */
		int fixed()
		{
			// The header-only size; each subclass with more fields returns its own SIZE, which
			// unpack and setpack use as the minimum length.
			return SIZE;
		}

		/**
		 * The empty hooks make a bare THeadPkt read and write only the header; subclasses override
		 * them with their fields in wire order.
		 */
		void read(ByteBuffer b) {}

		void write(ByteBuffer b) {}

		/** Decodes the packet at offset 0; variable parts stop at PktSize or the buffer end. */
		public void unpack(byte[] buf)
		{
			// A buffer shorter than the fixed part is zero-padded on a copy, so reading the fixed
			// fields never underflows and missing fields decode as 0; e.g. a 6-byte buffer for
			// THeadPacket (fixed 8) leaves ChkS and ChkC at 0. The caller's array is not changed.
			if (buf.length < fixed())
				buf = Arrays.copyOf(buf, fixed());
			ByteBuffer b = wrap(buf);
			PktKind = b.getChar();
			PktSize = b.getChar();
			// The limit is PktSize clamped to at least fixed() and at most the buffer length:
			// PktSize 29 in a 40-byte buffer gives 29, and PktSize 2 gives fixed(). Variable tails
			// (text, move lists, server entries) read only up to this limit.
			b.limit(Math.min(Math.max(PktSize, fixed()), buf.length));
			// read starts at position 4, right after the header.
			read(b);
		}

		/** Packs header and fields into a buffer of at least size bytes. */
		public byte[] setpack(int size)
		{
			// The buffer is never shorter than the fixed part, so write cannot overflow on fixed
			// fields. Callers pass PktSize, which also gives variable tails their room, and the
			// tail writers stop at the buffer end.
			byte[] buf = new byte[Math.max(size, fixed())];
			ByteBuffer b = wrap(buf);
			b.putChar(PktKind);
			// PktSize is written as the caller set it, not computed from the fields, so it must be
			// set before setpack.
			b.putChar(PktSize);
			write(b);
			return buf;
		}
	}

	/** Header plus one id: error (11010, IUID 43000 = close), cancel, join, accept return. */
	public static class THeadPacket extends THeadPkt
	{
		public static final int SIZE = 8;

		/**
		 * Held as int but 16 bits on the wire: read masks it to 0..65535, and write keeps only the
		 * low 16 bits, so 70000 goes out as 4464.
		 */
		public int IUID;
		public byte ChkS;
		public byte ChkC;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			IUID = u16(b);
			ChkS = b.get();
			ChkC = b.get();
		}

		void write(ByteBuffer b)
		{
			b.putShort((short) IUID);
			b.put(ChkS);
			b.put(ChkC);
		}
	}

	/** Game invitation (31010). */
	public static class TCallPacket extends THeadPkt
	{
		/**
		 * 16 = header 4 + five 2-byte ids + two check bytes.
		 */
		public static final int SIZE = 16;

		public char CUID;
		public char CCID;
		public char TUID;
		public char TCID;
		public char Slot;
		public byte ChkC;
		public byte ChkS;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			CUID = b.getChar();
			CCID = b.getChar();
			TUID = b.getChar();
			TCID = b.getChar();
			Slot = b.getChar();
			ChkC = b.get();
			ChkS = b.get();
		}

		void write(ByteBuffer b)
		{
			b.putChar(CUID);
			b.putChar(CCID);
			b.putChar(TUID);
			b.putChar(TCID);
			b.putChar(Slot);
			b.put(ChkC);
			b.put(ChkS);
		}
	}

	/** Refusal / one-more request and answer (32050, 50025, 50030). */
	public static class TOWPaPacket extends THeadPkt
	{
		/**
		 * 10 = header 4 + IUID and Para (2 bytes each) + two single bytes.
		 */
		public static final int SIZE = 10;

		public char IUID;
		public char Para;
		public byte ICnt;
		public byte ChkS;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			IUID = b.getChar();
			Para = b.getChar();
			ICnt = b.get();
			ChkS = b.get();
		}

		void write(ByteBuffer b)
		{
			b.putChar(IUID);
			b.putChar(Para);
			b.put(ICnt);
			b.put(ChkS);
		}
	}

	/** Player id and name; Pairs[0] is black and Pairs[1] white. */
	public static class TPairRec
	{
		/**
		 * 12 bytes, an id then a NAME_LEN name; it has no header and is read in place inside its
		 * packet.
		 */
		public static final int SIZE = 2 + NAME_LEN;

		public char IUID;
		public String Name = "";

		void read(ByteBuffer b)
		{
			IUID = b.getChar();
			Name = getStr(b, NAME_LEN);
		}

		void write(ByteBuffer b)
		{
			b.putChar(IUID);
			putStr(b, Name, NAME_LEN);
		}
	}

	/** Game header: rules, clocks and players (45000, 45005, 45010). */
	public static class TGameHPacket extends THeadPkt
	{
		/**
		 * The fields read here end at byte 84 (header 4, 56 bytes of rule and clock fields, two
		 * 12-byte pairs). unpack pads to the full 160 and setpack allocates it, but bytes 84 to
		 * 159 are neither read nor written, so they go out as zeros.
		 */
		public static final int SIZE = 160;

		public char IUID;
		public char Game;
		public byte Lang;
		public byte Mode;
		public byte GKind;
		public byte RKind;
		public byte State;
		public byte Handi;
		public byte NTurn;
		public byte KomiP;
		public char KomiV;
		public char BaseT;
		public char BTime;
		public char WTime;
		public byte BTick;
		public byte WTick;
		public byte BTicO;
		public byte WTicO;
		public char TickT;
		public byte TickC;
		public byte TKind;
		public byte nGoer;
		public char MoveS;
		public short GSlot;
		public short HSlot;
		public short BUPnt;
		public short WUPnt;
		public byte Para2;
		public char DiedP;
		public short BPnt;
		public byte SMode;
		public byte Para1;
		public byte MaxBK;
		public byte BAdvI;
		public byte ParaA;
		public byte ParaB;
		public byte ParaC;
		public byte ParaD;
		public int BetGP;
		/**
		 * Both pair records are created once and overwritten in place by each read, so a
		 * TGameHPacket reused for several unpacks, as CNetwork._gh is, keeps the same Pairs
		 * objects.
		 */
		public TPairRec[] Pairs = { new TPairRec(), new TPairRec() };

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			IUID = b.getChar();
			Game = b.getChar();
			Lang = b.get();
			Mode = b.get();
			GKind = b.get();
			RKind = b.get();
			State = b.get();
			Handi = b.get();
			NTurn = b.get();
			KomiP = b.get();
			KomiV = b.getChar();
			BaseT = b.getChar();
			BTime = b.getChar();
			WTime = b.getChar();
			BTick = b.get();
			WTick = b.get();
			BTicO = b.get();
			WTicO = b.get();
			TickT = b.getChar();
			TickC = b.get();
			TKind = b.get();
			nGoer = b.get();
			MoveS = b.getChar();
			GSlot = b.getShort();
			HSlot = b.getShort();
			BUPnt = b.getShort();
			WUPnt = b.getShort();
			Para2 = b.get();
			DiedP = b.getChar();
			BPnt = b.getShort();
			SMode = b.get();
			Para1 = b.get();
			MaxBK = b.get();
			BAdvI = b.get();
			ParaA = b.get();
			ParaB = b.get();
			ParaC = b.get();
			ParaD = b.get();
			BetGP = b.getInt();
			Pairs[0].read(b);
			Pairs[1].read(b);
		}

		void write(ByteBuffer b)
		{
			b.putChar(IUID);
			b.putChar(Game);
			b.put(Lang);
			b.put(Mode);
			b.put(GKind);
			b.put(RKind);
			b.put(State);
			b.put(Handi);
			b.put(NTurn);
			b.put(KomiP);
			b.putChar(KomiV);
			b.putChar(BaseT);
			b.putChar(BTime);
			b.putChar(WTime);
			b.put(BTick);
			b.put(WTick);
			b.put(BTicO);
			b.put(WTicO);
			b.putChar(TickT);
			b.put(TickC);
			b.put(TKind);
			b.put(nGoer);
			b.putChar(MoveS);
			b.putShort(GSlot);
			b.putShort(HSlot);
			b.putShort(BUPnt);
			b.putShort(WUPnt);
			b.put(Para2);
			b.putChar(DiedP);
			b.putShort(BPnt);
			b.put(SMode);
			b.put(Para1);
			b.put(MaxBK);
			b.put(BAdvI);
			b.put(ParaA);
			b.put(ParaB);
			b.put(ParaC);
			b.put(ParaD);
			b.putInt(BetGP);
			Pairs[0].write(b);
			Pairs[1].write(b);
		}
	}

	/** One board point; x 0 is a pass. */
	public static class TMove
	{
		/**
		 * Two signed bytes per point, the same layout the move tails of TGameIPacket and
		 * TDBGiboPkt repeat per entry.
		 */
		public byte x;
		public byte y;
	}

	/** One clock: remaining time, byo-yomi periods and byo-yomi state. */
	public static class TTimeInfo
	{
		/**
		 * 4 bytes with no header, embedded in TGameMPacket and TTimePacket; RTime decodes
		 * unsigned.
		 */
		public char RTime;
		public byte TickC;
		public byte TickO;

		void read(ByteBuffer b)
		{
			RTime = b.getChar();
			TickC = b.get();
			TickO = b.get();
		}

		void write(ByteBuffer b)
		{
			b.putChar(RTime);
			b.put(TickC);
			b.put(TickO);
		}
	}

	/** One move with the mover's clock (45020, 62015, 62530). */
	public static class TGameMPacket extends THeadPkt
	{
		/**
		 * 20 = header 4 + Game, IUID, NTurn, Stone and MoveS (8) + the 2-byte move + the 4-byte
		 * clock + two bytes.
		 */
		public static final int SIZE = 20;

		public int Game;
		public int IUID;
		public byte NTurn;
		public byte Stone;
		public char MoveS;
		public TMove MoveP = new TMove();
		public TTimeInfo NTime = new TTimeInfo();
		public byte ICnt;
		public byte ChkS;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			// Game and IUID are int fields decoded unsigned through u16; write keeps only their
			// low 16 bits.
			Game = u16(b);
			IUID = u16(b);
			NTurn = b.get();
			Stone = b.get();
			MoveS = b.getChar();
			MoveP.x = b.get();
			MoveP.y = b.get();
			NTime.read(b);
			ICnt = b.get();
			ChkS = b.get();
		}

		void write(ByteBuffer b)
		{
			b.putShort((short) Game);
			b.putShort((short) IUID);
			b.put(NTurn);
			b.put(Stone);
			b.putChar(MoveS);
			b.put(MoveP.x);
			b.put(MoveP.y);
			NTime.write(b);
			b.put(ICnt);
			b.put(ChkS);
		}
	}

	/**
	 * Move list (45015, 62020, 62540) or dead-stone marks (46050-46065): 12 fixed bytes, then
	 * (PktSize - 12) / 2 TMove entries.
	 */
	public static class TGameIPacket extends THeadPkt
	{
		/**
		 * Only the fixed part; the moves follow from offset 12.
		 */
		public static final int SIZE = 12;

		public int IUID;
		public int Game;
		public char MoveS;
		public byte ChkS;
		public byte ChkC;
		/**
		 * Preallocated with 512 entries, so decoding a list of up to 512 moves reuses the same
		 * objects.
		 */
		public TMove[] MoveP = newMoves(MAX_MOVEP);

		int fixed() { return SIZE; }

		static TMove[] newMoves(int n)
		{
			TMove[] m = new TMove[n];
			for (int i = 0; i < n; i++)
				m[i] = new TMove();
			return m;
		}

		void read(ByteBuffer b)
		{
			IUID = u16(b);
			Game = u16(b);
			MoveS = b.getChar();
			ChkS = b.get();
			ChkC = b.get();
			// The entry count comes from the bytes left before the PktSize limit: PktSize 20 gives
			// (20 - 12) / 2 = 4 moves, and an odd leftover byte is ignored.
			int n = b.remaining() / 2;
			// The array only grows; a longer list reallocates it, and a shorter one keeps the
			// current length.
			if (MoveP.length < n)
				MoveP = newMoves(n);
			// Every entry from n on is reset to 0,0, so moves from an earlier, longer unpack do
			// not survive; with n = 4, entries 4 to 511 become 0,0.
			for (int i = 0; i < MoveP.length; i++) {
				MoveP[i].x = (i < n) ? b.get() : 0;
				MoveP[i].y = (i < n) ? b.get() : 0;
			}
		}

		void write(ByteBuffer b)
		{
			b.putShort((short) IUID);
			b.putShort((short) Game);
			b.putChar(MoveS);
			b.put(ChkS);
			b.put(ChkC);
			// The buffer size given to setpack decides how many moves go out, not MoveP.length:
			// setpack(20) writes 4 entries even though MoveP holds 512.
			for (int i = 0; i < MoveP.length && b.remaining() >= 2; i++) {
				b.put(MoveP[i].x);
				b.put(MoveP[i].y);
			}
		}

		/** Copies header, fields and every MoveP entry (deep). */
		public void copy(TGameIPacket src)
		{
			PktKind = src.PktKind;
			PktSize = src.PktSize;
			IUID = src.IUID;
			Game = src.Game;
			MoveS = src.MoveS;
			ChkS = src.ChkS;
			ChkC = src.ChkC;
			// Reallocating on a length mismatch gives both arrays the same size, so the loop below
			// can copy index by index.
			if (MoveP.length != src.MoveP.length)
				MoveP = newMoves(src.MoveP.length);
			// Values are copied into this packet's own TMove objects, so a later unpack into src
			// leaves this copy unchanged.
			for (int i = 0; i < MoveP.length; i++) {
				MoveP[i].x = src.MoveP[i].x;
				MoveP[i].y = src.MoveP[i].y;
			}
		}
	}

	/** End requests and answers (46000-46095): sender, game and side. */
	public static class TGEndPacket extends THeadPkt
	{
		/**
		 * 12 = header 4 + three 2-byte fields + two bytes.
		 */
		public static final int SIZE = 12;

		public char IUID;
		public char Game;
		public char Indx;
		public byte ICnt;
		public byte ChkS;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			IUID = b.getChar();
			Game = b.getChar();
			Indx = b.getChar();
			ICnt = b.get();
			ChkS = b.get();
		}

		void write(ByteBuffer b)
		{
			b.putChar(IUID);
			b.putChar(Game);
			b.putChar(Indx);
			b.put(ICnt);
			b.put(ChkS);
		}
	}

	/** Game result report (48000). */
	public static class TSEndPacket extends THeadPkt
	{
		/**
		 * 22 = header 4 + Game and IUID (4) + two bytes + five 2-byte values (10) + two bytes.
		 */
		public static final int SIZE = 22;

		public int IUID;
		public int Game;
		public byte WKind;
		public byte Winer;
		public char DiffV;
		public char Agree;
		public char LTime;
		public char BTime;
		public char WTime;
		public byte ICnt;
		public byte ChkS;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			IUID = u16(b);
			Game = u16(b);
			WKind = b.get();
			Winer = b.get();
			DiffV = b.getChar();
			Agree = b.getChar();
			LTime = b.getChar();
			BTime = b.getChar();
			WTime = b.getChar();
			ICnt = b.get();
			ChkS = b.get();
		}

		void write(ByteBuffer b)
		{
			b.putShort((short) IUID);
			b.putShort((short) Game);
			b.put(WKind);
			b.put(Winer);
			b.putChar(DiffV);
			b.putChar(Agree);
			b.putChar(LTime);
			b.putChar(BTime);
			b.putChar(WTime);
			b.put(ICnt);
			b.put(ChkS);
		}
	}

	/** Own clock (50020); the last 2 bytes are unused. */
	public static class TTimePacket extends THeadPkt
	{
		public static final int SIZE = 16;

		public int IUID;
		public int Game;
		public char Turn;
		public TTimeInfo Time = new TTimeInfo();

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			IUID = u16(b);
			Game = u16(b);
			Turn = b.getChar();
			Time.read(b);
		}

		void write(ByteBuffer b)
		{
			b.putShort((short) IUID);
			b.putShort((short) Game);
			b.putChar(Turn);
			Time.write(b);
		}
	}

	/** Invite switch (26010) or both players' levels (36075); the last 2 bytes are unused. */
	public static class TParaPacket extends THeadPkt
	{
		public static final int SIZE = 12;

		public char IUID;
		public char WPara;
		public char BPara;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			IUID = b.getChar();
			WPara = b.getChar();
			BPara = b.getChar();
		}

		void write(ByteBuffer b)
		{
			b.putChar(IUID);
			b.putChar(WPara);
			b.putChar(BPara);
		}
	}

	/** Automatic counting (47100): 23 fixed bytes, then the 19x19 board. */
	public static class TGegaPacket extends THeadPkt
	{
		/**
		 * 384 = 23 fixed bytes + 361 board bytes; since unpack guarantees the limit reaches 384,
		 * the board read always finds its 361 bytes.
		 */
		public static final int SIZE = 384;

		public char IUID;
		public char Game;
		public byte Mode;
		public byte BTong;
		public byte WTong;
		public byte Indx;
		public byte BSize;
		public byte KomiP;
		public char KomiV;
		public char Black;
		public char White;
		public byte Para;
		public byte ChkC;
		public byte ChkS;
		/** One byte per point, row by row on a 19x19 grid. */
		public byte[] Board = new byte[361];

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			IUID = b.getChar();
			Game = b.getChar();
			Mode = b.get();
			BTong = b.get();
			WTong = b.get();
			Indx = b.get();
			BSize = b.get();
			KomiP = b.get();
			KomiV = b.getChar();
			Black = b.getChar();
			White = b.getChar();
			Para = b.get();
			ChkC = b.get();
			ChkS = b.get();
			// Reads into the existing array, so the Board reference stays the same across unpacks.
			b.get(Board);
		}

		void write(ByteBuffer b)
		{
			b.putChar(IUID);
			b.putChar(Game);
			b.put(Mode);
			b.put(BTong);
			b.put(WTong);
			b.put(Indx);
			b.put(BSize);
			b.put(KomiP);
			b.putChar(KomiV);
			b.putChar(Black);
			b.putChar(White);
			b.put(Para);
			b.put(ChkC);
			b.put(ChkS);
			b.put(Board);
		}
	}

	/** Game record for an appeal (DB 20000): 56 fixed bytes, then 2 bytes per MoveP entry. */
	public static class TDBGiboPkt extends THeadPkt
	{
		/**
		 * 56 = header 4 + two 10-byte names with their level bytes (22) + result, stake, rule and
		 * clock fields (27) + three bytes.
		 */
		public static final int SIZE = 56;

		public String BName = "";
		public byte BGlvl;
		public String WName = "";
		public byte WGlvl;
		public byte WKind;
		public byte GKind;
		public byte Winer;
		public char DiffV;
		public int STAKE;
		public byte RKind;
		public byte RUser;
		public byte ParaA;
		public byte Handi;
		public char KomiV;
		public char LTime;
		public char BTime;
		public char WTime;
		public char MoveS;
		public char BRPnt;
		public char WRPnt;
		public byte BLang;
		public byte WLang;
		public byte Lines;
		/**
		 * Empty until read; each read replaces it with a fresh array sized to the tail.
		 */
		public TMove[] MoveP = new TMove[0];

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			BName = getStr(b, NAME_LEN);
			BGlvl = b.get();
			WName = getStr(b, NAME_LEN);
			WGlvl = b.get();
			WKind = b.get();
			GKind = b.get();
			Winer = b.get();
			DiffV = b.getChar();
			STAKE = b.getInt();
			RKind = b.get();
			RUser = b.get();
			ParaA = b.get();
			Handi = b.get();
			KomiV = b.getChar();
			LTime = b.getChar();
			BTime = b.getChar();
			WTime = b.getChar();
			MoveS = b.getChar();
			BRPnt = b.getChar();
			WRPnt = b.getChar();
			BLang = b.get();
			WLang = b.get();
			Lines = b.get();
			// Unlike TGameIPacket, this builds a new array of exactly (limit - 56) / 2 entries
			// each time: PktSize 76 gives 10 moves.
			MoveP = TGameIPacket.newMoves(b.remaining() / 2);
			for (TMove m : MoveP) {
				m.x = b.get();
				m.y = b.get();
			}
		}

		void write(ByteBuffer b)
		{
			putStr(b, BName, NAME_LEN);
			b.put(BGlvl);
			putStr(b, WName, NAME_LEN);
			b.put(WGlvl);
			b.put(WKind);
			b.put(GKind);
			b.put(Winer);
			b.putChar(DiffV);
			b.putInt(STAKE);
			b.put(RKind);
			b.put(RUser);
			b.put(ParaA);
			b.put(Handi);
			b.putChar(KomiV);
			b.putChar(LTime);
			b.putChar(BTime);
			b.putChar(WTime);
			b.putChar(MoveS);
			b.putChar(BRPnt);
			b.putChar(WRPnt);
			b.put(BLang);
			b.put(WLang);
			b.put(Lines);
			// As in TGameIPacket, the buffer size decides how many moves fit: setpack(56 + 2 * n)
			// sends n moves.
			for (int i = 0; i < MoveP.length && b.remaining() >= 2; i++) {
				b.put(MoveP[i].x);
				b.put(MoveP[i].y);
			}
		}
	}

	/**
	 * One stored record from the DB (20035): the moves run to the packet end, one char per byte
	 * (CUtils.decordSGibo: entry 0 reserved, then x,y per move, 0,0 a pass).
	 */
	public static class TDBGiboCPkt extends THeadPkt
	{
		/**
		 * No fixed() override, so the fixed part is just the 4-byte header and the moves start at
		 * offset 4.
		 */
		public String MoveP = "";

		void read(ByteBuffer b)
		{
			// ISO-8859-1 maps each byte to one char from 0 to 255, so raw byte values survive in
			// the String (byte 0xC8 becomes char 200); the text stops at the PktSize limit, not at
			// a NUL.
			MoveP = new String(b.array(), b.position(), b.remaining(), java.nio.charset.StandardCharsets.ISO_8859_1);
			b.position(b.limit());
		}

		void write(ByteBuffer b)
		{
			// ISO-8859-1 encodes one byte per char, so MoveP.length() is also the byte count, here
			// limited to what the buffer holds.
			b.put(MoveP.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, Math.min(MoveP.length(), b.remaining()));
		}
	}

	/** Level and record of one player after a game (48005); Trgm 1 win, 2 loss, 3 draw. */
	public static class TGlvlPacket extends THeadPkt
	{
		/**
		 * 8 = header 4 + IUID + two bytes.
		 */
		public static final int SIZE = 8;

		public char IUID;
		public byte Glvl;
		public byte Trgm;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			IUID = b.getChar();
			Glvl = b.get();
			Trgm = b.get();
		}

		void write(ByteBuffer b)
		{
			b.putChar(IUID);
			b.put(Glvl);
			b.put(Trgm);
		}
	}

	/** Game interrupted (45025); Code below 0x3A97 is a player disconnect. */
	public static class TStopPacket extends THeadPkt
	{
		/**
		 * 6 = header + one 2-byte code, decoded unsigned.
		 */
		public static final int SIZE = 6;

		public char Code;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			Code = b.getChar();
		}

		void write(ByteBuffer b)
		{
			b.putChar(Code);
		}
	}

	/** Operator message (23010): sender id, then text to the packet end. */
	public static class TMemoPacket extends THeadPkt
	{
		/**
		 * The fixed part is the header plus SUID, so the text starts at offset 6;
		 * CNetwork.callOperator sets PktSize to 6 + text bytes + 1 so the NUL fits.
		 */
		public static final int SIZE = 6;

		public char SUID;
		public String Content = "";

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			SUID = b.getChar();
			// Content ends at the first NUL or the PktSize limit, whichever comes first.
			Content = getText(b);
		}

		void write(ByteBuffer b)
		{
			b.putChar(SUID);
			putText(b, Content);
		}
	}

	/** Result after a disconnect time-out (50040); Winer 0 tie, 1 black, else white. */
	public static class TCTopPacket extends THeadPkt
	{
		/**
		 * 29 = header 4 + two 12-byte pairs + Winer.
		 */
		public static final int SIZE = 4 + 2 * TPairRec.SIZE + 1;

		public TPairRec[] Pairs = { new TPairRec(), new TPairRec() };
		public byte Winer;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			Pairs[0].read(b);
			Pairs[1].read(b);
			Winer = b.get();
		}

		void write(ByteBuffer b)
		{
			Pairs[0].write(b);
			Pairs[1].write(b);
			b.put(Winer);
		}
	}

	/** Result of a broadcast game (62080, 62550); RKind+1 is the result kind. */
	public static class TGRsltPacket extends THeadPkt
	{
		public static final int SIZE = 8;

		public byte RKind;
		public byte Winer;
		/**
		 * Held as int but decoded unsigned from 2 bytes: bytes FF FF give 65535.
		 */
		public int DiffV;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			RKind = b.get();
			Winer = b.get();
			DiffV = u16(b);
		}

		void write(ByteBuffer b)
		{
			b.put(RKind);
			b.put(Winer);
			b.putShort((short) DiffV);
		}
	}

	/** Room created (24010). */
	public static class TMakeSPacket extends THeadPkt
	{
		/**
		 * 8 = header + maker id + slot number, both unsigned 2-byte values.
		 */
		public static final int SIZE = 8;

		public char Maker;
		public char SlotN;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			Maker = b.getChar();
			SlotN = b.getChar();
		}

		void write(ByteBuffer b)
		{
			b.putChar(Maker);
			b.putChar(SlotN);
		}
	}

	/** User list chunk (36120): nUser TMODURec records of 22 bytes follow from offset 6. */
	public static class TMODUPacket extends THeadPkt
	{
		/**
		 * read decodes only the count; CNetwork.addUsers copies each record out itself and stops
		 * early if the packet is shorter than nUser records.
		 */
		public static final int SIZE = 6;

		public char nUser;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			nUser = b.getChar();
		}

		void write(ByteBuffer b)
		{
			b.putChar(nUser);
		}
	}

	/** Game list chunk (36025): nSlot TMODSRec records of 54 bytes follow from offset 6. */
	public static class TMODSPacket extends THeadPkt
	{
		/**
		 * Same shape as TMODUPacket: read decodes only nSlot, and the caller steps through the
		 * 54-byte records.
		 */
		public static final int SIZE = 6;

		public char nSlot;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			nSlot = b.getChar();
		}

		void write(ByteBuffer b)
		{
			b.putChar(nSlot);
		}
	}

	/** Online user record, 22 bytes, no header. */
	public static class TMODURec
	{
		/**
		 * 22 = id 2 + four single bytes + three 2-byte counts + a 10-byte name.
		 */
		public static final int SIZE = 22;

		public char IUID;
		public byte CUID;
		public byte Glvl;
		public byte Lang;
		public byte Open;
		public char Twgm;
		public char Tlgm;
		public char RPnt;
		public String Name = "";

		public void unpack(byte[] buf)
		{
			// No header and no padding here: the buffer must hold at least 22 bytes, or reading
			// past its end throws; CNetwork.addUsers passes a copy of exactly 22.
			ByteBuffer b = wrap(buf);
			IUID = b.getChar();
			CUID = b.get();
			Glvl = b.get();
			Lang = b.get();
			Open = b.get();
			Twgm = b.getChar();
			Tlgm = b.getChar();
			RPnt = b.getChar();
			Name = getStr(b, NAME_LEN);
		}

		public byte[] setpack(int size)
		{
			// Allocates at least SIZE so all fields fit; any extra bytes stay zero.
			byte[] buf = new byte[Math.max(size, SIZE)];
			ByteBuffer b = wrap(buf);
			b.putChar(IUID);
			b.put(CUID);
			b.put(Glvl);
			b.put(Lang);
			b.put(Open);
			b.putChar(Twgm);
			b.putChar(Tlgm);
			b.putChar(RPnt);
			putStr(b, Name, NAME_LEN);
			return buf;
		}
	}

	/** Running game record, 54 bytes, no header (the byte after WGlvl is unused). */
	public static class TMODSRec
	{
		/**
		 * 54 = four 2-byte fields (8) + five language and level bytes + one unused byte + four
		 * 10-byte names (40).
		 */
		public static final int SIZE = 54;

		public char SlotN;
		public char GameN;
		public char nUser;
		public char MoveS;
		public byte Handi;
		public byte BLang;
		public byte WLang;
		public byte BGlvl;
		public byte WGlvl;
		public String BName = "";
		public String WName = "";
		public String BNick = "";
		public String WNick = "";

		public void unpack(byte[] buf)
		{
			ByteBuffer b = wrap(buf);
			SlotN = b.getChar();
			GameN = b.getChar();
			nUser = b.getChar();
			MoveS = b.getChar();
			Handi = b.get();
			BLang = b.get();
			WLang = b.get();
			BGlvl = b.get();
			WGlvl = b.get();
			// Skips the unused byte so BName starts at offset 14.
			b.get();
			BName = getStr(b, NAME_LEN);
			WName = getStr(b, NAME_LEN);
			BNick = getStr(b, NAME_LEN);
			WNick = getStr(b, NAME_LEN);
		}

		public byte[] setpack(int size)
		{
			byte[] buf = new byte[Math.max(size, SIZE)];
			ByteBuffer b = wrap(buf);
			b.putChar(SlotN);
			b.putChar(GameN);
			b.putChar(nUser);
			b.putChar(MoveS);
			b.put(Handi);
			b.put(BLang);
			b.put(WLang);
			b.put(BGlvl);
			b.put(WGlvl);
			// Writes the unused byte as 0, keeping the layout that unpack expects.
			b.put((byte) 0);
			putStr(b, BName, NAME_LEN);
			putStr(b, WName, NAME_LEN);
			putStr(b, BNick, NAME_LEN);
			putStr(b, WNick, NAME_LEN);
			return buf;
		}
	}

	/** Chat line (36085, 36095): sender, then text to the packet end. */
	public static class TMOWCPacket extends THeadPkt
	{
		/**
		 * 26 = header 4 + Lang and Glvl + two 10-byte names; the text starts at offset 26.
		 */
		public static final int SIZE = 6 + 2 * NAME_LEN;

		public byte Lang;
		public byte Glvl;
		public String Name = "";
		public String Nick = "";
		public String Text = "";

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			Lang = b.get();
			Glvl = b.get();
			Name = getStr(b, NAME_LEN);
			Nick = getStr(b, NAME_LEN);
			// The text runs to the first NUL or the PktSize limit; CNetwork.sendChat sets PktSize
			// to 26 + text bytes + 1 so the NUL is sent.
			Text = getText(b);
		}

		void write(ByteBuffer b)
		{
			b.put(Lang);
			b.put(Glvl);
			putStr(b, Name, NAME_LEN);
			putStr(b, Nick, NAME_LEN);
			putText(b, Text);
		}
	}

	/** Canned chat sentence by code (36100). */
	public static class TMOLCPacket extends THeadPkt
	{
		/**
		 * 28 = header 4 + two bytes + two 10-byte names + the 2-byte code; no text follows.
		 */
		public static final int SIZE = 8 + 2 * NAME_LEN;

		public byte Lang;
		public byte Glvl;
		public String Name = "";
		public String Nick = "";
		public char Code;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			Lang = b.get();
			Glvl = b.get();
			Name = getStr(b, NAME_LEN);
			Nick = getStr(b, NAME_LEN);
			Code = b.getChar();
		}

		void write(ByteBuffer b)
		{
			b.put(Lang);
			b.put(Glvl);
			putStr(b, Name, NAME_LEN);
			putStr(b, Nick, NAME_LEN);
			b.putChar(Code);
		}
	}

	/** Reference diagram (62000) or move commentary (62005): text runs to the packet end. */
	public static class THelpPacket extends THeadPkt
	{
		/**
		 * 8 = header + SeqN + ICnt + one pad byte, so the text starts at offset 8.
		 */
		public static final int SIZE = 8;

		public int SeqN;
		public byte ICnt;
		public String Text = "";

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			SeqN = u16(b);
			ICnt = b.get();
			// Skips the pad byte; write puts a 0 there so both directions keep the text at offset
			// 8.
			b.get();
			Text = getText(b);
		}

		void write(ByteBuffer b)
		{
			b.putShort((short) SeqN);
			b.put(ICnt);
			b.put((byte) 0);
			putText(b, Text);
		}
	}

	/** Commentary broadcast header (62010); GInfo runs to the packet end. */
	public static class TGCastPacket extends THeadPkt
	{
		/**
		 * 72 = header 4 + 68 bytes of clock, player and language fields and MoveS; GInfo starts at
		 * offset 72 here, or at 74 in TGLivePacket.
		 */
		public static final int SIZE = 32 + 4 * NAME_LEN;

		public byte Handi;
		public byte KomiP;
		public char KomiV;
		public char BaseT;
		public char BTime;
		public char WTime;
		public byte BTick;
		public byte WTick;
		public byte BTicO;
		public byte WTicO;
		public char TickT;
		public byte TickC;
		public byte Ended;
		public char DiedP;
		public String BName = "";
		public String WName = "";
		public String BNick = "";
		public String WNick = "";
		public byte BLang;
		public byte WLang;
		public byte BGlvl;
		public byte WGlvl;
		public byte SLang;
		public byte ParaB;
		public char MoveS;
		public String GInfo = "";

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			Handi = b.get();
			KomiP = b.get();
			KomiV = b.getChar();
			BaseT = b.getChar();
			BTime = b.getChar();
			WTime = b.getChar();
			BTick = b.get();
			WTick = b.get();
			BTicO = b.get();
			WTicO = b.get();
			TickT = b.getChar();
			TickC = b.get();
			Ended = b.get();
			DiedP = b.getChar();
			BName = getStr(b, NAME_LEN);
			WName = getStr(b, NAME_LEN);
			BNick = getStr(b, NAME_LEN);
			WNick = getStr(b, NAME_LEN);
			BLang = b.get();
			WLang = b.get();
			BGlvl = b.get();
			WGlvl = b.get();
			SLang = b.get();
			ParaB = b.get();
			MoveS = b.getChar();
			// A hook between MoveS and GInfo: it is empty here, so GInfo follows MoveS directly,
			// and TGLivePacket reads its Slot at this point.
			readSlot(b);
			GInfo = getText(b);
		}

		void write(ByteBuffer b)
		{
			b.put(Handi);
			b.put(KomiP);
			b.putChar(KomiV);
			b.putChar(BaseT);
			b.putChar(BTime);
			b.putChar(WTime);
			b.put(BTick);
			b.put(WTick);
			b.put(BTicO);
			b.put(WTicO);
			b.putChar(TickT);
			b.put(TickC);
			b.put(Ended);
			b.putChar(DiedP);
			putStr(b, BName, NAME_LEN);
			putStr(b, WName, NAME_LEN);
			putStr(b, BNick, NAME_LEN);
			putStr(b, WNick, NAME_LEN);
			b.put(BLang);
			b.put(WLang);
			b.put(BGlvl);
			b.put(WGlvl);
			b.put(SLang);
			b.put(ParaB);
			b.putChar(MoveS);
			// The same hook on the write side, so both directions place the subclass's Slot before
			// the text.
			writeSlot(b);
			putText(b, GInfo);
		}

		void readSlot(ByteBuffer b) {}

		void writeSlot(ByteBuffer b) {}
	}

	/** Live-watch header (62520): TGCastPacket with the room Slot before GInfo. */
	public static class TGLivePacket extends TGCastPacket
	{
		/**
		 * Two more fixed bytes for Slot, so both unpack's minimum length and the text start move
		 * to 74.
		 */
		public static final int SIZE = TGCastPacket.SIZE + 2;

		public char Slot;

		int fixed() { return SIZE; }

		/**
		 * Called from TGCastPacket.read after MoveS and before GInfo.
		 */
		void readSlot(ByteBuffer b)
		{
			Slot = b.getChar();
		}

		void writeSlot(ByteBuffer b)
		{
			b.putChar(Slot);
		}
	}

	/** Server entry: name, host, language flag and current users. */
	public static class TDBIRec
	{
		/**
		 * 68 bytes: two 32-byte strings, then Flag and NowU.
		 */
		public static final int SIZE = 2 * SERV_LEN + 4;

		public String Name = "";
		public String Addr = "";
		public char Flag;
		public char NowU;

		void read(ByteBuffer b)
		{
			Name = getStr(b, SERV_LEN);
			Addr = getStr(b, SERV_LEN);
			Flag = b.getChar();
			NowU = b.getChar();
		}

		void write(ByteBuffer b)
		{
			putStr(b, Name, SERV_LEN);
			putStr(b, Addr, SERV_LEN);
			b.putChar(Flag);
			b.putChar(NowU);
		}
	}

	/**
	 * Always returns MAX_SERV (20) fresh entries, so callers may index 0 to 19 whatever nServ
	 * says.
	 */
	static TDBIRec[] newServs()
	{
		TDBIRec[] r = new TDBIRec[MAX_SERV];
		for (int i = 0; i < MAX_SERV; i++)
			r[i] = new TDBIRec();
		return r;
	}

	static void readServs(ByteBuffer b, TDBIRec[] r, int n)
	{
		// Walks the whole array, not just n entries, so every slot ends up either freshly read or
		// blank.
		for (int i = 0; i < r.length; i++) {
			// An entry is read only while it is within n and a full 68-byte record remains;
			// otherwise it is replaced with a new empty TDBIRec, so data from an earlier unpack
			// cannot linger. With n = 3 and 150 bytes left, entries 0 and 1 are read (136 bytes),
			// and entry 2, which would need 68 of the 14 left, is blanked.
			if (i < n && b.remaining() >= TDBIRec.SIZE)
				r[i].read(b);
			else
				r[i] = new TDBIRec();
		}
	}

	static void writeServs(ByteBuffer b, TDBIRec[] r, int n)
	{
		// Writes at most n entries and stops early when the array or the buffer runs out, so a
		// buffer sized for fewer entries is never overrun.
		for (int i = 0; i < n && i < r.length && b.remaining() >= TDBIRec.SIZE; i++)
			r[i].write(b);
	}

	/** Server list from the DB: nServ TDBIRec entries follow the count. */
	public static class TDBNowIPkt extends THeadPkt
	{
		/**
		 * 6 = header + nServ; the 68-byte entries follow from offset 6.
		 */
		public static final int SIZE = 6;

		public char nServ;
		public TDBIRec[] Info = newServs();

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			nServ = b.getChar();
			// Capped at MAX_SERV so nServ never exceeds the array's 20 entries; a count of 25
			// reads as 20.
			if (nServ > MAX_SERV)
				nServ = MAX_SERV;
			readServs(b, Info, nServ);
		}

		void write(ByteBuffer b)
		{
			b.putChar(nServ);
			writeServs(b, Info, nServ);
		}
	}

	/** Member record from the DB; nServ front-server entries (ServI) follow the fixed part. */
	public static class TDBMOUIPkt extends THeadPkt
	{
		/**
		 * 40 = header 4 + two 10-byte names + 16 bytes of language, level, points, kind, pad, date
		 * and nServ; ServI starts at offset 40.
		 */
		public static final int SIZE = 4 + 2 * NAME_LEN + 16;

		public String Name = "";
		public String Nick = "";
		public char Lang;
		public byte Level;
		public byte Grade;
		public char WRPnt;
		public char ParaB;
		public byte UKind;
		public int UDate;
		public char nServ;
		public TDBIRec[] ServI = newServs();

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			Name = getStr(b, NAME_LEN);
			Nick = getStr(b, NAME_LEN);
			Lang = b.getChar();
			Level = b.get();
			Grade = b.get();
			WRPnt = b.getChar();
			ParaB = b.getChar();
			UKind = b.get();
			// Skips a pad byte at offset 33 so UDate sits at 34 and nServ at 38; write puts a 0
			// there.
			b.get();
			UDate = b.getInt();
			nServ = b.getChar();
			// Same cap as in TDBNowIPkt: at most 20 entries are read.
			if (nServ > MAX_SERV)
				nServ = MAX_SERV;
			readServs(b, ServI, nServ);
		}

		void write(ByteBuffer b)
		{
			putStr(b, Name, NAME_LEN);
			putStr(b, Nick, NAME_LEN);
			b.putChar(Lang);
			b.put(Level);
			b.put(Grade);
			b.putChar(WRPnt);
			b.putChar(ParaB);
			b.put(UKind);
			b.put((byte) 0);
			b.putInt(UDate);
			b.putChar(nServ);
			writeServs(b, ServI, nServ);
		}
	}

	/** Guest login reply and user-changed notice: id, record and names. */
	public static class TUserPacket extends THeadPkt
	{
		/**
		 * 34 = header 4 + id, CUID and a pad byte + three 2-byte counts + two 10-byte names.
		 */
		public static final int SIZE = 14 + 2 * NAME_LEN;

		public char IUID;
		public byte CUID;
		public char Twgm;
		public char Tlgm;
		public char Tegm;
		public String Name = "";
		public String Nick = "";

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			IUID = b.getChar();
			CUID = b.get();
			// Skips the pad byte at offset 7 so Twgm starts at offset 8.
			b.get();
			Twgm = b.getChar();
			Tlgm = b.getChar();
			Tegm = b.getChar();
			Name = getStr(b, NAME_LEN);
			Nick = getStr(b, NAME_LEN);
		}

		void write(ByteBuffer b)
		{
			b.putChar(IUID);
			b.put(CUID);
			b.put((byte) 0);
			b.putChar(Twgm);
			b.putChar(Tlgm);
			b.putChar(Tegm);
			putStr(b, Name, NAME_LEN);
			putStr(b, Nick, NAME_LEN);
		}
	}

	/** Member login reply: id, level and record. */
	public static class TMOLogOKPkt extends THeadPkt
	{
		/**
		 * 14 = header 4 + id + two bytes + three 2-byte counts.
		 */
		public static final int SIZE = 14;

		public char IUID;
		public byte CUID;
		public byte Glvl;
		public char Twgm;
		public char Tlgm;
		public char Tegm;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			IUID = b.getChar();
			CUID = b.get();
			Glvl = b.get();
			Twgm = b.getChar();
			Tlgm = b.getChar();
			Tegm = b.getChar();
		}

		void write(ByteBuffer b)
		{
			b.putChar(IUID);
			b.put(CUID);
			b.put(Glvl);
			b.putChar(Twgm);
			b.putChar(Tlgm);
			b.putChar(Tegm);
		}
	}

	/** DB result code (10015): 10010 bad ID, 10005 bad password. */
	public static class TDBCodePkt extends THeadPkt
	{
		/**
		 * 6 = header + a 2-byte code, decoded unsigned.
		 */
		public static final int SIZE = 6;

		public char Code;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			Code = b.getChar();
		}

		void write(ByteBuffer b)
		{
			b.putChar(Code);
		}
	}
}
