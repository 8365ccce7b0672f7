/*
 * Maps one listed mains daily question between JSON and Java with Jackson. Each declared key is
 * read through its annotated setter and written through its getter. Any key the class does not
 * declare is kept in additionalProperties by the any-setter and written back out at top level by
 * the any-getter. Null fields are left out on output, and the declared keys are written in the
 * fixed order given above the class.
 */
package com.tordero.iasprep.model.mainsquestions;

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
 * One mains daily question as listed (recent cards, month pages, bookmarks, feed).
 * question_text is HTML.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "question_text",
        "date",
        "subjects",
        "is_bookmarked",
        "is_shared_publicly",
        "bookmark_created_on"
})
public class MainsDailyQuestionList {

    @JsonProperty("id")
    private String id;
    @JsonProperty("question_text")
    private String questionText;
    @JsonProperty("date")
    private String date;
    // Stays null when the key is absent, so callers must check it before iterating; an empty JSON
    // array gives an empty list instead.
    @JsonProperty("subjects")
    private List<Subject> subjects = null;
    // Boxed so a missing key reads as null rather than false; unboxing it directly to boolean
    // would throw NullPointerException.
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;
    @JsonProperty("is_shared_publicly")
    private Boolean isSharedPublicly;
    @JsonProperty("bookmark_created_on")
    private String bookmarkCreatedOn;
    // Holds keys with no matching property; it is excluded from the mapped properties itself and
    // is reached only through the any-getter and any-setter below.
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

    @JsonProperty("question_text")
    public String getQuestionText() {
        return questionText;
    }

    @JsonProperty("question_text")
    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("subjects")
    public List<Subject> getSubjects() {
        return subjects;
    }

    @JsonProperty("subjects")
    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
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
    public String getBookmarkCreatedOn() {
        return bookmarkCreatedOn;
    }

    @JsonProperty("bookmark_created_on")
    public void setBookmarkCreatedOn(String bookmarkCreatedOn) {
        this.bookmarkCreatedOn = bookmarkCreatedOn;
    }

    // Returns the live map rather than a copy, so changes made by the caller show up on the next
    // serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A repeated key replaces the earlier value, since the map keeps one entry per name.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
