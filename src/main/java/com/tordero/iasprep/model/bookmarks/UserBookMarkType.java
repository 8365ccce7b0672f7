/*
 * Binds one entry of user_bookmark_type_list, which pairs an item_type string with a count. Both
 * members stay null when their key is missing, and null members are skipped on output. Any extra
 * key is kept in additionalProperties rather than rejected.
 */
package com.tordero.iasprep.model.bookmarks;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "item_type",
        "count"
})
public class UserBookMarkType {

    // Kept as the raw string from the response; nothing here checks it against a fixed set of
    // values.
    @JsonProperty("item_type")
    private String itemType;
    // Integer, not int, so a missing count reads as null, and unboxing it for arithmetic or
    // display then throws NullPointerException.
    @JsonProperty("count")
    private Integer count;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("item_type")
    public String getItemType() {
        return itemType;
    }

    @JsonProperty("item_type")
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @JsonProperty("count")
    public Integer getCount() {
        return count;
    }

    @JsonProperty("count")
    public void setCount(Integer count) {
        this.count = count;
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
