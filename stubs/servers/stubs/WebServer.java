// Stand-in for the web server of the URL_* pages (registration, news, guide, market page, records list): serves the files of stubs/web on 127.0.0.1:8080.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves the files under a root directory by their URL path (a query picks a variant of the page
 * when there is one); 404 for anything else.
 */
public class WebServer implements HttpHandler
{
	final File _root;
	HttpServer _http = null;

	public WebServer(File root)
	{
		_root = root;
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
		// A page asked with a query (list.html?div=2) is the file named with it (list-div2.html)
		// when there is one.
		int dot = path.lastIndexOf('.');
		if (q != null && dot > path.lastIndexOf('/')) {
			String alt = path.substring(0, dot) + "-" + q.replaceAll("[^A-Za-z0-9]", "") + path.substring(dot);
			if (new File(_root, alt).isFile()) path = alt;
		}
		File f = new File(_root, path).getCanonicalFile();
		byte[] body;
		int code = 200;
		if (f.isFile() && f.getPath().startsWith(_root.getCanonicalPath())) {
			body = Files.readAllBytes(f.toPath());
			ex.getResponseHeaders().set("Content-Type", type(f.getName()));
		} else {
			code = 404;
			body = "not found".getBytes("UTF-8");
		}
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static String type(String name)
	{
		if (name.endsWith(".mp4")) return "video/mp4";
		if (name.endsWith(".sgf")) return "text/plain; charset=UTF-8";
		return "text/html; charset=UTF-8";
	}
}
