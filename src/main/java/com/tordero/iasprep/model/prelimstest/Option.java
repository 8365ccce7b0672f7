/*
 * Holds one answer option as Jackson binds it: an option id, the id of the question it belongs to,
 * option text in two languages and whether it is a correct answer.
 */
package com.tordero.iasprep.model.prelimstest;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Jackson model of one answer option. It does not implement Parcelable; it is Serializable so
 * that AttemptQuestion can write its options into a parcel. Null fields are omitted
 * from written JSON, and unknown keys go to additionalProperties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "question_id",
    "first_language_option_text",
    "option_id",
    "is_correct_answer",
        "second_language_option_text"
        }
)
public class Option implements Serializable {
    @JsonProperty("question_id")
    private String questionId;
    @JsonProperty("first_language_option_text")
    private String firstLanguageOptionText;
    // The Java name is id but the JSON key is option_id, set here and on both accessors.
    @JsonProperty("option_id")
    private String id;
    // Boxed, so an absent key stays null rather than false.
    @JsonProperty("is_correct_answer")
    private Boolean isCorrectAnswer;
    @JsonProperty("second_language_option_text")
    private String secondLanguageOptionText;
    // HashMap is Serializable, so these entries travel with the option when it is serialized; each
    // stored value must also be Serializable or writing the option fails.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("question_id")
    public String getQuestionId() {
        return questionId;
    }

    @JsonProperty("question_id")
    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    @JsonProperty("first_language_option_text")
    public String getFirstLanguageOptionText() {
        return firstLanguageOptionText;
    }

    @JsonProperty("first_language_option_text")
    public void setFirstLanguageOptionText(String firstLanguageOptionText) {
        this.firstLanguageOptionText = firstLanguageOptionText;
    }

    @JsonProperty("option_id")
    public String getId() {
        return id;
    }

    @JsonProperty("option_id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("is_correct_answer")
    public Boolean getIsCorrectAnswer() {
        return isCorrectAnswer;
    }

    @JsonProperty("is_correct_answer")
    public void setIsCorrectAnswer(Boolean isCorrectAnswer) {
        this.isCorrectAnswer = isCorrectAnswer;
    }

    // These accessors carry no @JsonProperty; the annotation on the field supplies the JSON key
    // second_language_option_text.
    public String getSecondLanguageOptionText() {
        return secondLanguageOptionText;
    }

    public void setSecondLanguageOptionText(String secondLanguageOptionText) {
        this.secondLanguageOptionText = secondLanguageOptionText;
    }

    // Returns the live map, and each entry is written as a top-level JSON key.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for every unmapped key; a repeated key keeps only the last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
