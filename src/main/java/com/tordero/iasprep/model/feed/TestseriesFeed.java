/*
 * Holds one test series record as Jackson reads it from and writes it to JSON, with each
 * snake_case key tied by @JsonProperty to a boxed field and its accessors. On reading, Jackson
 * calls the annotated setter for each known key and sends every other key to
 * setAdditionalProperty, so unrecognised data survives the read. On writing, known properties come
 * out in the class-level order and null ones are skipped. The collected extras are then added as
 * top-level keys through the any-getter. No method validates or converts values; each accessor
 * only reads or replaces one field.
 */
package com.tordero.iasprep.model.feed;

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
 * Every property is a boxed or reference type, so a key missing from the input stays null and is
 * left out on output rather than written as 0, false or null. For example, a feed without
 * price_for_internal goes in and comes back out without that key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"start_date", "expiry_date_time", "name", "start_time", "exam_id", "expiry_time", "published_paid_test_count", "batch_ids", "published_test_count", "is_test_purchase_allowed", "published_free_test_count", "expiry_date", "start_date_time", "price_for_external", "test_series_type", "price_for_internal", "pricing_model", "share_with", "section_id", "id", "slug", "unpublished_test_count", "actual_price", "is_shared_publicly"})
public class TestseriesFeed {

    @JsonProperty("start_date")
    private String startDate;
    // Typed as Object, so Jackson keeps whatever JSON value arrives in its untyped form (String,
    // Number, Boolean, Map or List), and callers must check the runtime type before using it.
    @JsonProperty("expiry_date_time")
    private Object expiryDateTime;
    @JsonProperty("name")
    private String name;
    @JsonProperty("start_time")
    private String startTime;
    @JsonProperty("exam_id")
    private String examId;
    // Untyped like expiry_date_time, while start_time is a String, so reading this value needs the
    // same runtime type check.
    @JsonProperty("expiry_time")
    private Object expiryTime;
    // A boxed Integer, so an absent count stays null instead of 0; no code here checks it against
    // the total or free counts.
    @JsonProperty("published_paid_test_count")
    private Integer publishedPaidTestCount;
    // Starts as null rather than an empty list, so a feed that had no batch_ids is written back
    // without the key; its elements are untyped Objects.
    @JsonProperty("batch_ids")
    private List<Object> batchIds = null;
    @JsonProperty("published_test_count")
    private Integer publishedTestCount;
    // A boxed Boolean has three states: true, false and absent (null). The explicit @JsonProperty
    // on the getIs-prefixed accessors keeps them bound to this exact key.
    @JsonProperty("is_test_purchase_allowed")
    private Boolean isTestPurchaseAllowed;
    @JsonProperty("published_free_test_count")
    private Integer publishedFreeTestCount;
    @JsonProperty("expiry_date")
    private String expiryDate;
    @JsonProperty("start_date_time")
    private String startDateTime;
    // Prices are Double, so a JSON integer such as 499 is read as 499.0 and written back as 499.0.
    @JsonProperty("price_for_external")
    private Double priceForExternal;
    @JsonProperty("test_series_type")
    private String testSeriesType;
    @JsonProperty("price_for_internal")
    private Double priceForInternal;
    @JsonProperty("pricing_model")
    private String pricingModel;
    @JsonProperty("share_with")
    private String shareWith;
    // Untyped, so whatever JSON value arrives is kept as is; callers must check its runtime type.
    @JsonProperty("section_id")
    private Object sectionId;
    @JsonProperty("id")
    private String id;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("unpublished_test_count")
    private Integer unpublishedTestCount;
    @JsonProperty("actual_price")
    private Double actualPrice;
    @JsonProperty("is_shared_publicly")
    private Boolean isSharedPublicly;
    // @JsonIgnore stops the map from being written as a nested additionalProperties object; the
    // any-getter and any-setter below read and fill it instead.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("start_date")
    public String getStartDate() {
        return startDate;
    }

    @JsonProperty("start_date")
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @JsonProperty("expiry_date_time")
    public Object getExpiryDateTime() {
        return expiryDateTime;
    }

    @JsonProperty("expiry_date_time")
    public void setExpiryDateTime(Object expiryDateTime) {
        this.expiryDateTime = expiryDateTime;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("start_time")
    public String getStartTime() {
        return startTime;
    }

    @JsonProperty("start_time")
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @JsonProperty("exam_id")
    public String getExamId() {
        return examId;
    }

    @JsonProperty("exam_id")
    public void setExamId(String examId) {
        this.examId = examId;
    }

    @JsonProperty("expiry_time")
    public Object getExpiryTime() {
        return expiryTime;
    }

    @JsonProperty("expiry_time")
    public void setExpiryTime(Object expiryTime) {
        this.expiryTime = expiryTime;
    }

    @JsonProperty("published_paid_test_count")
    public Integer getPublishedPaidTestCount() {
        return publishedPaidTestCount;
    }

    @JsonProperty("published_paid_test_count")
    public void setPublishedPaidTestCount(Integer publishedPaidTestCount) {
        this.publishedPaidTestCount = publishedPaidTestCount;
    }

    // Returns the stored list itself, so a caller's changes alter this object; the result is null
    // when the input had no batch_ids.
    @JsonProperty("batch_ids")
    public List<Object> getBatchIds() {
        return batchIds;
    }

    @JsonProperty("batch_ids")
    public void setBatchIds(List<Object> batchIds) {
        this.batchIds = batchIds;
    }

    @JsonProperty("published_test_count")
    public Integer getPublishedTestCount() {
        return publishedTestCount;
    }

    @JsonProperty("published_test_count")
    public void setPublishedTestCount(Integer publishedTestCount) {
        this.publishedTestCount = publishedTestCount;
    }

    @JsonProperty("is_test_purchase_allowed")
    public Boolean getIsTestPurchaseAllowed() {
        return isTestPurchaseAllowed;
    }

    @JsonProperty("is_test_purchase_allowed")
    public void setIsTestPurchaseAllowed(Boolean isTestPurchaseAllowed) {
        this.isTestPurchaseAllowed = isTestPurchaseAllowed;
    }

    @JsonProperty("published_free_test_count")
    public Integer getPublishedFreeTestCount() {
        return publishedFreeTestCount;
    }

    @JsonProperty("published_free_test_count")
    public void setPublishedFreeTestCount(Integer publishedFreeTestCount) {
        this.publishedFreeTestCount = publishedFreeTestCount;
    }

    @JsonProperty("expiry_date")
    public String getExpiryDate() {
        return expiryDate;
    }

    @JsonProperty("expiry_date")
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    @JsonProperty("start_date_time")
    public String getStartDateTime() {
        return startDateTime;
    }

    @JsonProperty("start_date_time")
    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    @JsonProperty("price_for_external")
    public Double getPriceForExternal() {
        return priceForExternal;
    }

    @JsonProperty("price_for_external")
    public void setPriceForExternal(Double priceForExternal) {
        this.priceForExternal = priceForExternal;
    }

    @JsonProperty("test_series_type")
    public String getTestSeriesType() {
        return testSeriesType;
    }

    @JsonProperty("test_series_type")
    public void setTestSeriesType(String testSeriesType) {
        this.testSeriesType = testSeriesType;
    }

    @JsonProperty("price_for_internal")
    public Double getPriceForInternal() {
        return priceForInternal;
    }

    @JsonProperty("price_for_internal")
    public void setPriceForInternal(Double priceForInternal) {
        this.priceForInternal = priceForInternal;
    }

    @JsonProperty("pricing_model")
    public String getPricingModel() {
        return pricingModel;
    }

    @JsonProperty("pricing_model")
    public void setPricingModel(String pricingModel) {
        this.pricingModel = pricingModel;
    }

    @JsonProperty("share_with")
    public String getShareWith() {
        return shareWith;
    }

    @JsonProperty("share_with")
    public void setShareWith(String shareWith) {
        this.shareWith = shareWith;
    }

    @JsonProperty("section_id")
    public Object getSectionId() {
        return sectionId;
    }

    @JsonProperty("section_id")
    public void setSectionId(Object sectionId) {
        this.sectionId = sectionId;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("slug")
    public String getSlug() {
        return slug;
    }

    @JsonProperty("slug")
    public void setSlug(String slug) {
        this.slug = slug;
    }

    @JsonProperty("unpublished_test_count")
    public Integer getUnpublishedTestCount() {
        return unpublishedTestCount;
    }

    @JsonProperty("unpublished_test_count")
    public void setUnpublishedTestCount(Integer unpublishedTestCount) {
        this.unpublishedTestCount = unpublishedTestCount;
    }

    @JsonProperty("actual_price")
    public Double getActualPrice() {
        return actualPrice;
    }

    @JsonProperty("actual_price")
    public void setActualPrice(Double actualPrice) {
        this.actualPrice = actualPrice;
    }

    @JsonProperty("is_shared_publicly")
    public Boolean getIsSharedPublicly() {
        return isSharedPublicly;
    }

    @JsonProperty("is_shared_publicly")
    public void setIsSharedPublicly(Boolean isSharedPublicly) {
        this.isSharedPublicly = isSharedPublicly;
    }

    // Returns the live map, not a copy, so entries a caller adds or removes change the extra
    // top-level keys written by the next serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for each input key that has no declared property. A repeated key
    // overwrites the earlier entry, so the last occurrence wins, and nested objects are stored as
    // untyped maps.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
