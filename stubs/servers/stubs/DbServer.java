// Stand-in for the DB server (accounts, server list): a plain loopback server on the DBSVR_PORT setting (7001).
package stubs;

import com.sylazo.network.CNetworkDB;
import com.sylazo.network.Protocol;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers the server list (53030 then 10015), member login (10020 with the member record, or
 * 10015 with 10010 for an unknown id and 10005 for a wrong password) and the level update (10020
 * with the updated record). Other requests get no answer.
 */
public class DbServer extends StandIn
{
	public static final int CODE_END      = 0;
	public static final int CODE_BAD_PWD  = 10005;
	public static final int CODE_BAD_ID   = 10010;

	final Members _members;
	/** Game servers listed: name, address, flag */
	final List<String[]> _servers = new ArrayList<String[]>();
	/** Gives the user counts of the list; may be null */
	GameServer _game = null;

	/**
	 * @param servers file of the game servers listed: name address flag per line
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
		}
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
