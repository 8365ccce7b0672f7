/*
 * Holds one practice test as three typed values that Jackson reads from and writes to JSON. Every
 * other key of the object is caught by the any-setter into additionalProperties and written back
 * by the any-getter after title, questions_count and time_limit. Because the class is
 * Serializable, a whole instance can travel wherever Java serialization is used.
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
 * One practice test of a PRACTICE section.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "title",
        "questions_count",
        "time_limit"
})
public class PracticeData implements Serializable {

    @JsonProperty("title")
    private String title;
    // Integer rather than int, so a missing count stays null and, under NON_NULL, is left out when
    // written.
    @JsonProperty("questions_count")
    private Integer questionsCount;
    // Minutes.
    @JsonProperty("time_limit")
    private Integer timeLimit;
    // This map is not a JSON key of its own; it only backs the any-getter and any-setter, so a
    // second value for the same unknown name replaces the first.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("questions_count")
    public Integer getQuestionsCount() {
        return questionsCount;
    }

    @JsonProperty("questions_count")
    public void setQuestionsCount(Integer questionsCount) {
        this.questionsCount = questionsCount;
    }

    @JsonProperty("time_limit")
    public Integer getTimeLimit() {
        return timeLimit;
    }

    @JsonProperty("time_limit")
    public void setTimeLimit(Integer timeLimit) {
        this.timeLimit = timeLimit;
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
