/*
 * Maps one question entry of a JSON feed onto a Jackson data-binding bean, with snake_case keys
 * tied to typed fields by @JsonProperty and the "options" array bound to a list of
 * BookmarkedPrelimsQuestionOption. Jackson fills it through the setters and writes it back through
 * the getters, omitting nulls and emitting keys in the listed order. Keys it does not declare are
 * kept in a map by the any-setter and written back by the any-getter. The accessors only store and
 * return values, with no checks.
 */
package com.tordero.iasprep.model.feed;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.bookmarks.BookmarkedPrelimsQuestionOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The listed order, not field order, decides output. first_language_explanation_text is declared
 * last but is written sixth. Null fields are left out entirely, and extra keys from the map follow
 * the listed ones.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "correct_answer_marks",
    "question_type",
    "second_language_question_text",
    "is_parent_question",
    "first_language_question_text",
    "first_language_explanation_text",
    "status",
    "negative_marking",
    "is_active",
    "test_title",
    "item_type",
    "first_language_paragraph_text",
    "id",
    "is_bookmarked",
    "bookmark_created_on",
    "is_paragraph_based",
    "options",
    "created_on",
    "test_id",
    "parent_question_id"

})

public class PrelimsQuestionFeed {

    @JsonProperty("correct_answer_marks")
    private Double correctAnswerMarks;
    @JsonProperty("question_type")
    private String questionType;
    @JsonProperty("second_language_question_text")
    private String secondLanguageQuestionText;
    // Stored independently of parentQuestionId and isParagraphBased. No code here checks that a
    // parent question has no parent id, or anything else about how these fields relate.
    @JsonProperty("is_parent_question")
    private Boolean isParentQuestion;
    @JsonProperty("first_language_question_text")
    private String firstLanguageQuestionText;

    @JsonProperty("status")
    private String status;
    @JsonProperty("negative_marking")
    private Double negativeMarking;
    @JsonProperty("is_active")
    private Boolean isActive;
    @JsonProperty("test_title")
    private String testTitle;
    @JsonProperty("item_type")
    private String itemType;
    @JsonProperty("id")
    private String id;
    @JsonProperty("bookmark_created_on")
    private String bookmarkCreatedOn;
    @JsonProperty("is_paragraph_based")
    private Boolean isParagraphBased;
    // Each array element is bound through BookmarkedPrelimsQuestionOption's own mapping, in array
    // order. The null default means a missing "options" key is omitted on write rather than
    // written as an empty array.
    @JsonProperty("options")
    private List<BookmarkedPrelimsQuestionOption> options = null;
    @JsonProperty("created_on")
    private String createdOn;
    @JsonProperty("test_id")
    private String testId;
    // Typed Object, so it holds whatever JSON value arrives (string, number, null or object), and
    // callers must check its type before use.
    @JsonProperty("parent_question_id")
    private Object parentQuestionId;
    // The field name paragraph differs from its key. The matching "first_language_paragraph_text"
    // on the field and both accessors joins them into one property.
    @JsonProperty("first_language_paragraph_text")
    private String paragraph;
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;

    // Only the getter is annotated. setExplanationText matches this field's name, so Jackson
    // pairs it with the field and this annotation supplies the key.
    @JsonProperty("first_language_explanation_text")
    private String explanationText;

    // Excluded from binding as a named property. Its HashMap gives no stable order for the extra
    // keys on output.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    @JsonProperty("correct_answer_marks")
    public Double getCorrectAnswerMarks() {
        return correctAnswerMarks;
    }

    @JsonProperty("correct_answer_marks")
    public void setCorrectAnswerMarks(Double correctAnswerMarks) {
        this.correctAnswerMarks = correctAnswerMarks;
    }

    @JsonProperty("question_type")
    public String getQuestionType() {
        return questionType;
    }

    @JsonProperty("question_type")
    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    @JsonProperty("second_language_question_text")
    public String getSecondLanguageQuestionText() {
        return secondLanguageQuestionText;
    }

    @JsonProperty("second_language_question_text")
    public void setSecondLanguageQuestionText(String secondLanguageQuestionText) {
        this.secondLanguageQuestionText = secondLanguageQuestionText;
    }

    @JsonProperty("is_parent_question")
    public Boolean getIsParentQuestion() {
        return isParentQuestion;
    }

    @JsonProperty("is_parent_question")
    public void setIsParentQuestion(Boolean isParentQuestion) {
        this.isParentQuestion = isParentQuestion;
    }

    @JsonProperty("first_language_question_text")
    public String getFirstLanguageQuestionText() {
        return firstLanguageQuestionText;
    }

    @JsonProperty("first_language_question_text")
    public void setFirstLanguageQuestionText(String firstLanguageQuestionText) {
        this.firstLanguageQuestionText = firstLanguageQuestionText;
    }


    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("negative_marking")
    public Double getNegativeMarking() {
        return negativeMarking;
    }

    @JsonProperty("negative_marking")
    public void setNegativeMarking(Double negativeMarking) {
        this.negativeMarking = negativeMarking;
    }

    @JsonProperty("is_active")
    public Boolean getIsActive() {
        return isActive;
    }

    @JsonProperty("is_active")
    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    @JsonProperty("test_title")
    public String getTestTitle() {
        return testTitle;
    }

    @JsonProperty("test_title")
    public void setTestTitle(String testTitle) {
        this.testTitle = testTitle;
    }

    @JsonProperty("item_type")
    public String getItemType() {
        return itemType;
    }

    @JsonProperty("item_type")
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("bookmark_created_on")
    public String getBookmarkCreatedOn() {
        return bookmarkCreatedOn;
    }

    @JsonProperty("bookmark_created_on")
    public void setBookmarkCreatedOn(String bookmarkCreatedOn) {
        this.bookmarkCreatedOn = bookmarkCreatedOn;
    }

    @JsonProperty("is_paragraph_based")
    public Boolean getIsParagraphBased() {
        return isParagraphBased;
    }

    @JsonProperty("is_paragraph_based")
    public void setIsParagraphBased(Boolean isParagraphBased) {
        this.isParagraphBased = isParagraphBased;
    }

    // Returns the stored list itself, not a copy, so edits made through it change this bean.
    @JsonProperty("options")
    public List<BookmarkedPrelimsQuestionOption> getOptions() {
        return options;
    }

    @JsonProperty("options")
    public void setOptions(List<BookmarkedPrelimsQuestionOption> options) {
        this.options = options;
    }

    @JsonProperty("created_on")
    public String getCreatedOn() {
        return createdOn;
    }

    @JsonProperty("created_on")
    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    @JsonProperty("test_id")
    public String getTestId() {
        return testId;
    }

    @JsonProperty("test_id")
    public void setTestId(String testId) {
        this.testId = testId;
    }

    @JsonProperty("parent_question_id")
    public Object getParentQuestionId() {
        return parentQuestionId;
    }

    @JsonProperty("parent_question_id")
    public void setParentQuestionId(Object parentQuestionId) {
        this.parentQuestionId = parentQuestionId;
    }

    @JsonProperty("first_language_paragraph_text")
    public String getParagraph() {
        return paragraph;
    }

    @JsonProperty("first_language_paragraph_text")
    public void setParagraph(String paragraph) {
        this.paragraph = paragraph;
    }

    @JsonProperty("is_bookmarked")
    public Boolean getIsBookmarked() {
        return isBookmarked;
    }

    @JsonProperty("is_bookmarked")
    public void setIsBookmarked(Boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    // The getter's bean name, firstLanguageExplanationText, differs from the field's, so this
    // annotation repeating the field's key is what joins them. Without it, the value would also be
    // written under a second, camel-case key.
    @JsonProperty("first_language_explanation_text")
    public String getFirstLanguageExplanationText() {
        return explanationText;
    }

    public void setExplanationText(String explanationText) {
        this.explanationText = explanationText;
    }

    // Returns the live map. Its entries are written as top-level keys after the declared
    // properties.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called by Jackson for each key that matches no declared property. A repeated key keeps the
    // last value, because put replaces the earlier one.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
