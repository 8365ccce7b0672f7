/*
 * Holds one month's summary as the server sends it: a display name, the numeric year and month,
 * and how many mains daily questions the month has. Jackson fills it through the annotated setters
 * and keeps unknown keys aside in additionalProperties. No value here is derived from another, so
 * month_name and month are taken as given and are not checked against each other.
 */
package com.tordero.iasprep.model.mainsquestions;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * One month card of the mains daily questions page; month runs from 1 to 12.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "month_name",
        "year",
        "month",
        "mains_daily_question_count"
})
public class MainsQuestionsMonth {

    @JsonProperty("month_name")
    private String monthName;
    // Boxed Integer fields are null when their key is missing, so unboxing year, month or the
    // count to int without a check would throw NullPointerException.
    @JsonProperty("year")
    private Integer year;
    @JsonProperty("month")
    private Integer month;
    // The count is read as sent; a value of 0 stays 0 rather than becoming null, so it is still
    // written on output.
    @JsonProperty("mains_daily_question_count")
    private Integer mainsDailyQuestionCount;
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

    @JsonProperty("mains_daily_question_count")
    public Integer getMainsDailyQuestionCount() {
        return mainsDailyQuestionCount;
    }

    @JsonProperty("mains_daily_question_count")
    public void setMainsDailyQuestionCount(Integer mainsDailyQuestionCount) {
        this.mainsDailyQuestionCount = mainsDailyQuestionCount;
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
