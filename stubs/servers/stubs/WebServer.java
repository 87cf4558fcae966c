// Stand-in for the web server of the URL_* pages (registration, news, guide, market page, records list): serves the files of stubs/web on 127.0.0.1:8080 and takes the sign-up form.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the files under a root directory by their URL path (a query picks a variant of the page
 * when there is one); 404 for anything else. The sign-up form of reg_member.html, posted to
 * REGISTER, adds a member to the member store and is answered with a page saying so or why not.
 */
public class WebServer implements HttpHandler
{
	public static final String REGISTER = "/reg_member";

	final File _root;
	final Members _members;
	HttpServer _http = null;

	public WebServer(File root, Members members)
	{
		_root = root;
		_members = members;
	}

	public synchronized void start(int port) throws IOException
	{
		_http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		_http.createContext("/", this);
		_http.start();
	}

	public synchronized void stop()
	{
		if (_http != null) _http.stop(0);
		_http = null;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String q = ex.getRequestURI().getQuery();
		if (path.equals(REGISTER) && ex.getRequestMethod().equals("POST")) {
			String page = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>회원가입</title></head>\n<body><p>"
					+ register(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
					+ "</p></body></html>\n";
			reply(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
			return;
		}
		// A page asked with a query (list.html?div=2) is the file named with it (list-div2.html)
		// when there is one.
		int dot = path.lastIndexOf('.');
		if (q != null && dot > path.lastIndexOf('/')) {
			String alt = path.substring(0, dot) + "-" + q.replaceAll("[^A-Za-z0-9]", "") + path.substring(dot);
			if (new File(_root, alt).isFile()) path = alt;
		}
		File f = new File(_root, path).getCanonicalFile();
		if (f.isFile() && f.getPath().startsWith(_root.getCanonicalPath()))
			reply(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
		else
			reply(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Fields of a posted form (application/x-www-form-urlencoded, UTF-8). */
	static Map<String, String> form(String body) throws IOException
	{
		Map<String, String> f = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8").trim());
		}
		return f;
	}

	/**
	 * Signs up id uid, password pwd, nickname nick: a new member has no level yet (the first login
	 * asks for it), is unpaid and has played no games. An empty field or a taken id adds nothing.
	 */
	String register(Map<String, String> f)
	{
		String id = f.getOrDefault("uid", ""), pwd = f.getOrDefault("pwd", ""), nick = f.getOrDefault("nick", "");
		if (id.isEmpty() || pwd.isEmpty() || nick.isEmpty())
			return "아이디, 비밀번호, 닉네임을 모두 입력하세요.";
		if (!_members.add(id, pwd, nick))
			return "이미 사용 중인 아이디입니다.";
		return "가입되었습니다. 새 아이디로 로그인하세요.";
	}

	static String type(String name)
	{
		if (name.endsWith(".mp4")) return "video/mp4";
		if (name.endsWith(".sgf")) return "text/plain; charset=UTF-8";
		return "text/html; charset=UTF-8";
	}
}
