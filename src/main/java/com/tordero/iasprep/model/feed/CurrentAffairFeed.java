/*
 * Binds one current-affairs item of the feed. It holds text about the item, its date and section,
 * two image links, where the item comes from, and the viewer's bookmark and sharing flags. All
 * fields are Strings or Booleans, so any key absent from the JSON is null and, under NON_NULL, is
 * not written back. Keys the class does not name flow through the any-setter into
 * additionalProperties and out again through the any-getter, after the fourteen ordered keys. The
 * class does not implement Serializable.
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

/**
 * One feed item as the server sends it. item_type and published_on, read by the feed managers
 * with org.json, are kept in additionalProperties, so the item round-trips unchanged.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "headline",
        "sub_heading",
        "date",
        "section_name",
        "news_highlights",
        "important_info",
        "icon_url",
        "image_url",
        "source",
        "source_url",
        "is_bookmarked",
        "is_shared_publicly",
        "bookmark_created_on"
})
public class CurrentAffairFeed {

    @JsonProperty("id")
    private String id;
    @JsonProperty("headline")
    private String headline;
    @JsonProperty("sub_heading")
    private String subHeading;
    @JsonProperty("date")
    private String date;
    @JsonProperty("section_name")
    private String sectionName;
    // Stored verbatim, like the other text fields; this class does no parsing, trimming or length
    // check on any of them.
    @JsonProperty("news_highlights")
    private String newsHighlights;
    @JsonProperty("important_info")
    private String importantInfo;
    // icon_url and image_url are two separate strings; either can be null on its own, and a null
    // one is then omitted on output.
    @JsonProperty("icon_url")
    private String iconUrl;
    @JsonProperty("image_url")
    private String imageUrl;
    // source and source_url are independent fields; nothing here requires one when the other is
    // set.
    @JsonProperty("source")
    private String source;
    @JsonProperty("source_url")
    private String sourceUrl;
    // Boolean, so absent, true and false stay distinct; reading it into a primitive boolean
    // without a null check throws when the key was missing.
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;
    @JsonProperty("is_shared_publicly")
    private Boolean isSharedPublicly;
    // Raw timestamp of the bookmark; the last one is sent back as ?timestamp= for the next page.
    @JsonProperty("bookmark_created_on")
    private String bookmarkedOn;
    // Collects every unlisted key under its JSON name; the getter returns this same map, so a
    // caller that adds to it changes what the item writes next.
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

    @JsonProperty("sub_heading")
    public String getSubHeading() {
        return subHeading;
    }

    @JsonProperty("sub_heading")
    public void setSubHeading(String subHeading) {
        this.subHeading = subHeading;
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

    @JsonProperty("news_highlights")
    public String getNewsHighlights() {
        return newsHighlights;
    }

    @JsonProperty("news_highlights")
    public void setNewsHighlights(String newsHighlights) {
        this.newsHighlights = newsHighlights;
    }

    @JsonProperty("important_info")
    public String getImportantInfo() {
        return importantInfo;
    }

    @JsonProperty("important_info")
    public void setImportantInfo(String importantInfo) {
        this.importantInfo = importantInfo;
    }

    @JsonProperty("icon_url")
    public String getIconUrl() {
        return iconUrl;
    }

    @JsonProperty("icon_url")
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @JsonProperty("image_url")
    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("image_url")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonProperty("source")
    public String getSource() {
        return source;
    }

    @JsonProperty("source")
    public void setSource(String source) {
        this.source = source;
    }

    @JsonProperty("source_url")
    public String getSourceUrl() {
        return sourceUrl;
    }

    @JsonProperty("source_url")
    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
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

    // The field is named bookmarkedOn but the JSON key is bookmark_created_on; the @JsonProperty
    // value on the field, getter and setter is what joins them, so all three must change together.
    @JsonProperty("bookmark_created_on")
    public String getBookmarkedOn() {
        return bookmarkedOn;
    }

    @JsonProperty("bookmark_created_on")
    public void setBookmarkedOn(String bookmarkedOn) {
        this.bookmarkedOn = bookmarkedOn;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each key it cannot map; if a key repeats, the last value is
    // kept.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
