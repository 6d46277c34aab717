/*
 * Both public paths go through send: getStringFromAllServerWithNginx tries each configured nginx
 * address in turn, and httpRequest POSTs a body with a mapped Content-Type; both log failures and
 * return null rather than throw.
 */
package com.tk.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HTTP calls to the info service behind nginx and to the application servers.
 */
public class HttpClientUtil {
	protected static Log logger = LogFactory.getLog(HttpClientUtil.class);

	/**
	 * Read once at class initialization, so a missing file or nginxIp key makes the class fail to
	 * load; "a, b" splits into "a" and " b", which is why each entry is trimmed below.
	 */
	private static String[] nginxIps = new PropertiesUtil("nginxIp.properties").readProperty("nginxIp").split(",");

	/**
	 * 依次向nginx服务器查询信息，返回第一个非空结果
	 * @param key - appSecret.+appId、接口名称或routeInfo
	 * @return 查询结果，都没有则返回null
	 */
	public static String getStringFromAllServerWithNginx(String key) {
		for (String nginxIp : nginxIps) {
			// The key is URL-encoded, so characters such as "&" or "=" in it cannot break the
			// query string.
			String address = nginxIp.trim() + "?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8);
			try {
				String value = send(address, null, null);
				// A non-2xx answer becomes null in send, and an empty body is treated the same
				// way, so both fall through to the next address.
				if (!StringUtils.isEmpty(value)) {
					return value;
				}
				logger.warn("no value from " + address);
			} catch (IOException e) {
				logger.warn("info service failed: " + address, e);
			}
		}
		return null;
	}

	/**
	 * 以JSON格式POST请求数据
	 * @param url
	 * @param requestMsg - JSON格式
	 * @return 返回结果，失败返回null
	 */
	public static String httpRequest(String url, String requestMsg) {
		return httpRequest(url, requestMsg, "json");
	}

	/**
	 * POST请求数据
	 * @param url
	 * @param requestMsg
	 * @param contentType - 请求类型: text,xml,json 或完整的Content-Type
	 * @return 返回结果，失败返回null
	 */
	public static String httpRequest(String url, String requestMsg, String contentType) {
		// Short names expand, anything else passes through: "xml" becomes
		// "application/xml;charset=UTF-8", and "application/pdf" becomes
		// "application/pdf;charset=UTF-8"; a null contentType throws NullPointerException here,
		// outside the try.
		String mediaType = switch (contentType) {
			case "json" -> "application/json";
			case "xml" -> "application/xml";
			case "text" -> "text/plain";
			default -> contentType;
		};
		try {
			return send(url, requestMsg, mediaType + ";charset=UTF-8");
		} catch (IOException e) {
			logger.error("request failed: " + url, e);
			return null;
		}
	}

	/**
	 * GET when body is null, else POST; null for a non-2xx answer.
	 */
	private static String send(String address, String body, String contentType) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		if (connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setHostnameVerifier(new TrustAnyHostnameVerifier());
		}
		// With no body, no method is set and HttpURLConnection keeps its default GET.
		if (body != null) {
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = connection.getResponseCode();
		// Integer division keeps the class digit: 204 gives 2 and passes, while 404 gives 4 and
		// returns null without reading the body.
		if (code / 100 != 2) {
			logger.warn(address + " answered " + code);
			return null;
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
