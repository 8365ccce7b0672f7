/*
 * Models a purchasable item read from JSON: its identity and type, three separate price figures,
 * the Packages and offers tied to it, and an optional test series. Jackson fills each field
 * through the annotated setters and writes them back in the listed order, skipping nulls. Any
 * undeclared key goes into a map and is re-emitted after the declared ones.
 */
package com.tordero.iasprep.model.prelims;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "packages",
        "price_for_internal_students",
        "item_id",
        "offers",
        "item_type",
        "actual_price",
        "price_for_external_students",
        "test_series"
})
public class Buy {

    // Both lists start null, so an item whose JSON omits packages or offers yields null from the
    // getter rather than an empty list, and the key is omitted again on output.
    @JsonProperty("packages")
    private List<Packages> packages = null;
    // The three prices are independent Doubles; nothing here picks which one applies to a buyer or
    // checks that they relate, and any of them may be null when its key is missing.
    @JsonProperty("price_for_internal_students")
    private Double priceForInternalStudents;
    @JsonProperty("item_id")
    private String itemId;
    @JsonProperty("offers")
    private List<Offer> offers = null;
    // Plain string with no fixed set of values checked here.
    @JsonProperty("item_type")
    private String itemType;
    @JsonProperty("actual_price")
    private Double actualPrice;
    @JsonProperty("price_for_external_students")
    private Double priceForExternalStudents;
    @JsonProperty("test_series")
    private TestSeries testSeries;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("packages")
    public List<Packages> getPackages() {
        return packages;
    }

    @JsonProperty("packages")
    public void setPackages(List<Packages> packages) {
        this.packages = packages;
    }

    @JsonProperty("price_for_internal_students")
    public Double getPriceForInternalStudents() {
        return priceForInternalStudents;
    }

    @JsonProperty("price_for_internal_students")
    public void setPriceForInternalStudents(Double priceForInternalStudents) {
        this.priceForInternalStudents = priceForInternalStudents;
    }

    @JsonProperty("item_id")
    public String getItemId() {
        return itemId;
    }

    @JsonProperty("item_id")
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @JsonProperty("offers")
    public List<Offer> getOffers() {
        return offers;
    }

    @JsonProperty("offers")
    public void setOffers(List<Offer> offers) {
        this.offers = offers;
    }

    @JsonProperty("item_type")
    public String getItemType() {
        return itemType;
    }

    @JsonProperty("item_type")
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @JsonProperty("actual_price")
    public Double getActualPrice() {
        return actualPrice;
    }

    @JsonProperty("actual_price")
    public void setActualPrice(Double actualPrice) {
        this.actualPrice = actualPrice;
    }

    @JsonProperty("price_for_external_students")
    public Double getPriceForExternalStudents() {
        return priceForExternalStudents;
    }

    @JsonProperty("price_for_external_students")
    public void setPriceForExternalStudents(Double priceForExternalStudents) {
        this.priceForExternalStudents = priceForExternalStudents;
    }

    @JsonProperty("test_series")
    public TestSeries getTestSeries() {
        return testSeries;
    }

    @JsonProperty("test_series")
    public void setTestSeries(TestSeries testSeries) {
        this.testSeries = testSeries;
    }

    // Live map reference: edits made by callers are serialized as extra top-level keys.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Later calls with the same name replace the earlier value, so a duplicate JSON key keeps the
    // last one read.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
