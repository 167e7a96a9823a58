/*
 * Holds one customer-service question and its reply, each with its time; the times are kept as
 * unparsed strings and stay null until set.
 */
package com.elbevan.sdk.bean;

/**
 * 客服问题及回复
 */
public class FeedBackProblem {

	/** 问题内容 */
	private String question;
	/** 提问时间 */
	private String question_date;
	/** 回复内容 */
	private String feedback;
	/** 回复时间 */
	private String feedback_date;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getQuestion_date() {
		return question_date;
	}

	public void setQuestion_date(String question_date) {
		this.question_date = question_date;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getFeedback_date() {
		return feedback_date;
	}

	public void setFeedback_date(String feedback_date) {
		this.feedback_date = feedback_date;
	}
}
