/*
 * Models a JSON object with one known key, date_wise_current_affairs_list, which holds a list of
 * CurrentAffairsForDate entries. Jackson reads and writes that list through the annotated setter
 * and getter. The list is left out of the output when it is null. Any other keys in the input are
 * kept in a map and written back as top-level keys, so unknown fields survive a read followed by a
 * write.
 */
package com.tordero.iasprep.model.currentaffairs;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "date_wise_current_affairs_list"
})
public class DateWiseCurrentAffairList {

    @JsonProperty("date_wise_current_affairs_list")
    private ArrayList<CurrentAffairsForDate> dateWiseCurrentAffairsList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("date_wise_current_affairs_list")
    public ArrayList<CurrentAffairsForDate> getDateWiseCurrentAffairsList() {
        return dateWiseCurrentAffairsList;
    }

    @JsonProperty("date_wise_current_affairs_list")
    public void setDateWiseCurrentAffairsList(ArrayList<CurrentAffairsForDate> dateWiseCurrentAffairsList) {
        this.dateWiseCurrentAffairsList = dateWiseCurrentAffairsList;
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
