/*
 * Wraps the detail response. Jackson reads the mains_daily_question object into a
 * MainsQuestionFeed, the type from the feed model package, and keeps any other top-level key in
 * additionalProperties. Null values are omitted when the wrapper is written back out.
 */
package com.tordero.iasprep.model.mainsquestions;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.feed.MainsQuestionFeed;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of the mains daily question detail call.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "mains_daily_question"
})
public class MainsQuestionDetail {

    // Null when the response lacks mains_daily_question; callers reach the question only through
    // getMainsDailyQuestion.
    @JsonProperty("mains_daily_question")
    private MainsQuestionFeed mainsDailyQuestion;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("mains_daily_question")
    public MainsQuestionFeed getMainsDailyQuestion() {
        return mainsDailyQuestion;
    }

    @JsonProperty("mains_daily_question")
    public void setMainsDailyQuestion(MainsQuestionFeed mainsDailyQuestion) {
        this.mainsDailyQuestion = mainsDailyQuestion;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Receives every top-level key except mains_daily_question.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
