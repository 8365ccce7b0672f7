/*
 * Maps one package: its id and title, two prices, a count of test series and the TestSeriesList
 * entries themselves. Fields are nullable boxed types, so a missing key stays null instead of
 * becoming zero, and NON_NULL drops those fields again on output. Undeclared keys are carried
 * along in additionalProperties.
 */
package com.tordero.iasprep.model.packages;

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
 * One package of package_list in the prelims test series response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "title",
        "actual_price",
        "selling_price",
        "test_series_count",
        "test_series_list"
})
public class PackageList {

    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    // Both prices are Doubles as sent, with no rounding or currency handling here; with
    // actual_price 999.0 and selling_price 799.0, a caller computing the saving gets 200.0.
    @JsonProperty("actual_price")
    private Double actualPrice;
    @JsonProperty("selling_price")
    private Double sellingPrice;
    // Reported by the server separately from testSeriesList; nothing here keeps it equal to the
    // list's size.
    @JsonProperty("test_series_count")
    private Integer testSeriesCount;
    // Null when the key is missing; an empty JSON array yields an empty list.
    @JsonProperty("test_series_list")
    private List<TestSeriesList> testSeriesList = null;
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

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("actual_price")
    public Double getActualPrice() {
        return actualPrice;
    }

    @JsonProperty("actual_price")
    public void setActualPrice(Double actualPrice) {
        this.actualPrice = actualPrice;
    }

    @JsonProperty("selling_price")
    public Double getSellingPrice() {
        return sellingPrice;
    }

    @JsonProperty("selling_price")
    public void setSellingPrice(Double sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    @JsonProperty("test_series_count")
    public Integer getTestSeriesCount() {
        return testSeriesCount;
    }

    @JsonProperty("test_series_count")
    public void setTestSeriesCount(Integer testSeriesCount) {
        this.testSeriesCount = testSeriesCount;
    }

    // Returns the stored list itself, so changes made by a caller alter this package.
    @JsonProperty("test_series_list")
    public List<TestSeriesList> getTestSeriesList() {
        return testSeriesList;
    }

    @JsonProperty("test_series_list")
    public void setTestSeriesList(List<TestSeriesList> testSeriesList) {
        this.testSeriesList = testSeriesList;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called by Jackson for each key not matched by a @JsonProperty; values are stored as
    // Jackson's generic types such as Map, List, String or Number.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
