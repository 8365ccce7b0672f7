/*
 * Top-level archive response: articles_month_list gives one MonthArticles per month entry and
 * recent_articles_list gives ArticleFeed items, both bound by Jackson from their keys. The two
 * lists are independent; nothing here links a recent article to its month entry.
 */
package com.tordero.iasprep.model.articles;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.feed.ArticleFeed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "articles_month_list",
        "recent_articles_list"
})
public class MonthwiseArticles {

    // Null, not empty, when the key is missing, because the field starts as null; check before
    // iterating.
    @JsonProperty("articles_month_list")
    private List<MonthArticles> articlesMonthList = null;
    // Same rule as the month list: an absent key leaves this null, while an empty JSON array gives
    // an empty list.
    @JsonProperty("recent_articles_list")
    private List<ArticleFeed> recentArticlesList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("articles_month_list")
    public List<MonthArticles> getArticlesMonthList() {
        return articlesMonthList;
    }

    @JsonProperty("articles_month_list")
    public void setArticlesMonthList(List<MonthArticles> articlesMonthList) {
        this.articlesMonthList = articlesMonthList;
    }

    @JsonProperty("recent_articles_list")
    public List<ArticleFeed> getRecentArticlesList() {
        return recentArticlesList;
    }

    @JsonProperty("recent_articles_list")
    public void setRecentArticlesList(List<ArticleFeed> recentArticlesList) {
        this.recentArticlesList = recentArticlesList;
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
