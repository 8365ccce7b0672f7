/*
 * Maps one test series record between JSON and a mutable bean, pairing each snake_case key with a
 * typed field through Jackson annotations. Scalar values are stored as received, batch ids become
 * a list of strings, and the section and exam keys are bound into nested Section and Exam objects
 * by Jackson's usual bean binding. Keys with no declared property are gathered into a map by the
 * any-setter and written back at the top level by the any-getter, so a read then a write keeps
 * them. Wrapper types mean any missing key reads back as null, and nulls are skipped on output.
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
 * Null fields are skipped when writing, so a series read without, say, expiry_time is written
 * without that key. The order list that follows fixes the sequence of the named keys, and anything
 * not named is written after them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "start_date_time",
        "share_with",
        "price_for_internal",
        "unpublished_test_count",
        "expiry_date_time",
        "test_series_type",
        "exam_id",
        "published_free_test_count",
        "batch_ids",
        "start_date",
        "section_id",
        "is_shared_publicly",
        "attempted_test_count",
        "start_time",
        "actual_price",
        "price_for_external",
        "expiry_date",
        "pricing_model",
        "is_test_purchase_allowed",
        "expiry_time",
        "name",
        "section",
        "id",
        "published_test_count",
        "slug",
        "published_paid_test_count",
        "exam",
        "total_students_enrolled",
        "has_purchased"
})
public class TestSeriesList {

    // Start and expiry values come both as combined date-time strings and as separate date and
    // time strings. Each is stored on its own as received, and nothing here derives one from
    // another or keeps them consistent.
    @JsonProperty("start_date_time")
    private String startDateTime;
    @JsonProperty("share_with")
    private String shareWith;
    // Prices are Double, so an input of 499 reads as 499.0 and is written back in that form. A
    // missing price stays null, not zero.
    @JsonProperty("price_for_internal")
    private Double priceForInternal;
    // The test counts are independent Integer fields read straight from the JSON. Nothing here
    // relates the free, paid, unpublished and total counts to one another.
    @JsonProperty("unpublished_test_count")
    private Integer unpublishedTestCount;
    @JsonProperty("expiry_date_time")
    private String expiryDateTime;
    @JsonProperty("test_series_type")
    private String testSeriesType;
    @JsonProperty("exam_id")
    private String examId;
    @JsonProperty("published_free_test_count")
    private Integer publishedFreeTestCount;
    // The explicit null initializer means a series with no batch_ids key keeps a null list, which
    // NON_NULL then omits on output, so null-check before iterating. A JSON array of strings
    // arrives as a Jackson-built ArrayList.
    @JsonProperty("batch_ids")
    private List<String> batchIds = null;
    @JsonProperty("start_date")
    private String startDate;
    // Untyped, so it holds null, a String, a number, a LinkedHashMap or an ArrayList, depending on
    // what the JSON carries.
    @JsonProperty("section_id")
    private Object sectionId;
    // Being a Boolean wrapper, it keeps three states: true, false and null for a missing key.
    // Unboxing a null here throws a NullPointerException.
    @JsonProperty("is_shared_publicly")
    private Boolean isSharedPublicly;
    @JsonProperty("attempted_test_count")
    private Integer attemptedTestCount;
    @JsonProperty("start_time")
    private String startTime;
    @JsonProperty("actual_price")
    private Double actualPrice;
    @JsonProperty("price_for_external")
    private Double priceForExternal;
    @JsonProperty("expiry_date")
    private String expiryDate;
    @JsonProperty("pricing_model")
    private String pricingModel;
    @JsonProperty("is_test_purchase_allowed")
    private Boolean isTestPurchaseAllowed;
    // Unlike expiry_date, this is untyped, so it may hold a String, a number, a map, a list or
    // null depending on the payload.
    @JsonProperty("expiry_time")
    private Object expiryTime;
    @JsonProperty("name")
    private String name;
    // Bound from a nested JSON object through the Section type and written back as a nested
    // object. A missing key or JSON null leaves it null.
    @JsonProperty("section")
    private Section section;
    @JsonProperty("id")
    private String id;
    @JsonProperty("published_test_count")
    private Integer publishedTestCount;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("published_paid_test_count")
    private Integer publishedPaidTestCount;
    // Read as a nested object next to the separate exam_id string. The two are stored
    // independently, and nothing here checks that they agree.
    @JsonProperty("exam")
    private Exam exam;

    @JsonProperty("has_purchased")
    private Boolean hasPurchased;

    // The field name differs from its key total_students_enrolled. The unannotated
    // getStudentEnrolled and setStudentEnrolled reach that key only because their implicit name
    // studentEnrolled matches this annotated field.
    @JsonProperty("total_students_enrolled")
    private Integer studentEnrolled;
    // Holds keys that match no declared property. @JsonIgnore keeps the map from being written as
    // a nested additionalProperties object, and eager creation lets the any-setter put into it
    // directly. A repeated key keeps its last value.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("start_date_time")
    public String getStartDateTime() {
        return startDateTime;
    }

    @JsonProperty("start_date_time")
    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    @JsonProperty("share_with")
    public String getShareWith() {
        return shareWith;
    }

    @JsonProperty("share_with")
    public void setShareWith(String shareWith) {
        this.shareWith = shareWith;
    }

    @JsonProperty("price_for_internal")
    public Double getPriceForInternal() {
        return priceForInternal;
    }

    @JsonProperty("price_for_internal")
    public void setPriceForInternal(Double priceForInternal) {
        this.priceForInternal = priceForInternal;
    }

    @JsonProperty("unpublished_test_count")
    public Integer getUnpublishedTestCount() {
        return unpublishedTestCount;
    }

    @JsonProperty("unpublished_test_count")
    public void setUnpublishedTestCount(Integer unpublishedTestCount) {
        this.unpublishedTestCount = unpublishedTestCount;
    }

    @JsonProperty("expiry_date_time")
    public String getExpiryDateTime() {
        return expiryDateTime;
    }

    @JsonProperty("expiry_date_time")
    public void setExpiryDateTime(String expiryDateTime) {
        this.expiryDateTime = expiryDateTime;
    }

    @JsonProperty("test_series_type")
    public String getTestSeriesType() {
        return testSeriesType;
    }

    @JsonProperty("test_series_type")
    public void setTestSeriesType(String testSeriesType) {
        this.testSeriesType = testSeriesType;
    }

    @JsonProperty("exam_id")
    public String getExamId() {
        return examId;
    }

    @JsonProperty("exam_id")
    public void setExamId(String examId) {
        this.examId = examId;
    }

    @JsonProperty("published_free_test_count")
    public Integer getPublishedFreeTestCount() {
        return publishedFreeTestCount;
    }

    @JsonProperty("published_free_test_count")
    public void setPublishedFreeTestCount(Integer publishedFreeTestCount) {
        this.publishedFreeTestCount = publishedFreeTestCount;
    }

    // Returns the stored list itself, so changes made through it change this object and its next
    // serialized form.
    @JsonProperty("batch_ids")
    public List<String> getBatchIds() {
        return batchIds;
    }

    @JsonProperty("batch_ids")
    public void setBatchIds(List<String> batchIds) {
        this.batchIds = batchIds;
    }

    @JsonProperty("start_date")
    public String getStartDate() {
        return startDate;
    }

    @JsonProperty("start_date")
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @JsonProperty("section_id")
    public Object getSectionId() {
        return sectionId;
    }

    @JsonProperty("section_id")
    public void setSectionId(Object sectionId) {
        this.sectionId = sectionId;
    }

    // Named getIsSharedPublicly, so without this annotation Jackson would infer isSharedPublicly.
    // The annotation keeps it on is_shared_publicly.
    @JsonProperty("is_shared_publicly")
    public Boolean getIsSharedPublicly() {
        return isSharedPublicly;
    }

    @JsonProperty("is_shared_publicly")
    public void setIsSharedPublicly(Boolean isSharedPublicly) {
        this.isSharedPublicly = isSharedPublicly;
    }

    @JsonProperty("attempted_test_count")
    public Integer getAttemptedTestCount() {
        return attemptedTestCount;
    }

    @JsonProperty("attempted_test_count")
    public void setAttemptedTestCount(Integer attemptedTestCount) {
        this.attemptedTestCount = attemptedTestCount;
    }

    @JsonProperty("start_time")
    public String getStartTime() {
        return startTime;
    }

    @JsonProperty("start_time")
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @JsonProperty("actual_price")
    public Double getActualPrice() {
        return actualPrice;
    }

    @JsonProperty("actual_price")
    public void setActualPrice(Double actualPrice) {
        this.actualPrice = actualPrice;
    }

    @JsonProperty("price_for_external")
    public Double getPriceForExternal() {
        return priceForExternal;
    }

    @JsonProperty("price_for_external")
    public void setPriceForExternal(Double priceForExternal) {
        this.priceForExternal = priceForExternal;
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

    @JsonProperty("is_test_purchase_allowed")
    public Boolean getIsTestPurchaseAllowed() {
        return isTestPurchaseAllowed;
    }

    @JsonProperty("is_test_purchase_allowed")
    public void setIsTestPurchaseAllowed(Boolean isTestPurchaseAllowed) {
        this.isTestPurchaseAllowed = isTestPurchaseAllowed;
    }

    @JsonProperty("expiry_time")
    public Object getExpiryTime() {
        return expiryTime;
    }

    @JsonProperty("expiry_time")
    public void setExpiryTime(Object expiryTime) {
        this.expiryTime = expiryTime;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("section")
    public Section getSection() {
        return section;
    }

    @JsonProperty("section")
    public void setSection(Section section) {
        this.section = section;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("published_test_count")
    public Integer getPublishedTestCount() {
        return publishedTestCount;
    }

    @JsonProperty("published_test_count")
    public void setPublishedTestCount(Integer publishedTestCount) {
        this.publishedTestCount = publishedTestCount;
    }

    @JsonProperty("slug")
    public String getSlug() {
        return slug;
    }

    @JsonProperty("slug")
    public void setSlug(String slug) {
        this.slug = slug;
    }

    @JsonProperty("published_paid_test_count")
    public Integer getPublishedPaidTestCount() {
        return publishedPaidTestCount;
    }

    @JsonProperty("published_paid_test_count")
    public void setPublishedPaidTestCount(Integer publishedPaidTestCount) {
        this.publishedPaidTestCount = publishedPaidTestCount;
    }

    @JsonProperty("exam")
    public Exam getExam() {
        return exam;
    }

    @JsonProperty("exam")
    public void setExam(Exam exam) {
        this.exam = exam;
    }
    public Boolean getHasPurchased() {
        return hasPurchased;
    }

    public void setHasPurchased(Boolean hasPurchased) {
        this.hasPurchased = hasPurchased;
    }

    // Returns null when total_students_enrolled was absent, and unboxing that into an int throws a
    // NullPointerException.
    public Integer getStudentEnrolled() {
        return studentEnrolled;
    }

    public void setStudentEnrolled(Integer studentEnrolled) {
        this.studentEnrolled = studentEnrolled;
    }

    // Returns the live map, so entries a caller adds here are written out as top-level keys next
    // to the declared ones.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for each unrecognised key while reading. For example, an input key
    // tag_count of 3 is stored as tag_count mapped to Integer 3 and written back unchanged at the
    // top level.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
