/*
 * Binds a series object: videos_list becomes a list of VideosList items, and any other key of the
 * series goes into additionalProperties.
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

/**
 * The video_series object of GET video-series/{id}.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "videos_list"
})
public class VideoSeries {

    // Null, not empty, when the response has no videos_list key, so callers need a null check
    // before iterating; each element is built as the declared VideosList type, not as the
    // UngroupedVideosList subclass.
    @JsonProperty("videos_list")
    private List<VideosList> videosList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("videos_list")
    public List<VideosList> getVideosList() {
        return videosList;
    }

    @JsonProperty("videos_list")
    public void setVideosList(List<VideosList> videosList) {
        this.videosList = videosList;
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
