/*
 * Models a JSON object with two lists: current_affairs_month_list of MonthCurrentAffairs and
 * recent_current_affairs_list of CurrentAffairFeed items. Jackson fills and writes each list
 * through its matching annotated accessor pair. Because of NON_NULL, a null list is dropped from
 * the output. Keys other than these two are stored in a map when read and come back out as
 * top-level keys when written.
 */
package com.tordero.iasprep.model.currentaffairs;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.feed.CurrentAffairFeed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "current_affairs_month_list",
        "recent_current_affairs_list"
})
public class MonthwiseCurrentAffairs {

    @JsonProperty("current_affairs_month_list")
    private List<MonthCurrentAffairs> currentAffairsMonthList = null;
    @JsonProperty("recent_current_affairs_list")
    private List<CurrentAffairFeed> recentCurrentAffairsList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("current_affairs_month_list")
    public List<MonthCurrentAffairs> getCurrentAffairsMonthList() {
        return currentAffairsMonthList;
    }

    @JsonProperty("current_affairs_month_list")
    public void setCurrentAffairsMonthList(List<MonthCurrentAffairs> currentAffairsMonthList) {
        this.currentAffairsMonthList = currentAffairsMonthList;
    }

    @JsonProperty("recent_current_affairs_list")
    public List<CurrentAffairFeed> getRecentCurrentAffairsList() {
        return recentCurrentAffairsList;
    }

    @JsonProperty("recent_current_affairs_list")
    public void setRecentCurrentAffairsList(List<CurrentAffairFeed> recentCurrentAffairsList) {
        this.recentCurrentAffairsList = recentCurrentAffairsList;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, not a copy, so any change a caller makes appears in later
        // serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated name overwrites the earlier value, because the HashMap keeps only one entry
        // per key.
        this.additionalProperties.put(name, value);
    }

}
