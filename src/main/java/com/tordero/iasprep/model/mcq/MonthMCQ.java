/*
 * Binds one month's daily MCQ summary to and from JSON with Jackson: the month's name, year and
 * number, how many tests it holds, and how many of them were attempted. Unknown keys are kept in
 * additionalProperties and written back after the declared ones, and null fields are dropped on
 * output.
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
 * One month card of the daily MCQ page; month runs from 1 to 12. attempted_test_count may be
 * null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "month_name",
        "year",
        "month",
        "test_count",
        "attempted_test_count"
})
public class MonthMCQ {

    @JsonProperty("month_name")
    private String monthName;
    @JsonProperty("year")
    private Integer year;
    @JsonProperty("month")
    private Integer month;
    // Nothing here checks that attempted_test_count is no greater than test_count. A ratio such as
    // 3 of 10 attempted must be computed by the caller, guarding against a test_count of 0 and a
    // null attempted count.
    @JsonProperty("test_count")
    private Integer testCount;
    // When this is null, getAttemptedTestCount returns null, and unboxing it, for example to add
    // it to another int, throws NullPointerException.
    @JsonProperty("attempted_test_count")
    private Integer attemptedTestCount;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("month_name")
    public String getMonthName() {
        return monthName;
    }

    @JsonProperty("month_name")
    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    @JsonProperty("year")
    public Integer getYear() {
        return year;
    }

    @JsonProperty("year")
    public void setYear(Integer year) {
        this.year = year;
    }

    @JsonProperty("month")
    public Integer getMonth() {
        return month;
    }

    @JsonProperty("month")
    public void setMonth(Integer month) {
        this.month = month;
    }

    @JsonProperty("test_count")
    public Integer getTestCount() {
        return testCount;
    }

    @JsonProperty("test_count")
    public void setTestCount(Integer testCount) {
        this.testCount = testCount;
    }

    @JsonProperty("attempted_test_count")
    public Integer getAttemptedTestCount() {
        return attemptedTestCount;
    }

    @JsonProperty("attempted_test_count")
    public void setAttemptedTestCount(Integer attemptedTestCount) {
        this.attemptedTestCount = attemptedTestCount;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Any-setter target for keys outside the five declared ones.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
