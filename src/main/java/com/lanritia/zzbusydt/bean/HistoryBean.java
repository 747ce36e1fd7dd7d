/*
 * Plain holder for one browsing-history entry. It has the same fields as CollectBean plus _id,
 * flag and date, with getters and setters only.
 */
package com.lanritia.zzbusydt.bean;

/**
 * 浏览历史
 */
public class HistoryBean {
	/**
	 * _id and id are separate fields, each with its own accessor pair, so setting one never
	 * changes the other.
	 */
	private int _id;
	private int id;
	private String name;
	private String ename;
	private int direction;
	private int position;
	private String waitname;
	private int flag;
	/**
	 * date is kept as a String; nothing here parses it or checks its format.
	 */
	private String date;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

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

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
