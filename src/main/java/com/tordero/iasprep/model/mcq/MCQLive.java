/*
 * Models one MCQ test entry, live or not, as Jackson binds it from snake_case JSON. Each declared
 * field maps to one key, and several Java names differ from their keys. Any extra key lands in a
 * side map that is written back on output. The class-level NON_NULL setting drops null fields when
 * writing, and the property order fixes the output key order. Dates and times stay raw strings,
 * counts and limits are boxed Integers and flags are boxed Booleans, so an absent key shows up as
 * null throughout.
 */
package com.tordero.iasprep.model.mcq;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Skips null-valued properties only during serialization; a null received during reading is still
 * stored in its field.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "published_on",
    "is_bookmarked",
    "questions_count",
    "time_limit",
    "title",
    "no_of_attempts_allowed",
    "id",
    "item_type",
    "date",
    "language",
    "has_attempted",
    "no_of_users_taken_test",
    "slug",
    "bookmark_created_on",
    "live_test_start_time",
    "live_test_start_date_time",
    "live_test_start_date",
    "live_test_end_date",
    "live_test_end_time",
    "live_test_end_date_time",
    "is_live_test",
    "is_live_test_report_released",
    "description",
    "live_test_start_time_limit",
    "attempt_id",
    "live_test_report_release_date",
    "live_test_report_release_time",
    "file_url",
    "has_exited"
})
public class MCQLive {

    // Kept as the string the JSON sent; nothing here parses or validates it as a date.
    @JsonProperty("published_on")
    private String publishedOn;
    // Null means the key was absent, so treat null separately from false rather than unboxing it
    // directly.
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;
    @JsonProperty("questions_count")
    private Integer questionsCount;
    // Boxed and not validated: zero or negative values pass through as sent, and the unit is
    // whatever the JSON uses.
    @JsonProperty("time_limit")
    private Integer timeLimit;
    @JsonProperty("title")
    private String title;
    // The limit is stored as sent; comparing it with an attempt count needs a null check first,
    // because a missing key yields null.
    @JsonProperty("no_of_attempts_allowed")
    private Integer noOfAttemptsAllowed;
    // The id is a string, so matching by id compares text.
    @JsonProperty("id")
    private String id;
    @JsonProperty("item_type")
    private String itemType;
    @JsonProperty("date")
    private String date;
    @JsonProperty("language")
    private String language;
    // Boxed flag; an absent has_attempted leaves null, which differs from an explicit false.
    @JsonProperty("has_attempted")
    private Boolean hasAttempted;
    // Integer count taken directly from the JSON; it is null when the key is absent and is not
    // computed here.
    @JsonProperty("no_of_users_taken_test")
    private Integer noOfUsersTakenTest;
    @JsonProperty("slug")
    private String slug;
    // The Java name bookmarkedOn differs from the key bookmark_created_on, and the @JsonProperty
    // on the field and both accessors ties them together. Renaming the Java member leaves the JSON
    // unchanged, but editing the annotation strings changes the wire format.
    @JsonProperty("bookmark_created_on")
    private String bookmarkedOn;
    // Start and end each come in three forms: date, time and combined date-time. Nothing here
    // keeps the three consistent, so whichever form a caller reads is exactly what the JSON sent.
    @JsonProperty("live_test_start_time")
    private String liveTestStartTime;
    @JsonProperty("live_test_start_date_time")
    private String liveTestStartDateTime;
    @JsonProperty("live_test_start_date")
    private String liveTestStartDate;
    @JsonProperty("live_test_end_date")
    private String liveTestEndDate;
    @JsonProperty("live_test_end_time")
    private String liveTestEndTime;
    @JsonProperty("live_test_end_date_time")
    private String liveTestEndDateTime;
    // The accessors are named getLiveTest and setLiveTest rather than getIsLiveTest. Without
    // @JsonProperty on them, Jackson would infer a property named liveTest, so the annotations are
    // what bind both accessors to is_live_test.
    @JsonProperty("is_live_test")
    private Boolean isLiveTest;
    // This flag and the release date and time below are independent fields; nothing here ties the
    // flag to whether the release moment has passed.
    @JsonProperty("is_live_test_report_released")
    private Boolean isLiveTestReportReleased;
    @JsonProperty("description")
    private String description;
    // The Java name startTimeLimit binds to live_test_start_time_limit; it is a boxed Integer
    // stored without any range check.
    @JsonProperty("live_test_start_time_limit")
    private Integer startTimeLimit;
    // Null when no attempt_id key was sent, for example for an entry with no attempt recorded in
    // the JSON.
    @JsonProperty("attempt_id")
    private String attemptId;
    // Release date and time arrive as two separate strings; combining them into one moment is left
    // to the caller.
    @JsonProperty("live_test_report_release_date")
    private String liveTestReportReleaseDate;
    @JsonProperty("live_test_report_release_time")
    private String liveTestReportReleaseTime;
    // Named pdfFile in Java but bound to file_url; the value is the raw string from the JSON, and
    // nothing here checks its form.
    @JsonProperty("file_url")
    private String pdfFile;
    // Boxed flag that stays null when has_exited is missing.
    @JsonProperty("has_exited")
    private Boolean hasExited;

    // Catch-all for keys not declared above. The any-setter fills it during reading and the
    // any-getter writes it back, so unmodelled keys survive a round trip.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The publishedOn
     */
    @JsonProperty("published_on")
    public String getPublishedOn() {
        return publishedOn;
    }

    /**
     * 
     * @param publishedOn
     *     The published_on
     */
    @JsonProperty("published_on")
    public void setPublishedOn(String publishedOn) {
        this.publishedOn = publishedOn;
    }

    /**
     * 
     * @return
     *     The isBookmarked
     */
    @JsonProperty("is_bookmarked")
    public Boolean getIsBookmarked() {
        return isBookmarked;
    }

    /**
     * 
     * @param isBookmarked
     *     The is_bookmarked
     */
    @JsonProperty("is_bookmarked")
    public void setIsBookmarked(Boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    /**
     * 
     * @return
     *     The questionsCount
     */
    @JsonProperty("questions_count")
    public Integer getQuestionsCount() {
        return questionsCount;
    }

    /**
     * 
     * @param questionsCount
     *     The questions_count
     */
    @JsonProperty("questions_count")
    public void setQuestionsCount(Integer questionsCount) {
        this.questionsCount = questionsCount;
    }

    /**
     * 
     * @return
     *     The timeLimit
     */
    @JsonProperty("time_limit")
    public Integer getTimeLimit() {
        return timeLimit;
    }

    /**
     * 
     * @param timeLimit
     *     The time_limit
     */
    @JsonProperty("time_limit")
    public void setTimeLimit(Integer timeLimit) {
        this.timeLimit = timeLimit;
    }

    /**
     * 
     * @return
     *     The title
     */
    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    /**
     * 
     * @param title
     *     The title
     */
    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 
     * @return
     *     The noOfAttemptsAllowed
     */
    @JsonProperty("no_of_attempts_allowed")
    public Integer getNoOfAttemptsAllowed() {
        return noOfAttemptsAllowed;
    }

    /**
     * 
     * @param noOfAttemptsAllowed
     *     The no_of_attempts_allowed
     */
    @JsonProperty("no_of_attempts_allowed")
    public void setNoOfAttemptsAllowed(Integer noOfAttemptsAllowed) {
        this.noOfAttemptsAllowed = noOfAttemptsAllowed;
    }

    /**
     * 
     * @return
     *     The id
     */
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The itemType
     */
    @JsonProperty("item_type")
    public String getItemType() {
        return itemType;
    }

    /**
     * 
     * @param itemType
     *     The item_type
     */
    @JsonProperty("item_type")
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /**
     * 
     * @return
     *     The date
     */
    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    /**
     * 
     * @param date
     *     The date
     */
    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 
     * @return
     *     The language
     */
    @JsonProperty("language")
    public String getLanguage() {
        return language;
    }

    /**
     * 
     * @param language
     *     The language
     */
    @JsonProperty("language")
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 
     * @return
     *     The hasAttempted
     */
    @JsonProperty("has_attempted")
    public Boolean getHasAttempted() {
        return hasAttempted;
    }

    /**
     * 
     * @param hasAttempted
     *     The has_attempted
     */
    @JsonProperty("has_attempted")
    public void setHasAttempted(Boolean hasAttempted) {
        this.hasAttempted = hasAttempted;
    }

    /**
     * 
     * @return
     *     The noOfUsersTakenTest
     */
    @JsonProperty("no_of_users_taken_test")
    public Integer getNoOfUsersTakenTest() {
        return noOfUsersTakenTest;
    }

    /**
     * 
     * @param noOfUsersTakenTest
     *     The no_of_users_taken_test
     */
    @JsonProperty("no_of_users_taken_test")
    public void setNoOfUsersTakenTest(Integer noOfUsersTakenTest) {
        this.noOfUsersTakenTest = noOfUsersTakenTest;
    }

    /**
     * 
     * @return
     *     The slug
     */
    @JsonProperty("slug")
    public String getSlug() {
        return slug;
    }

    /**
     * 
     * @param slug
     *     The slug
     */
    @JsonProperty("slug")
    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * 
     * @return
     *     The bookmarkedOn
     */
    @JsonProperty("bookmark_created_on")
    public String getBookmarkedOn() {
        return bookmarkedOn;
    }

    /**
     * 
     * @param bookmarkedOn
     *     The bookmark_created_on
     */
    @JsonProperty("bookmark_created_on")
    public void setBookmarkedOn(String bookmarkedOn) {
        this.bookmarkedOn = bookmarkedOn;
    }

    /**
     * 
     * @return
     *     The liveTestStartTime
     */
    @JsonProperty("live_test_start_time")
    public String getLiveTestStartTime() {
        return liveTestStartTime;
    }

    /**
     * 
     * @param liveTestStartTime
     *     The live_test_start_time
     */
    @JsonProperty("live_test_start_time")
    public void setLiveTestStartTime(String liveTestStartTime) {
        this.liveTestStartTime = liveTestStartTime;
    }

    /**
     * 
     * @return
     *     The liveTestStartDateTime
     */
    @JsonProperty("live_test_start_date_time")
    public String getLiveTestStartDateTime() {
        return liveTestStartDateTime;
    }

    /**
     * 
     * @param liveTestStartDateTime
     *     The live_test_start_date_time
     */
    @JsonProperty("live_test_start_date_time")
    public void setLiveTestStartDateTime(String liveTestStartDateTime) {
        this.liveTestStartDateTime = liveTestStartDateTime;
    }

    /**
     * 
     * @return
     *     The liveTestStartDate
     */
    @JsonProperty("live_test_start_date")
    public String getLiveTestStartDate() {
        return liveTestStartDate;
    }

    /**
     * 
     * @param liveTestStartDate
     *     The live_test_start_date
     */
    @JsonProperty("live_test_start_date")
    public void setLiveTestStartDate(String liveTestStartDate) {
        this.liveTestStartDate = liveTestStartDate;
    }

    /**
     * 
     * @return
     *     The liveTestEndDate
     */
    @JsonProperty("live_test_end_date")
    public String getLiveTestEndDate() {
        return liveTestEndDate;
    }

    /**
     * 
     * @param liveTestEndDate
     *     The live_test_end_date
     */
    @JsonProperty("live_test_end_date")
    public void setLiveTestEndDate(String liveTestEndDate) {
        this.liveTestEndDate = liveTestEndDate;
    }

    /**
     * 
     * @return
     *     The liveTestEndTime
     */
    @JsonProperty("live_test_end_time")
    public String getLiveTestEndTime() {
        return liveTestEndTime;
    }

    /**
     * 
     * @param liveTestEndTime
     *     The live_test_end_time
     */
    @JsonProperty("live_test_end_time")
    public void setLiveTestEndTime(String liveTestEndTime) {
        this.liveTestEndTime = liveTestEndTime;
    }

    /**
     * 
     * @return
     *     The liveTestEndDateTime
     */
    @JsonProperty("live_test_end_date_time")
    public String getLiveTestEndDateTime() {
        return liveTestEndDateTime;
    }

    /**
     * 
     * @param liveTestEndDateTime
     *     The live_test_end_date_time
     */
    @JsonProperty("live_test_end_date_time")
    public void setLiveTestEndDateTime(String liveTestEndDateTime) {
        this.liveTestEndDateTime = liveTestEndDateTime;
    }

    /**
     * 
     * @return
     *     The isLiveTest
     */
    @JsonProperty("is_live_test")
    public Boolean getLiveTest() {
        // Returns the boxed value, so a condition such as if (getLiveTest()) throws
        // NullPointerException when the key was absent.
        return isLiveTest;
    }

    /**
     * 
     * @param isLiveTest
     *     The is_live_test
     */
    @JsonProperty("is_live_test")
    public void setLiveTest(Boolean isLiveTest) {
        this.isLiveTest = isLiveTest;
    }

    /**
     * 
     * @return
     *     The isLiveTestReportReleased
     */
    @JsonProperty("is_live_test_report_released")
    public Boolean getLiveTestReportReleased() {
        // Same null rule as getLiveTest: an absent key returns null, not false.
        return isLiveTestReportReleased;
    }

    /**
     * 
     * @param isLiveTestReportReleased
     *     The is_live_test_report_released
     */
    @JsonProperty("is_live_test_report_released")
    public void setLiveTestReportReleased(Boolean isLiveTestReportReleased) {
        this.isLiveTestReportReleased = isLiveTestReportReleased;
    }

    /**
     * 
     * @return
     *     The description
     */
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @param description
     *     The description
     */
    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 
     * @return
     *     The startTimeLimit
     */
    @JsonProperty("live_test_start_time_limit")
    public Integer getStartTimeLimit() {
        return startTimeLimit;
    }

    /**
     * 
     * @param startTimeLimit
     *     The live_test_start_time_limit
     */
    @JsonProperty("live_test_start_time_limit")
    public void setStartTimeLimit(Integer startTimeLimit) {
        this.startTimeLimit = startTimeLimit;
    }

    /**
     * 
     * @return
     *     The attemptId
     */
    @JsonProperty("attempt_id")
    public String getAttemptId() {
        return attemptId;
    }

    /**
     * 
     * @param attemptId
     *     The attempt_id
     */
    @JsonProperty("attempt_id")
    public void setAttemptId(String attemptId) {
        this.attemptId = attemptId;
    }

    /**
     * 
     * @return
     *     The liveTestReportReleaseDate
     */
    @JsonProperty("live_test_report_release_date")
    public String getLiveTestReportReleaseDate() {
        return liveTestReportReleaseDate;
    }

    /**
     * 
     * @param liveTestReportReleaseDate
     *     The live_test_report_release_date
     */
    @JsonProperty("live_test_report_release_date")
    public void setLiveTestReportReleaseDate(String liveTestReportReleaseDate) {
        this.liveTestReportReleaseDate = liveTestReportReleaseDate;
    }

    /**
     * 
     * @return
     *     The liveTestReportReleaseTime
     */
    @JsonProperty("live_test_report_release_time")
    public String getLiveTestReportReleaseTime() {
        return liveTestReportReleaseTime;
    }

    /**
     * 
     * @param liveTestReportReleaseTime
     *     The live_test_report_release_time
     */
    @JsonProperty("live_test_report_release_time")
    public void setLiveTestReportReleaseTime(String liveTestReportReleaseTime) {
        this.liveTestReportReleaseTime = liveTestReportReleaseTime;
    }

    /**
     * 
     * @return
     *     The pdfFile
     */
    @JsonProperty("file_url")
    public String getPdfFile() {
        // Returns the file_url value under the pdfFile name.
        return pdfFile;
    }

    /**
     * 
     * @param pdfFile
     *     The file_url
     */
    @JsonProperty("file_url")
    public void setPdfFile(String pdfFile) {
        this.pdfFile = pdfFile;
    }

    /**
     * 
     * @return
     *     The hasExited
     */
    @JsonProperty("has_exited")
    public Boolean getHasExited() {
        return hasExited;
    }

    /**
     * 
     * @param hasExited
     *     The has_exited
     */
    @JsonProperty("has_exited")
    public void setHasExited(Boolean hasExited) {
        this.hasExited = hasExited;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, not a copy, so changes to it affect the next serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key overwrites the earlier entry, so the last value read wins.
        this.additionalProperties.put(name, value);
    }

}
