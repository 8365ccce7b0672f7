/*
 * Maps one bookmark page whose items are MainsDailyQuestionList objects, each decoded by that
 * class's own bindings. Only bookmarked_item_list is bound by name. Other keys flow into
 * additionalProperties through setAdditionalProperty and back out through getAdditionalProperties,
 * flattened at the top level rather than nested under a map key.
 */
package com.tordero.iasprep.model.bookmarks;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.mainsquestions.MainsDailyQuestionList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of GET /api/bookmarks/{type}/. Every bookmark wrapper reads its list from the same key,
 * bookmarked_item_list; an empty list ends the paging.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "bookmarked_item_list"
})
public class BookmarkedMainsDailyQuestion {

    // Null when the key is missing, and an explicit JSON null also stores null, so test for null
    // before calling isEmpty().
    @JsonProperty("bookmarked_item_list")
    private List<MainsDailyQuestionList> bookmarkedItemList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("bookmarked_item_list")
    public List<MainsDailyQuestionList> getBookmarkedItemList() {
        return bookmarkedItemList;
    }

    @JsonProperty("bookmarked_item_list")
    public void setBookmarkedItemList(List<MainsDailyQuestionList> bookmarkedItemList) {
        this.bookmarkedItemList = bookmarkedItemList;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called once per unmapped key; a repeated key overwrites the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
