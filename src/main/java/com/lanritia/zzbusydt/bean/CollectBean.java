/*
 * Plain holder for one collected waiting stop: fields with getters and setters, and no logic or
 * checks.
 */
package com.lanritia.zzbusydt.bean;

/**
 * 收藏的候车站点
 */
public class CollectBean {
	private int id;
	private String name;
	private String ename;
	/**
	 * direction and position are plain ints that stay 0 until set; nothing here checks their
	 * range.
	 */
	private int direction;
	private int position;
	private String waitname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getWaitname() {
		return waitname;
	}

	public void setWaitname(String waitname) {
		this.waitname = waitname;
	}
}
