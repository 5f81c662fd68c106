package com.alravik.android.content.news.snapshots.entities;

import java.io.Serializable;
import java.util.List;

/**
 * One snapshot: an image with a quick question and the answers a reader can vote for. Texts are
 * never null.
 */
public interface Snapshot extends Serializable {

	/**
	 * One answer to vote for; its id goes into the voting url.
	 */
	interface Answer extends Serializable {
		int getId();

		String getOrder();

		String getValue();
	}

	String getSnapshotId();

	String getImageUrl();

	String getQuickQuestion();

	String getQuickQuestionId();

	String getSection();

	String getChatter();

	String getCredit();

	boolean hasCredit();

	/**
	 * The answers in feed order, never empty.
	 */
	List<? extends Answer> getAnswers();
}
