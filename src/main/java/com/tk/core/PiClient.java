/*
 * Routes an API call for a customer to the application server that serves that customer and
 * returns that server's reply or a JSON error. requestApi requires five non-empty arguments and
 * checks the app secret against one fetched by app id. It then turns the last three digits of the
 * customer id into a route key and resolves that key to a server address through the group's route
 * list. Next it reads the interface's protocol, path and port, builds the URL and sends the
 * message there. App secrets, route addresses, interface infos and the route list are fetched
 * remotely on first need and then read from CacheUtils. Failures found along the way come back as
 * {"code","msg","result"} JSON strings.
 */
package com.tk.core;

import com.tk.util.CacheUtils;
import com.tk.util.HttpClientUtil;
import com.tk.util.JacksonUtil;
import com.tk.util.PropertiesUtil;
import com.tk.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PiClient {
	protected static Log logger = LogFactory.getLog(PiClient.class);

	/**
	 * Shared by every call of the five-argument requestApi, which overwrites its group id before
	 * each use.
	 */
	private static TKRouteProperties routeProperties = new TKRouteProperties();
	private static PropertiesUtil propertiesUtil = new PropertiesUtil("nginxIp.properties");
	/**
	 * Read once at class load from nginxIp.properties; route list entries must carry this group as
	 * their routeType when no TKRouteProperties is passed in.
	 */
	private static String groupId = propertiesUtil.readProperty("defaultGroupId");
	
	/**
	 * 这里可完成多用户分布式架构信息的获取操作，返回用户路由的应用服务器ip地址，((n+1)!接口调用功能<S->C> 
	 * @param customerId -客户id
	 * @param interfaceName -要调用的接口名称
	 * @param requestMsg -参加：JSON格式 如：接口个参数上送为 username=111&address=222,上送数据则为：{"username":"111","address":"222"}
	 * @param appId -参数为：店铺标识即店铺encid，如果是中心或者网点，传公司eid
	 * @param appSecret -店铺秘钥信息,后台会去验证该秘钥是否匹配
	 * @return 请求结果：JSON 格式,如{"code":200,"msg":"","result":""}
	 */
	public static String requestApi(String customerId,String interfaceName,String requestMsg,String appId,String appSecret) {
		routeProperties.setGroupId(groupId);
		return requestApi(customerId, interfaceName, requestMsg, appId, appSecret, routeProperties);
	}
	
	/**
	 * The group id in routeProperties both selects route entries and forms part of the route cache
	 * key.
	 */
	public static String requestApi(String customerId,String interfaceName,String requestMsg,String appId,String appSecret,TKRouteProperties routeProperties) {
		logger.debug("requestApi...:" + interfaceName);
		String result = null;
		// Any null or empty argument ends the call with 400 before anything is trimmed or fetched.
		if(StringUtils.isEmpty(customerId) || StringUtils.isEmpty(interfaceName) || StringUtils.isEmpty(requestMsg) || StringUtils.isEmpty(appId) || StringUtils.isEmpty(appSecret)) {
			return getResultJson("400","非法参数", "");
		}
		customerId = customerId.trim();
		interfaceName= interfaceName.trim();
		requestMsg = requestMsg.trim();
		appId = appId.trim();
		appSecret = appSecret.trim();
		String cacheAppSecret = getCacheAppSecret(appId);
		logger.debug("cacheAppSecret found:" + !StringUtils.isEmpty(cacheAppSecret));
		if(StringUtils.isEmpty(cacheAppSecret)) {
			return getResultJson("400","非法参数", "");
		}
		// The comparison is exact and case-sensitive after the caller's secret is trimmed; a
		// missing secret and a wrong one give the same 400 reply.
		if(!cacheAppSecret.equals(appSecret)) {
			return getResultJson("400","非法参数", "");
		}
		try {
			// The last three characters must parse as an int: customerId "10045" gives "045" and
			// route key 45. An id shorter than three characters, or one ending in non-digits,
			// throws, and the catch below turns that into a 500 reply.
			int routeKey = Integer.parseInt(customerId.substring(customerId.length() - 3));
			logger.debug("routeKey:"+routeKey);
			// A null result means either that no route list could be fetched or that no entry
			// covered the key for this group.
			String routeAddress = getServerIP(routeKey,routeProperties);
			if(routeAddress == null) {
				return getResultJson("500","路由规则不存在", "");
			}
			//路由请求数据
			String[] interfaceInfo = getServiceInfo(interfaceName);
			if (interfaceInfo == null) {
				return getResultJson("500","服务信息不存在", "");
			}
			// Positions fixed by getServiceInfo: lower-cased protocol, then path, then port.
			String protocolType = interfaceInfo[0];
			String uri = interfaceInfo[1];
			String port = interfaceInfo[2];
			// 获取接口地址
			String interfaceAddress = getInterfaceAddress(routeAddress, protocolType, uri, port);
			if(interfaceAddress == null) {
				return getResultJson("500","服务信息不存在", "");
			}
			logger.debug("interfaceAddress:" + interfaceAddress +" ,protocolType:" + protocolType+" ,requestMsg:"+requestMsg);
			//路由请求数据未加密处理，如果做数据加密，请上层调用方处理数据加密问题
			result = getInterfaceResponse(interfaceAddress,protocolType,requestMsg);
			logger.debug("requestApi :"+result);
			// An empty reply is not passed through; it is replaced by a generic 500.
			if(!StringUtils.isEmpty(result)) {
				return result;
			}
			return  getResultJson("500","服务器内部错误", "");
		} catch (Exception e) {
			e.printStackTrace();
			return  getResultJson("500","服务器内部错误", "");
		}
	}
	
	/**
	 * 返回结果
	 * @param code
	 * @param msg
	 * @param result
	 * @return
	 */
	private static String getResultJson(String code,String msg,String result) {
		// An empty code falls back to "400" and an empty result to "{}", so every reply carries
		// all three fields.
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", StringUtils.isEmpty(code) ? "400" : code);
		map.put("msg", StringUtils.isEmpty(msg) ? "" : msg);
		map.put("result", StringUtils.isEmpty(result) ? "{}" : result);
		return JacksonUtil.writeMapJSON(map);
	}
	
	/**
	 * 获取缓存中的秘钥信息
	 * @param appId
	 * @return
	 */
	private static String getCacheAppSecret(String appId) {
		// Only a non-empty fetched secret is cached, so an unknown app id is queried again on
		// every call. Secrets are kept and fetched under "appSecret." + app id, apart from interface
		// infos, routeInfo and route keys, so none of those passes as an app's secret.
		appId = "appSecret." + appId;
		String cacheAppSecret = (String) CacheUtils.get(appId);
		if (StringUtils.isEmpty(cacheAppSecret)) {
			cacheAppSecret = HttpClientUtil.getStringFromAllServerWithNginx(appId);//调用查询接口
			//在将秘钥加入缓存
			if (!StringUtils.isEmpty(cacheAppSecret)) {
				CacheUtils.put(appId, cacheAppSecret.trim());
			}
		}
		return cacheAppSecret;
	}
	
	/**
	 * 获取要路由的应用服务器地址
	 * 
	 * @param routeKey
	 * @param routeProperties
	 * @return 返回用户对应的应用服务器IP
	 */
	private static String getServerIP(int routeKey,TKRouteProperties routeProperties) {
		// The cache key joins the route key and group id as text, e.g. key 45 and group "g1" give
		// "45g1". The same key is therefore cached separately for each group.
		String ip = (String) CacheUtils.get(routeKey+routeProperties.getGroupId());
		if (!StringUtils.isEmpty(ip)) {
			return ip;
		}
		List<Map> routeList = getRouteList();
		if (routeList == null) {
			return null;
		}
		ip = getIp(routeKey, routeList,routeProperties.getGroupId());
		// A miss is not cached, so an unroutable key goes back to the route list on every call.
		if (!StringUtils.isEmpty(ip)) {
			CacheUtils.put(routeKey+routeProperties.getGroupId(), ip);
		}
		return ip;
	}
	
	/**
	 * 获取接口信息
	 * 
	 * @param interfaceName
	 * @return
	 */
	private static String[] getServiceInfo(String interfaceName) {
		// The remote form is "protocol,path,port", e.g. "HTTP, api/x ,8080" becomes
		// ["http","api/x","8080"], and that trimmed array is what gets cached.
		String[] info = (String[]) CacheUtils.get(interfaceName);
		if (info == null) {
			String interfaceInfo = HttpClientUtil.getStringFromAllServerWithNginx(interfaceName);//远程接口信息
			if (interfaceInfo != null) {
				info = interfaceInfo.split(",");
				// Anything other than exactly three comma-separated parts is rejected and not
				// cached. split drops trailing empty parts, so "http,api/x," fails here too.
				if (info.length != 3) {
					return null;
				}
				try {
					// 处理数据
					info[0] = info[0].trim().toLowerCase();
					info[1] = info[1].trim();
					info[2] = info[2].trim();
					CacheUtils.put(interfaceName, info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return info;
	}

	/**
	 * 获取接口地址
	 * 
	 * @param routeAddress
	 * @param protocolType
	 * @param uri
	 * @param port
	 * @return
	 */
	private static String getInterfaceAddress(String routeAddress, String protocolType, String uri, String port) {
		if (StringUtils.isEmpty(routeAddress) || StringUtils.isEmpty(protocolType) || StringUtils.isEmpty(uri) || StringUtils.isEmpty(port)) {
			return null;
		}
		String interfaceAddress = protocolType + "://" + routeAddress + ":" + port + "/" + uri;
		return interfaceAddress.trim();
	}
	
	/**
	 * 发送请求信息
	 * @param interfaceAddress
	 * @param protocolType
	 * @param requestMsg
	 * @return
	 */
	private static String getInterfaceResponse(String interfaceAddress,String protocolType,String requestMsg) {
		String result =null;
		try {
			// Only the exact string "http" is sent; because getServiceInfo lower-cases the
			// protocol, "HTTP" in the remote info matches as well.
			if(protocolType.equals("http")) {
				result = HttpClientUtil.httpRequest(interfaceAddress, requestMsg);
			}else {
				// An unknown protocol gets the 500 reply; an exception leaves null, which the caller
				// also turns into a 500 reply.
				result = getResultJson("500","未知协议类型", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 获取路由ip信息
	 * 
	 * @param routeKey
	 * @param routeList
	 * @param groupId
	 * @return
	 */
	private static String getIp(int routeKey, List<Map> routeList,String groupId) {
		if (routeList == null) {
			return null;
		}
		// 遍历map
		try {
			// Entries are scanned in list order and the first one wins: its inclusive range
			// startIndex..endIndex must hold the key and its routeType must equal the group. For
			// example, key 45 matches an entry 0..99 of that group.
			for (Map map : routeList) {
				if (map == null) {
					continue;
				}
				Integer startIndex = (Integer) map.get("startIndex");
				Integer endIndex = (Integer) map.get("endIndex");
				String routeIp = (String) map.get("routeIp");
				String routeType = (String) map.get("routeType");
				if (routeKey >= startIndex && routeKey <= endIndex && routeType.equals(groupId)) {
					// A matching entry with no address ends the search with null instead of trying
					// later entries.
					if (!StringUtils.isEmpty(routeIp)) {
						return routeIp.trim();
					}
					return null;
				}
			}
		} catch (Exception e) {
			// A missing or non-integer range field, or a missing routeType, throws during the
			// scan, which then returns null.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取接口-路由列表信息
	 * @return
	 */
	private static List<Map> getRouteList() {
		// The parsed list is cached as a whole under "routeInfo" and reused by later route-key
		// lookups.
		List<Map> routeList = (List<Map>) CacheUtils.get("routeInfo");
		// 缓存中没有则获取远程
		if(routeList == null) {
			String routeInfo = HttpClientUtil.getStringFromAllServerWithNginx("routeInfo");//远程接口信息
			if(routeInfo == null) {
				return null;
			}
			logger.debug("routeInfo:"+routeInfo);
			// Expected to be a JSON array of objects with the startIndex, endIndex, routeIp and
			// routeType fields that getIp reads.
			routeList = JacksonUtil.readJson2List(routeInfo);
			CacheUtils.put("routeInfo", routeList);
		}
		return routeList;
	}
}
