/*
 * Groups the articles for one date: date is the raw date text and article_list holds the
 * ArticleFeed items bound from that key, with unknown keys kept in additionalProperties.
 */
package com.tordero.iasprep.model.articles;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.feed.ArticleFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "date",
        "article_list"
})
public class ArticlesForDate {

    // Left as text; nothing here parses it.
    @JsonProperty("date")
    private String date;
    // Declared as ArrayList rather than List, so Jackson builds an ArrayList and callers can pass
    // it on as that type directly; it stays null when the key is absent.
    @JsonProperty("article_list")
    private ArrayList<ArticleFeed> articleList = null;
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

    @JsonProperty("article_list")
    public ArrayList<ArticleFeed> getArticleList() {
        return articleList;
    }

    @JsonProperty("article_list")
    public void setArticleList(ArrayList<ArticleFeed> articleList) {
        this.articleList = articleList;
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
