package com.lorretia.entity;

/**
 * 灯: the name that MenuDialog's add dialog sets.
 */
public class Lamp {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
