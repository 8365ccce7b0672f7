/*
 * Binds one test record between JSON and a mutable bean, matching each snake_case key to a typed
 * field through Jackson annotations. A known key goes into its field through the annotated setter.
 * Where the accessors carry no annotation, Jackson uses the field's annotation instead, because it
 * merges a field and accessors that share an implicit name. A key with no matching property goes
 * into a map through the any-setter and is written back at the top level by the any-getter, so
 * unknown keys survive a read followed by a write.
 */
package com.tordero.iasprep.model.prelims;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * NON_NULL skips every null field when writing, so a known key that was missing or sent as null is
 * left out of the output. The order list that follows fixes the sequence of the named keys, and
 * properties it does not name are written after them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "pricing_model",
        "first_language",
        "price_for_external",
        "id",
        "publish_date_time",
        "exam_id",
        "section_id",
        "title",
        "test_series_id",
        "questions_count",
        "actual_price",
        "published_on",
        "publish_type",
        "price_for_internal",
        "expiry_date_time",
        "status",
        "slug",
        "is_bookmarked",
        "marking_system",
        "no_of_users_taken_test",
        "time_limit",
        "second_language",
        "created_on",
        "has_purchased",
        "marks_obtained",
        "test_explanation_video_url",
        "attempt_status",
        "is_report_released",
        "test_explanation_video_source",
})
public class TestList {

    @JsonProperty("pricing_model")
    private String pricingModel;
    @JsonProperty("first_language")
    private String firstLanguage;
    // Prices bind to Double, so a whole-number input such as 150 is read as 150.0 and written back
    // as 150.0. A missing price stays null rather than zero.
    @JsonProperty("price_for_external")
    private Double priceForExternal;
    @JsonProperty("id")
    private String id;
    // Date and time values in this class are stored as the strings received, with no parsing or
    // validation, so any comparison or formatting has to parse them first.
    @JsonProperty("publish_date_time")
    private String publishDateTime;
    @JsonProperty("exam_id")
    private String examId;
    // Declared as Object, so Jackson keeps whatever value arrives in its natural Java form: null,
    // a String, a number type, a LinkedHashMap for a JSON object or an ArrayList for an array.
    // Check the runtime type before casting.
    @JsonProperty("section_id")
    private Object sectionId;
    @JsonProperty("title")
    private String title;
    @JsonProperty("test_series_id")
    private String testSeriesId;
    // Counts bind to Integer, so a JSON number outside the int range makes reading the whole
    // object fail instead of wrapping round. A missing count stays null.
    @JsonProperty("questions_count")
    private Integer questionsCount;
    @JsonProperty("actual_price")
    private Double actualPrice;
    @JsonProperty("published_on")
    private String publishedOn;
    @JsonProperty("publish_type")
    private String publishType;
    @JsonProperty("price_for_internal")
    private Double priceForInternal;
    @JsonProperty("expiry_date_time")
    private String expiryDateTime;
    @JsonProperty("status")
    private String status;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("marking_system")
    private String markingSystem;
    @JsonProperty("no_of_users_taken_test")
    private Integer noOfUsersTakenTest;
    @JsonProperty("time_limit")
    private Integer timeLimit;
    // Untyped like the section id, so it may hold a String, a map, a list or null depending on the
    // payload.
    @JsonProperty("second_language")
    private Object secondLanguage;
    @JsonProperty("created_on")
    private String createdOn;
    // The getter and setter for this field carry no annotation, yet Jackson still uses
    // has_purchased. It merges them with this field through their shared implicit name
    // hasPurchased. Renaming the accessors alone would split them off as a separate property.
    @JsonProperty("has_purchased")
    private Boolean hasPurchased;
    @JsonProperty("marks_obtained")
    private Double marksObtained;
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;
    @JsonProperty("test_explanation_video_url")
    private String testExplanationVideoUrl;
    @JsonProperty("attempt_status")
    private String attemptStatus;
    @JsonProperty("test_explanation_video_source")
    private String testExplanationVideoSource;
    // The JSON key for this flag comes only from this field annotation, because its accessors
    // carry no annotation of their own.
    @JsonProperty("is_report_released")
    private Boolean isReportReleased;
    // Holds every key that matches no declared property. @JsonIgnore stops the map itself from
    // being written as a nested additionalProperties object. It is created eagerly so the
    // any-setter can put into it without a null check. As a HashMap it keeps only the last value
    // for a repeated key and has no fixed order.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("pricing_model")
    public String getPricingModel() {
        return pricingModel;
    }

    @JsonProperty("pricing_model")
    public void setPricingModel(String pricingModel) {
        this.pricingModel = pricingModel;
    }

    @JsonProperty("first_language")
    public String getFirstLanguage() {
        return firstLanguage;
    }

    @JsonProperty("first_language")
    public void setFirstLanguage(String firstLanguage) {
        this.firstLanguage = firstLanguage;
    }

    @JsonProperty("price_for_external")
    public Double getPriceForExternal() {
        return priceForExternal;
    }

    @JsonProperty("price_for_external")
    public void setPriceForExternal(Double priceForExternal) {
        this.priceForExternal = priceForExternal;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("publish_date_time")
    public String getPublishDateTime() {
        return publishDateTime;
    }

    @JsonProperty("publish_date_time")
    public void setPublishDateTime(String publishDateTime) {
        this.publishDateTime = publishDateTime;
    }

    @JsonProperty("exam_id")
    public String getExamId() {
        return examId;
    }

    @JsonProperty("exam_id")
    public void setExamId(String examId) {
        this.examId = examId;
    }

    @JsonProperty("section_id")
    public Object getSectionId() {
        return sectionId;
    }

    @JsonProperty("section_id")
    public void setSectionId(Object sectionId) {
        this.sectionId = sectionId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("test_series_id")
    public String getTestSeriesId() {
        return testSeriesId;
    }

    @JsonProperty("test_series_id")
    public void setTestSeriesId(String testSeriesId) {
        this.testSeriesId = testSeriesId;
    }

    @JsonProperty("questions_count")
    public Integer getQuestionsCount() {
        return questionsCount;
    }

    @JsonProperty("questions_count")
    public void setQuestionsCount(Integer questionsCount) {
        this.questionsCount = questionsCount;
    }

    @JsonProperty("actual_price")
    public Double getActualPrice() {
        return actualPrice;
    }

    @JsonProperty("actual_price")
    public void setActualPrice(Double actualPrice) {
        this.actualPrice = actualPrice;
    }

    @JsonProperty("published_on")
    public String getPublishedOn() {
        return publishedOn;
    }

    @JsonProperty("published_on")
    public void setPublishedOn(String publishedOn) {
        this.publishedOn = publishedOn;
    }

    @JsonProperty("publish_type")
    public String getPublishType() {
        return publishType;
    }

    @JsonProperty("publish_type")
    public void setPublishType(String publishType) {
        this.publishType = publishType;
    }

    @JsonProperty("price_for_internal")
    public Double getPriceForInternal() {
        return priceForInternal;
    }

    @JsonProperty("price_for_internal")
    public void setPriceForInternal(Double priceForInternal) {
        this.priceForInternal = priceForInternal;
    }

    @JsonProperty("expiry_date_time")
    public String getExpiryDateTime() {
        return expiryDateTime;
    }

    // Named getIsBookmarked, so without this annotation Jackson would infer the key isBookmarked.
    // The annotation ties it to is_bookmarked, matching the field and the setter.
    @JsonProperty("is_bookmarked")
    public Boolean getIsBookmarked() {
        return isBookmarked;
    }

    @JsonProperty("is_bookmarked")
    public void setIsBookmarked(Boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    @JsonProperty("expiry_date_time")
    public void setExpiryDateTime(String expiryDateTime) {
        this.expiryDateTime = expiryDateTime;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("slug")
    public String getSlug() {
        return slug;
    }

    @JsonProperty("slug")
    public void setSlug(String slug) {
        this.slug = slug;
    }

    @JsonProperty("marking_system")
    public String getMarkingSystem() {
        return markingSystem;
    }

    @JsonProperty("marking_system")
    public void setMarkingSystem(String markingSystem) {
        this.markingSystem = markingSystem;
    }

    @JsonProperty("no_of_users_taken_test")
    public Integer getNoOfUsersTakenTest() {
        return noOfUsersTakenTest;
    }
    public Boolean getHasPurchased() {
        return hasPurchased;
    }

    public void setHasPurchased(Boolean hasPurchased) {
        this.hasPurchased = hasPurchased;
    }

    @JsonProperty("no_of_users_taken_test")
    public void setNoOfUsersTakenTest(Integer noOfUsersTakenTest) {
        this.noOfUsersTakenTest = noOfUsersTakenTest;
    }

    @JsonProperty("time_limit")
    public Integer getTimeLimit() {
        return timeLimit;
    }

    @JsonProperty("time_limit")
    public void setTimeLimit(Integer timeLimit) {
        this.timeLimit = timeLimit;
    }

    @JsonProperty("second_language")
    public Object getSecondLanguage() {
        return secondLanguage;
    }

    @JsonProperty("second_language")
    public void setSecondLanguage(Object secondLanguage) {
        this.secondLanguage = secondLanguage;
    }

    @JsonProperty("created_on")
    public String getCreatedOn() {
        return createdOn;
    }

    @JsonProperty("created_on")
    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public Double getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(Double marksObtained) {
        this.marksObtained = marksObtained;
    }

    // Like the other unannotated accessors, this one reaches its snake_case key only through the
    // annotated field it shares a name with.
    public String getTestExplanationVideoUrl() {
        return testExplanationVideoUrl;
    }

    public void setTestExplanationVideoUrl(String testExplanationVideoUrl) {
        this.testExplanationVideoUrl = testExplanationVideoUrl;
    }

    public String getAttemptStatus() {
        return attemptStatus; }

    public void setAttemptStatus(String attemptStatus) {
        this.attemptStatus = attemptStatus;
    }

    public String getTestExplanationVideoSource() {
        return testExplanationVideoSource;
    }

    public void setTestExplanationVideoSource(String testExplanationVideoSource) {
        this.testExplanationVideoSource = testExplanationVideoSource;
    }

    // Returns the Boolean wrapper, so a flag absent from the JSON comes back as null, and unboxing
    // it into a boolean throws a NullPointerException.
    public Boolean isReportReleased() {
        return isReportReleased;
    }

    public void setReportReleased(Boolean isReportReleased) {
        this.isReportReleased = isReportReleased;
    }

    // Returns the live map, not a copy, so entries a caller adds or removes here appear as
    // top-level keys the next time the object is written.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each unrecognised key while reading. For example, an input
    // extra_flag set to true is stored as extra_flag mapped to Boolean.TRUE and written back at
    // the top level. A later call with the same name replaces the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
