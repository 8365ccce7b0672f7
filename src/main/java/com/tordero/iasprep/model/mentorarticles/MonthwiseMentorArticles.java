/*
 * Bundles the two parts of a mentor-articles overview response: a list of MentorArticlesMonthList
 * buckets and a list of recent MentorArticlesFeed items. The two lists are independent, and
 * nothing here links a recent article to its month bucket. Unknown top-level keys go to
 * additionalProperties.
 */
package com.tordero.iasprep.model.mentorarticles;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.feed.MentorArticlesFeed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "mentor_articles_month_list",
        "recent_mentor_articles_list"
})
public class MonthwiseMentorArticles {

    // Null, not empty, when the response has no such key, so callers need a null check before
    // iterating.
    @JsonProperty("mentor_articles_month_list")
    private List<MentorArticlesMonthList> mentorArticlesMonthList = null;
    // Uses the same element type as DateWiseMentorArticleList.mentorArticleList, so a change to
    // MentorArticlesFeed affects both lists.
    @JsonProperty("recent_mentor_articles_list")
    private List<MentorArticlesFeed> recentMentorArticlesList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("mentor_articles_month_list")
    public List<MentorArticlesMonthList> getMentorArticlesMonthList() {
        return mentorArticlesMonthList;
    }

    @JsonProperty("mentor_articles_month_list")
    public void setMentorArticlesMonthList(List<MentorArticlesMonthList> mentorArticlesMonthList) {
        this.mentorArticlesMonthList = mentorArticlesMonthList;
    }

    @JsonProperty("recent_mentor_articles_list")
    public List<MentorArticlesFeed> getRecentMentorArticlesList() {
        return recentMentorArticlesList;
    }

    @JsonProperty("recent_mentor_articles_list")
    public void setRecentMentorArticlesList(List<MentorArticlesFeed> recentMentorArticlesList) {
        this.recentMentorArticlesList = recentMentorArticlesList;
    }

    // Returns the instance's own map; writing into it adds keys to the serialised JSON.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
