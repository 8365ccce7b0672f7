/*
 * Models the edit-answer body as three nested levels: MainsEditAnswer holds one Answer, which
 * holds a list of AnswerImage entries, each pairing an icon URL with a file id. Jackson builds the
 * outer object first and fills the nested ones through their own setters. Each level keeps
 * unrecognised keys in its own additionalProperties map, so extras found inside an image do not
 * reach the outer map. Null members are dropped on output at every level.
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
 * Body of the edit-answer call: the user's answer to a mains daily question with its uploaded
 * pages, so the upload sheet can show them again. icon_url is an absolute URL.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "answer"
})
public class MainsEditAnswer {

    // Null when the body has no answer key, in which case there are no images to read.
    @JsonProperty("answer")
    private Answer answer;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("answer")
    public Answer getAnswer() {
        return answer;
    }

    @JsonProperty("answer")
    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Static nested, so Jackson can create it without an instance of the outer class.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonPropertyOrder({
            "answer_images"
    })
    public static class Answer {

        // Null when answer_images is absent; the order of the JSON array is the order of the list.
        @JsonProperty("answer_images")
        private List<AnswerImage> answerImages = null;
        @JsonIgnore
        private Map<String, Object> additionalProperties = new HashMap<String, Object>();

        @JsonProperty("answer_images")
        public List<AnswerImage> getAnswerImages() {
            return answerImages;
        }

        @JsonProperty("answer_images")
        public void setAnswerImages(List<AnswerImage> answerImages) {
            this.answerImages = answerImages;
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

    // One uploaded page; its file_id and icon_url come from the same array element, so they stay
    // paired.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonPropertyOrder({
            "icon_url",
            "file_id"
    })
    public static class AnswerImage {

        @JsonProperty("icon_url")
        private String iconUrl;
        // Typed as String, so a numeric id in the JSON is read as its text.
        @JsonProperty("file_id")
        private String fileId;
        @JsonIgnore
        private Map<String, Object> additionalProperties = new HashMap<String, Object>();

        @JsonProperty("icon_url")
        public String getIconUrl() {
            return iconUrl;
        }

        @JsonProperty("icon_url")
        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        @JsonProperty("file_id")
        public String getFileId() {
            return fileId;
        }

        @JsonProperty("file_id")
        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        @JsonAnyGetter
        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        // Catches keys of one image element that are neither icon_url nor file_id.
        @JsonAnySetter
        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }

    }

}
