// Stand-in for the DB server (accounts, server list, stored game records): a plain loopback server on the DBSVR_PORT setting (7001).
package stubs;

import com.sylazo.network.CNetworkDB;
import com.sylazo.network.Protocol;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Answers the server list (53030 then 10015), member login (10020 with the member record, or
 * 10015 with 10010 for an unknown id and 10005 for a wrong password) and the level update (10020
 * with the updated record), the stored game records (rows 20020 then 20025: a member's own, or a
 * player's by nickname, PAGE at a time after the cursor number, highest first) and one record
 * (20035 with its moves). Other requests get no answer.
 */
public class DbServer extends StandIn
{
	public static final int CODE_END      = 0;
	public static final int CODE_BAD_PWD  = 10005;
	public static final int CODE_BAD_ID   = 10010;
	/** Records per list page */
	public static final int PAGE = 5;

	final Members _members;
	/** Game servers listed: name, address, flag */
	final List<String[]> _servers = new ArrayList<String[]>();
	/** Gives the user counts of the list; may be null */
	GameServer _game = null;
	/** Stored records (fields of a gibo.txt line), highest number first */
	final List<String[]> _gibos = new ArrayList<String[]>();

	/**
	 * @param servers file of the game servers listed: name address flag per line; the stored
	 *            records are read from gibo.txt beside it
	 */
	public DbServer(Members members, File servers, GameServer game) throws IOException
	{
		_members = members;
		_game = game;
		for (String line : Files.readAllLines(servers.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#"))
				_servers.add(line.split("\\s+"));
		}
		for (String line : Files.readAllLines(new File(servers.getParentFile(), "gibo.txt").toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#"))
				_gibos.add(line.split("\\s+", 12));
		}
		_gibos.sort(Comparator.comparingInt((String[] g) -> Integer.parseInt(g[0])).reversed());
	}

	@Override
	protected void handle(Conn c, int kind, byte[] pkt) throws IOException
	{
		switch (kind) {
		case CNetworkDB.K_SVR_INFO: {
			Protocol.TDBNowIPkt p = new Protocol.TDBNowIPkt();
			p.PktKind = CNetworkDB.K_SVR_LIST;
			p.nServ = (char) fillServers(p.Info);
			p.PktSize = (char) (Protocol.TDBNowIPkt.SIZE + p.nServ * Protocol.TDBIRec.SIZE);
			c.send(p);
			sendCode(c, CODE_END);
		} break;

		case CNetworkDB.K_LOGIN: {
			CNetworkDB.TDBReqPkt r = new CNetworkDB.TDBReqPkt();
			r.unpack(pkt);
			Members.Member m = _members.get(r.ID);
			if (m == null)
				sendCode(c, CODE_BAD_ID);
			else if (!m._pwd.equals(r.PWD))
				sendCode(c, CODE_BAD_PWD);
			else
				sendMember(c, m);
		} break;

		case CNetworkDB.K_LEVEL: {
			CNetworkDB.TDBReqPkt r = new CNetworkDB.TDBReqPkt();
			r.unpack(pkt);
			Members.Member m = _members.get(r.ID);
			if (m == null) {
				sendCode(c, CODE_BAD_ID);
			} else {
				m._level = r.Para;
				sendMember(c, m);
			}
		} break;

		case CNetworkDB.K_GIBO_LIST:
		case CNetworkDB.K_GIBO_FIND: {
			CNetworkDB.TDBGiboLPkt r = new CNetworkDB.TDBGiboLPkt();
			r.unpack(pkt);
			// Records name the players by nickname; the own list comes with the member's id.
			Members.Member m = _members.get(r.Name);
			String name = (kind == CNetworkDB.K_GIBO_LIST && m != null) ? m._nick : r.Name;
			int n = 0;
			for (String[] g : _gibos) {
				if (n < PAGE && (r.No == 0 || Integer.parseInt(g[0]) < r.No) && (g[3].equals(name) || g[5].equals(name))) {
					sendRow(c, g);
					n++;
				}
			}
			Protocol.THeadPkt end = new Protocol.THeadPkt();
			end.PktKind = CNetworkDB.K_GIBO_END;
			end.PktSize = Protocol.THeadPkt.SIZE;
			c.send(end);
		} break;

		case CNetworkDB.K_GIBO_GET: {
			CNetworkDB.TDBGiboLPkt r = new CNetworkDB.TDBGiboLPkt();
			r.unpack(pkt);
			for (String[] g : _gibos) {
				if (Integer.parseInt(g[0]) == r.No) {
					Protocol.TDBGiboCPkt p = new Protocol.TDBGiboCPkt();
					p.PktKind = CNetworkDB.K_GIBO;
					p.MoveP = moves(g[11]);
					p.PktSize = (char) (Protocol.THeadPkt.SIZE + p.MoveP.length());
					c.send(p);
				}
			}
		} break;
		}
	}

	/** List row (20020) of a stored record. */
	void sendRow(Conn c, String[] g) throws IOException
	{
		CNetworkDB.TDBGiboRPkt p = new CNetworkDB.TDBGiboRPkt();
		p.PktKind = CNetworkDB.K_GIBO_ROW;
		p.PktSize = CNetworkDB.TDBGiboRPkt.SIZE;
		p.No = Integer.parseInt(g[0]);
		p.Date = g[1];
		p.Time = g[2];
		p.BName = g[3];
		p.BGlvl = (byte) Integer.parseInt(g[4]);
		p.WName = g[5];
		p.WGlvl = (byte) Integer.parseInt(g[6]);
		p.BSize = (byte) Integer.parseInt(g[7]);
		p.Handi = (byte) Integer.parseInt(g[8]);
		p.KomiV = (char) Integer.parseInt(g[9]);
		p.Result = g[10];
		c.send(p);
	}

	/**
	 * Moves of the record packet: one char per byte, entry 0 reserved (0,0), then x,y of each
	 * move from its SGF point, 0,0 for a pass (tt).
	 */
	static String moves(String sgf)
	{
		StringBuilder sb = new StringBuilder("\0\0");
		for (String t : sgf.trim().split("\\s+")) {
			if (t.equals("tt"))
				sb.append("\0\0");
			else
				sb.append((char) (t.charAt(0) - 'a' + 1)).append((char) (t.charAt(1) - 'a' + 1));
		}
		return sb.toString();
	}

	int fillServers(Protocol.TDBIRec[] info)
	{
		int n = Math.min(_servers.size(), info.length);
		for (int i = 0; i < n; i++) {
			String[] s = _servers.get(i);
			info[i].Name = s[0];
			info[i].Addr = s[1];
			info[i].Flag = (char) Integer.parseInt(s[2]);
			info[i].NowU = (char) ((_game != null) ? _game.userCount() : 0);
		}
		return n;
	}

	void sendCode(Conn c, int code) throws IOException
	{
		Protocol.TDBCodePkt p = new Protocol.TDBCodePkt();
		p.PktKind = CNetworkDB.K_CODE;
		p.PktSize = Protocol.TDBCodePkt.SIZE;
		p.Code = (char) code;
		c.send(p);
	}

	/** Member record (10020); Name is the id. */
	void sendMember(Conn c, Members.Member m) throws IOException
	{
		Protocol.TDBMOUIPkt p = new Protocol.TDBMOUIPkt();
		p.PktKind = CNetworkDB.K_MEMBER;
		p.Name = m._id;
		p.Nick = m._nick;
		p.Lang = 1;
		p.Level = (byte) m._level;
		p.Grade = (byte) m._grade;
		p.UKind = (byte) m._ukind;
		p.UDate = m._udate;
		p.nServ = (char) fillServers(p.ServI);
		p.PktSize = (char) (Protocol.TDBMOUIPkt.SIZE + p.nServ * Protocol.TDBIRec.SIZE);
		c.send(p);
	}
}
