/*
 * Course fields from server JSON, all kept as strings, including the score and the student count.
 * The class is Serializable, so an instance can travel as an Intent extra, as the tests do with
 * the "Bean" extra.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 我的课程（服务器返回的 json）
 */
public class MyCourseBean implements Serializable {
	private String courseId;
	private String title;
	private String teachersName;
	private String score;
	private String studentNum;
	private String pic;
	private String publicCourse;

	public String getCourseId() {
		return courseId;
	}

	public String getTitle() {
		return title;
	}

	public String getTeachersName() {
		return teachersName;
	}

	public String getScore() {
		return score;
	}

	public String getStudentNum() {
		return studentNum;
	}

	public String getPic() {
		return pic;
	}

	public String getPublicCourse() {
		return publicCourse;
	}
}
