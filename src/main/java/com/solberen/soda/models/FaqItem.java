/*
 * A holder for one question and its answer, plus an open or closed flag that starts false, so
 * every answer begins closed until something selects it.
 */
package com.solberen.soda.models;

/**
 * One FAQ entry. selected says whether the answer is open; FaqListAdapter keeps it here so the
 * state survives row recycling.
 */
public class FaqItem {
	private String question;
	private String answer;
	private boolean selected = false;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
