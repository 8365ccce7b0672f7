/*
 * Binds one video item to Java through Jackson: named keys go to typed fields through the
 * annotated accessor pairs, and unknown keys are kept in additionalProperties by the any-setter.
 * UngroupedVideosList extends this class without adding anything, so both JSON lists share these
 * exact mappings and any field added here reaches both. When written back, null fields are
 * dropped, keys follow the listed order, and the stored extras reappear as top-level keys.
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
 * One video of a series (video_series.videos_list), also a video item of the feed.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "video_id",
        "title",
        "description",
        "source",
        "created_on",
        "video_category_name",
        "expiry_date",
        "length",
        "preview_image_url",
        "is_bookmarked",
        "is_shared_publicly"
})
public class VideosList {

    // Separate from video_id below; the two keys are bound independently and nothing here links or
    // checks them.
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
    @JsonProperty("created_on")
    private String createdOn;
    @JsonProperty("video_category_name")
    private String videoCategoryName;
    // Held as unparsed text, like created_on; no comparison with the current date happens in this
    // class.
    @JsonProperty("expiry_date")
    private String expiryDate;
    // Duration as "HH:mm:ss".
    @JsonProperty("length")
    private String length;
    @JsonProperty("preview_image_url")
    private String previewImageUrl;
    // Unboxed by the adapters, so the server must send it.
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;
    // Boolean wrapper, so a missing key or JSON null leaves it null rather than false; any caller
    // that unboxes it must check for null first.
    @JsonProperty("is_shared_publicly")
    private Boolean isSharedPublicly;
    // Excluded from output by @JsonIgnore; its entries are written instead, as sibling keys,
    // through getAdditionalProperties.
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

    @JsonProperty("video_category_name")
    public String getVideoCategoryName() {
        return videoCategoryName;
    }

    @JsonProperty("video_category_name")
    public void setVideoCategoryName(String videoCategoryName) {
        this.videoCategoryName = videoCategoryName;
    }

    @JsonProperty("expiry_date")
    public String getExpiryDate() {
        return expiryDate;
    }

    @JsonProperty("expiry_date")
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    @JsonProperty("length")
    public String getLength() {
        return length;
    }

    // Stores the text as given, with no check that it has the HH:mm:ss shape, so a malformed value
    // is accepted here unchanged.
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

    @JsonProperty("is_bookmarked")
    public Boolean getIsBookmarked() {
        return isBookmarked;
    }

    @JsonProperty("is_bookmarked")
    public void setIsBookmarked(Boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    @JsonProperty("is_shared_publicly")
    public Boolean getIsSharedPublicly() {
        return isSharedPublicly;
    }

    @JsonProperty("is_shared_publicly")
    public void setIsSharedPublicly(Boolean isSharedPublicly) {
        this.isSharedPublicly = isSharedPublicly;
    }

    // Returns the live map, not a copy, so changes a caller makes to it are written out on the
    // next serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each key with no matching @JsonProperty; a key seen twice keeps
    // only its last value, since HashMap.put replaces.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
