// Stand-in for the member store behind the DB and game servers: accounts read from data/members.txt.
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Member accounts shared by the stand-in DB server (login, level), game server (level and
 * record at login) and web server (sign-up, kept until the next load). A line of the file: id password nickname level wins losses draws; level is
 * the Glvl byte (1-25 kyu, 33 and up dan, 0 = not chosen yet). Every member is unpaid: member
 * type 0, paid-until date 0.
 */
public class Members
{
	public static class Member
	{
		public String _id;
		public String _pwd;
		public String _nick;
		public int _level;
		public int _win;
		public int _lose;
		public int _draw;
		/** Member type (TDBMOUIPkt.UKind) */
		public int _ukind = 0;
		/** Paid until, yyyymmdd (TDBMOUIPkt.UDate) */
		public int _udate = 0;
		public int _grade = 0;
	}

	final File _file;
	final Map<String, Member> _map = new LinkedHashMap<String, Member>();

	public Members(File file) throws IOException
	{
		_file = file;
		load();
	}

	/** (Re)reads the file; changes made since are dropped. */
	public synchronized void load() throws IOException
	{
		_map.clear();
		for (String line : Files.readAllLines(_file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) continue;

			String[] f = line.split("\\s+");
			Member m = new Member();
			m._id = f[0];
			m._pwd = f[1];
			m._nick = f[2];
			m._level = Integer.parseInt(f[3]);
			m._win = Integer.parseInt(f[4]);
			m._lose = Integer.parseInt(f[5]);
			m._draw = Integer.parseInt(f[6]);
			_map.put(m._id, m);
		}
	}

	/** Adds a member with no level, no games, unpaid; false if the id is taken. */
	public synchronized boolean add(String id, String pwd, String nick)
	{
		if (_map.containsKey(id)) return false;
		Member m = new Member();
		m._id = id;
		m._pwd = pwd;
		m._nick = nick;
		_map.put(id, m);
		return true;
	}

	/** null for an unknown id */
	public synchronized Member get(String id)
	{
		return _map.get(id);
	}

	public synchronized List<Member> all()
	{
		return new ArrayList<Member>(_map.values());
	}
}
