package com.evtezo.tzx.bean;

import java.io.Serializable;

/**
 * One course of the course table. week is the day (1 Monday .. 7 Sunday), section the first period
 * it takes and classes how many periods it lasts. A course without a title is a blank cell, which
 * is what a new Course is.
 */
public class Course implements Serializable {

	private int id;
	private String title = "";
	private String teacher = "";
	private int classes;
	private int week;
	private int section;

	public boolean isBlank() {
		return title == null || title.length() == 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public int getClasses() {
		return classes;
	}

	public void setClasses(int classes) {
		this.classes = classes;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}
}
