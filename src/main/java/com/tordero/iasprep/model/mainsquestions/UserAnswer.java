/*
 * Models one answer as a Jackson-bound JSON object with an id, publication text, a feedback flag
 * and lists of images/icons and feedback entries. Declared keys go through the annotated
 * accessors. The any-setter gathers every other key, and the any-getter re-emits it.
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
 * Output order is taken from this list, so id is written last even though it is declared first
 * among the fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "answer_images_and_icons",
    "answer_feedback_list",
    "published_on",
    "is_feedback_available",
    "id"
})
public class UserAnswer {

    @JsonProperty("id")
    private String id;
    // Read and written through getFeedbackAvailable and setFeedbackAvailable, whose names omit the
    // is prefix.
    @JsonProperty("is_feedback_available")
    private Boolean isFeedbackAvailable;
    @JsonProperty("published_on")
    private String publishedOn;

    @JsonProperty("answer_images_and_icons")
    private List<AnswerImagesAndIcon> answerImagesAndIcons = null;
    @JsonProperty("answer_feedback_list")
    private List<AnswerFeedback> answerFeedbackList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("answer_images_and_icons")
    public List<AnswerImagesAndIcon> getAnswerImagesAndIcons() {
        return answerImagesAndIcons;
    }

    @JsonProperty("answer_images_and_icons")
    public void setAnswerImagesAndIcons(List<AnswerImagesAndIcon> answerImagesAndIcons) {
        this.answerImagesAndIcons = answerImagesAndIcons;
    }

    @JsonProperty("published_on")
    public String getPublishedOn() {
        return publishedOn;
    }

    @JsonProperty("published_on")
    public void setPublishedOn(String publishedOn) {
        this.publishedOn = publishedOn;
    }

    @JsonProperty("answer_feedback_list")
    public List<AnswerFeedback> getAnswerFeedbackList() {
        return answerFeedbackList;
    }

    @JsonProperty("answer_feedback_list")
    public void setAnswerFeedbackList(List<AnswerFeedback> answerFeedbackList) {
        this.answerFeedbackList = answerFeedbackList;
    }

    // These accessors carry the same is_feedback_available binding as the annotation on the
    // field.
    @JsonProperty("is_feedback_available")
    public Boolean getFeedbackAvailable() {
        return isFeedbackAvailable;
    }

    // Without the explicit annotation Jackson would derive the name feedbackAvailable from these
    // method names, so the JSON key would no longer match is_feedback_available.
    @JsonProperty("is_feedback_available")
    public void setFeedbackAvailable(Boolean feedbackAvailable) {
        isFeedbackAvailable = feedbackAvailable;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    // Returns the live map, not a copy, so caller edits reach later output.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
