/*
 * Sends a blocking HTTP GET and returns the response body as one string with its line breaks
 * removed. It returns null on any exception, including error statuses, for which getInputStream
 * throws.
 */
package cn.lm.sdk.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http请求工具类
 */
public class HttpUtil {

	/**
	 * 以get方法调用请求，并获取请求的结果
	 */
	public static String executeHttpGet(String url) {
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		String result = null;
		try {
			URL serviceUrl = new URL(url);
			conn = (HttpURLConnection) serviceUrl.openConnection();
			// Both timeouts are 5000 ms, so an unreachable or stalled server ends in null rather
			// than a hang.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);// 设置读取超时
			in = new InputStreamReader(conn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);		
			StringBuffer sb = new StringBuffer();
			String inputLine  = null;
			while ((inputLine = buffer.readLine()) != null) {
				sb.append(inputLine);
			}
			result = sb.toString();
		} catch(Exception e) {
			e.printStackTrace();

		} finally {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
