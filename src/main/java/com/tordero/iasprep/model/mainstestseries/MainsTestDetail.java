/*
 * Describes one mains test together with the current user's access and submission state, as
 * Jackson binds it from snake_case JSON. Scalar fields map one to one onto keys. question_files
 * and solution_files bind to lists of typed elements, while the four submission and status lists
 * stay untyped. current_student_submission nests a CurrentStudentSubmission that is bound by that
 * class's own mapping. Unknown top-level keys collect in a side map and are written back out, and
 * null fields are skipped on output.
 */
package com.tordero.iasprep.model.mainstestseries;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controls only the order in which keys are written; current_student_submission is listed last, so
 * when it is non-null it is written after every flat field.
 */
@JsonPropertyOrder({
    "expiry_date_time",
    "publish_date_time",
    "question_files",
    "status",
    "active_submissions",
    "user_can_access",
    "solution_files",
    "title",
    "questions_count",
    "id",
    "rejected_submissions",
    "can_edit",
    "all_submissions",
    "maximum_marks",
    "active_status_list",
    "has_user_submitted_answer",
    "details",
    "current_student_submission"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MainsTestDetail {

    // Date-time values stay unparsed strings in whatever format the JSON carried; a check such as
    // publish before expiry needs the caller to parse them.
    @JsonProperty("expiry_date_time")
    private String expiryDateTime;
    @JsonProperty("publish_date_time")
    private String publishDateTime;
    // Starts as null, not as an empty list. An object whose JSON lacked question_files therefore
    // returns null from the getter, and iterating that result directly throws. The NON_NULL
    // setting also leaves the key out when writing.
    @JsonProperty("question_files")
    private List<QuestionFile> questionFiles = null;
    @JsonProperty("status")
    private String status;
    // Declared as List<Object>, so Jackson binds each element loosely: JSON objects become maps,
    // strings become String and numbers become boxed numbers. Callers must check and cast each
    // element themselves.
    @JsonProperty("active_submissions")
    private List<Object> activeSubmissions = null;
    @JsonProperty("user_can_access")
    private Boolean userCanAccess;
    @JsonProperty("solution_files")
    private List<SolutionFile> solutionFiles = null;
    @JsonProperty("title")
    private String title;
    // Integer wrapper that is null when the key is absent; it is stored as sent, with no check
    // that it matches the size of questionFiles.
    @JsonProperty("questions_count")
    private Integer questionsCount;
    // Kept as a string, so lookups by id compare text and no numeric conversion happens here.
    @JsonProperty("id")
    private String id;
    @JsonProperty("rejected_submissions")
    private List<Object> rejectedSubmissions = null;
    @JsonProperty("can_edit")
    private Boolean canEdit;
    @JsonProperty("all_submissions")
    private List<Object> allSubmissions = null;
    // Boxed so that a missing maximum_marks stays null rather than becoming 0; any score
    // arithmetic must check for null before unboxing.
    @JsonProperty("maximum_marks")
    private Integer maximumMarks;
    @JsonProperty("active_status_list")
    private List<Object> activeStatusList = null;
    @JsonProperty("has_user_submitted_answer")
    private Boolean hasUserSubmittedAnswer;
    @JsonProperty("details")
    private String details;
    // Deserialized through CurrentStudentSubmission's own mapping, so unknown keys inside this
    // nested object land in that object's catch-all map, not in this class's map.
    @JsonProperty("current_student_submission")
    private CurrentStudentSubmission currentStudentSubmission;
    // Receives every top-level key not declared above and writes it back out, so reading and then
    // writing keeps fields this class does not model.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The expiryDateTime
     */
    @JsonProperty("expiry_date_time")
    public String getExpiryDateTime() {
        return expiryDateTime;
    }

    /**
     * 
     * @param expiryDateTime
     *     The expiry_date_time
     */
    @JsonProperty("expiry_date_time")
    public void setExpiryDateTime(String expiryDateTime) {
        this.expiryDateTime = expiryDateTime;
    }

    /**
     * 
     * @return
     *     The publishDateTime
     */
    @JsonProperty("publish_date_time")
    public String getPublishDateTime() {
        return publishDateTime;
    }

    /**
     * 
     * @param publishDateTime
     *     The publish_date_time
     */
    @JsonProperty("publish_date_time")
    public void setPublishDateTime(String publishDateTime) {
        this.publishDateTime = publishDateTime;
    }

    /**
     * 
     * @return
     *     The questionFiles
     */
    @JsonProperty("question_files")
    public List<QuestionFile> getQuestionFiles() {
        // Returns the stored list itself, so changes made through it alter this object's state and
        // its next serialized form.
        return questionFiles;
    }

    /**
     * 
     * @param questionFiles
     *     The question_files
     */
    @JsonProperty("question_files")
    public void setQuestionFiles(List<QuestionFile> questionFiles) {
        this.questionFiles = questionFiles;
    }

    /**
     * 
     * @return
     *     The status
     */
    @JsonProperty("status")
    public String getStatus() {
        // Free-form string with no enum mapping or validation; any value in the JSON is accepted
        // as it is.
        return status;
    }

    /**
     * 
     * @param status
     *     The status
     */
    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 
     * @return
     *     The activeSubmissions
     */
    @JsonProperty("active_submissions")
    public List<Object> getActiveSubmissions() {
        return activeSubmissions;
    }

    /**
     * 
     * @param activeSubmissions
     *     The active_submissions
     */
    @JsonProperty("active_submissions")
    public void setActiveSubmissions(List<Object> activeSubmissions) {
        this.activeSubmissions = activeSubmissions;
    }

    /**
     * 
     * @return
     *     The userCanAccess
     */
    @JsonProperty("user_can_access")
    public Boolean getUserCanAccess() {
        return userCanAccess;
    }

    /**
     * 
     * @param userCanAccess
     *     The user_can_access
     */
    @JsonProperty("user_can_access")
    public void setUserCanAccess(Boolean userCanAccess) {
        this.userCanAccess = userCanAccess;
    }

    /**
     * 
     * @return
     *     The solutionFiles
     */
    @JsonProperty("solution_files")
    public List<SolutionFile> getSolutionFiles() {
        return solutionFiles;
    }

    /**
     * 
     * @param solutionFiles
     *     The solution_files
     */
    @JsonProperty("solution_files")
    public void setSolutionFiles(List<SolutionFile> solutionFiles) {
        this.solutionFiles = solutionFiles;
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
     *     The rejectedSubmissions
     */
    @JsonProperty("rejected_submissions")
    public List<Object> getRejectedSubmissions() {
        return rejectedSubmissions;
    }

    /**
     * 
     * @param rejectedSubmissions
     *     The rejected_submissions
     */
    @JsonProperty("rejected_submissions")
    public void setRejectedSubmissions(List<Object> rejectedSubmissions) {
        this.rejectedSubmissions = rejectedSubmissions;
    }

    /**
     * 
     * @return
     *     The canEdit
     */
    @JsonProperty("can_edit")
    public Boolean getCanEdit() {
        return canEdit;
    }

    /**
     * 
     * @param canEdit
     *     The can_edit
     */
    @JsonProperty("can_edit")
    public void setCanEdit(Boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * 
     * @return
     *     The allSubmissions
     */
    @JsonProperty("all_submissions")
    public List<Object> getAllSubmissions() {
        return allSubmissions;
    }

    /**
     * 
     * @param allSubmissions
     *     The all_submissions
     */
    @JsonProperty("all_submissions")
    public void setAllSubmissions(List<Object> allSubmissions) {
        this.allSubmissions = allSubmissions;
    }

    /**
     * 
     * @return
     *     The maximumMarks
     */
    @JsonProperty("maximum_marks")
    public Integer getMaximumMarks() {
        return maximumMarks;
    }

    /**
     * 
     * @param maximumMarks
     *     The maximum_marks
     */
    @JsonProperty("maximum_marks")
    public void setMaximumMarks(Integer maximumMarks) {
        this.maximumMarks = maximumMarks;
    }

    /**
     * 
     * @return
     *     The activeStatusList
     */
    @JsonProperty("active_status_list")
    public List<Object> getActiveStatusList() {
        return activeStatusList;
    }

    /**
     * 
     * @param activeStatusList
     *     The active_status_list
     */
    @JsonProperty("active_status_list")
    public void setActiveStatusList(List<Object> activeStatusList) {
        this.activeStatusList = activeStatusList;
    }

    /**
     * 
     * @return
     *     The hasUserSubmittedAnswer
     */
    @JsonProperty("has_user_submitted_answer")
    public Boolean getHasUserSubmittedAnswer() {
        return hasUserSubmittedAnswer;
    }

    /**
     * 
     * @param hasUserSubmittedAnswer
     *     The has_user_submitted_answer
     */
    @JsonProperty("has_user_submitted_answer")
    public void setHasUserSubmittedAnswer(Boolean hasUserSubmittedAnswer) {
        this.hasUserSubmittedAnswer = hasUserSubmittedAnswer;
    }

    /**
     * 
     * @return
     *     The details
     */
    @JsonProperty("details")
    public String getDetails() {
        return details;
    }

    /**
     * 
     * @param details
     *     The details
     */
    @JsonProperty("details")
    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * 
     * @return
     *     The currentStudentSubmission
     */
    @JsonProperty("current_student_submission")
    public CurrentStudentSubmission getCurrentStudentSubmission() {
        // May be null when the JSON had no current_student_submission key or had it set to null,
        // so callers must check before reading its fields.
        return currentStudentSubmission;
    }

    /**
     * 
     * @param currentStudentSubmission
     *     The current_student_submission
     */
    @JsonProperty("current_student_submission")
    public void setCurrentStudentSubmission(CurrentStudentSubmission currentStudentSubmission) {
        this.currentStudentSubmission = currentStudentSubmission;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so mutating it changes what gets serialized.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // When a key is seen twice, put keeps only the later value.
        this.additionalProperties.put(name, value);
    }

}
