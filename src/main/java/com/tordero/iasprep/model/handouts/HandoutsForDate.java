/*
 * Groups the handouts of one date as a Jackson-bound JSON object. The date is kept as the raw
 * input string, handout_list is bound to an ArrayList of HandoutFeed, and any other keys are
 * collected into additionalProperties and written back beside them. Null properties are left out
 * on output, and date is written before handout_list.
 */
package com.tordero.iasprep.model.handouts;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.feed.HandoutFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"date", "handout_list"})
public class HandoutsForDate {

    @JsonProperty("date")
    private String date;
    // Declared as a concrete ArrayList, so the accessors require that type; a null list is left
    // out of the output.
    @JsonProperty("handout_list")
    private ArrayList<HandoutFeed> handoutList;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("handout_list")
    public ArrayList<HandoutFeed> getHandoutList() {
        return handoutList;
    }

    @JsonProperty("handout_list")
    public void setHandoutList(ArrayList<HandoutFeed> handoutList) {
        this.handoutList = handoutList;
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
