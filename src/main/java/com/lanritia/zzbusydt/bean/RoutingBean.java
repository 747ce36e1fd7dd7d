/*
 * Read-only holder filled by Gson as part of Message; it has no setters.
 */
package com.lanritia.zzbusydt.bean;

/**
 * 线路的运行时间和票价
 */
public class RoutingBean {
	private int id;
	private String name;
	private String running_time;
	private String price;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRunning_time() {
		return running_time;
	}

	public String getPrice() {
		return price;
	}
}
