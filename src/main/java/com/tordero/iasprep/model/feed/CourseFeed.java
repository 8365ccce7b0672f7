/*
 * Binds one course of a course list: its identity and titles, creation time, two prices, purchase
 * state, pricing model, subject grouping flag and subject data. Every value field is a boxed type
 * or a String, so keys absent from the JSON leave null, and NON_NULL drops those nulls when the
 * course is written back. Unknown keys are kept in additionalProperties and emitted after the
 * eleven ordered keys. Nothing in the mapping depends on where the JSON came from, so a server
 * response and a bundled file bind the same way.
 */
package com.tordero.iasprep.model.feed;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * One course of course_list (GET courses/, or the bundled exam/courses.json).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "title",
        "sub_title",
        "created_on",
        "actual_price",
        "discounted_price",
        "has_purchased",
        "pricing_model",
        "group_by_chapter_subject",
        "subject_icon_url",
        "subject_id"
})
public class CourseFeed {

    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    // HTML.
    @JsonProperty("sub_title")
    private String subTitle;
    // Kept as the raw string sent, with no date parsing in this class. Its accessors are named
    // getCreated_on and setCreated_on, while @JsonProperty keeps the JSON key as created_on.
    @JsonProperty("created_on")
    private String createdOn;
    // Double, so JSON numbers such as 499 and 499.5 both bind; a missing price is null, not 0, and
    // must be checked before unboxing.
    @JsonProperty("actual_price")
    private Double actualPrice;
    @JsonProperty("discounted_price")
    private Double discountedPrice;
    // null, true and false are three distinct states, and NON_NULL writes only the last two.
    @JsonProperty("has_purchased")
    private Boolean hasPurchased;
    // "f" (any case) marks a free course.
    @JsonProperty("pricing_model")
    private String pricingModel;
    // True: the course opens on its subjects, false: straight on its chapters.
    @JsonProperty("group_by_chapter_subject")
    private Boolean groupByChapterSubject;
    // Stored as the string received; nothing here checks that it is a URL.
    @JsonProperty("subject_icon_url")
    private String subjectIconUrl;
    // The subject filter matches this text with contains().
    @JsonProperty("subject_id")
    private String subjectId;
    // Any-setter target for keys outside the eleven listed ones; the getter returns this same map,
    // so edits made through it change the next output.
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

    @JsonProperty("sub_title")
    public String getSubTitle() {
        return subTitle;
    }

    @JsonProperty("sub_title")
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @JsonProperty("created_on")
    public String getCreated_on() {
        return createdOn;
    }

    @JsonProperty("created_on")
    public void setCreated_on(String createdOn) {
        this.createdOn = createdOn;
    }

    @JsonProperty("actual_price")
    public Double getActualPrice() {
        return actualPrice;
    }

    @JsonProperty("actual_price")
    public void setActualPrice(Double actualPrice) {
        this.actualPrice = actualPrice;
    }

    @JsonProperty("discounted_price")
    public Double getDiscountedPrice() {
        return discountedPrice;
    }

    @JsonProperty("discounted_price")
    public void setDiscountedPrice(Double discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    @JsonProperty("has_purchased")
    public Boolean getHasPurchased() {
        return hasPurchased;
    }

    @JsonProperty("has_purchased")
    public void setHasPurchased(Boolean hasPurchased) {
        this.hasPurchased = hasPurchased;
    }

    @JsonProperty("pricing_model")
    public String getPricingModel() {
        return pricingModel;
    }

    @JsonProperty("pricing_model")
    public void setPricingModel(String pricingModel) {
        this.pricingModel = pricingModel;
    }

    // Returns the boxed value, so a course whose JSON lacks group_by_chapter_subject yields null,
    // and unboxing that directly would throw.
    @JsonProperty("group_by_chapter_subject")
    public Boolean getGroupByChapterSubject() {
        return groupByChapterSubject;
    }

    @JsonProperty("group_by_chapter_subject")
    public void setGroupByChapterSubject(Boolean groupByChapterSubject) {
        this.groupByChapterSubject = groupByChapterSubject;
    }

    @JsonProperty("subject_icon_url")
    public String getSubjectIconUrl() {
        return subjectIconUrl;
    }

    @JsonProperty("subject_icon_url")
    public void setSubjectIconUrl(String subjectIconUrl) {
        this.subjectIconUrl = subjectIconUrl;
    }

    @JsonProperty("subject_id")
    public String getSubjectId() {
        return subjectId;
    }

    @JsonProperty("subject_id")
    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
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
