/*
 * Binds one entry of the mains test series list to and from JSON with Jackson. It carries the
 * series' identity, purchase state, prices, date window, published test count and public-share
 * flag. Each declared key goes through its annotated setter; other keys are kept in
 * additionalProperties and written back after the declared ones. Null fields are omitted on
 * output, so a series with no expiry writes no expiry_date key at all.
 */
package com.tordero.iasprep.model.mainstestseries;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * One card of the mains test series list. expiry_date may be null (no expiry).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "name",
        "has_purchased",
        "actual_price",
        "price_for_internal",
        "price_for_external",
        "start_date",
        "expiry_date",
        "published_test_count",
        "is_shared_publicly"
})
public class MainsTestSeries {

    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("has_purchased")
    private Boolean hasPurchased;
    // Prices are Double, so values are binary floating point: 19.99 is held approximately, and
    // summing or comparing prices exactly can be off in the last digits. Format the value for
    // display rather than printing it raw.
    @JsonProperty("actual_price")
    private Double actualPrice;
    // The class holds both an internal and an external price and does not choose between them; the
    // caller picks which one applies.
    @JsonProperty("price_for_internal")
    private Double priceForInternal;
    @JsonProperty("price_for_external")
    private Double priceForExternal;
    // Dates are kept as the raw strings from the JSON; nothing here parses them or checks that
    // start_date comes before expiry_date.
    @JsonProperty("start_date")
    private String startDate;
    // Because null means no expiry, a null check must come before any parse of this value.
    @JsonProperty("expiry_date")
    private String expiryDate;
    // Null when absent; 0 is kept and written out as 0.
    @JsonProperty("published_test_count")
    private Integer publishedTestCount;
    @JsonProperty("is_shared_publicly")
    private Boolean isSharedPublicly;
    // Starts empty for every instance and is never reassigned, so getAdditionalProperties never
    // returns null.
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

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("has_purchased")
    public Boolean getHasPurchased() {
        return hasPurchased;
    }

    @JsonProperty("has_purchased")
    public void setHasPurchased(Boolean hasPurchased) {
        this.hasPurchased = hasPurchased;
    }

    @JsonProperty("actual_price")
    public Double getActualPrice() {
        return actualPrice;
    }

    @JsonProperty("actual_price")
    public void setActualPrice(Double actualPrice) {
        this.actualPrice = actualPrice;
    }

    @JsonProperty("price_for_internal")
    public Double getPriceForInternal() {
        return priceForInternal;
    }

    @JsonProperty("price_for_internal")
    public void setPriceForInternal(Double priceForInternal) {
        this.priceForInternal = priceForInternal;
    }

    @JsonProperty("price_for_external")
    public Double getPriceForExternal() {
        return priceForExternal;
    }

    @JsonProperty("price_for_external")
    public void setPriceForExternal(Double priceForExternal) {
        this.priceForExternal = priceForExternal;
    }

    @JsonProperty("start_date")
    public String getStartDate() {
        return startDate;
    }

    @JsonProperty("start_date")
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @JsonProperty("expiry_date")
    public String getExpiryDate() {
        return expiryDate;
    }

    @JsonProperty("expiry_date")
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    @JsonProperty("published_test_count")
    public Integer getPublishedTestCount() {
        return publishedTestCount;
    }

    @JsonProperty("published_test_count")
    public void setPublishedTestCount(Integer publishedTestCount) {
        this.publishedTestCount = publishedTestCount;
    }

    @JsonProperty("is_shared_publicly")
    public Boolean getIsSharedPublicly() {
        return isSharedPublicly;
    }

    @JsonProperty("is_shared_publicly")
    public void setIsSharedPublicly(Boolean isSharedPublicly) {
        this.isSharedPublicly = isSharedPublicly;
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
