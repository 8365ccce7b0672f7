/*
 * Binds one handout: a title, a created_on string and its list of File entries. isDownloading is
 * marked @JsonIgnore on the field and on both accessors, so Jackson neither reads nor writes it.
 * Java serialization ignores Jackson annotations and does carry the flag, because the field isn't
 * transient.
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
import java.util.List;
import java.util.Map;

/**
 * One handout of a HANDOUT section. is_downloading is the row's client-side state and is not
 * read from the server.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "title",
        "created_on",
        "files"
})
public class HandoutData implements Serializable {

    @JsonProperty("title")
    private String title;
    // Kept as the server's string; no date parsing or format check happens here.
    @JsonProperty("created_on")
    private String createdOn;
    // When present, it holds at least one file; the first one is the handout.
    @JsonProperty("files")
    private List<File> files = null;
    // Starts false for each new instance, including each one Jackson creates, so a freshly parsed
    // handout never shows as downloading.
    @JsonIgnore
    private Boolean isDownloading = false;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("created_on")
    public String getCreatedOn() {
        return createdOn;
    }

    @JsonProperty("created_on")
    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    @JsonProperty("files")
    public List<File> getFiles() {
        return files;
    }

    @JsonProperty("files")
    public void setFiles(List<File> files) {
        this.files = files;
    }

    // The underscore name doesn't follow bean naming, and @JsonIgnore on both accessors keeps
    // Jackson from turning it into an is_downloading property.
    @JsonIgnore
    public Boolean getIs_downloading() {
        return isDownloading;
    }

    // Accepts null, after which unboxing the getter's result throws NullPointerException.
    @JsonIgnore
    public void setIs_downloading(Boolean isDownloading) {
        this.isDownloading = isDownloading;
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
