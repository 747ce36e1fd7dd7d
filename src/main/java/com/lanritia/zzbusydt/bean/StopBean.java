/*
 * Holder for one stop as Gson reads it from Message; first_word has only a getter, so only that
 * field-based filling sets it.
 */
package com.lanritia.zzbusydt.bean;

/**
 * 站点
 */
public class StopBean {
	private int id;
	private String name;
	private String first_letter;
	private String first_word;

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

	public String getFirst_letter() {
		return first_letter;
	}

	public void setFirst_letter(String first_letter) {
		this.first_letter = first_letter;
	}

	public String getFirst_word() {
		return first_word;
	}
}
