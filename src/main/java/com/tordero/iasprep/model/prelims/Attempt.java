/*
 * Holds one attempt at a test as Jackson reads it from snake_case JSON: test identity and
 * language, the per-question results as a list of QuestionAttempted, counts, marks and time taken.
 * The setters only assign and never derive or cross-check anything, so the correct, incorrect and
 * unanswered counts need not add up to test_questions_count, and the two time fields are not kept
 * in step. Keys the class does not declare are kept in a map and written back after the declared
 * properties.
 */
package com.tordero.iasprep.model.prelims;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Null fields are left out of the output entirely, so a count that was absent on input is dropped
 * on output rather than written as null or 0; the order list fixes the sequence of the declared
 * keys only.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "test_title",
        "test_language",
        "attempt_number",
        "test_id",
        "test_questions_count",
        "questions",
        "time_taken_str",
        "id",
        "marks_obtained",
        "incorrect_question_count",
        "attempt_date_time",
        "correct_question_count",
        "unanswered_question_count",
        "time_taken_in_seconds"
})
public class Attempt {

    @JsonProperty("test_title")
    private String testTitle;
    @JsonProperty("test_language")
    private String testLanguage;
    // Boxed Integer rather than int, so an absent attempt_number stays null instead of becoming 0.
    @JsonProperty("attempt_number")
    private Integer attemptNumber;
    @JsonProperty("test_id")
    private String testId;
    @JsonProperty("test_questions_count")
    private Integer testQuestionsCount;
    // Starts null, not empty: if the JSON has no questions key the getter returns null, so callers
    // must check before iterating.
    @JsonProperty("questions")
    private List<QuestionAttempted> questions = null;
    // Stored as text with no parsing, so its format is whatever the source sends.
    @JsonProperty("time_taken_str")
    private String timeTakenStr;
    @JsonProperty("id")
    private String id;
    // Double, so fractional marks such as 12.5 survive the round trip unchanged.
    @JsonProperty("marks_obtained")
    private Double marksObtained;
    @JsonProperty("incorrect_question_count")
    private Integer incorrectQuestionCount;
    // Kept as the raw string; no date parsing or format check happens here.
    @JsonProperty("attempt_date_time")
    private String attemptDateTime;
    @JsonProperty("correct_question_count")
    private Integer correctQuestionCount;
    @JsonProperty("unanswered_question_count")
    private Integer unansweredQuestionCount;
    // Double keeps fractional seconds, e.g. 90.5 stays 90.5 rather than being truncated.
    @JsonProperty("time_taken_in_seconds")
    private Double timeTakenInSeconds;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("test_title")
    public String getTestTitle() {
        return testTitle;
    }

    @JsonProperty("test_title")
    public void setTestTitle(String testTitle) {
        this.testTitle = testTitle;
    }

    @JsonProperty("test_language")
    public String getTestLanguage() {
        return testLanguage;
    }

    @JsonProperty("test_language")
    public void setTestLanguage(String testLanguage) {
        this.testLanguage = testLanguage;
    }

    @JsonProperty("attempt_number")
    public Integer getAttemptNumber() {
        return attemptNumber;
    }

    @JsonProperty("attempt_number")
    public void setAttemptNumber(Integer attemptNumber) {
        this.attemptNumber = attemptNumber;
    }

    @JsonProperty("test_id")
    public String getTestId() {
        return testId;
    }

    @JsonProperty("test_id")
    public void setTestId(String testId) {
        this.testId = testId;
    }

    @JsonProperty("test_questions_count")
    public Integer getTestQuestionsCount() {
        return testQuestionsCount;
    }

    @JsonProperty("test_questions_count")
    public void setTestQuestionsCount(Integer testQuestionsCount) {
        this.testQuestionsCount = testQuestionsCount;
    }

    // Returns the list Jackson built, so changes made through it show up in this attempt.
    @JsonProperty("questions")
    public List<QuestionAttempted> getQuestions() {
        return questions;
    }

    @JsonProperty("questions")
    public void setQuestions(List<QuestionAttempted> questions) {
        this.questions = questions;
    }

    @JsonProperty("time_taken_str")
    public String getTimeTakenStr() {
        return timeTakenStr;
    }

    @JsonProperty("time_taken_str")
    public void setTimeTakenStr(String timeTakenStr) {
        this.timeTakenStr = timeTakenStr;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("marks_obtained")
    public Double getMarksObtained() {
        return marksObtained;
    }

    @JsonProperty("marks_obtained")
    public void setMarksObtained(Double marksObtained) {
        this.marksObtained = marksObtained;
    }

    @JsonProperty("incorrect_question_count")
    public Integer getIncorrectQuestionCount() {
        return incorrectQuestionCount;
    }

    @JsonProperty("incorrect_question_count")
    public void setIncorrectQuestionCount(Integer incorrectQuestionCount) {
        this.incorrectQuestionCount = incorrectQuestionCount;
    }

    @JsonProperty("attempt_date_time")
    public String getAttemptDateTime() {
        return attemptDateTime;
    }

    @JsonProperty("attempt_date_time")
    public void setAttemptDateTime(String attemptDateTime) {
        this.attemptDateTime = attemptDateTime;
    }

    @JsonProperty("correct_question_count")
    public Integer getCorrectQuestionCount() {
        return correctQuestionCount;
    }

    @JsonProperty("correct_question_count")
    public void setCorrectQuestionCount(Integer correctQuestionCount) {
        this.correctQuestionCount = correctQuestionCount;
    }

    @JsonProperty("unanswered_question_count")
    public Integer getUnansweredQuestionCount() {
        return unansweredQuestionCount;
    }

    @JsonProperty("unanswered_question_count")
    public void setUnansweredQuestionCount(Integer unansweredQuestionCount) {
        this.unansweredQuestionCount = unansweredQuestionCount;
    }

    @JsonProperty("time_taken_in_seconds")
    public Double getTimeTakenInSeconds() {
        return timeTakenInSeconds;
    }

    @JsonProperty("time_taken_in_seconds")
    public void setTimeTakenInSeconds(Double timeTakenInSeconds) {
        this.timeTakenInSeconds = timeTakenInSeconds;
    }

    // Returns the live map, not a copy: entries added through it are written out as extra
    // top-level keys on the next serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called by Jackson for each key it cannot match to a declared property, e.g. {"score_band":
    // "A"} ends up as one map entry.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
