/*
 * Describes one downloadable file of a handout by name, display size and URL, bound from filename,
 * size and file_url. It is Serializable, which a serialized HandoutData needs for its list of
 * these, and unmapped keys go to additionalProperties. Its simple name clashes with java.io.File,
 * so code that uses both must write one with its full package name.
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
 * One file of a handout.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "filename",
        "size",
        "file_url"
})
public class File implements Serializable {

    // Also the name the file is saved under in Download/course_downloads/.
    @JsonProperty("filename")
    private String filename;
    // Shown as is, e.g. "2 MB".
    @JsonProperty("size")
    private String size;
    // Stored as sent, so a missing file_url leaves null here and nothing checks the URL's form.
    @JsonProperty("file_url")
    private String fileUrl;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("filename")
    public String getFilename() {
        return filename;
    }

    @JsonProperty("filename")
    public void setFilename(String filename) {
        this.filename = filename;
    }

    @JsonProperty("size")
    public String getSize() {
        return size;
    }

    @JsonProperty("size")
    public void setSize(String size) {
        this.size = size;
    }

    @JsonProperty("file_url")
    public String getFileUrl() {
        return fileUrl;
    }

    @JsonProperty("file_url")
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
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
