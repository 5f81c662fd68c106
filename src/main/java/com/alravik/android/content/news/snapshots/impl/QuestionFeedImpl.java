/*
 * Maps a snapshot question reply with Jackson into nested Question, Location and Answer holders.
 * transform() then fixes the chosen question, and the SnapShotQuestion getters read it. Those
 * getters must not be called before a successful transform(), because the question field is null
 * until then. transform() also fills in "" for a missing text and an empty list for missing
 * locations. Location has a transform() of its own that does the same for its name, type and
 * answers, and the outer transform() does not call it.
 */
package com.alravik.android.content.news.snapshots.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.snapshots.entities.SnapShotQuestion;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to a snapshot vote or results request:
 * {"question":[{"location":[{"answer":[{"answerCount","answerId","answerOrder","answerText"}],
 * "location_name","location_type"}],"questionId","questionText"}]}.
 * Only the first question is exposed; without one, or without its id, the reply is invalid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionFeedImpl implements SnapShotQuestion, Transformable {
	private static final long serialVersionUID = -4405338925950947417L;

	/**
	 * Holds the whole parsed list only until transform() picks its first entry.
	 */
	private List<Question> questions;

	/**
	 * Set by transform() and null before it; the getters read it without a guard.
	 */
	private Question question;

	@JsonProperty("question")
	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}

	@Override
	public String getQuestionId() {
		return question.questionId;
	}

	@Override
	public String getQuestionText() {
		return question.questionText;
	}

	@Override
	public List<? extends LocationResults> getLocations() {
		return question.locations;
	}

	@Override
	public void transform() throws InvalidEntityException {
		if (questions == null || questions.isEmpty()) {
			throw new InvalidEntityException("no question");
		}
		// Later entries are ignored, so a reply with three questions exposes only the first.
		question = questions.get(0);
		// Only the chosen question has to be kept.
		questions = null;
		// A missing questionId fails the reply, while a missing text only becomes "" below.
		if (question.questionId == null) {
			throw new InvalidEntityException("question without questionId");
		}
		if (question.questionText == null) {
			question.questionText = "";
		}
		if (question.locations == null) {
			// An empty list, so that getLocations() is non-null after transform().
			question.locations = new ArrayList<Location>();
		}
	}

	/** One "question" entry. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Question implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private String questionId;
		private String questionText;
		private List<Location> locations;

		public void setQuestionId(String questionId) {
			this.questionId = questionId;
		}

		public void setQuestionText(String questionText) {
			this.questionText = questionText;
		}

		@JsonProperty("location")
		public void setLocations(List<Location> locations) {
			this.locations = locations;
		}
	}

	/** One "location" entry of a question. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Location implements LocationResults, Transformable {
		private static final long serialVersionUID = 1L;
		private String locationName;
		private String locationType;
		private List<Answer> answers;

		/**
		 * Keys with underscores need explicit names, because the setter name would map to
		 * "locationName" instead of "location_name".
		 */
		@JsonProperty("location_name")
		public void setLocationName(String locationName) {
			this.locationName = locationName;
		}

		@JsonProperty("location_type")
		public void setLocationType(String locationType) {
			this.locationType = locationType;
		}

		@JsonProperty("answer")
		public void setAnswers(List<Answer> answers) {
			this.answers = answers;
		}

		@Override
		public String getLocationName() {
			return locationName;
		}

		@Override
		public String getLocationType() {
			return locationType;
		}

		@Override
		public List<? extends AnswerResult> getAnswers() {
			return answers;
		}

		@Override
		public void transform() throws InvalidEntityException {
			// Defaults are applied here so that the LocationResults getters return non-null values
			// once this has run.
			if (locationName == null) {
				locationName = "";
			}
			if (locationType == null) {
				locationType = "";
			}
			if (answers == null) {
				answers = new ArrayList<Answer>();
			}
		}
	}

	/** One "answer" entry of a location. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Answer implements AnswerResult {
		private static final long serialVersionUID = 1L;
		/**
		 * All four values stay as the reply's strings; none is parsed or given a default.
		 */
		private String answerId;
		private String answerText;
		private String answerOrder;
		private String answerCount;

		public void setAnswerId(String answerId) {
			this.answerId = answerId;
		}

		public void setAnswerText(String answerText) {
			this.answerText = answerText;
		}

		public void setAnswerOrder(String answerOrder) {
			this.answerOrder = answerOrder;
		}

		public void setAnswerCount(String answerCount) {
			this.answerCount = answerCount;
		}

		@Override
		public String getAnswerId() {
			return answerId;
		}

		@Override
		public String getAnswerText() {
			return answerText;
		}

		@Override
		public String getAnswerOrder() {
			return answerOrder;
		}

		@Override
		public String getAnswerCount() {
			return answerCount;
		}
	}
}
