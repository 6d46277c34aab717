/*
 * Checks an HTTPS server's hostname by passing each check to the default verifier that
 * HttpsURLConnection held when this class was loaded.
 */
package com.tk.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAnyHostnameVerifier implements HostnameVerifier {
	/**
	 * Read once at class initialization, so a later call to
	 * HttpsURLConnection.setDefaultHostnameVerifier does not change the verifier used here.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * 按平台默认规则校验主机名
	 * @param hostname : 主机名
	 * @param sslSession : SSLSession
	 * @return: 返回true则连接，返回false则不连接
	 */
	@Override
	public boolean verify(String hostname, SSLSession sslSession) {

		return PLATFORM_VERIFIER.verify(hostname, sslSession);
	}
}
