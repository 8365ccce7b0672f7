/*
 * Binds one attempt record: its own id and status, the id and title of the test it belongs to, and
 * the attempt time, all as strings, with any other key kept in additionalProperties.
 */
package com.tordero.iasprep.model.attempthistory;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * One attempt of a prelims test. status is "A" for a finished attempt and "I" for one that can be resumed.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "status",
        "test_id",
        "test_title",
        "attempt_date_time"
})
public class AttemptHistory {

    // Separate from test_id; the two keys are bound independently and nothing here checks one
    // against the other.
    @JsonProperty("id")
    private String id;
    @JsonProperty("status")
    private String status;
    @JsonProperty("test_id")
    private String testId;
    @JsonProperty("test_title")
    private String testTitle;
    // Raw date-time text; no parsing, time zone handling or ordering happens in this class.
    @JsonProperty("attempt_date_time")
    private String attemptDateTime;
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

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("test_id")
    public String getTestId() {
        return testId;
    }

    @JsonProperty("test_id")
    public void setTestId(String testId) {
        this.testId = testId;
    }

    @JsonProperty("test_title")
    public String getTestTitle() {
        return testTitle;
    }

    @JsonProperty("test_title")
    public void setTestTitle(String testTitle) {
        this.testTitle = testTitle;
    }

    @JsonProperty("attempt_date_time")
    public String getAttemptDateTime() {
        return attemptDateTime;
    }

    @JsonProperty("attempt_date_time")
    public void setAttemptDateTime(String attemptDateTime) {
        this.attemptDateTime = attemptDateTime;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for each key not bound above; a repeated key keeps only its last value
    // because HashMap.put overwrites.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
