package com.sylazo.network;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.base.CUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a text document (a game record link) on a background thread and hands the body to
 * url_handleData of the requesting screen on the UI thread. A failed fetch reports nothing.
 */
public class CHttpConnection
{
	public CHttpConnection()
	{
	}

	public void open(final CBaseActivity act, final String url)
	{
		new Thread(new Runnable() {
			public void run()
			{
				final String body = get(url);
				if (body == null) return;

				COroBaduk.__gHandler.post(new Runnable() {
					public void run()
					{
						act.url_handleData(body);
					}
				});
			}
		}).start();
	}

	/**
	 * The charset named in Content-Type wins; otherwise the language's encoding is used.
	 */
	static String get(String url)
	{
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0)
				out.write(b, 0, n);
			in.close();

			String charset = CUtils.getEncoder();
			String type = conn.getContentType();
			if (type != null && type.toLowerCase().indexOf("charset=") >= 0)
				charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).trim();

			return out.toString(charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
