/*
 * Maps a JSON object holding two arrays, keyed mains_daily_question_month_list and
 * recent_mains_daily_question_list, to and from Java with Jackson. Jackson fills the two lists
 * through the annotated setters and sends every other key to additionalProperties through the
 * any-setter. On output it writes the two lists in the declared order, and the any-getter writes
 * the collected extra keys back out.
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
 * NON_NULL drops any property whose value is null when writing, so a list left at its initial null
 * is omitted rather than written as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "mains_daily_question_month_list",
    "recent_mains_daily_question_list"
})
public class MonthwiseMainsQuestions {

    @JsonProperty("mains_daily_question_month_list")
    private List<MainsQuestionsMonth> mainsDailyQuestionMonthList = null;
    @JsonProperty("recent_mains_daily_question_list")
    private List<MainsDailyQuestionList> recentMainsDailyQuestionList = null;
    // Excluded as a named property so the map is not written as a nested key; the any-getter emits
    // its entries one by one instead.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("mains_daily_question_month_list")
    public List<MainsQuestionsMonth> getMainsDailyQuestionMonthList() {
        return mainsDailyQuestionMonthList;
    }

    @JsonProperty("mains_daily_question_month_list")
    public void setMainsDailyQuestionMonthList(List<MainsQuestionsMonth> mainsDailyQuestionMonthList) {
        this.mainsDailyQuestionMonthList = mainsDailyQuestionMonthList;
    }

    @JsonProperty("recent_mains_daily_question_list")
    public List<MainsDailyQuestionList> getRecentMainsDailyQuestionList() {
        return recentMainsDailyQuestionList;
    }

    @JsonProperty("recent_mains_daily_question_list")
    public void setRecentMainsDailyQuestionList(List<MainsDailyQuestionList> recentMainsDailyQuestionList) {
        this.recentMainsDailyQuestionList = recentMainsDailyQuestionList;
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
