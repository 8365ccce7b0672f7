/*
 * Maps one section entry of the test instructions. section_name and question_count bind to named
 * fields, and any other key is kept in a map so it is not lost.
 */
package com.tordero.iasprep.model.prelimstest;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * One section of a prelims test as listed in the test instructions.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "section_name",
        "question_count"
})
public class TestDetailSection {

    @JsonProperty("section_name")
    private String sectionName;
    // An Integer rather than an int, so a missing or null count stays null. Under NON_NULL
    // inclusion that null is left out when the object is written.
    @JsonProperty("question_count")
    private Integer questionCount;
    // Excluded as a property. Its entries reach JSON only through the any-getter, flattened beside
    // the named keys.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("section_name")
    public String getSectionName() {
        return sectionName;
    }

    @JsonProperty("section_name")
    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    @JsonProperty("question_count")
    public Integer getQuestionCount() {
        return questionCount;
    }

    @JsonProperty("question_count")
    public void setQuestionCount(Integer questionCount) {
        this.questionCount = questionCount;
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
