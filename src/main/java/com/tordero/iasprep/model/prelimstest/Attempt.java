/*
 * Maps one attempt of a prelims test: its id, a status code, the attempt time as text and the
 * marks obtained. Keys not declared here are kept in additionalProperties and written back on
 * output.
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
 * One earlier attempt of a prelims test. status "A" is a completed attempt; any other is
 * resumable. attempt_date_time is "YYYY-MM-DD...".
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "status",
        "attempt_date_time",
        "marks_obtained"
})
public class Attempt {

    @JsonProperty("id")
    private String id;
    // Compared as text; nothing here restricts it to known codes.
    @JsonProperty("status")
    private String status;
    // The Java name dateTime differs from the JSON key attempt_date_time; only the @JsonProperty
    // value decides the key.
    @JsonProperty("attempt_date_time")
    private String dateTime;
    // A Double, so fractional marks map without loss; it is null when the key is missing, and
    // unboxing it then throws a NullPointerException.
    @JsonProperty("marks_obtained")
    private Double marksObtained;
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

    @JsonProperty("attempt_date_time")
    public String getDateTime() {
        return dateTime;
    }

    @JsonProperty("attempt_date_time")
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    @JsonProperty("marks_obtained")
    public Double getMarksObtained() {
        return marksObtained;
    }

    @JsonProperty("marks_obtained")
    public void setMarksObtained(Double marksObtained) {
        this.marksObtained = marksObtained;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Each unmatched key is stored; a duplicate keeps the last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
