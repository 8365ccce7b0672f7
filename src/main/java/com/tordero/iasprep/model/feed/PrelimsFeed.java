/*
 * Maps one JSON feed entry onto a Jackson data-binding bean. Each snake_case key is tied to a
 * typed field through @JsonProperty on the field, its accessors, or both, and the "test_series"
 * object nests a TestseriesFeed. On read, Jackson fills the bean through the setters; on write, it
 * reads it back through the getters, leaves out nulls and emits keys in the fixed order below. A
 * key with no matching property is not dropped: the any-setter keeps it in a map and the
 * any-getter writes it back out, so a read-then-write round trip preserves it. No method checks or
 * derives a value; each accessor only stores or returns its field.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "share_with",
    "allow_multiple_attempts",
    "title",
    "time_limit",
    "batch_ids",
    "is_shared_publicly",
    "test_series_slug",
    "no_of_attempts_allowed",
    "exam_name",
    "section_id",
    "item_type",
    "correct_answer_marks",
    "section_name",
    "negative_marking",
    "has_attempted",
    "test_series_id",
    "expiry_date_time",
    "marking_system",
    "is_bookmarked",
    "test_series_name",
    "slug",
    "test_series_type",
    "first_language",
    "published_on",
    "image_url",
    "exam_id",
    "test_series_expiry_date",
    "id",
    "no_of_users_taken_test",
    "section_order",
    "second_language",
    "publish_type",
    "questions_count",
    "bookmark_created_on",
    "has_purchased",
    "test_series",
    "marks_obtained",
    "pricing_model",
    "test_explanation_video_url",
    "attempt_status",
    "is_report_released",
    "test_explanation_video_source",
    "is_scheduled"
})

public class PrelimsFeed {

    @JsonProperty("share_with")
    private String shareWith;
    @JsonProperty("allow_multiple_attempts")
    private Boolean allowMultipleAttempts;
    @JsonProperty("title")
    private String title;
    // Boxed types throughout hold null when the key is missing or null in the payload. Unboxing
    // timeLimit into an int, or any Boolean field into a boolean, then throws
    // NullPointerException, so callers must check for null first.
    @JsonProperty("time_limit")
    private Integer timeLimit;
    // The explicit null default keeps the list null unless the payload carries "batch_ids", so
    // under NON_NULL a missing list is written as no key at all rather than as []. Elements are
    // typed Object, so each one is whatever Jackson's untyped binding yields (String, Integer or
    // Long, Double, Boolean, Map or List), and callers must check the type of each element.
    @JsonProperty("batch_ids")
    private List<Object> batchIds = null;
    // Bound by TestseriesFeed's own mapping as a nested object. It is null when the key is absent,
    // so reading through it needs a null check.
    @JsonProperty("test_series")
    private TestseriesFeed testSeries;
    @JsonProperty("is_shared_publicly")
    private Boolean isSharedPublicly;
    @JsonProperty("test_series_slug")
    private String testSeriesSlug;
    // Stored as received. Nothing here ties it to allowMultipleAttempts or hasAttempted, so the
    // three can disagree in a payload and are not reconciled.
    @JsonProperty("no_of_attempts_allowed")
    private Integer noOfAttemptsAllowed;
    @JsonProperty("exam_name")
    private String examName;
    @JsonProperty("section_id")
    private String sectionId;
    @JsonProperty("item_type")
    private String itemType;
    // Marks are Double, so a JSON integer such as 2 binds as 2.0 and is written back as 2.0. A
    // fractional value such as 0.33 is held as the nearest double, not as an exact decimal.
    @JsonProperty("correct_answer_marks")
    private Double correctAnswerMarks;
    @JsonProperty("section_name")
    private String sectionName;
    @JsonProperty("negative_marking")
    private Double negativeMarking;
    @JsonProperty("has_attempted")
    private Boolean hasAttempted;
    @JsonProperty("test_series_id")
    private String testSeriesId;
    // Date and time values in this class are kept as raw text and never parsed or validated here.
    // Comparing or sorting them requires parsing them in the caller.
    @JsonProperty("expiry_date_time")
    private String expiryDateTime;
    @JsonProperty("marking_system")
    private String markingSystem;
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;
    @JsonProperty("test_series_name")
    private String testSeriesName;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("test_series_type")
    private String testSeriesType;
    @JsonProperty("first_language")
    private String firstLanguage;
    @JsonProperty("published_on")
    private String publishedOn;
    @JsonProperty("image_url")
    private String imageUrl;
    @JsonProperty("exam_id")
    private String examId;
    // Typed Object, so it accepts a JSON string, number, null or nested object alike. An object
    // arrives as a Map, so callers need an instanceof check before casting.
    @JsonProperty("test_series_expiry_date")
    private Object testSeriesExpiryDate;
    @JsonProperty("id")
    private String id;
    @JsonProperty("no_of_users_taken_test")
    private Integer noOfUsersTakenTest;
    // Kept in JSON array order, and also null by default, so an absent "section_order" stays out
    // of the output.
    @JsonProperty("section_order")
    private List<String> sectionOrder = null;
    // Unlike firstLanguage, which is a String, this is Object and may hold any JSON value type, so
    // it cannot be read as a String without a check.
    @JsonProperty("second_language")
    private Object secondLanguage;
    @JsonProperty("publish_type")
    private String publishType;
    @JsonProperty("questions_count")
    private Integer questionsCount;
    // The field name differs from the key, so the same "bookmark_created_on" string on the field
    // and on both accessors is what joins them into one property. Changing that string in only one
    // place splits them into separate properties.
    @JsonProperty("bookmark_created_on")
    private String bookmarkedOn;
    @JsonProperty("has_purchased")
    private Boolean hasPurchased;
    @JsonProperty("pricing_model")
    private String pricingModel;
    @JsonProperty("marks_obtained")
    private Double marksObtained;
    @JsonProperty("test_explanation_video_url")
    private String testExplanationVideoUrl;
    @JsonProperty("attempt_status")
    private String attemptStatus;
    @JsonProperty("is_report_released")
    private Boolean isReportReleased;
    @JsonProperty("test_explanation_video_source")
    private String testExplanationVideoSource;
    @JsonProperty("is_scheduled")
    private Boolean isScheduled;
    // @JsonIgnore stops the map itself from becoming a property named "additionalProperties". It
    // is a HashMap, so extra keys come back out in hash order, not in payload order.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    @JsonProperty("share_with")
    public String getShareWith() {
        return shareWith;
    }

    @JsonProperty("share_with")
    public void setShareWith(String shareWith) {
        this.shareWith = shareWith;
    }

    @JsonProperty("allow_multiple_attempts")
    public Boolean getAllowMultipleAttempts() {
        return allowMultipleAttempts;
    }

    @JsonProperty("allow_multiple_attempts")
    public void setAllowMultipleAttempts(Boolean allowMultipleAttempts) {
        this.allowMultipleAttempts = allowMultipleAttempts;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("time_limit")
    public Integer getTimeLimit() {
        return timeLimit;
    }

    @JsonProperty("time_limit")
    public void setTimeLimit(Integer timeLimit) {
        this.timeLimit = timeLimit;
    }

    // Returns the stored list itself, so changes a caller makes to it show up in this bean and in
    // its next serialization.
    @JsonProperty("batch_ids")
    public List<Object> getBatchIds() {
        return batchIds;
    }

    @JsonProperty("batch_ids")
    public void setBatchIds(List<Object> batchIds) {
        this.batchIds = batchIds;
    }

    // May be null. Its own nulls and unknown keys are handled by TestseriesFeed's mapping, not by
    // this class.
    @JsonProperty("test_series")
    public TestseriesFeed getTestSeries() {
        return testSeries;
    }

    @JsonProperty("test_series")
    public void setTestSeries(TestseriesFeed testSeries) {
        this.testSeries = testSeries;
    }

    @JsonProperty("is_shared_publicly")
    public Boolean getIsSharedPublicly() {
        return isSharedPublicly;
    }

    @JsonProperty("is_shared_publicly")
    public void setIsSharedPublicly(Boolean isSharedPublicly) {
        this.isSharedPublicly = isSharedPublicly;
    }

    @JsonProperty("test_series_slug")
    public String getTestSeriesSlug() {
        return testSeriesSlug;
    }

    @JsonProperty("test_series_slug")
    public void setTestSeriesSlug(String testSeriesSlug) {
        this.testSeriesSlug = testSeriesSlug;
    }

    @JsonProperty("no_of_attempts_allowed")
    public Integer getNoOfAttemptsAllowed() {
        return noOfAttemptsAllowed;
    }

    @JsonProperty("no_of_attempts_allowed")
    public void setNoOfAttemptsAllowed(Integer noOfAttemptsAllowed) {
        this.noOfAttemptsAllowed = noOfAttemptsAllowed;
    }

    @JsonProperty("exam_name")
    public String getExamName() {
        return examName;
    }

    @JsonProperty("exam_name")
    public void setExamName(String examName) {
        this.examName = examName;
    }

    @JsonProperty("section_id")
    public String getSectionId() {
        return sectionId;
    }

    @JsonProperty("section_id")
    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    @JsonProperty("item_type")
    public String getItemType() {
        return itemType;
    }

    @JsonProperty("item_type")
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @JsonProperty("correct_answer_marks")
    public Double getCorrectAnswerMarks() {
        return correctAnswerMarks;
    }

    @JsonProperty("correct_answer_marks")
    public void setCorrectAnswerMarks(Double correctAnswerMarks) {
        this.correctAnswerMarks = correctAnswerMarks;
    }

    @JsonProperty("section_name")
    public String getSectionName() {
        return sectionName;
    }

    @JsonProperty("section_name")
    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    @JsonProperty("negative_marking")
    public Double getNegativeMarking() {
        return negativeMarking;
    }

    @JsonProperty("negative_marking")
    public void setNegativeMarking(Double negativeMarking) {
        this.negativeMarking = negativeMarking;
    }

    @JsonProperty("has_attempted")
    public Boolean getHasAttempted() {
        return hasAttempted;
    }

    @JsonProperty("has_attempted")
    public void setHasAttempted(Boolean hasAttempted) {
        this.hasAttempted = hasAttempted;
    }

    @JsonProperty("test_series_id")
    public String getTestSeriesId() {
        return testSeriesId;
    }

    @JsonProperty("test_series_id")
    public void setTestSeriesId(String testSeriesId) {
        this.testSeriesId = testSeriesId;
    }

    @JsonProperty("expiry_date_time")
    public String getExpiryDateTime() {
        return expiryDateTime;
    }

    @JsonProperty("expiry_date_time")
    public void setExpiryDateTime(String expiryDateTime) {
        this.expiryDateTime = expiryDateTime;
    }

    @JsonProperty("marking_system")
    public String getMarkingSystem() {
        return markingSystem;
    }

    @JsonProperty("marking_system")
    public void setMarkingSystem(String markingSystem) {
        this.markingSystem = markingSystem;
    }

    @JsonProperty("is_bookmarked")
    public Boolean getIsBookmarked() {
        return isBookmarked;
    }

    @JsonProperty("is_bookmarked")
    public void setIsBookmarked(Boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    @JsonProperty("test_series_name")
    public String getTestSeriesName() {
        return testSeriesName;
    }

    @JsonProperty("test_series_name")
    public void setTestSeriesName(String testSeriesName) {
        this.testSeriesName = testSeriesName;
    }

    @JsonProperty("slug")
    public String getSlug() {
        return slug;
    }

    @JsonProperty("slug")
    public void setSlug(String slug) {
        this.slug = slug;
    }

    @JsonProperty("test_series_type")
    public String getTestSeriesType() {
        return testSeriesType;
    }

    @JsonProperty("test_series_type")
    public void setTestSeriesType(String testSeriesType) {
        this.testSeriesType = testSeriesType;
    }

    @JsonProperty("first_language")
    public String getFirstLanguage() {
        return firstLanguage;
    }

    @JsonProperty("first_language")
    public void setFirstLanguage(String firstLanguage) {
        this.firstLanguage = firstLanguage;
    }

    @JsonProperty("published_on")
    public String getPublishedOn() {
        return publishedOn;
    }

    @JsonProperty("published_on")
    public void setPublishedOn(String publishedOn) {
        this.publishedOn = publishedOn;
    }

    @JsonProperty("image_url")
    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("image_url")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonProperty("exam_id")
    public String getExamId() {
        return examId;
    }

    @JsonProperty("exam_id")
    public void setExamId(String examId) {
        this.examId = examId;
    }

    // The runtime type depends on the payload, for example String for "…" or Map for {…}. Check it
    // before casting.
    @JsonProperty("test_series_expiry_date")
    public Object getTestSeriesExpiryDate() {
        return testSeriesExpiryDate;
    }

    @JsonProperty("test_series_expiry_date")
    public void setTestSeriesExpiryDate(Object testSeriesExpiryDate) {
        this.testSeriesExpiryDate = testSeriesExpiryDate;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("no_of_users_taken_test")
    public Integer getNoOfUsersTakenTest() {
        return noOfUsersTakenTest;
    }

    @JsonProperty("no_of_users_taken_test")
    public void setNoOfUsersTakenTest(Integer noOfUsersTakenTest) {
        this.noOfUsersTakenTest = noOfUsersTakenTest;
    }

    @JsonProperty("section_order")
    public List<String> getSectionOrder() {
        return sectionOrder;
    }

    @JsonProperty("section_order")
    public void setSectionOrder(List<String> sectionOrder) {
        this.sectionOrder = sectionOrder;
    }

    @JsonProperty("second_language")
    public Object getSecondLanguage() {
        return secondLanguage;
    }

    @JsonProperty("second_language")
    public void setSecondLanguage(Object secondLanguage) {
        this.secondLanguage = secondLanguage;
    }

    @JsonProperty("publish_type")
    public String getPublishType() {
        return publishType;
    }

    @JsonProperty("publish_type")
    public void setPublishType(String publishType) {
        this.publishType = publishType;
    }

    @JsonProperty("questions_count")
    public Integer getQuestionsCount() {
        return questionsCount;
    }

    @JsonProperty("questions_count")
    public void setQuestionsCount(Integer questionsCount) {
        this.questionsCount = questionsCount;
    }

    @JsonProperty("bookmark_created_on")
    public String getBookmarkedOn() {
        return bookmarkedOn;
    }

    @JsonProperty("bookmark_created_on")
    public void setBookmarkedOn(String bookmarkedOn) {
        this.bookmarkedOn = bookmarkedOn;
    }

    // The accessors from here down carry no annotation, except those of is_report_released and
    // is_scheduled, whose bean names (reportReleased, scheduled) differ from their fields'. Jackson
    // pairs each other one with its field by bean name, e.g. getHasPurchased to hasPurchased, and
    // the field's @JsonProperty supplies "has_purchased". Renaming a field or its accessor on its
    // own breaks that pairing.
    public Boolean getHasPurchased() {
        return hasPurchased;
    }

    public void setHasPurchased(Boolean hasPurchased) {
        this.hasPurchased = hasPurchased;
    }

    public String getPricingModel() {
        return pricingModel;
    }

    public void setPricingModel(String pricingModel) {
        this.pricingModel = pricingModel;
    }

    public Double getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(Double marksObtained) {
        this.marksObtained = marksObtained;
    }

    public String getTestExplanationVideoUrl() {
        return testExplanationVideoUrl;
    }

    public void setTestExplanationVideoUrl(String testExplanationVideoUrl) {
        this.testExplanationVideoUrl = testExplanationVideoUrl;
    }

    public String getAttemptStatus() {
        return attemptStatus;
    }

    public void setAttemptStatus(String attemptStatus) {
        this.attemptStatus = attemptStatus;
    }

    // Despite the is- prefix, this returns a boxed Boolean that is null when the key is absent, so
    // a bare if (feed.isReportReleased()) throws NullPointerException in that case.
    @JsonProperty("is_report_released")
    public Boolean isReportReleased() {
        return isReportReleased;
    }

    @JsonProperty("is_report_released")
    public void setReportReleased(Boolean reportReleased) {
        // Assigns without this. because the parameter name, reportReleased, differs from the field
        // name.
        isReportReleased = reportReleased;
    }

    public String getTestExplanationVideoSource() {
        return testExplanationVideoSource;
    }

    public void setTestExplanationVideoSource(String testExplanationVideoSource) {
        this.testExplanationVideoSource = testExplanationVideoSource;
    }

    // Like isReportReleased, this returns a possibly null Boolean. The shared "is_scheduled"
    // string on field, getter and setter is what makes them one property.
    @JsonProperty("is_scheduled")
    public Boolean isScheduled() {
        return isScheduled;
    }

    @JsonProperty("is_scheduled")
    public void setScheduled(Boolean scheduled) {
        isScheduled = scheduled;
    }

    // @JsonAnyGetter writes each entry of this map as a top-level key next to the declared ones.
    // The live map is returned, so entries a caller adds or removes change what the next
    // serialization emits.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each key that matches no declared property. For
    // {"title":"T","foo":3}, title goes to setTitle and this receives ("foo", 3). A repeated key
    // replaces the earlier value through put, and a JSON null is stored as an entry with a null
    // value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
