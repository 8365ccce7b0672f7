/*
 * Binds one study material entry to and from JSON through Jackson. Besides the common id, title,
 * date and flag fields, it carries a section and sub-section name and a file_list of FileList
 * attachments. Keys outside the declared set are kept by the any-setter in additionalProperties
 * and written back out by the any-getter. On output, nulls are dropped and the listed keys keep
 * their declared order. No values are derived or checked.
 */
package com.tordero.iasprep.model.feed;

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
 * One feed item as the server sends it. item_type and published_on, read by the feed managers
 * with org.json, are kept in additionalProperties, so the item round-trips unchanged.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "title",
        "date",
        "section_name",
        "sub_section_name",
        "details",
        "file_list",
        "is_bookmarked",
        "is_shared_publicly",
        "bookmark_created_on"
})
public class StudyMaterialFeed {

    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("date")
    private String date;
    // Both section names are free strings kept as sent, and each is null when its key is absent.
    @JsonProperty("section_name")
    private String sectionName;
    @JsonProperty("sub_section_name")
    private String subSectionName;
    // The details are stored as one unprocessed string.
    @JsonProperty("details")
    private String details;
    // Given "file_list":[{"filename":"a.pdf"}], this list holds one FileList whose fileUrl is
    // null. If the key is missing, the list itself stays null rather than empty.
    @JsonProperty("file_list")
    private List<FileList> fileList = null;
    // The Boolean flags here are null when absent, not false, and unboxing a null one throws
    // NullPointerException.
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;
    @JsonProperty("is_shared_publicly")
    private Boolean isSharedPublicly;
    // Raw timestamp of the bookmark; the last one is sent back as ?timestamp= for the next page.
    @JsonProperty("bookmark_created_on")
    private String bookmarkedOn;
    // Kept out of the named properties so Jackson writes its entries at the top level instead of
    // as a nested object.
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

    @JsonProperty("section_name")
    public String getSectionName() {
        return sectionName;
    }

    @JsonProperty("section_name")
    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    @JsonProperty("sub_section_name")
    public String getSubSectionName() {
        return subSectionName;
    }

    @JsonProperty("sub_section_name")
    public void setSubSectionName(String subSectionName) {
        this.subSectionName = subSectionName;
    }

    @JsonProperty("details")
    public String getDetails() {
        return details;
    }

    @JsonProperty("details")
    public void setDetails(String details) {
        this.details = details;
    }

    @JsonProperty("file_list")
    public List<FileList> getFileList() {
        return fileList;
    }

    @JsonProperty("file_list")
    public void setFileList(List<FileList> fileList) {
        this.fileList = fileList;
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

    @JsonProperty("bookmark_created_on")
    public String getBookmarkedOn() {
        return bookmarkedOn;
    }

    @JsonProperty("bookmark_created_on")
    public void setBookmarkedOn(String bookmarkedOn) {
        this.bookmarkedOn = bookmarkedOn;
    }

    // Returns the same map instance the object holds, so a caller's edits are serialized.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Invoked by Jackson for each unrecognized key, which keeps the read from failing. A later
    // duplicate replaces the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
