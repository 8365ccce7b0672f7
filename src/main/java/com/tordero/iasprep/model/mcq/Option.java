/*
 * Holds one answer choice of a multiple-choice question as Jackson reads it from JSON and writes
 * it back. Each snake_case key binds to a boxed field through paired @JsonProperty accessors. Keys
 * the class does not declare are parked in a map by the any-setter and emitted again by the
 * any-getter, so they survive a read-then-write round trip.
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

/**
 * NON_NULL drops every property that is still null on output, so an Option given only option_text
 * serializes to that single key. The order list fixes key order regardless of field order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "option_text",
    "is_correct_answer",
    "question_id",
    "id"
})
public class Option {

    @JsonProperty("id")
    private String id;
    // Boxed, so a missing key stays null rather than false; unbox only after a null check.
    @JsonProperty("is_correct_answer")
    private Boolean isCorrectAnswer;
    @JsonProperty("option_text")
    private String optionText;
    @JsonProperty("question_id")
    private String questionId;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("option_text")
    public String getOptionText() {
        return optionText;
    }

    @JsonProperty("option_text")
    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    @JsonProperty("is_correct_answer")
    public Boolean getIsCorrectAnswer() {
        return isCorrectAnswer;
    }

    @JsonProperty("is_correct_answer")
    public void setIsCorrectAnswer(Boolean isCorrectAnswer) {
        this.isCorrectAnswer = isCorrectAnswer;
    }

    @JsonProperty("question_id")
    public String getQuestionId() {
        return questionId;
    }

    @JsonProperty("question_id")
    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this only for keys with no declared property, and a key seen twice keeps its
    // last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
