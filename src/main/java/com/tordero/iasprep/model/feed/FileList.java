/*
 * Binds one attachment entry with Jackson: filename and file_url fill typed fields, and every
 * other key goes through the any-setter into a map that the any-getter writes back out. Unknown
 * keys therefore survive a read-then-write cycle, and null fields are dropped on output.
 */
package com.tordero.iasprep.model.feed;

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
        "filename",
        "file_url"
})
public class FileList {

    // The field and both of its accessors name the same JSON key, so a renamed key must be changed
    // in all three places.
    @JsonProperty("filename")
    private String filename;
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

    // Jackson calls this once for each unrecognized key. For {"filename":"a.pdf","size":3},
    // filename is set and the map becomes {size=3}. On output, size is written as a flat field
    // next to filename. A repeated unknown key overwrites the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
