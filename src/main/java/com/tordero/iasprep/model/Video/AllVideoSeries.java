/*
 * Maps one JSON object holding three lists (batches, recent videos, video series) to Java via
 * Jackson. Each list is bound to its snake_case key by @JsonProperty on field, getter and setter,
 * and stays null when that key is absent. Keys with no matching property land in
 * additionalProperties, so reading and then writing the object keeps them.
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
        "my_batches",
        "recent_videos_list",
        "video_series_list"
})
public class AllVideoSeries {

    @JsonProperty("my_batches")
    private List<MyBatch> myBatches = null;
    // Bound to the key recent_videos_list although the field is recentVideoList; renaming the
    // field does not change the JSON key.
    @JsonProperty("recent_videos_list")
    private List<RecentVideoList> recentVideoList = null;
    @JsonProperty("video_series_list")
    private List<VideoSeriesList> videoSeriesList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("my_batches")
    public List<MyBatch> getMyBatches() {
        return myBatches;
    }

    @JsonProperty("my_batches")
    public void setMyBatches(List<MyBatch> myBatches) {
        this.myBatches = myBatches;
    }

    @JsonProperty("recent_videos_list")
    public List<RecentVideoList> getRecentVideoList() {
        return recentVideoList;
    }

    @JsonProperty("recent_videos_list")
    public void setRecentVideoList(List<RecentVideoList> recentVideoList) {
        this.recentVideoList = recentVideoList;
    }

    @JsonProperty("video_series_list")
    public List<VideoSeriesList> getVideoSeriesList() {
        return videoSeriesList;
    }

    @JsonProperty("video_series_list")
    public void setVideoSeriesList(List<VideoSeriesList> videoSeriesList) {
        this.videoSeriesList = videoSeriesList;
    }

    // Returns the live map rather than a copy, and Jackson writes its entries inline beside the
    // declared keys.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
