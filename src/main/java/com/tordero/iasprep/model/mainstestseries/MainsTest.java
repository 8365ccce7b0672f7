/*
 * Binds one test entry of a mains test series to and from JSON. Jackson sets each declared key
 * through its annotated setter, keeps unknown keys in additionalProperties, and writes fields back
 * in the declared order, dropping nulls. The status and expiry values are plain strings, so any
 * logic that depends on them must compare text or parse the date itself.
 */
package com.tordero.iasprep.model.mainstestseries;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * One test of a mains test series. status is "scheduled", "missed", "unattempted" or
 * "attempted".
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "title",
        "questions_count",
        "expiry_date_time",
        "status",
        "has_purchased",
        "maximum_marks"
})
public class MainsTest {

    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    // Null when the key is absent, not 0; check before unboxing.
    @JsonProperty("questions_count")
    private Integer questionsCount;
    // Kept as unparsed text; its date format is whatever the server sends.
    @JsonProperty("expiry_date_time")
    private String expiryDateTime;
    // Compared as a raw string, so case and spelling must match the listed values exactly; any
    // other value is stored without error.
    @JsonProperty("status")
    private String status;
    // A missing key leaves null, which is neither true nor false, so code that tests purchase must
    // decide how to treat it.
    @JsonProperty("has_purchased")
    private Boolean hasPurchased;
    // Null when absent, like the question count.
    @JsonProperty("maximum_marks")
    private Integer maximumMarks;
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

    @JsonProperty("expiry_date_time")
    public String getExpiryDateTime() {
        return expiryDateTime;
    }

    @JsonProperty("expiry_date_time")
    public void setExpiryDateTime(String expiryDateTime) {
        this.expiryDateTime = expiryDateTime;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("has_purchased")
    public Boolean getHasPurchased() {
        return hasPurchased;
    }

    @JsonProperty("has_purchased")
    public void setHasPurchased(Boolean hasPurchased) {
        this.hasPurchased = hasPurchased;
    }

    @JsonProperty("maximum_marks")
    public Integer getMaximumMarks() {
        return maximumMarks;
    }

    @JsonProperty("maximum_marks")
    public void setMaximumMarks(Integer maximumMarks) {
        this.maximumMarks = maximumMarks;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // An unmapped nested object or array is stored as Jackson's generic maps and lists, not as a
    // typed class.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
