/*
 * Top-level holder for the bookmark summary. Jackson fills userBookmarkTypeList with one
 * UserBookMarkType per array element and stores any other key in additionalProperties.
 * Serialization writes the list under user_bookmark_type_list, omits it when it is null, and
 * appends the extras.
 */
package com.tordero.iasprep.model.bookmarks;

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
 * GET /api/bookmarks/: one entry per item type the user has bookmarked.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "user_bookmark_type_list"
})
public class UserBookmarkList {

    // Null when the key is absent or JSON null, while [] yields an empty list instead, so the two
    // cases stay distinguishable.
    @JsonProperty("user_bookmark_type_list")
    private List<UserBookMarkType> userBookmarkTypeList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("user_bookmark_type_list")
    public List<UserBookMarkType> getUserBookmarkTypeList() {
        return userBookmarkTypeList;
    }

    @JsonProperty("user_bookmark_type_list")
    public void setUserBookmarkTypeList(List<UserBookMarkType> userBookmarkTypeList) {
        this.userBookmarkTypeList = userBookmarkTypeList;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Each unmapped key is stored, and repeats overwrite.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
