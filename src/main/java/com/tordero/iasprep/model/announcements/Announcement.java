/*
 * Binds one announcement object: title, date and HTML details are kept as plain strings, files
 * becomes a list of AnnouncementFile objects, and unknown keys land in additionalProperties.
 * Nothing here renders the HTML or checks the type code; the model only carries what the server
 * sent.
 */
package com.tordero.iasprep.model.announcements;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An announcement (type "GEN") or class schedule entry (type "SCH"); announcement_details holds HTML.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "title",
        "date",
        "announcement_details",
        "files",
        "type"
})
public class Announcement {

    @JsonProperty("title")
    private String title;
    // Raw date text; no parsing or ordering happens in this model.
    @JsonProperty("date")
    private String date;
    @JsonProperty("announcement_details")
    private String announcementDetails;
    // Null when the response has no files key and possibly empty when it has one, so a caller that
    // iterates it must handle both.
    @JsonProperty("files")
    private List<AnnouncementFile> files;
    // Free text, not an enum, so a code other than GEN or SCH is accepted without error and is
    // left to whatever code branches on it.
    @JsonProperty("type")
    private String type;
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

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("announcement_details")
    public String getAnnouncementDetails() {
        return announcementDetails;
    }

    @JsonProperty("announcement_details")
    public void setAnnouncementDetails(String announcementDetails) {
        this.announcementDetails = announcementDetails;
    }

    @JsonProperty("files")
    public List<AnnouncementFile> getFiles() {
        return files;
    }

    @JsonProperty("files")
    public void setFiles(List<AnnouncementFile> files) {
        this.files = files;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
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
