/*
 * Groups the current affairs of one date: a date string and a list of CurrentAffairFeed items,
 * each bound by that class's own mapping. Keys other than date and current_affair_list go to
 * additionalProperties and are written back after those two keys.
 */
package com.tordero.iasprep.model.currentaffairs;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.feed.CurrentAffairFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "date",
        "current_affair_list"
})
public class CurrentAffairsForDate {

    // Kept as the raw string from the server; no date parsing happens here.
    @JsonProperty("date")
    private String date;
    // Starts as null, so when the JSON lacks current_affair_list the getter returns null, not an
    // empty list. The setter stores the given list reference without copying it.
    @JsonProperty("current_affair_list")
    private ArrayList<CurrentAffairFeed> currentAffairList = null;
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

    @JsonProperty("current_affair_list")
    public ArrayList<CurrentAffairFeed> getCurrentAffairList() {
        return currentAffairList;
    }

    @JsonProperty("current_affair_list")
    public void setCurrentAffairList(ArrayList<CurrentAffairFeed> currentAffairList) {
        this.currentAffairList = currentAffairList;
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
