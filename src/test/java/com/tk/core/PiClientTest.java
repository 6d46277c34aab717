package com.tk.core;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * PiClient and PiClientEnc against the stand-in servers of stubs/ and its data file.
 */
public class PiClientTest {
	private static final String BODY = "{\"username\":\"111\"}";
	/**
	 * Expected echo prefixes for the two application hosts; each test appends the content type and
	 * body it expects.
	 */
	private static final String SERVER_1 = "host=127.0.0.1:18091 path=/order/query contentType=";
	private static final String SERVER_2 = "host=127.0.0.2:18091 path=/order/query contentType=";

	/**
	 * Reflection is needed because a class in the unnamed package cannot be imported from
	 * com.tk.core; main binds fixed ports and returns, so the servers keep running for every test
	 * in this JVM.
	 */
	@BeforeClass
	public static void startServers() throws Exception {
		// PiServers is the stand-in of stubs/, compiled with the tests in the default package.
		Class.forName("PiServers").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
	}

	private static TKRouteProperties group(String groupId) {
		TKRouteProperties routeProperties = new TKRouteProperties();
		routeProperties.setGroupId(groupId);
		return routeProperties;
	}

	private static void assertReply(String code, String msg, String reply) throws Exception {
		// The whole reply is compared as a map, so result must arrive as the JSON string "{}", not
		// as an object.
		assertEquals(Map.of("code", code, "msg", msg, "result", "{}"), new ObjectMapper().readValue(reply, Map.class));
	}

	/** Asserts the reply of PiClient and of PiClientEnc to the same call. */
	private static void assertBothReply(String code, String msg, String customerId, String interfaceName, String appId, String appSecret, String groupId) throws Exception {
		assertReply(code, msg, PiClient.requestApi(customerId, interfaceName, BODY, appId, appSecret, group(groupId)));
		// Passing "json" to PiClientEnc must give the same reply as PiClient.
		assertReply(code, msg, PiClientEnc.requestApi(customerId, interfaceName, BODY, appId, appSecret, "json", group(groupId)));
	}

	@Test
	public void routesByDefaultGroupAndRouteKey() {
		// Same app and no group, so only the customer id differs; C10042 and C10742 reach
		// different hosts.
		assertEquals(SERVER_1 + "application/json;charset=UTF-8 body=" + BODY, PiClient.requestApi("C10042", "order.query", BODY, "shop1", "s3cret1"));
		assertEquals(SERVER_2 + "application/json;charset=UTF-8 body=" + BODY, PiClient.requestApi("C10742", "order.query", BODY, "shop1", "s3cret1"));
	}

	@Test
	public void routesByCallersGroup() {
		// Group g2 sends C10042, which reaches host 1 without a group, to host 2 instead.
		assertEquals(SERVER_2 + "application/json;charset=UTF-8 body=" + BODY, PiClient.requestApi("C10042", "order.query", BODY, "shop2", "s3cret2", group("g2")));
	}

	@Test
	public void encSendsContentType() {
		// "xml" arrives as application/xml, through HttpClientUtil's mapping of short names.
		assertEquals(SERVER_2 + "application/xml;charset=UTF-8 body=" + BODY, PiClientEnc.requestApi("C10742", "order.query", BODY, "shop1", "s3cret1", "xml"));
	}

	@Test
	public void encRoutesByCallersGroup() {
		assertEquals(SERVER_2 + "text/plain;charset=UTF-8 body=" + BODY, PiClientEnc.requestApi("C10042", "order.query", BODY, "shop1", "s3cret1", "text", group("g2")));
	}

	@Test
	public void refusesEmptyArgumentUnknownAppAndWrongSecret() throws Exception {
		assertBothReply("400", "非法参数", "", "order.query", "shop1", "s3cret1", "g1");
		// An empty content type is refused like any other empty argument.
		assertReply("400", "非法参数", PiClientEnc.requestApi("C10042", "order.query", BODY, "shop1", "s3cret1", ""));
		assertBothReply("400", "非法参数", "C10042", "order.query", "shop9", "s3cret1", "g1");
		assertBothReply("400", "非法参数", "C10042", "order.query", "shop1", "s3cret2", "g1");
		// An interface name as app id with its info as secret.
		assertBothReply("400", "非法参数", "C10042", "order.query", "order.upload", "ftp,order/upload,21", "g1");
	}

	@Test
	public void failsWithoutRouteOrServiceInfo() throws Exception {
		// Group g9 has no route rule, so the call fails before any application server is
		// contacted.
		assertBothReply("500", "路由规则不存在", "C10042", "order.query", "shop1", "s3cret1", "g9");
		assertBothReply("500", "服务信息不存在", "C10042", "order.missing", "shop1", "s3cret1", "g1");
		assertBothReply("500", "服务信息不存在", "C10042", "order.broken", "shop1", "s3cret1", "g1");
	}

	@Test
	public void failsOnShortCustomerIdAndUnknownProtocol() throws Exception {
		// A two-character customer id ends in an internal error rather than a refusal.
		assertBothReply("500", "服务器内部错误", "C1", "order.query", "shop1", "s3cret1", "g1");
		// order.upload's info names the ftp protocol, which neither client handles.
		assertBothReply("500", "未知协议类型", "C10042", "order.upload", "shop1", "s3cret1", "g1");
	}
}
