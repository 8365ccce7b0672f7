/*
 * Holds one worked example as a question and an answer, both HTML strings, bound from
 * question_text and answer_text. It implements Serializable, so an instance can pass through Java
 * serialization. Other keys land in additionalProperties, and nulls are omitted on JSON output.
 */
package com.tordero.iasprep.model.courses;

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
 * One worked example of an EXAMPLE section.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "question_text",
        "answer_text"
})
public class ExampleData implements Serializable {

    // HTML.
    @JsonProperty("question_text")
    private String questionText;
    // HTML.
    @JsonProperty("answer_text")
    private String answerText;
    // Not transient, so it is part of the Java-serialized state. If any value stored in it isn't
    // Serializable, writing the object throws NotSerializableException.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("question_text")
    public String getQuestionText() {
        return questionText;
    }

    @JsonProperty("question_text")
    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    @JsonProperty("answer_text")
    public String getAnswerText() {
        return answerText;
    }

    @JsonProperty("answer_text")
    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
