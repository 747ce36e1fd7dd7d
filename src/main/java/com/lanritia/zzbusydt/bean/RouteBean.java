/*
 * Plain holder for one route row per direction, filled either by Gson as part of Message or
 * through its setters.
 */
package com.lanritia.zzbusydt.bean;

/**
 * 线路（每个方向一行）
 */
public class RouteBean {
	private int rid;
	private String name;
	private String sname;
	private String ename;
	private String rtime;
	/**
	 * price and direction have getters but no setters, so only field-based filling such as Gson's
	 * sets them.
	 */
	private String price;
	private int direction;

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getRtime() {
		return rtime;
	}

	public void setRtime(String rtime) {
		this.rtime = rtime;
	}

	public String getPrice() {
		return price;
	}

	public int getDirection() {
		return direction;
	}
}
