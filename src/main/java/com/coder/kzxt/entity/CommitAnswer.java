/*
 * Mutable answer record for one question: the question id and type, the id of the exam result, and
 * the list of chosen answers.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;

/**
 * 一道题的答案（考试界面填写）
 */
public class CommitAnswer {
	private String questionId;
	private String questionType;// 答案按题型分组提交
	private String resultId;// 本次考试
	/**
	 * The list starts empty rather than null, so answers can be added straight away; the setter
	 * replaces it and accepts null.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();// 选择的答案

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public ArrayList<String> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<String> resultList) {
		this.resultList = resultList;
	}
}
