/*
 * Models one multiple-choice question with its text, explanation, attempt counters, bookmark flag
 * and nested Option list, bound to snake_case JSON by Jackson. Nested options go through Option's
 * own mapping, so each element gets the same null-dropping and unknown-key capture. Undeclared
 * top-level keys collect in a map and are written back out, which keeps payload fields this class
 * does not name.
 */
package com.tordero.iasprep.model.mcq;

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
    "incorrect_attempts_count",
    "explanation_text",
    "id",
    "options",
    "question_text",
    "correct_attempts_count",
    "has_multiple_answers",
    "is_bookmarked"
})
public class Question {

    // Counters are boxed Integers. An absent key leaves null, which NON_NULL then omits, while an
    // explicit 0 is kept and written as 0.
    @JsonProperty("correct_attempts_count")
    private Integer correctAttemptsCount;
    @JsonProperty("explanation_text")
    private String explanationText;
    @JsonProperty("has_multiple_answers")
    private Boolean hasMultipleAnswers;
    @JsonProperty("id")
    private String id;
    @JsonProperty("incorrect_attempts_count")
    private Integer incorrectAttemptsCount;
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;
    @JsonProperty("question_text")
    private String questionText;
    // Starts null, so a question with no options set emits no options key at all. An empty list is
    // not null and serializes as [].
    @JsonProperty("options")
    private List<Option> options = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("incorrect_attempts_count")
    public Integer getIncorrectAttemptsCount() {
        return incorrectAttemptsCount;
    }

    @JsonProperty("incorrect_attempts_count")
    public void setIncorrectAttemptsCount(Integer incorrectAttemptsCount) {
        this.incorrectAttemptsCount = incorrectAttemptsCount;
    }

    @JsonProperty("explanation_text")
    public String getExplanationText() {
        return explanationText;
    }

    @JsonProperty("explanation_text")
    public void setExplanationText(String explanationText) {
        this.explanationText = explanationText;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("options")
    public List<Option> getOptions() {
        return options;
    }

    @JsonProperty("options")
    public void setOptions(List<Option> options) {
        this.options = options;
    }

    @JsonProperty("question_text")
    public String getQuestionText() {
        return questionText;
    }

    @JsonProperty("question_text")
    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    @JsonProperty("correct_attempts_count")
    public Integer getCorrectAttemptsCount() {
        return correctAttemptsCount;
    }

    @JsonProperty("correct_attempts_count")
    public void setCorrectAttemptsCount(Integer correctAttemptsCount) {
        this.correctAttemptsCount = correctAttemptsCount;
    }

    @JsonProperty("has_multiple_answers")
    public Boolean getHasMultipleAnswers() {
        return hasMultipleAnswers;
    }

    @JsonProperty("has_multiple_answers")
    public void setHasMultipleAnswers(Boolean hasMultipleAnswers) {
        this.hasMultipleAnswers = hasMultipleAnswers;
    }

    // The annotation, not the accessor name, binds this pair to is_bookmarked, so renaming the
    // methods does not change the JSON key.
    @JsonProperty("is_bookmarked")
    public Boolean getBookmarked() {
        return isBookmarked;
    }

    @JsonProperty("is_bookmarked")
    public void setBookmarked(Boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    // Returns the live map, not a copy, so entries a caller adds here are written as extra
    // top-level keys on the next serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this only for keys without a declared property. A key seen twice keeps its
    // last value because put overwrites the earlier one.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
