/*
 * Maps one mentor article entry between JSON and Java using Jackson annotations. It differs from
 * the other feed entries by using headline in place of title, and by binding file_list to
 * MentorArticleFileList elements rather than this package's FileList. Any key outside the declared
 * order is stored by the any-setter in additionalProperties and emitted again by the any-getter.
 * On output, null fields are suppressed and the named keys keep their declared order. Values are
 * held as parsed; there is no derived state or validation.
 */
package com.tordero.iasprep.model.feed;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;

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
        "headline",
        "date",
        "section_name",
        "mentor_article_highlights",
        "file_list",
        "is_bookmarked",
        "is_shared_publicly",
        "bookmark_created_on"
})
public class MentorArticlesFeed {

    @JsonProperty("id")
    private String id;
    // The JSON key is headline, not title, so code shared with the other feed entries cannot read
    // this by the title key.
    @JsonProperty("headline")
    private String headline;
    @JsonProperty("date")
    private String date;
    @JsonProperty("section_name")
    private String sectionName;
    // Held as one raw string, exactly as received; it is not split or formatted here.
    @JsonProperty("mentor_article_highlights")
    private String mentorArticleHighlights;
    // Elements are bound as MentorArticleFileList, so a FileList cannot be put here. The field is
    // null, not an empty list, when the key is missing.
    @JsonProperty("file_list")
    private List<MentorArticleFileList> fileList = null;
    // This is a Boolean wrapper: it is null if is_bookmarked is not sent, and unboxing it then
    // throws NullPointerException.
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;
    @JsonProperty("is_shared_publicly")
    private Boolean isSharedPublicly;
    // Raw timestamp of the bookmark; the last one is sent back as ?timestamp= for the next page.
    @JsonProperty("bookmark_created_on")
    private String bookmarkedOn;
    // Excluded as a named property so its contents are written as top-level keys through the
    // any-getter rather than as a nested object.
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

    @JsonProperty("headline")
    public String getHeadline() {
        return headline;
    }

    @JsonProperty("headline")
    public void setHeadline(String headline) {
        this.headline = headline;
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

    @JsonProperty("mentor_article_highlights")
    public String getMentorArticleHighlights() {
        return mentorArticleHighlights;
    }

    @JsonProperty("mentor_article_highlights")
    public void setMentorArticleHighlights(String mentorArticleHighlights) {
        this.mentorArticleHighlights = mentorArticleHighlights;
    }

    @JsonProperty("file_list")
    public List<MentorArticleFileList> getFileList() {
        return fileList;
    }

    @JsonProperty("file_list")
    public void setFileList(List<MentorArticleFileList> fileList) {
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

    // Exposes the backing map directly; it is not a copy.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Any key Jackson cannot match to a named property lands here, and a duplicate name overwrites
    // the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
