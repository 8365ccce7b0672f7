/*
 * Maps one search response between JSON and Java objects: the search term, a total count and a
 * list of result items. Jackson fills the fields through the annotated setters. Keys with no
 * matching field go into a side map, which is written back out as top-level keys beside the named
 * ones.
 */
package com.tordero.iasprep.model.search;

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
 * The item list starts as null, so an object whose list was never set writes no search_result key
 * at all rather than a JSON null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "search_term",
    "total_results",
    "search_result"
})
public class SearchResults {

    @JsonProperty("search_term")
    private String searchTerm;

    // Held exactly as received and never computed from the list, so a count of 40 beside 10 items
    // is kept as is.
    @JsonProperty("total_results")
    private Integer totalResults;

    @JsonProperty("search_result")
    private List<SearchResultItem> searchResultItems = null;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("search_term")
    public String getSearchTerm() {
        return searchTerm;
    }

    @JsonProperty("search_term")
    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    @JsonProperty("total_results")
    public Integer getTotalResults() {
        return totalResults;
    }

    @JsonProperty("total_results")
    public void setTotalResults(Integer totalResults) {
        this.totalResults = totalResults;
    }

    @JsonProperty("search_result")
    public List<SearchResultItem> getSearchResultsItems() {
        return searchResultItems;
    }

    @JsonProperty("search_result")
    public void setSearchResultItems(List<SearchResultItem> searchResultItems) {
        this.searchResultItems = searchResultItems;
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
