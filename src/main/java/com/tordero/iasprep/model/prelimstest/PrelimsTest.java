/*
 * Maps the JSON description of a prelims test onto Java fields for Jackson. This covers test and
 * exam identity, series details, pricing, languages, marking rules, timing, attempt bookkeeping,
 * sections and explanation-video data. A property is named by @JsonProperty on its field and, for
 * most, on its getter and setter too. A field whose key is absent in the input stays null, and
 * NON_NULL drops it again on output. Keys with no matching property fall into additionalProperties
 * and are written back at the top level, so a read followed by a write keeps them. Nested Attempt,
 * LastAttempt, Exam and TestDetailSection values are bound through their own classes.
 */
package com.tordero.iasprep.model.prelimstest;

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
 * Null fields are skipped on write, so an unset value and an absent key look the same in the
 * output. The order below fixes the sequence of the listed keys. test_explanation_video_url, which
 * the list omits, is written after them, and so are any additional properties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "marking_system",
        "section_order",
        "attempts",
        "exam_id",
        "test_series_type",
        "section_image_url",
        "expiry_date_time",
        "no_of_users_taken_test",
        "section_id",
        "slug",
        "id",
        "price_for_external",
        "questions_count",
        "pricing_model",
        "test_series_expiry_date",
        "title",
        "publish_type",
        "is_multiple_attempts_allowed",
        "second_language",
        "negative_marking",
        "section_name",
        "price_for_internal",
        "publish_date_time",
        "first_language",
        "no_of_attempts_allowed",
        "actual_price",
        "exam_name",
        "allow_multiple_attempts",
        "time_limit",
        "no_of_attempts_left",
        "exam_image_url",
        "can_edit",
        "sections",
        "last_attempt",
        "status",
        "test_series_slug",
        "correct_answer_marks",
        "test_series_id",
        "exam",
        "published_on",
        "test_series_name",
        "is_report_released",
        "test_explanation_video_source",
        "test_explanation_video_preview_image_url"
})
public class PrelimsTest {

    // The JSON key is set here on the field and repeated on the getter and setter further down.
    // All three carry the same name, so a rename has to be made in each place.
    @JsonProperty("marking_system")
    private String markingSystem;
    @JsonProperty("section_order")
    private List<String> sectionOrder = null;
    @JsonProperty("attempts")
    private List<Attempt> attempts = null;
    @JsonProperty("exam_id")
    private String examId;
    @JsonProperty("test_series_type")
    private String testSeriesType;
    // Object-typed properties accept whatever JSON value arrives: Jackson's untyped binding yields
    // a String, number, Boolean, Map, List or null. Callers have to check the runtime type before
    // casting.
    @JsonProperty("section_image_url")
    private Object sectionImageUrl;
    @JsonProperty("expiry_date_time")
    private Object expiryDateTime;
    // Integer, Double and Boolean are boxed, so a missing or null key stays null instead of
    // becoming 0 or false. Unboxing one of them without a null check throws NullPointerException.
    @JsonProperty("no_of_users_taken_test")
    private Integer noOfUsersTakenTest;
    @JsonProperty("section_id")
    private Object sectionId;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("id")
    private String id;
    // price_for_external, price_for_internal and actual_price are Doubles taken as supplied, with
    // no rounding or currency handling here.
    @JsonProperty("price_for_external")
    private Double priceForExternal;
    // questions_count is taken as supplied and is not compared with the sections list.
    @JsonProperty("questions_count")
    private Integer questionsCount;
    @JsonProperty("pricing_model")
    private String pricingModel;
    @JsonProperty("test_series_expiry_date")
    private Object testSeriesExpiryDate;
    @JsonProperty("title")
    private String title;
    @JsonProperty("publish_type")
    private String publishType;
    @JsonProperty("is_multiple_attempts_allowed")
    private Boolean isMultipleAttemptsAllowed;
    @JsonProperty("second_language")
    private Object secondLanguage;
    // negative_marking is a Double while correct_answer_marks is an Integer; this class computes
    // no score, so any arithmetic combining them is up to callers.
    @JsonProperty("negative_marking")
    private Double negativeMarking;
    @JsonProperty("section_name")
    private Object sectionName;
    @JsonProperty("price_for_internal")
    private Double priceForInternal;
    // publish_date_time and published_on are raw strings, with no date parsing or time-zone
    // handling here.
    @JsonProperty("publish_date_time")
    private String publishDateTime;
    @JsonProperty("first_language")
    private String firstLanguage;
    @JsonProperty("no_of_attempts_allowed")
    private Integer noOfAttemptsAllowed;
    @JsonProperty("actual_price")
    private Double actualPrice;
    @JsonProperty("exam_name")
    private String examName;
    // allow_multiple_attempts and is_multiple_attempts_allowed are separate keys bound to separate
    // fields. Nothing here keeps them, no_of_attempts_allowed, no_of_attempts_left or the attempts
    // list consistent with each other.
    @JsonProperty("allow_multiple_attempts")
    private Boolean allowMultipleAttempts;
    @JsonProperty("time_limit")
    private Integer timeLimit;
    @JsonProperty("no_of_attempts_left")
    private Integer noOfAttemptsLeft;
    @JsonProperty("exam_image_url")
    private String examImageUrl;
    @JsonProperty("can_edit")
    private Boolean canEdit;
    @JsonProperty("sections")
    private List<TestDetailSection> sections = null;
    // Bound as a single LastAttempt object, apart from the attempts list; a JSON null leaves it
    // null.
    @JsonProperty("last_attempt")
    private LastAttempt lastAttempt;
    @JsonProperty("status")
    private String status;
    @JsonProperty("test_series_slug")
    private String testSeriesSlug;
    @JsonProperty("correct_answer_marks")
    private Integer correctAnswerMarks;
    @JsonProperty("test_series_id")
    private String testSeriesId;
    // The nested exam object is bound apart from exam_id and exam_name, which stay flat strings,
    // and nothing here checks that they agree.
    @JsonProperty("exam")
    private Exam exam;
    @JsonProperty("published_on")
    private String publishedOn;
    @JsonProperty("test_series_name")
    private String testSeriesName;

    // The accessors of these four properties carry no annotations, so the field annotations alone
    // give the JSON names. The three video properties' getters and setters share their field's
    // base name, which is how Jackson links them to the same property.
    @JsonProperty("test_explanation_video_source")
    private String testExplanationVideoSource;
    @JsonProperty("test_explanation_video_preview_image_url")
    private String testExplanationVideoImageUrl;
    @JsonProperty("test_explanation_video_url")
    private String testExplanationVideoUrl;
    @JsonProperty("is_report_released")
    private Boolean isReportReleased;


    // Collects every input key that no declared property claims, keyed by its JSON name and
    // holding the value Jackson built for it without a target type. @JsonIgnore keeps the map
    // itself from appearing as a property named additionalProperties.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("marking_system")
    public String getMarkingSystem() {
        return markingSystem;
    }

    @JsonProperty("marking_system")
    public void setMarkingSystem(String markingSystem) {
        this.markingSystem = markingSystem;
    }

    @JsonProperty("section_order")
    public List<String> getSectionOrder() {
        return sectionOrder;
    }

    @JsonProperty("section_order")
    public void setSectionOrder(List<String> sectionOrder) {
        this.sectionOrder = sectionOrder;
    }

    @JsonProperty("attempts")
    public List<Attempt> getAttempts() {
        return attempts;
    }

    @JsonProperty("attempts")
    public void setAttempts(List<Attempt> attempts) {
        this.attempts = attempts;
    }

    @JsonProperty("exam_id")
    public String getExamId() {
        return examId;
    }

    @JsonProperty("exam_id")
    public void setExamId(String examId) {
        this.examId = examId;
    }

    @JsonProperty("test_series_type")
    public String getTestSeriesType() {
        return testSeriesType;
    }

    @JsonProperty("test_series_type")
    public void setTestSeriesType(String testSeriesType) {
        this.testSeriesType = testSeriesType;
    }

    @JsonProperty("section_image_url")
    public Object getSectionImageUrl() {
        return sectionImageUrl;
    }

    @JsonProperty("section_image_url")
    public void setSectionImageUrl(Object sectionImageUrl) {
        this.sectionImageUrl = sectionImageUrl;
    }

    @JsonProperty("expiry_date_time")
    public Object getExpiryDateTime() {
        return expiryDateTime;
    }

    @JsonProperty("expiry_date_time")
    public void setExpiryDateTime(Object expiryDateTime) {
        this.expiryDateTime = expiryDateTime;
    }

    @JsonProperty("no_of_users_taken_test")
    public Integer getNoOfUsersTakenTest() {
        return noOfUsersTakenTest;
    }

    @JsonProperty("no_of_users_taken_test")
    public void setNoOfUsersTakenTest(Integer noOfUsersTakenTest) {
        this.noOfUsersTakenTest = noOfUsersTakenTest;
    }

    @JsonProperty("section_id")
    public Object getSectionId() {
        return sectionId;
    }

    @JsonProperty("section_id")
    public void setSectionId(Object sectionId) {
        this.sectionId = sectionId;
    }

    @JsonProperty("slug")
    public String getSlug() {
        return slug;
    }

    @JsonProperty("slug")
    public void setSlug(String slug) {
        this.slug = slug;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("price_for_external")
    public Double getPriceForExternal() {
        return priceForExternal;
    }

    @JsonProperty("price_for_external")
    public void setPriceForExternal(Double priceForExternal) {
        this.priceForExternal = priceForExternal;
    }

    @JsonProperty("questions_count")
    public Integer getQuestionsCount() {
        return questionsCount;
    }

    @JsonProperty("questions_count")
    public void setQuestionsCount(Integer questionsCount) {
        this.questionsCount = questionsCount;
    }

    @JsonProperty("pricing_model")
    public String getPricingModel() {
        return pricingModel;
    }

    @JsonProperty("pricing_model")
    public void setPricingModel(String pricingModel) {
        this.pricingModel = pricingModel;
    }

    @JsonProperty("test_series_expiry_date")
    public Object getTestSeriesExpiryDate() {
        return testSeriesExpiryDate;
    }

    @JsonProperty("test_series_expiry_date")
    public void setTestSeriesExpiryDate(Object testSeriesExpiryDate) {
        this.testSeriesExpiryDate = testSeriesExpiryDate;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("publish_type")
    public String getPublishType() {
        return publishType;
    }

    @JsonProperty("publish_type")
    public void setPublishType(String publishType) {
        this.publishType = publishType;
    }

    @JsonProperty("is_multiple_attempts_allowed")
    public Boolean getIsMultipleAttemptsAllowed() {
        return isMultipleAttemptsAllowed;
    }

    @JsonProperty("is_multiple_attempts_allowed")
    public void setIsMultipleAttemptsAllowed(Boolean isMultipleAttemptsAllowed) {
        this.isMultipleAttemptsAllowed = isMultipleAttemptsAllowed;
    }

    @JsonProperty("second_language")
    public Object getSecondLanguage() {
        return secondLanguage;
    }

    @JsonProperty("second_language")
    public void setSecondLanguage(Object secondLanguage) {
        this.secondLanguage = secondLanguage;
    }

    @JsonProperty("negative_marking")
    public Double getNegativeMarking() {
        return negativeMarking;
    }

    @JsonProperty("negative_marking")
    public void setNegativeMarking(Double negativeMarking) {
        this.negativeMarking = negativeMarking;
    }

    @JsonProperty("section_name")
    public Object getSectionName() {
        return sectionName;
    }

    @JsonProperty("section_name")
    public void setSectionName(Object sectionName) {
        this.sectionName = sectionName;
    }

    @JsonProperty("price_for_internal")
    public Double getPriceForInternal() {
        return priceForInternal;
    }

    @JsonProperty("price_for_internal")
    public void setPriceForInternal(Double priceForInternal) {
        this.priceForInternal = priceForInternal;
    }

    @JsonProperty("publish_date_time")
    public String getPublishDateTime() {
        return publishDateTime;
    }

    @JsonProperty("publish_date_time")
    public void setPublishDateTime(String publishDateTime) {
        this.publishDateTime = publishDateTime;
    }

    @JsonProperty("first_language")
    public String getFirstLanguage() {
        return firstLanguage;
    }

    @JsonProperty("first_language")
    public void setFirstLanguage(String firstLanguage) {
        this.firstLanguage = firstLanguage;
    }

    @JsonProperty("no_of_attempts_allowed")
    public Integer getNoOfAttemptsAllowed() {
        return noOfAttemptsAllowed;
    }

    @JsonProperty("no_of_attempts_allowed")
    public void setNoOfAttemptsAllowed(Integer noOfAttemptsAllowed) {
        this.noOfAttemptsAllowed = noOfAttemptsAllowed;
    }

    @JsonProperty("actual_price")
    public Double getActualPrice() {
        return actualPrice;
    }

    @JsonProperty("actual_price")
    public void setActualPrice(Double actualPrice) {
        this.actualPrice = actualPrice;
    }

    @JsonProperty("exam_name")
    public String getExamName() {
        return examName;
    }

    @JsonProperty("exam_name")
    public void setExamName(String examName) {
        this.examName = examName;
    }

    @JsonProperty("allow_multiple_attempts")
    public Boolean getAllowMultipleAttempts() {
        return allowMultipleAttempts;
    }

    @JsonProperty("allow_multiple_attempts")
    public void setAllowMultipleAttempts(Boolean allowMultipleAttempts) {
        this.allowMultipleAttempts = allowMultipleAttempts;
    }

    @JsonProperty("time_limit")
    public Integer getTimeLimit() {
        return timeLimit;
    }

    @JsonProperty("time_limit")
    public void setTimeLimit(Integer timeLimit) {
        this.timeLimit = timeLimit;
    }

    @JsonProperty("no_of_attempts_left")
    public Integer getNoOfAttemptsLeft() {
        return noOfAttemptsLeft;
    }

    @JsonProperty("no_of_attempts_left")
    public void setNoOfAttemptsLeft(Integer noOfAttemptsLeft) {
        this.noOfAttemptsLeft = noOfAttemptsLeft;
    }

    @JsonProperty("exam_image_url")
    public String getExamImageUrl() {
        return examImageUrl;
    }

    @JsonProperty("exam_image_url")
    public void setExamImageUrl(String examImageUrl) {
        this.examImageUrl = examImageUrl;
    }

    @JsonProperty("can_edit")
    public Boolean getCanEdit() {
        return canEdit;
    }

    @JsonProperty("can_edit")
    public void setCanEdit(Boolean canEdit) {
        this.canEdit = canEdit;
    }

    // Returns the live list, not a copy, so changes made through it show in this object and in
    // later output.
    @JsonProperty("sections")
    public List<TestDetailSection> getSections() {
        return sections;
    }

    @JsonProperty("sections")
    public void setSections(List<TestDetailSection> sections) {
        this.sections = sections;
    }

    @JsonProperty("last_attempt")
    public LastAttempt getLastAttempt() {
        return lastAttempt;
    }

    @JsonProperty("last_attempt")
    public void setLastAttempt(LastAttempt lastAttempt) {
        this.lastAttempt = lastAttempt;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("test_series_slug")
    public String getTestSeriesSlug() {
        return testSeriesSlug;
    }

    @JsonProperty("test_series_slug")
    public void setTestSeriesSlug(String testSeriesSlug) {
        this.testSeriesSlug = testSeriesSlug;
    }

    @JsonProperty("correct_answer_marks")
    public Integer getCorrectAnswerMarks() {
        return correctAnswerMarks;
    }

    @JsonProperty("correct_answer_marks")
    public void setCorrectAnswerMarks(Integer correctAnswerMarks) {
        this.correctAnswerMarks = correctAnswerMarks;
    }

    @JsonProperty("test_series_id")
    public String getTestSeriesId() {
        return testSeriesId;
    }

    @JsonProperty("test_series_id")
    public void setTestSeriesId(String testSeriesId) {
        this.testSeriesId = testSeriesId;
    }

    @JsonProperty("exam")
    public Exam getExam() {
        return exam;
    }

    @JsonProperty("exam")
    public void setExam(Exam exam) {
        this.exam = exam;
    }

    @JsonProperty("published_on")
    public String getPublishedOn() {
        return publishedOn;
    }

    @JsonProperty("published_on")
    public void setPublishedOn(String publishedOn) {
        this.publishedOn = publishedOn;
    }

    @JsonProperty("test_series_name")
    public String getTestSeriesName() {
        return testSeriesName;
    }

    @JsonProperty("test_series_name")
    public void setTestSeriesName(String testSeriesName) {
        this.testSeriesName = testSeriesName;
    }

    public String getTestExplanationVideoSource() {
        return testExplanationVideoSource;
    }

    public void setTestExplanationVideoSource(String testExplanationVideoSource) {
        this.testExplanationVideoSource = testExplanationVideoSource;
    }

    public String getTestExplanationVideoImageUrl() {
        return testExplanationVideoImageUrl;
    }

    public void setTestExplanationVideoImageUrl(String testExplanationVideoImageUrl) {
        this.testExplanationVideoImageUrl = testExplanationVideoImageUrl;
    }

    public String getTestExplanationVideoUrl() {
        return testExplanationVideoUrl;
    }

    public void setTestExplanationVideoUrl(String testExplanationVideoUrl) {
        this.testExplanationVideoUrl = testExplanationVideoUrl;
    }

    // By Jackson's default rules, an is-method counts as a getter only when it returns primitive
    // boolean, so this Boolean value is written through the annotated field. The setter's base
    // name, reportReleased, differs from the field's.
    public Boolean isReportReleased() {
        return isReportReleased;
    }

    public void setReportReleased(Boolean reportReleased) {
        isReportReleased = reportReleased;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so entries a caller adds or removes here are written out with the
        // rest of the object on the next serialisation.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A key repeated in the input overwrites its earlier value, so the last occurrence wins. A
        // key that matches a declared property never reaches here.
        this.additionalProperties.put(name, value);
    }

}
