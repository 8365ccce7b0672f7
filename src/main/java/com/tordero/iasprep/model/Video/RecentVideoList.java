/*
 * A Jackson model for one recent video. It has nine mapped keys and no category or bookmark time.
 * Unmapped keys are collected in additionalProperties and emitted again on serialisation. NON_NULL
 * leaves null fields out of serialised output, and @JsonPropertyOrder fixes the order of the
 * listed keys.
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

/**
 * One entry of recent_videos_list in the video-series response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "video_id",
        "title",
        "description",
        "source",
        "created_on",
        "length",
        "preview_image_url",
        "is_shared_publicly"
})
public class RecentVideoList {

    // id and video_id are separate keys and are kept as separate strings.
    @JsonProperty("id")
    private String id;
    @JsonProperty("video_id")
    private String videoId;
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    // YOUTUBE, VIMEO or RALRONIA; picks the detail screen.
    @JsonProperty("source")
    private String source;
    // Kept as the raw string from the response; nothing here parses it into a date.
    @JsonProperty("created_on")
    private String createdOn;
    // Duration as "HH:mm:ss".
    @JsonProperty("length")
    private String length;
    @JsonProperty("preview_image_url")
    private String previewImageUrl;
    // Null when the key is absent; callers check for null before unboxing.
    @JsonProperty("is_shared_publicly")
    private Boolean isSharedPublicly;
    // Starts empty. Jackson adds an entry for every key with no mapped field, such as a category
    // name if the server sends one.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("video_id")
    public String getVideoId() {
        return videoId;
    }

    @JsonProperty("video_id")
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("source")
    public String getSource() {
        return source;
    }

    @JsonProperty("source")
    public void setSource(String source) {
        this.source = source;
    }

    @JsonProperty("created_on")
    public String getCreatedOn() {
        return createdOn;
    }

    @JsonProperty("created_on")
    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    @JsonProperty("length")
    public String getLength() {
        return length;
    }

    @JsonProperty("length")
    public void setLength(String length) {
        this.length = length;
    }

    @JsonProperty("preview_image_url")
    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    @JsonProperty("preview_image_url")
    public void setPreviewImageUrl(String previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    @JsonProperty("is_shared_publicly")
    public Boolean getIsSharedPublicly() {
        return isSharedPublicly;
    }

    @JsonProperty("is_shared_publicly")
    public void setIsSharedPublicly(Boolean isSharedPublicly) {
        this.isSharedPublicly = isSharedPublicly;
    }

    // Returns the live map itself, so a caller's edits change what is serialised.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once per unmapped key. A repeated key keeps only its last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
