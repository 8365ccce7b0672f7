/*
 * Binds the video_detail object, reading only is_bookmarked into a typed field and keeping every
 * other key of that object in additionalProperties, so the rest of its data is reachable only as
 * untyped map entries.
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
 * The video_detail object of the video detail response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "is_bookmarked"
})
public class VideoDetail_ {

    // Unboxed by the detail screens, so the server must send it.
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Returns the wrapper, which is null both when the key is absent and when it is sent as JSON
    // null; unboxing that null throws NullPointerException.
    @JsonProperty("is_bookmarked")
    public Boolean getIsBookmarked() {
        return isBookmarked;
    }

    @JsonProperty("is_bookmarked")
    public void setIsBookmarked(Boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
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
