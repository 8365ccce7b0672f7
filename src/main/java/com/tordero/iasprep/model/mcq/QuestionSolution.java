/*
 * Combines a question's content and options with answer state for it: marked option ids, a status
 * and a correctness flag, plus bookmark details and a test title. Jackson reads and writes it as
 * snake_case JSON. Each declared key binds through an annotated field and accessor pair, and the
 * nested Option entries reuse that class's own mapping. Keys not declared here fall into a map and
 * are emitted again, so a read-then-write round trip keeps them.
 */
package com.tordero.iasprep.model.mcq;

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
 * The listed order controls only the order in which keys are written. NON_NULL then skips
 * whichever of them are still null, so the number of output keys varies with what was set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "marked_option_id_list",
    "status",
    "has_solved_correctly",
    "explanation_text",
    "correct_attempts_count",
    "id",
    "options",
    "incorrect_attempts_count",
    "question_text",
    "is_bookmarked",
    "test_title",
    "bookmark_created_on"
})
public class QuestionSolution {

    // Holds option ids as plain strings. Nothing here checks that they match the id of any entry
    // in options, or rejects duplicates.
    @JsonProperty("marked_option_id_list")
    private List<String> markedOptionIdList = null;
    // Kept as free text with no set of allowed values, so whatever string the JSON holds is stored
    // and returned unchanged.
    @JsonProperty("status")
    private String status;
    @JsonProperty("has_solved_correctly")
    private Boolean hasSolvedCorrectly;
    @JsonProperty("explanation_text")
    private String explanationText;
    @JsonProperty("correct_attempts_count")
    private Integer correctAttemptsCount;
    @JsonProperty("id")
    private String id;
    @JsonProperty("options")
    private List<Option> options = null;
    @JsonProperty("incorrect_attempts_count")
    private Integer incorrectAttemptsCount;
    @JsonProperty("question_text")
    private String questionText;
    // The field and accessors keep the underscore name, but the annotation fixes the JSON key.
    // getIs_bookmarked and setIs_bookmarked can therefore be renamed without changing the output.
    @JsonProperty("is_bookmarked")
    private Boolean is_bookmarked;
    @JsonProperty("test_title")
    private String testTitle;
    // Bound to bookmark_created_on despite the field name. The value is an unparsed string, so its
    // date format is whatever the source sent.
    @JsonProperty("bookmark_created_on")
    private String bookmarkedOn;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("marked_option_id_list")
    public List<String> getMarkedOptionIdList() {
        return markedOptionIdList;
    }

    @JsonProperty("marked_option_id_list")
    public void setMarkedOptionIdList(List<String> markedOptionIdList) {
        this.markedOptionIdList = markedOptionIdList;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("has_solved_correctly")
    public Boolean getHasSolvedCorrectly() {
        return hasSolvedCorrectly;
    }

    @JsonProperty("has_solved_correctly")
    public void setHasSolvedCorrectly(Boolean hasSolvedCorrectly) {
        this.hasSolvedCorrectly = hasSolvedCorrectly;
    }

    @JsonProperty("explanation_text")
    public String getExplanationText() {
        return explanationText;
    }

    @JsonProperty("explanation_text")
    public void setExplanationText(String explanationText) {
        this.explanationText = explanationText;
    }

    @JsonProperty("correct_attempts_count")
    public Integer getCorrectAttemptsCount() {
        return correctAttemptsCount;
    }

    @JsonProperty("correct_attempts_count")
    public void setCorrectAttemptsCount(Integer correctAttemptsCount) {
        this.correctAttemptsCount = correctAttemptsCount;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("options")
    public List<Option> getOptions() {
        return options;
    }

    @JsonProperty("options")
    public void setOptions(List<Option> options) {
        this.options = options;
    }

    @JsonProperty("incorrect_attempts_count")
    public Integer getIncorrectAttemptsCount() {
        return incorrectAttemptsCount;
    }

    @JsonProperty("incorrect_attempts_count")
    public void setIncorrectAttemptsCount(Integer incorrectAttemptsCount) {
        this.incorrectAttemptsCount = incorrectAttemptsCount;
    }

    @JsonProperty("question_text")
    public String getQuestionText() {
        return questionText;
    }

    @JsonProperty("question_text")
    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    @JsonProperty("is_bookmarked")
    public Boolean getIs_bookmarked() {
        return is_bookmarked;
    }

    @JsonProperty("is_bookmarked")
    public void setIs_bookmarked(Boolean is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }

    @JsonProperty("test_title")
    public String getTestTitle() {
        return testTitle;
    }

    @JsonProperty("test_title")
    public void setTestTitle(String testTitle) {
        this.testTitle = testTitle;
    }

    @JsonProperty("bookmark_created_on")
    public String getBookmarkedOn() {
        return bookmarkedOn;
    }

    @JsonProperty("bookmark_created_on")
    public void setBookmarkedOn(String bookmarkedOn) {
        this.bookmarkedOn = bookmarkedOn;
    }

    // Returns the live map, so callers that add entries change what the next serialization emits
    // as extra top-level keys.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Receives only keys that lack a declared property, so after parsing the map never shadows a
    // declared field. A repeated key overwrites the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
