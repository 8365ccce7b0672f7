/*
 * Holds one answer entry as a Jackson-bound JSON object: the answer's identifiers, author and
 * evaluator details, permission flags, publication text, and nested lists of feedback and
 * images/icons. Each declared key is read and written through its matching annotated getter and
 * setter. Keys not declared here are captured by the any-setter into additionalProperties and
 * written back by the any-getter, so a read-then-write round trip keeps them. Setters store the
 * references they are given, with no checks.
 */
package com.tordero.iasprep.model.mainsquestions;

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
 * Output follows the order listed here rather than field declaration order, and with NON_NULL an
 * unset field, such as can_edit absent from the input, is left out entirely instead of appearing
 * as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "answer_feedback_list",
    "published_on",
    "id",
    "assigned_evaluator_id",
    "author_id",
    "assigned_evaluator__name",
    "can_edit",
    "author_name",
    "can_delete",
    "is_feedback_available",
    "answer_images_and_icons"
})
public class OtherAnswer {

    @JsonProperty("answer_feedback_list")
    private List<AnswerFeedback> answerFeedbackList = null;
    @JsonProperty("published_on")
    private String publishedOn;
    @JsonProperty("id")
    private String id;
    // Typed as Object so Jackson accepts whatever JSON type arrives: a string stays a String, a
    // number becomes a numeric wrapper, an object becomes a Map and an array a List, so callers
    // must check the type before using it.
    @JsonProperty("assigned_evaluator_id")
    private Object assignedEvaluatorId;
    @JsonProperty("author_id")
    private String authorId;
    // Same untyped binding as assignedEvaluatorId; the JSON key is spelled with two underscores
    // and must match the input exactly to bind here, otherwise the value lands in
    // additionalProperties.
    @JsonProperty("assigned_evaluator__name")
    private Object assignedEvaluatorName;
    // The Boolean flags use the wrapper type so a missing key stays null and is omitted on output,
    // which is distinct from an explicit false.
    @JsonProperty("can_edit")
    private Boolean canEdit;
    @JsonProperty("author_name")
    private String authorName;
    @JsonProperty("can_delete")
    private Boolean canDelete;
    @JsonProperty("is_feedback_available")
    private Boolean isFeedbackAvailable;
    @JsonProperty("answer_images_and_icons")
    private List<AnswerImagesAndIcon> answerImagesAndIcons = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("answer_feedback_list")
    public List<AnswerFeedback> getAnswerFeedbackList() {
        return answerFeedbackList;
    }

    @JsonProperty("answer_feedback_list")
    public void setAnswerFeedbackList(List<AnswerFeedback> answerFeedbackList) {
        this.answerFeedbackList = answerFeedbackList;
    }

    @JsonProperty("published_on")
    public String getPublishedOn() {
        return publishedOn;
    }

    @JsonProperty("published_on")
    public void setPublishedOn(String publishedOn) {
        this.publishedOn = publishedOn;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("assigned_evaluator_id")
    public Object getAssignedEvaluatorId() {
        return assignedEvaluatorId;
    }

    @JsonProperty("assigned_evaluator_id")
    public void setAssignedEvaluatorId(Object assignedEvaluatorId) {
        this.assignedEvaluatorId = assignedEvaluatorId;
    }

    @JsonProperty("author_id")
    public String getAuthorId() {
        return authorId;
    }

    @JsonProperty("author_id")
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    @JsonProperty("assigned_evaluator__name")
    public Object getAssignedEvaluatorName() {
        return assignedEvaluatorName;
    }

    @JsonProperty("assigned_evaluator__name")
    public void setAssignedEvaluatorName(Object assignedEvaluatorName) {
        this.assignedEvaluatorName = assignedEvaluatorName;
    }

    @JsonProperty("can_edit")
    public Boolean getCanEdit() {
        return canEdit;
    }

    @JsonProperty("can_edit")
    public void setCanEdit(Boolean canEdit) {
        this.canEdit = canEdit;
    }

    @JsonProperty("author_name")
    public String getAuthorName() {
        return authorName;
    }

    @JsonProperty("author_name")
    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    @JsonProperty("can_delete")
    public Boolean getCanDelete() {
        return canDelete;
    }

    @JsonProperty("can_delete")
    public void setCanDelete(Boolean canDelete) {
        this.canDelete = canDelete;
    }

    @JsonProperty("is_feedback_available")
    public Boolean getIsFeedbackAvailable() {
        return isFeedbackAvailable;
    }

    @JsonProperty("is_feedback_available")
    public void setIsFeedbackAvailable(Boolean isFeedbackAvailable) {
        this.isFeedbackAvailable = isFeedbackAvailable;
    }

    @JsonProperty("answer_images_and_icons")
    public List<AnswerImagesAndIcon> getAnswerImagesAndIcons() {
        return answerImagesAndIcons;
    }

    @JsonProperty("answer_images_and_icons")
    public void setAnswerImagesAndIcons(List<AnswerImagesAndIcon> answerImagesAndIcons) {
        this.answerImagesAndIcons = answerImagesAndIcons;
    }

    // Returns the live map, so changes a caller makes to it show up in later serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called by Jackson for each unrecognised key; a repeated key overwrites the earlier value
    // because HashMap.put replaces it.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
