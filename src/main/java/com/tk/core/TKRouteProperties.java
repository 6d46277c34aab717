/*
 * Mutable holder of one group id, null until set, handed to requestApi.
 */
package com.tk.core;

/**
 * 路由配置：调用按此分组选择路由规则
 * The route group a call is routed by.
 */
public class TKRouteProperties {
	private String groupId;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
