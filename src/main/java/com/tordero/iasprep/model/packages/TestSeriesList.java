/*
 * Maps one test-series entry of a package, carrying only its name and published_test_count; any
 * other key sent for the entry is kept in additionalProperties and written back.
 */
package com.tordero.iasprep.model.packages;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * One test series inside a package, shown as a package feature.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "name",
        "published_test_count"
})
public class TestSeriesList {

    @JsonProperty("name")
    private String name;
    // Boxed Integer: null when missing, so showing it as a number needs a null check; Jackson
    // fills it from a JSON number.
    @JsonProperty("published_test_count")
    private Integer publishedTestCount;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("published_test_count")
    public Integer getPublishedTestCount() {
        return publishedTestCount;
    }

    @JsonProperty("published_test_count")
    public void setPublishedTestCount(Integer publishedTestCount) {
        this.publishedTestCount = publishedTestCount;
    }

    // Live map; edits made by callers are serialised with this object.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A repeated unknown key keeps only its last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
