/*
 * Binds one multiple-choice test entry to and from JSON with Jackson. Its typed fields hold the
 * counts, the attempt flag and the bookmark and share flags, each bound through annotated
 * accessors. Keys not listed are collected by the any-setter into additionalProperties and written
 * back by the any-getter, so the entry serializes with the same set of keys it was read with. Null
 * fields are omitted on output and nothing is validated.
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
        "title",
        "date",
        "questions_count",
        "time_limit",
        "has_attempted",
        "is_bookmarked",
        "is_shared_publicly",
        "bookmark_created_on"
})
public class MCQFeed {

    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("date")
    private String date;
    // This is an Integer, so a missing questions_count reads as null, not 0. The value is stored
    // as sent with no range check, and unboxing it while null throws NullPointerException.
    @JsonProperty("questions_count")
    private Integer questionsCount;
    // Kept as the bare number the server sends, with no unit conversion here; it is null when the
    // key is absent.
    @JsonProperty("time_limit")
    private Integer timeLimit;
    // This Boolean, like the two flags after it, is null when its key is missing. A caller
    // treating the item as unattempted must test for null as well as false.
    @JsonProperty("has_attempted")
    private Boolean hasAttempted;
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;
    @JsonProperty("is_shared_publicly")
    private Boolean isSharedPublicly;
    // Raw timestamp of the bookmark; the last one is sent back as ?timestamp= for the next page.
    @JsonProperty("bookmark_created_on")
    private String bookmarkedOn;
    // Marked ignored so that only its entries, not the map itself, appear in the JSON.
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

    @JsonProperty("questions_count")
    public Integer getQuestionsCount() {
        return questionsCount;
    }

    @JsonProperty("questions_count")
    public void setQuestionsCount(Integer questionsCount) {
        this.questionsCount = questionsCount;
    }

    @JsonProperty("time_limit")
    public Integer getTimeLimit() {
        return timeLimit;
    }

    @JsonProperty("time_limit")
    public void setTimeLimit(Integer timeLimit) {
        this.timeLimit = timeLimit;
    }

    @JsonProperty("has_attempted")
    public Boolean getHasAttempted() {
        return hasAttempted;
    }

    @JsonProperty("has_attempted")
    public void setHasAttempted(Boolean hasAttempted) {
        this.hasAttempted = hasAttempted;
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

    // The returned map is the object's own map, so changes made through it show up in the next
    // serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Receives each key Jackson cannot match to a named property instead of failing the read.
    // Putting the same name twice keeps only the second value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
