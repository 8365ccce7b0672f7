/*
 * Jackson binding for a JSON object with a nested VideoDetail_ object under video_detail, a
 * suggested_videos_list array and a my_batches array. Each is mapped by @JsonProperty on field and
 * accessors and is null when its key is absent. Keys without a property go into
 * additionalProperties and are written back inline, and NON_NULL drops null fields on output.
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
        "video_detail",
        "suggested_videos_list",
        "my_batches"
})
public class VideoDetail {

    // Typed as VideoDetail_, a separate class from this one, to hold the nested video_detail
    // object.
    @JsonProperty("video_detail")
    private VideoDetail_ videoDetail;
    @JsonProperty("suggested_videos_list")
    private List<SuggestedVideosList> suggestedVideosList = null;
    @JsonProperty("my_batches")
    private List<MyBatch> myBatches = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("video_detail")
    public VideoDetail_ getVideoDetail() {
        return videoDetail;
    }

    @JsonProperty("video_detail")
    public void setVideoDetail(VideoDetail_ videoDetail) {
        this.videoDetail = videoDetail;
    }

    @JsonProperty("suggested_videos_list")
    public List<SuggestedVideosList> getSuggestedVideosList() {
        return suggestedVideosList;
    }

    @JsonProperty("suggested_videos_list")
    public void setSuggestedVideosList(List<SuggestedVideosList> suggestedVideosList) {
        this.suggestedVideosList = suggestedVideosList;
    }

    @JsonProperty("my_batches")
    public List<MyBatch> getMyBatches() {
        return myBatches;
    }

    @JsonProperty("my_batches")
    public void setMyBatches(List<MyBatch> myBatches) {
        this.myBatches = myBatches;
    }

    // Returns the live map, so entries a caller adds to it are serialized too.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
