/*
 * Checks that TrustAnyHostnameVerifier gives the same verdict as the platform's default verifier
 * for "localhost" with a null SSL session.
 */
package com.tk.util;

import static org.junit.Assert.assertEquals;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;

public class TrustAnyHostnameVerifierTest {
	@Test
	public void answersAsPlatformVerifier() {
		// The platform's default verifier refuses a name it is asked about outside a handshake.
		assertEquals(HttpsURLConnection.getDefaultHostnameVerifier().verify("localhost", null), new TrustAnyHostnameVerifier().verify("localhost", null));
	}
}
