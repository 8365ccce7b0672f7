/*
 * Jackson binding for a JSON object carrying an individual_video_list array and a my_batches
 * array. Both lists start null and remain so if their key is missing; NON_NULL then omits them on
 * output. Extra keys survive a read followed by a write through the additionalProperties map.
 */
package com.tordero.iasprep.model.Video;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "individual_video_list",
        "my_batches"
})
public class UngroupedVideos {

    // The JSON key individual_video_list feeds the field and accessors named ungroupedVideosList;
    // only the annotation ties them together.
    @JsonProperty("individual_video_list")
    private List<UngroupedVideosList> ungroupedVideosList = null;
    @JsonProperty("my_batches")
    private List<MyBatch> myBatches = null;
    // Marked @JsonIgnore so the map is not written under its own name; getAdditionalProperties
    // spreads its entries out as top-level keys.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("individual_video_list")
    public List<UngroupedVideosList> getUngroupedVideosList() {
        return ungroupedVideosList;
    }

    @JsonProperty("individual_video_list")
    public void setUngroupedVideosList(List<UngroupedVideosList> ungroupedVideosList) {
        this.ungroupedVideosList = ungroupedVideosList;
    }

    @JsonProperty("my_batches")
    public List<MyBatch> getMyBatches() {
        return myBatches;
    }

    @JsonProperty("my_batches")
    public void setMyBatches(List<MyBatch> myBatches) {
        this.myBatches = myBatches;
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
