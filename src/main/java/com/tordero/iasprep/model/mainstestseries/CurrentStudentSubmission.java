/*
 * Holds one student's submission record as Jackson reads it from and writes it to snake_case JSON.
 * Each field maps to one key through @JsonProperty on the field and on both its accessors. Keys
 * with no matching field go into a side map, so they survive a read-then-write round trip. On
 * output, null fields are dropped and the listed keys come first in the fixed order shown. Values
 * are kept exactly as received: dates stay strings and flags are Boolean wrappers, so null means
 * the key was absent or null, not false.
 */
package com.tordero.iasprep.model.mainstestseries;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets only the order in which keys are written; reading accepts the keys in any order.
 */
@JsonPropertyOrder({
    "answer_sheet_url",
    "date",
    "resubmission_due_date",
    "can_resubmit",
    "is_rejected",
    "rejection_reason",
    "is_marked_as_good_copy"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CurrentStudentSubmission {

    @JsonProperty("answer_sheet_url")
    private String answerSheetUrl;
    // Kept as the raw JSON string with no parsing or format check, so comparing it with
    // resubmissionDueDate means parsing both first.
    @JsonProperty("date")
    private String date;
    @JsonProperty("resubmission_due_date")
    private String resubmissionDueDate;
    // This is a Boolean wrapper, so a test such as if (getCanResubmit()) throws
    // NullPointerException when the key was absent, because unboxing null fails.
    @JsonProperty("can_resubmit")
    private Boolean canResubmit;
    @JsonProperty("is_rejected")
    private Boolean isRejected;
    @JsonProperty("rejection_reason")
    private String rejectionReason;
    @JsonProperty("is_marked_as_good_copy")
    private Boolean isMarkedAsGoodCopy;
    // Catch-all for JSON keys this class does not declare. setAdditionalProperty fills it while
    // reading and getAdditionalProperties emits it while writing, so an unknown key does not make
    // deserialization fail.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The answerSheetUrl
     */
    @JsonProperty("answer_sheet_url")
    public String getAnswerSheetUrl() {
        return answerSheetUrl;
    }

    /**
     * 
     * @param answerSheetUrl
     *     The answer_sheet_url
     */
    @JsonProperty("answer_sheet_url")
    public void setAnswerSheetUrl(String answerSheetUrl) {
        this.answerSheetUrl = answerSheetUrl;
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
     *     The resubmissionDueDate
     */
    @JsonProperty("resubmission_due_date")
    public String getResubmissionDueDate() {
        return resubmissionDueDate;
    }

    /**
     * 
     * @param resubmissionDueDate
     *     The resubmission_due_date
     */
    @JsonProperty("resubmission_due_date")
    public void setResubmissionDueDate(String resubmissionDueDate) {
        this.resubmissionDueDate = resubmissionDueDate;
    }

    /**
     * 
     * @return
     *     The canResubmit
     */
    @JsonProperty("can_resubmit")
    public Boolean getCanResubmit() {
        return canResubmit;
    }

    /**
     * 
     * @param canResubmit
     *     The can_resubmit
     */
    @JsonProperty("can_resubmit")
    public void setCanResubmit(Boolean canResubmit) {
        this.canResubmit = canResubmit;
    }

    /**
     * 
     * @return
     *     The isRejected
     */
    @JsonProperty("is_rejected")
    public Boolean getIsRejected() {
        return isRejected;
    }

    /**
     * 
     * @param isRejected
     *     The is_rejected
     */
    @JsonProperty("is_rejected")
    public void setIsRejected(Boolean isRejected) {
        this.isRejected = isRejected;
    }

    /**
     * 
     * @return
     *     The rejectionReason
     */
    @JsonProperty("rejection_reason")
    public String getRejectionReason() {
        return rejectionReason;
    }

    /**
     * 
     * @param rejectionReason
     *     The rejection_reason
     */
    @JsonProperty("rejection_reason")
    public void setRejectionReason(String rejectionReason) {
        this.rejectionReason = rejectionReason;
    }

    /**
     * 
     * @return
     *     The isMarkedAsGoodCopy
     */
    @JsonProperty("is_marked_as_good_copy")
    public Boolean getIsMarkedAsGoodCopy() {
        return isMarkedAsGoodCopy;
    }

    /**
     * 
     * @param isMarkedAsGoodCopy
     *     The is_marked_as_good_copy
     */
    @JsonProperty("is_marked_as_good_copy")
    public void setIsMarkedAsGoodCopy(Boolean isMarkedAsGoodCopy) {
        this.isMarkedAsGoodCopy = isMarkedAsGoodCopy;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, not a copy, so entries a caller adds or removes here change what
        // the next serialization writes.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Jackson calls this once for each unrecognised key; a repeated key overwrites the earlier
        // value, so the last one in the input wins.
        this.additionalProperties.put(name, value);
    }

}
