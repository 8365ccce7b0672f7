/*
 * Jackson binding for a JSON object with one video_series object and a my_batches list. Unknown
 * keys are kept by the any-setter and written out again by the any-getter, and NON_NULL leaves out
 * any field still null when serializing.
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
        "video_series",
        "my_batches"
})
public class SelectedVideoSeries {

    // Holds a single nested VideoSeries object, unlike the list fields; it is null until the
    // video_series key is read or the setter is called.
    @JsonProperty("video_series")
    private VideoSeries videoSeries;
    @JsonProperty("my_batches")
    private List<MyBatch> myBatches = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("video_series")
    public VideoSeries getVideoSeries() {
        return videoSeries;
    }

    @JsonProperty("video_series")
    public void setVideoSeries(VideoSeries videoSeries) {
        this.videoSeries = videoSeries;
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

    // Invoked once per unrecognized key; a repeated key replaces the earlier value through
    // HashMap.put.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
