/*
 * Top-level object of the bus data: Gson fills its four lists by field name, and any list missing
 * from the JSON stays null.
 */
package com.lanritia.zzbusydt.bean;

import java.util.List;

/**
 * 随软件发布的公交数据，Gson 从 JSON 中按字段名读入。
 */
public class Message {
	private List<RouteBean> routeBeans;
	private List<StopBean> stopBeans;
	private List<RoutingBean> routingBeans;
	private List<RouteStopBean> routeStopBeans;

	public List<RouteBean> getRouteBeans() {
		return routeBeans;
	}

	public List<StopBean> getStopBeans() {
		return stopBeans;
	}

	public List<RoutingBean> getRoutingBeans() {
		return routingBeans;
	}

	public List<RouteStopBean> getRouteStopBeans() {
		return routeStopBeans;
	}
}
