/*
 * Pulls response metadata out of an HttpURLConnection: a header map with case-insensitive keys,
 * the Set-Cookie values reduced to name/value pairs, and a stream's whole contents as a byte
 * array. None of these methods opens or disconnects the connection, but readBytes closes the
 * stream it is given.
 */
package accountx;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
 * HTTP 解析工具类
 */
public class HttpUtil {

	/**
	 * 获取 HttpURLConnection 返回的头部信息 (names in any case; a repeated name keeps its last value)
	 */
	public static Map<String, String> getHeaders(HttpURLConnection urlConnection) {
		if (urlConnection == null) {
			return null;
		}

		Map<String, String> headersMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		// Walks the header fields by index until getHeaderField returns null. Index 0 is normally
		// the status line, whose key is null, so it is skipped.
		for (int n = 0; urlConnection.getHeaderField(n) != null; n++) {
			String key = urlConnection.getHeaderFieldKey(n);
			if (key != null) {
				headersMap.put(key, urlConnection.getHeaderField(n));
			}
		}
		// An empty map is reported as null, the same as a null connection, so callers must check
		// for null.
		if (headersMap.isEmpty()) {
			return null;
		}
		return headersMap;
	}

	public static byte[] readBytes(InputStream inputStream) {
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BufferedOutputStream out = new BufferedOutputStream(bos);
		int lenRead;
		byte[] buffer = new byte[1024];
		try {
			// The loop runs while read returns a positive count, and -1 at end of stream stops it.
			// A stream failure is printed, and the method returns null after the finally block has
			// closed everything.
			while ((lenRead = bis.read(buffer)) > 0) {
				out.write(buffer, 0, lenRead);
			}
			out.flush();
			return bos.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing bis also closes the caller's inputStream that it wraps.
			IoUtils.closeQuietly(out);
			IoUtils.closeQuietly(bos);
			IoUtils.closeQuietly(bis);
		}
		return null;
	}

	/**
	 * 获取 HttpURLConnection 返回的 Cookies
	 */
	public static Map<String, String> getCookies(HttpURLConnection urlConnection) {
		if (urlConnection == null) {
			return null;
		}
		Map<String, String> cookieMap = new HashMap<String, String>();

		Map<String, List<String>> headers = urlConnection.getHeaderFields();
		List<String> cookies = null;
		// Only the last header entry whose key equals set-cookie, ignoring case, is used. The
		// status-line entry has a null key, which equalsIgnoreCase simply rejects.
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if ("set-cookie".equalsIgnoreCase(header.getKey())) {
				cookies = header.getValue();
			}
		}
		if (cookies != null) {
			for (String cookie : cookies) {
				// The name is everything before the first '=', and the value runs from there to
				// the first ';'. For example, "sid=ab12; Path=/" gives sid -> ab12. A repeated
				// name keeps the later value.
				String key = cookie
						.substring(0, cookie.indexOf("="));
				// 没有属性的 cookie 不含 ';'，取到末尾
				int end = cookie.indexOf(";");
				String value = cookie.substring(cookie.indexOf("=") + 1,
						end >= 0 ? end : cookie.length());
				cookieMap.put(key, value);
			}
		}
		return cookieMap;
	}
}
