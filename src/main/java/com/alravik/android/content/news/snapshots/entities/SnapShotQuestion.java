package com.alravik.android.content.news.snapshots.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The results of a snapshot question, as returned after a vote: the answer counts, per location
 * ("Overall" and the like).
 */
public interface SnapShotQuestion extends Serializable {

	/**
	 * The counts of one location.
	 */
	interface LocationResults extends Serializable {
		String getLocationName();

		String getLocationType();

		List<? extends AnswerResult> getAnswers();
	}

	/**
	 * The count of one answer.
	 */
	interface AnswerResult extends Serializable {
		String getAnswerId();

		String getAnswerText();

		String getAnswerOrder();

		String getAnswerCount();
	}

	String getQuestionId();

	String getQuestionText();

	List<? extends LocationResults> getLocations();
}
