/*
 * Maps the snapshot feed JSON onto SnapshotFeed, its snapshots, their answer groups and answers
 * through Jackson setters, then checks and completes them in the transform methods. Each
 * SnapshotImpl flattens its "Answers" groups into one answer list as they are set.
 * AnswerImpl.transform turns the ID text into an int, and SnapshotImpl.transform checks the
 * required fields, sets missing optional texts to "" and works out hasCredit.
 * SnapshotFeed.transform only replaces a missing list with an empty one, so getSnapshots returns
 * null until it has run when no "Snapshot" key was read.
 */
package com.alravik.android.content.news.snapshots.impl;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.snapshots.entities.Snapshot;
import com.alravik.android.content.news.snapshots.entities.Snapshots;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.ArrayList;
import java.util.List;

/**
 * The snapshots feed of a section:
 * {"Snapshot":[{"Answers":[{"Answer":[{"ID","Order","value"}]}],"Credit","QuickQuestion",
 * "QuickQuestionID","Section","SnapshotChatter","SnapshotId","SnapshotImage"}]}.
 * Invalid snapshots are dropped; the feed itself stays valid, possibly empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SnapshotFeed implements Snapshots, Transformable {
	private static final long serialVersionUID = 2745521968418360921L;

	private List<SnapshotImpl> snapshots;

	/**
	 * The setter's element type SnapshotImpl tells Jackson which class to build for each entry,
	 * while the getters widen it to Snapshot.
	 */
	@JsonProperty("Snapshot")
	public void setSnapshots(List<SnapshotImpl> snapshots) {
		this.snapshots = snapshots;
	}

	public List<? extends Snapshot> getSnapshots() {
		return snapshots;
	}

	/**
	 * All snapshots of the feed, voted ones included: the snapshot page shows the results of a
	 * question already voted on.
	 */
	@Override
	public List<? extends Snapshot> getSnapshots(Context context) {
		// Returns the same list as getSnapshots(); the context is not used.
		return snapshots;
	}

	@Override
	public void transform() throws InvalidEntityException {
		// A feed with no "Snapshot" key gets an empty list here rather than being rejected, so the
		// list can be iterated without a null check once transform has run.
		if (snapshots == null) {
			snapshots = new ArrayList<SnapshotImpl>();
		}
	}

	/**
	 * Used by SnapshotImpl.transform to turn absent optional texts into "".
	 */
	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * One snapshot; invalid without image, quick question, its id, section or a valid answer.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class SnapshotImpl implements Snapshot, Transformable {
		private static final long serialVersionUID = 1L;
		private String snapshotId;
		private String imageUrl;
		private String quickQuestion;
		private String quickQuestionId;
		private String section;
		private String chatter;
		private String credit;
		private boolean hasCredit;
		/**
		 * Final and filled only by setAnswers, so getAnswers never returns null; it is empty until
		 * "Answers" is read.
		 */
		private final List<AnswerImpl> answers = new ArrayList<AnswerImpl>();

		@JsonProperty("SnapshotId")
		public void setSnapshotId(String snapshotId) {
			this.snapshotId = snapshotId;
		}

		@JsonProperty("SnapshotImage")
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@JsonProperty("QuickQuestion")
		public void setQuickQuestion(String quickQuestion) {
			this.quickQuestion = quickQuestion;
		}

		@JsonProperty("QuickQuestionID")
		public void setQuickQuestionId(String quickQuestionId) {
			this.quickQuestionId = quickQuestionId;
		}

		@JsonProperty("Section")
		public void setSection(String section) {
			this.section = section;
		}

		@JsonProperty("SnapshotChatter")
		public void setChatter(String chatter) {
			this.chatter = chatter;
		}

		@JsonProperty("Credit")
		public void setCredit(String credit) {
			this.credit = credit;
		}

		/**
		 * "Answers" is a list of groups, each with an "Answer" list; they are kept as one list.
		 */
		@JsonProperty("Answers")
		public void setAnswers(List<AnswerGroup> groups) {
			// Clearing first makes a second call replace the answers instead of appending.
			// Example: groups [{"Answer":[a,b]},{"Answer":[c]}] give [a,b,c]; a group without
			// "Answer" adds nothing, and a null groups list leaves the answers empty.
			answers.clear();
			if (groups != null) {
				for (AnswerGroup group : groups) {
					if (group.answers != null) {
						answers.addAll(group.answers);
					}
				}
			}
		}

		@Override
		public String getSnapshotId() {
			return snapshotId;
		}

		@Override
		public String getImageUrl() {
			return imageUrl;
		}

		@Override
		public String getQuickQuestion() {
			return quickQuestion;
		}

		@Override
		public String getQuickQuestionId() {
			return quickQuestionId;
		}

		@Override
		public String getSection() {
			return section;
		}

		@Override
		public String getChatter() {
			return chatter;
		}

		@Override
		public String getCredit() {
			return credit;
		}

		@Override
		public boolean hasCredit() {
			return hasCredit;
		}

		@Override
		public List<? extends Answer> getAnswers() {
			return answers;
		}

		@Override
		public void transform() throws InvalidEntityException {
			// Image, question, question id and section are required; snapshotId, chatter and
			// credit are optional and get "" below.
			if (imageUrl == null || quickQuestion == null || quickQuestionId == null || section == null) {
				throw new InvalidEntityException("snapshot without image, question, question id or section");
			}
			// An empty answer list makes the snapshot invalid, whether "Answers" was absent or its
			// groups had no "Answer" entries.
			if (answers.isEmpty()) {
				throw new InvalidEntityException("snapshot without answers");
			}
			snapshotId = orEmpty(snapshotId);
			chatter = orEmpty(chatter);
			// True only for a non-empty credit: null and "" both give false, and both leave credit
			// as "".
			hasCredit = credit != null && credit.length() > 0;
			credit = orEmpty(credit);
		}
	}

	/** One entry of "Answers". */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class AnswerGroup {
		private List<AnswerImpl> answers;

		@JsonProperty("Answer")
		public void setAnswers(List<AnswerImpl> answers) {
			this.answers = answers;
		}
	}

	/** One answer; invalid without text or with an id that is not an integer. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class AnswerImpl implements Snapshot.Answer, Transformable {
		private static final long serialVersionUID = 1L;
		private String idText;
		private int id;
		private String order;
		private String value;

		@JsonProperty("ID")
		public void setIdText(String idText) {
			this.idText = idText;
		}

		@JsonProperty("Order")
		public void setOrder(String order) {
			this.order = order;
		}

		@JsonProperty("value")
		public void setValue(String value) {
			this.value = value;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public String getOrder() {
			return order;
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public void transform() throws InvalidEntityException {
			if (value == null || idText == null) {
				throw new InvalidEntityException("answer without value or ID");
			}
			try {
				// Trimming accepts padded ids, so " 12 " gives 12, while "1.5", "abc" or a value
				// beyond int range throw NumberFormatException and make the answer invalid.
				id = Integer.parseInt(idText.trim());
			} catch (NumberFormatException e) {
				throw new InvalidEntityException("answer ID is not an integer");
			}
			// Order is optional; a missing one becomes "" so getOrder does not return null after
			// transform.
			order = order == null ? "" : order;
		}
	}
}
