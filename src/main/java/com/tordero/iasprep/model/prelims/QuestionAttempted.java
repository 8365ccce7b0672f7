/*
 * Records one question within an attempt as read from JSON: its id, whether and how often it was
 * answered correctly or not, its status text, the question text in the first language, the options
 * marked and a bookmark flag. Each value is stored as received, so nothing here reconciles
 * has_solved_correctly with the two attempt counts. Extra keys are kept in a map and written back
 * after the declared ones.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "has_solved_correctly",
        "correct_attempts_count",
        "status",
        "first_language_question_text",
        "marked_option_id_list",
        "is_bookmarked",
        "incorrect_attempts_count"
})
public class QuestionAttempted {

    @JsonProperty("id")
    private String id;
    // Boxed Boolean: null means the key was absent, which is distinct from false.
    @JsonProperty("has_solved_correctly")
    private Boolean hasSolvedCorrectly;
    // Counts are independent boxed Integers with no check against each other or against
    // has_solved_correctly, e.g. 2 correct and 1 incorrect may sit beside any flag value.
    @JsonProperty("correct_attempts_count")
    private Integer correctAttemptsCount;
    // Free-form string; no allowed values are checked here.
    @JsonProperty("status")
    private String status;
    @JsonProperty("first_language_question_text")
    private String firstLanguageQuestionText;
    // List of Object, so each marked id keeps whatever JSON type it had, e.g. [3, "b"] yields an
    // Integer and a String; starts null, so a record without this key returns null rather than an
    // empty list.
    @JsonProperty("marked_option_id_list")
    private List<Object> markedOptionIdList = null;
    // Same null-versus-false rule as has_solved_correctly.
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;
    @JsonProperty("incorrect_attempts_count")
    private Integer incorrectAttemptsCount;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("has_solved_correctly")
    public Boolean getHasSolvedCorrectly() {
        return hasSolvedCorrectly;
    }

    @JsonProperty("has_solved_correctly")
    public void setHasSolvedCorrectly(Boolean hasSolvedCorrectly) {
        this.hasSolvedCorrectly = hasSolvedCorrectly;
    }

    @JsonProperty("correct_attempts_count")
    public Integer getCorrectAttemptsCount() {
        return correctAttemptsCount;
    }

    @JsonProperty("correct_attempts_count")
    public void setCorrectAttemptsCount(Integer correctAttemptsCount) {
        this.correctAttemptsCount = correctAttemptsCount;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("first_language_question_text")
    public String getFirstLanguageQuestionText() {
        return firstLanguageQuestionText;
    }

    @JsonProperty("first_language_question_text")
    public void setFirstLanguageQuestionText(String firstLanguageQuestionText) {
        this.firstLanguageQuestionText = firstLanguageQuestionText;
    }

    @JsonProperty("marked_option_id_list")
    public List<Object> getMarkedOptionIdList() {
        return markedOptionIdList;
    }

    @JsonProperty("marked_option_id_list")
    public void setMarkedOptionIdList(List<Object> markedOptionIdList) {
        this.markedOptionIdList = markedOptionIdList;
    }

    @JsonProperty("is_bookmarked")
    public Boolean getIsBookmarked() {
        return isBookmarked;
    }

    @JsonProperty("is_bookmarked")
    public void setIsBookmarked(Boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    @JsonProperty("incorrect_attempts_count")
    public Integer getIncorrectAttemptsCount() {
        return incorrectAttemptsCount;
    }

    @JsonProperty("incorrect_attempts_count")
    public void setIncorrectAttemptsCount(Integer incorrectAttemptsCount) {
        this.incorrectAttemptsCount = incorrectAttemptsCount;
    }

    // Returns the live map; anything put in it is emitted as a top-level key.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for each unknown key; a duplicate keeps the last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
