/*
 * Read-only holder filled by Gson as part of Message; it has no setters, so its ints stay 0 unless
 * the JSON supplies them.
 */
package com.lanritia.zzbusydt.bean;

/**
 * 线路经过的站点
 */
public class RouteStopBean {
	private int id;
	private int routing_id;
	private int stop_id;
	private int position;
	private int direction;

	public int getId() {
		return id;
	}

	public int getRouting_id() {
		return routing_id;
	}

	public int getStop_id() {
		return stop_id;
	}

	public int getPosition() {
		return position;
	}

	public int getDirection() {
		return direction;
	}
}
