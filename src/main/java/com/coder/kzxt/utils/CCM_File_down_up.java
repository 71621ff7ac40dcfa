/*
 * Blocking HTTP helper in which both public methods end in request. request opens the URL with
 * ten-second connect and read timeouts and sends an optional URL-encoded form as a POST. It reads
 * the whole body as UTF-8 and returns null on any exception. The work runs on the calling thread,
 * so callers must stay off the main thread.
 */
package com.coder.kzxt.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 与服务器交互：在调用的线程上读取 json、提交表单
 */
public class CCM_File_down_up {

	/**
	 * GET 请求，返回内容，失败时返回 null
	 */
	public String read_Json_NoThread(String url) {
		return request(url, null);
	}

	/**
	 * 新建班级，POST 表单，返回内容，失败时返回 null
	 */
	public String CreateCourseClass(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String className, String status, String courseId, String publicCourse) {
		// Flat name/value pairs that are read two at a time; a null value is sent as empty, so a
		// null className becomes className=.
		String[] form = { "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "className", className, "status", status,
				"courseId", courseId, "publicCourse", publicCourse };
		StringBuilder body = new StringBuilder();
		try {
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=')
						.append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
			}
		} catch (Exception e) {
			return null;
		}
		return request(url, body.toString());
	}

	private String request(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A non-null form turns the request into a POST, since setDoOutput makes
			// HttpURLConnection use POST.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1, so a body of any length is
			// gathered whole.
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
