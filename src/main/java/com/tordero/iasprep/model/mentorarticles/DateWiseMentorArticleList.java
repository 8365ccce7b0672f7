/*
 * Groups the mentor articles published on one date. date is the grouping key as raw text, and
 * mentor_article_list holds MentorArticlesFeed items; unknown keys are kept in
 * additionalProperties so a round trip keeps them.
 */
package com.tordero.iasprep.model.mentorarticles;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.feed.MentorArticlesFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "date",
        "mentor_article_list"
})
public class DateWiseMentorArticleList {

    @JsonProperty("date")
    private String date;
    // Declared as ArrayList, not List, so the setter only takes an ArrayList and Jackson builds
    // one; it stays null when the key is absent.
    @JsonProperty("mentor_article_list")
    private ArrayList<MentorArticlesFeed> mentorArticleList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("mentor_article_list")
    public ArrayList<MentorArticlesFeed> getMentorArticleList() {
        return mentorArticleList;
    }

    @JsonProperty("mentor_article_list")
    public void setMentorArticleList(ArrayList<MentorArticlesFeed> mentorArticleList) {
        this.mentorArticleList = mentorArticleList;
    }

    // Hands out the live map, so edits by a caller show up in later serialisation.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
