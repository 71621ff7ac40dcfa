/*
 * Class name and status with no setters or constructor, so only reflective parsing such as Gson
 * fills them.
 */
package com.coder.kzxt.entity;

/**
 * 课程的一个班级，status 1：已开始，0：未开始
 */
public class CourseClassBean {
	private String className;
	private String status;

	public String getClassName() {
		return className;
	}

	public String getStatus() {
		return status;
	}
}
