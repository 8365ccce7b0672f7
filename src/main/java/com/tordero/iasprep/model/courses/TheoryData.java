/*
 * Holds a THEORY section's theory_data as plain strings for its id, content, video fields and
 * source, plus any extra keys in additionalProperties. It is Serializable so that it can be
 * carried inside a Section, which is itself Serializable. On output the listed order is kept and
 * nulls are dropped, so a theory whose video fields are null writes no video keys.
 */
package com.tordero.iasprep.model.courses;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The theory_data of a THEORY section: HTML content and an optional video.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "content",
        "video_id",
        "video_url",
        "preview_image_url",
        "source"
})
public class TheoryData implements Serializable {

    // The theory id; the OTP for a RALRONIA video is asked for with it.
    @JsonProperty("id")
    private String id;
    // HTML.
    @JsonProperty("content")
    private String content;
    // videoId, videoUrl and previewImageUrl are stored exactly as received; nothing here checks
    // that they agree with source or with each other.
    @JsonProperty("video_id")
    private String videoId;
    @JsonProperty("video_url")
    private String videoUrl;
    // May be null; with NON_NULL it is then left out of the output rather than written as null.
    @JsonProperty("preview_image_url")
    private String previewImageUrl;
    // YOUTUBE, VIMEO or RALRONIA.
    @JsonProperty("source")
    private String source;
    // Catches any theory_data key beyond the six listed ones; if a name repeats, only the last
    // value put is kept.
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

    @JsonProperty("content")
    public String getContent() {
        return content;
    }

    @JsonProperty("content")
    public void setContent(String content) {
        this.content = content;
    }

    @JsonProperty("video_id")
    public String getVideoId() {
        return videoId;
    }

    @JsonProperty("video_id")
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @JsonProperty("video_url")
    public String getVideoUrl() {
        return videoUrl;
    }

    @JsonProperty("video_url")
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @JsonProperty("preview_image_url")
    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    @JsonProperty("preview_image_url")
    public void setPreviewImageUrl(String previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    @JsonProperty("source")
    public String getSource() {
        return source;
    }

    @JsonProperty("source")
    public void setSource(String source) {
        this.source = source;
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
