/*
 * Holds the data array of class entries; it stays null unless parsing sets it.
 */
package com.coder.kzxt.entity;

import java.util.List;

/**
 * 课程的班级列表
 */
public class CourseClassResult {
	private List<CourseClassBean> data;

	public List<CourseClassBean> getData() {
		return data;
	}
}
