/*
 * Records one test attempt: its attempt number, marks, per-outcome question counts, when it
 * happened and two string ids, bound to snake_case JSON by Jackson. Each declared key maps through
 * an annotated field and accessor pair, and NON_NULL keeps unset values out of the output. Unknown
 * keys round-trip through a map.
 */
package com.tordero.iasprep.model.mcq;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "attempt_number",
    "marks_obtained",
    "correct_question_count",
    "incorrect_question_count",
    "attempt_date_time",
    "attempt_date",
    "attempt_time",
    "unanswered_question_count",
    "id",
    "test_id"
})
public class TestAttempt {

    // Boxed like the other numbers, so a missing attempt_number reads as null rather than 0; unbox
    // only after a null check.
    @JsonProperty("attempt_number")
    private Integer attemptNumber;
    @JsonProperty("marks_obtained")
    private Integer marksObtained;
    // The question counts are stored as received. Nothing here sums or cross-checks the correct,
    // incorrect and unanswered counts, so values such as 7, 2 and 1 are kept exactly.
    // marks_obtained is not derived from them either.
    @JsonProperty("correct_question_count")
    private Integer correctQuestionCount;
    @JsonProperty("incorrect_question_count")
    private Integer incorrectQuestionCount;
    // The date and time arrive three ways, combined and split, each as an unparsed string set on
    // its own, so the code does not keep them consistent with one another.
    @JsonProperty("attempt_date_time")
    private String attemptDateTime;
    @JsonProperty("attempt_date")
    private String attemptDate;
    @JsonProperty("attempt_time")
    private String attemptTime;
    @JsonProperty("unanswered_question_count")
    private Integer unansweredQuestionCount;
    // Both ids are kept as opaque strings with no format check.
    @JsonProperty("id")
    private String id;
    @JsonProperty("test_id")
    private String testId;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("attempt_number")
    public Integer getAttemptNumber() {
        return attemptNumber;
    }

    @JsonProperty("attempt_number")
    public void setAttemptNumber(Integer attemptNumber) {
        this.attemptNumber = attemptNumber;
    }

    @JsonProperty("marks_obtained")
    public Integer getMarksObtained() {
        return marksObtained;
    }

    @JsonProperty("marks_obtained")
    public void setMarksObtained(Integer marksObtained) {
        this.marksObtained = marksObtained;
    }

    @JsonProperty("correct_question_count")
    public Integer getCorrectQuestionCount() {
        return correctQuestionCount;
    }

    @JsonProperty("correct_question_count")
    public void setCorrectQuestionCount(Integer correctQuestionCount) {
        this.correctQuestionCount = correctQuestionCount;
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

    @JsonProperty("attempt_date")
    public String getAttemptDate() {
        return attemptDate;
    }

    @JsonProperty("attempt_date")
    public void setAttemptDate(String attemptDate) {
        this.attemptDate = attemptDate;
    }

    @JsonProperty("attempt_time")
    public String getAttemptTime() {
        return attemptTime;
    }

    @JsonProperty("attempt_time")
    public void setAttemptTime(String attemptTime) {
        this.attemptTime = attemptTime;
    }

    @JsonProperty("unanswered_question_count")
    public Integer getUnansweredQuestionCount() {
        return unansweredQuestionCount;
    }

    @JsonProperty("unanswered_question_count")
    public void setUnansweredQuestionCount(Integer unansweredQuestionCount) {
        this.unansweredQuestionCount = unansweredQuestionCount;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("test_id")
    public String getTestId() {
        return testId;
    }

    @JsonProperty("test_id")
    public void setTestId(String testId) {
        this.testId = testId;
    }

    // Returns the live map, so a caller adding entries changes what serialization emits as extra
    // top-level keys.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Receives only keys with no declared property, such as a key named score if a payload had
    // one. A repeated key keeps its last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
