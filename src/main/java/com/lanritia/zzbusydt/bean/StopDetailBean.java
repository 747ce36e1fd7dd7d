/*
 * Holder for one route passing a stop, set field by field through its setters; rdirection is a
 * plain int that stays 0 until set.
 */
package com.lanritia.zzbusydt.bean;

/**
 * 经过某站点的线路
 */
public class StopDetailBean {
	private int rid;
	private String name;
	private String ename;
	private int rdirection;

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public int getRdirection() {
		return rdirection;
	}

	public void setRdirection(int rdirection) {
		this.rdirection = rdirection;
	}
}
