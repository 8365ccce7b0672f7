/*
 * Maps one prelims test series: its id and name, three prices, a published test count, an expiry
 * date, the pricing model, HTML details, the nested Section and Exam objects and its TestList
 * entries. Jackson fills each field from its snake_case key and keeps unknown keys in
 * additionalProperties. NON_NULL omits every null field when the object is written out again, so
 * nested objects and lists missing from the input stay missing in the output.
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

/**
 * One prelims test series with its tests. details is HTML; pricing_model is "p" (paid) or "f"
 * (free).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "name",
        "actual_price",
        "price_for_internal",
        "price_for_external",
        "published_test_count",
        "expiry_date",
        "pricing_model",
        "details",
        "section",
        "exam",
        "test_list"
})
public class TestSeries {

    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    // Three separate prices are sent; this class neither picks one nor compares them, so choosing
    // between price_for_internal and price_for_external is left to the caller.
    @JsonProperty("actual_price")
    private Double actualPrice;
    @JsonProperty("price_for_internal")
    private Double priceForInternal;
    @JsonProperty("price_for_external")
    private Double priceForExternal;
    // The Java field and accessors say publishTestCount while the JSON key is
    // published_test_count; the key comes from @JsonProperty, so renaming the field or methods
    // does not change the wire format.
    @JsonProperty("published_test_count")
    private Integer publishTestCount;
    // Raw text; no date parsing or expiry comparison happens here.
    @JsonProperty("expiry_date")
    private String expiryDate;
    // Compared as a String, so a check must match the exact code and case the server sends.
    @JsonProperty("pricing_model")
    private String pricingModel;
    // Stored unescaped; whether it is rendered as HTML or as plain text is up to the caller.
    @JsonProperty("details")
    private String details;
    // Nested objects are null when their keys are absent, so reading section.getImageUrl() or
    // exam.getImageUrl() needs a null check on the parent first.
    @JsonProperty("section")
    private Section section;
    @JsonProperty("exam")
    private Exam exam;
    // Null when test_list is absent; an empty array gives an empty list.
    @JsonProperty("test_list")
    private List<TestList> testList = null;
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

    @JsonProperty("published_test_count")
    public Integer getPublishTestCount() {
        return publishTestCount;
    }

    @JsonProperty("published_test_count")
    public void setPublishTestCount(Integer publishTestCount) {
        this.publishTestCount = publishTestCount;
    }

    @JsonProperty("expiry_date")
    public String getExpiryDate() {
        return expiryDate;
    }

    @JsonProperty("expiry_date")
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    @JsonProperty("pricing_model")
    public String getPricingModel() {
        return pricingModel;
    }

    @JsonProperty("pricing_model")
    public void setPricingModel(String pricingModel) {
        this.pricingModel = pricingModel;
    }

    @JsonProperty("details")
    public String getDetails() {
        return details;
    }

    @JsonProperty("details")
    public void setDetails(String details) {
        this.details = details;
    }

    @JsonProperty("section")
    public Section getSection() {
        return section;
    }

    @JsonProperty("section")
    public void setSection(Section section) {
        this.section = section;
    }

    @JsonProperty("exam")
    public Exam getExam() {
        return exam;
    }

    @JsonProperty("exam")
    public void setExam(Exam exam) {
        this.exam = exam;
    }

    @JsonProperty("test_list")
    public List<TestList> getTestList() {
        return testList;
    }

    @JsonProperty("test_list")
    public void setTestList(List<TestList> testList) {
        this.testList = testList;
    }

    // Returns the live map, whose entries are written next to the declared keys on output.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
