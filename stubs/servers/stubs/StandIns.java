// Starts the stand-in DB server (7001), game server (7002) and web server (8080) on this machine's loopback; stands in for the app's outside servers.
package stubs;

import java.io.File;
import java.io.IOException;

/**
 * The three stand-ins sharing one member store. Data: <dir>/servers/data/members.txt and
 * servers.txt; web pages: <dir>/web. Run: java stubs.StandIns [dir (default: stubs)]
 */
public class StandIns
{
	public static final int DB_PORT   = 7001;
	public static final int GAME_PORT = 7002;
	public static final int WEB_PORT  = 8080;

	public final Members _members;
	public final GameServer _game;
	public final DbServer _db;
	public final WebServer _web;

	public StandIns(File dir) throws IOException
	{
		File data = new File(dir, "servers/data");
		_members = new Members(new File(data, "members.txt"));
		_game = new GameServer(_members);
		_db = new DbServer(_members, new File(data, "servers.txt"), _game);
		_web = new WebServer(new File(dir, "web"), _members);
	}

	public void start(int dbPort, int gamePort, int webPort) throws IOException
	{
		_game.start(gamePort);
		_db.start(dbPort);
		_web.start(webPort);
	}

	public void stop()
	{
		_db.stop();
		_game.stop();
		_web.stop();
	}

	public static void main(String[] args) throws Exception
	{
		StandIns s = new StandIns(new File(args.length > 0 ? args[0] : "stubs"));
		s.start(DB_PORT, GAME_PORT, WEB_PORT);
		System.out.println("stand-ins: DB 127.0.0.1:" + DB_PORT + ", game 127.0.0.1:" + GAME_PORT
				+ ", web http://127.0.0.1:" + WEB_PORT + "/");
		Thread.currentThread().join();
	}
}
