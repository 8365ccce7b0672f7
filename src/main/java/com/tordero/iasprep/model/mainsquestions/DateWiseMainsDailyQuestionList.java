/*
 * Groups the mains daily questions for one date, as Jackson binds them from a list keyed by date.
 * The nested list binds to MainsDailyQuestionList elements, and unknown keys are kept in
 * additionalProperties and written back. Null fields are omitted on output.
 */
package com.tordero.iasprep.model.mainsquestions;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mains daily questions of one date within a month page.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "date",
        "mains_daily_question_list"
})
public class DateWiseMainsDailyQuestionList {

    // The date is left as the string the server sends; it is never parsed, so sorting or comparing
    // it depends on that string's format.
    @JsonProperty("date")
    private String date;
    // This stays null, not empty, when mains_daily_question_list is absent, so callers must check
    // for null before iterating or taking its size.
    @JsonProperty("mains_daily_question_list")
    private List<MainsDailyQuestionList> mainsDailyQuestionList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("mains_daily_question_list")
    public List<MainsDailyQuestionList> getMainsDailyQuestionList() {
        return mainsDailyQuestionList;
    }

    @JsonProperty("mains_daily_question_list")
    public void setMainsDailyQuestionList(List<MainsDailyQuestionList> mainsDailyQuestionList) {
        this.mainsDailyQuestionList = mainsDailyQuestionList;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Stores each unmatched key instead of failing the read; a repeated key keeps its last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
