/*
 * Describes a sellable package as read from JSON: display text and colours, pricing and discount,
 * validity in months, counts of series and published tests, a purchase flag, an optional offer and
 * the test series it contains. Values pass through the annotated accessors unchanged;
 * selling_price, actual_price and discount_percentage are stored side by side and none is computed
 * from the others. Its series list uses TestSeriesList from the model.packages package, not the
 * one in this package, so the two kinds of list are not interchangeable. Undeclared keys are kept
 * in a map and re-emitted.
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
 * With NON_NULL, a package parsed from JSON lacking, say, offer is written back without an offer
 * key at all.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "gradient_end_color",
        "title",
        "offer",
        "valid_till_in_months",
        "detail",
        "exam_list",
        "gradient_start_color",
        "test_series_count",
        "published_test_count",
        "type",
        "is_purchase_allowed",
        "selling_price",
        "actual_price",
        "id",
        "sub_title",
        "discount_percentage",
        "test_series_list"
})
public class Packages {

    // Typed as Object, so Jackson stores whatever JSON value arrives: a string stays a String, a
    // number becomes a Number, an object becomes a Map and null stays null; callers must check the
    // type before use.
    @JsonProperty("gradient_end_color")
    private Object gradientEndColor;
    @JsonProperty("title")
    private String title;
    @JsonProperty("offer")
    private Offer offer;
    // Whole months only; an absent key leaves null, not 0.
    @JsonProperty("valid_till_in_months")
    private Integer validTillInMonths;
    @JsonProperty("detail")
    private String detail;
    // Same untyped handling as gradient_end_color; the two are independent and may hold different
    // types.
    @JsonProperty("gradient_start_color")
    private Object gradientStartColor;
    @JsonProperty("test_series_count")
    private Integer testSeriesCount;
    @JsonProperty("published_test_count")
    private Integer publishedTestCount;
    @JsonProperty("type")
    private String type;
    // The annotations pin the JSON name to is_purchase_allowed; without them Jackson would derive
    // a camel-case name from the getIsPurchaseAllowed accessor. Boxed, so it is null when absent
    // and unboxing it to boolean would throw a NullPointerException.
    @JsonProperty("is_purchase_allowed")
    private Boolean isPurchaseAllowed;
    @JsonProperty("selling_price")
    private Double sellingPrice;
    @JsonProperty("actual_price")
    private Double actualPrice;
    @JsonProperty("id")
    private String id;
    @JsonProperty("sub_title")
    private String subTitle;
    // Integer percentage held as received, e.g. 20 for a 20% figure; it is not checked against the
    // two prices, so selling_price need not equal actual_price less this share.
    @JsonProperty("discount_percentage")
    private Integer discountPercentage;
    // Fully qualified because this package has its own TestSeriesList type; starts null when the
    // key is missing.
    @JsonProperty("test_series_list")
    private List<com.tordero.iasprep.model.packages.TestSeriesList> testSeriesList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("gradient_end_color")
    public Object getGradientEndColor() {
        return gradientEndColor;
    }

    @JsonProperty("gradient_end_color")
    public void setGradientEndColor(Object gradientEndColor) {
        this.gradientEndColor = gradientEndColor;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("offer")
    public Offer getOffer() {
        return offer;
    }

    @JsonProperty("offer")
    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    @JsonProperty("valid_till_in_months")
    public Integer getValidTillInMonths() {
        return validTillInMonths;
    }

    @JsonProperty("valid_till_in_months")
    public void setValidTillInMonths(Integer validTillInMonths) {
        this.validTillInMonths = validTillInMonths;
    }

    @JsonProperty("detail")
    public String getDetail() {
        return detail;
    }

    @JsonProperty("detail")
    public void setDetail(String detail) {
        this.detail = detail;
    }

    @JsonProperty("gradient_start_color")
    public Object getGradientStartColor() {
        return gradientStartColor;
    }

    @JsonProperty("gradient_start_color")
    public void setGradientStartColor(Object gradientStartColor) {
        this.gradientStartColor = gradientStartColor;
    }

    @JsonProperty("test_series_count")
    public Integer getTestSeriesCount() {
        return testSeriesCount;
    }

    @JsonProperty("test_series_count")
    public void setTestSeriesCount(Integer testSeriesCount) {
        this.testSeriesCount = testSeriesCount;
    }

    @JsonProperty("published_test_count")
    public Integer getPublishedTestCount() {
        return publishedTestCount;
    }

    @JsonProperty("published_test_count")
    public void setPublishedTestCount(Integer publishedTestCount) {
        this.publishedTestCount = publishedTestCount;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("is_purchase_allowed")
    public Boolean getIsPurchaseAllowed() {
        return isPurchaseAllowed;
    }

    @JsonProperty("is_purchase_allowed")
    public void setIsPurchaseAllowed(Boolean isPurchaseAllowed) {
        this.isPurchaseAllowed = isPurchaseAllowed;
    }

    @JsonProperty("selling_price")
    public Double getSellingPrice() {
        return sellingPrice;
    }

    @JsonProperty("selling_price")
    public void setSellingPrice(Double sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    @JsonProperty("actual_price")
    public Double getActualPrice() {
        return actualPrice;
    }

    @JsonProperty("actual_price")
    public void setActualPrice(Double actualPrice) {
        this.actualPrice = actualPrice;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("sub_title")
    public String getSubTitle() {
        return subTitle;
    }

    @JsonProperty("sub_title")
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @JsonProperty("discount_percentage")
    public Integer getDiscountPercentage() {
        return discountPercentage;
    }

    @JsonProperty("discount_percentage")
    public void setDiscountPercentage(Integer discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    @JsonProperty("test_series_list")
    public List<com.tordero.iasprep.model.packages.TestSeriesList> getTestSeriesList() {
        return testSeriesList;
    }

    @JsonProperty("test_series_list")
    public void setTestSeriesList(List<com.tordero.iasprep.model.packages.TestSeriesList> testSeriesList) {
        this.testSeriesList = testSeriesList;
    }

    // Returns the same map Jackson fills, so callers see and can change the extra keys directly.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Receives each unmatched key during parsing; a repeated key keeps the last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
