/*
 * Jackson binding for one video series entry: a name, two string ids under id and video_series_id,
 * and an Integer count. Each field is null until its key is read or its setter runs, and NON_NULL
 * omits null fields when writing. Unrecognized keys are stored in additionalProperties and emitted
 * again as top-level keys.
 */
package com.tordero.iasprep.model.Video;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "video_series_name",
        "id",
        "video_count",
        "video_series_id"
})
public class VideoSeriesList {

    @JsonProperty("video_series_name")
    private String videoSeriesName;
    // id and video_series_id are separate keys with separate fields; this class never derives one
    // from the other.
    @JsonProperty("id")
    private String id;
    // Boxed Integer, so a missing video_count reads back as null rather than 0; unboxing it
    // without a check throws NullPointerException.
    @JsonProperty("video_count")
    private Integer videoCount;
    @JsonProperty("video_series_id")
    private String videoSeriesId;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("video_series_name")
    public String getVideoSeriesName() {
        return videoSeriesName;
    }

    @JsonProperty("video_series_name")
    public void setVideoSeriesName(String videoSeriesName) {
        this.videoSeriesName = videoSeriesName;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("video_count")
    public Integer getVideoCount() {
        return videoCount;
    }

    @JsonProperty("video_count")
    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    @JsonProperty("video_series_id")
    public String getVideoSeriesId() {
        return videoSeriesId;
    }

    @JsonProperty("video_series_id")
    public void setVideoSeriesId(String videoSeriesId) {
        this.videoSeriesId = videoSeriesId;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called per unknown key during deserialization; a key seen twice keeps only the last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
