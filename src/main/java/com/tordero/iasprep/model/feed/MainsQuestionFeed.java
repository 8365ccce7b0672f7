/*
 * Maps a JSON feed entry for a mains question, together with its answer outline, answers from the
 * user and from others, subject tags, counters and status flags. Jackson reads each snake_case key
 * through the matching annotated setter and writes it back through the getter. Null fields are
 * omitted and the listed key order is kept on output. Dates and times come in and go out as plain
 * strings, so this class neither checks nor converts any format. Keys that no property claims go
 * into a map and are written back as top-level keys.
 */
package com.tordero.iasprep.model.feed;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.mainsquestions.OtherAnswer;
import com.tordero.iasprep.model.mainsquestions.Subject;
import com.tordero.iasprep.model.mainsquestions.UserAnswer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "shared_on",
        "answer_outline",
        "created_on",
        "question_publish_date_time",
        "url",
        "question_text",
        "share_with",
        "question_publish_time",
        "user_answer",
        "is_answer_outline_published",
        "subjects",
        "comments_count",
        "date",
        "answer_publish_date",
        "likes_count",
        "batch_ids",
        "id",
        "answers_count",
        "question_publish_date",
        "other_answers",
        "item_type",
        "language",
        "slug",
        "answer_publish_time",
        "has_answered",
        "answer_publish_date_time",
        "is_shared_publicly",
        "is_bookmarked"
})
public class MainsQuestionFeed {

    @JsonProperty("shared_on")
    private String sharedOn;
    @JsonProperty("answer_outline")
    private String answerOutline;
    @JsonProperty("created_on")
    private String createdOn;
    // This combined value is kept alongside the separate question_publish_date and
    // question_publish_time strings. Nothing here derives one from the others, so each holds only
    // what the input supplied.
    @JsonProperty("question_publish_date_time")
    private String questionPublishDateTime;
    @JsonProperty("url")
    private String url;
    @JsonProperty("question_text")
    private String questionText;
    @JsonProperty("share_with")
    private String shareWith;
    @JsonProperty("question_publish_time")
    private String questionPublishTime;
    // This is null when the key is absent. An empty JSON array instead gives an empty list, so
    // callers can tell the two cases apart.
    @JsonProperty("user_answer")
    private List<UserAnswer> userAnswer = null;
    // It is bound to the key is_answer_outline_published, even though the Java name differs. Trace
    // this flag by its JSON key.
    @JsonProperty("is_answer_outline_published")
    private Boolean isAnswerOutlineProvided;
    // The field is declared as ArrayList rather than List. Jackson therefore builds an ArrayList,
    // and callers of setQuestionSubjects must pass one.
    @JsonProperty("subjects")
    private ArrayList<Subject> questionSubjects = null;
    // The counters use Integer rather than int. A missing count stays null instead of becoming 0,
    // and it is then left out of the output.
    @JsonProperty("comments_count")
    private Integer commentsCount;
    @JsonProperty("date")
    private String date;
    @JsonProperty("answer_publish_date")
    private String answerPublishDate;
    @JsonProperty("likes_count")
    private Integer likesCount;
    // Elements are typed as Object. Jackson fills them with its default mapping for each untyped
    // JSON value, such as String, Integer or a Map for an object, so callers must check types
    // before use.
    @JsonProperty("batch_ids")
    private List<Object> batchIds = null;
    // The id is kept as text and is never parsed as a number.
    @JsonProperty("id")
    private String id;
    @JsonProperty("answers_count")
    private Integer answersCount;
    @JsonProperty("question_publish_date")
    private String questionPublishDate;
    @JsonProperty("other_answers")
    private List<OtherAnswer> otherAnswers = null;
    // The item type is a free-form string, unlike the int codes in ItemFeed and ExclusiveItemFeed.
    // This class has no mapping between the two.
    @JsonProperty("item_type")
    private String itemType;
    @JsonProperty("language")
    private String language;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("answer_publish_time")
    private String answerPublishTime;
    // This is a Boolean wrapper, so null (key absent) is distinct from false. A null value is
    // omitted when the object is written.
    @JsonProperty("has_answered")
    private Boolean hasAnswered;
    @JsonProperty("answer_publish_date_time")
    private String answerPublishDateTime;
    @JsonProperty("is_shared_publicly")
    private Boolean isSharedPublicly;
    @JsonProperty("is_bookmarked")
    private Boolean isBookmarked;
    // @JsonIgnore keeps the map from being written as its own property. The any-getter writes its
    // entries flat.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("shared_on")
    public String getSharedOn() {
        return sharedOn;
    }

    @JsonProperty("shared_on")
    public void setSharedOn(String sharedOn) {
        this.sharedOn = sharedOn;
    }

    @JsonProperty("answer_outline")
    public String getAnswerOutline() {
        return answerOutline;
    }

    @JsonProperty("answer_outline")
    public void setAnswerOutline(String answerOutline) {
        this.answerOutline = answerOutline;
    }

    @JsonProperty("created_on")
    public String getCreatedOn() {
        return createdOn;
    }

    @JsonProperty("created_on")
    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    @JsonProperty("question_publish_date_time")
    public String getQuestionPublishDateTime() {
        return questionPublishDateTime;
    }

    @JsonProperty("question_publish_date_time")
    public void setQuestionPublishDateTime(String questionPublishDateTime) {
        this.questionPublishDateTime = questionPublishDateTime;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }

    @JsonProperty("question_text")
    public String getQuestionText() {
        return questionText;
    }

    @JsonProperty("question_text")
    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    @JsonProperty("share_with")
    public String getShareWith() {
        return shareWith;
    }

    @JsonProperty("share_with")
    public void setShareWith(String shareWith) {
        this.shareWith = shareWith;
    }

    @JsonProperty("question_publish_time")
    public String getQuestionPublishTime() {
        return questionPublishTime;
    }

    @JsonProperty("question_publish_time")
    public void setQuestionPublishTime(String questionPublishTime) {
        this.questionPublishTime = questionPublishTime;
    }

    @JsonProperty("user_answer")
    public List<UserAnswer> getUserAnswer() {
        return userAnswer;
    }

    @JsonProperty("user_answer")
    public void setUserAnswer(List<UserAnswer> userAnswer) {
        this.userAnswer = userAnswer;
    }

    @JsonProperty("is_answer_outline_published")
    public Boolean getIsAnswerOutlineProvided() {
        // Returns null, not false, when the key was missing. Unboxing the result into a boolean
        // would then throw a NullPointerException.
        return isAnswerOutlineProvided;
    }

    @JsonProperty("is_answer_outline_published")
    public void setIsAnswerOutlineProvided(Boolean isAnswerOutlineProvided) {
        this.isAnswerOutlineProvided = isAnswerOutlineProvided;
    }

    @JsonProperty("subjects")
    public ArrayList<Subject> getQuestionSubjects() {
        // Returns the stored list itself, so changes a caller makes to it alter this object.
        return questionSubjects;
    }

    @JsonProperty("subjects")
    public void setQuestionSubjects( ArrayList<Subject> questionSubjects) {
        this.questionSubjects = questionSubjects;
    }

    @JsonProperty("comments_count")
    public Integer getCommentsCount() {
        // Can be null, so unboxing the result to int throws a NullPointerException when
        // comments_count was absent.
        return commentsCount;
    }

    @JsonProperty("comments_count")
    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("answer_publish_date")
    public String getAnswerPublishDate() {
        return answerPublishDate;
    }

    @JsonProperty("answer_publish_date")
    public void setAnswerPublishDate(String answerPublishDate) {
        this.answerPublishDate = answerPublishDate;
    }

    @JsonProperty("likes_count")
    public Integer getLikesCount() {
        return likesCount;
    }

    @JsonProperty("likes_count")
    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    @JsonProperty("batch_ids")
    public List<Object> getBatchIds() {
        // The list is returned as stored. Its elements keep whatever runtime types Jackson chose
        // on reading.
        return batchIds;
    }

    @JsonProperty("batch_ids")
    public void setBatchIds(List<Object> batchIds) {
        this.batchIds = batchIds;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("answers_count")
    public Integer getAnswersCount() {
        return answersCount;
    }

    @JsonProperty("answers_count")
    public void setAnswersCount(Integer answersCount) {
        this.answersCount = answersCount;
    }

    @JsonProperty("question_publish_date")
    public String getQuestionPublishDate() {
        return questionPublishDate;
    }

    @JsonProperty("question_publish_date")
    public void setQuestionPublishDate(String questionPublishDate) {
        this.questionPublishDate = questionPublishDate;
    }

    @JsonProperty("other_answers")
    public List<OtherAnswer> getOtherAnswers() {
        return otherAnswers;
    }

    @JsonProperty("other_answers")
    public void setOtherAnswers(List<OtherAnswer> otherAnswers) {
        this.otherAnswers = otherAnswers;
    }

    @JsonProperty("item_type")
    public String getItemType() {
        return itemType;
    }

    @JsonProperty("item_type")
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @JsonProperty("language")
    public String getLanguage() {
        return language;
    }

    @JsonProperty("language")
    public void setLanguage(String language) {
        this.language = language;
    }

    @JsonProperty("slug")
    public String getSlug() {
        return slug;
    }

    @JsonProperty("slug")
    public void setSlug(String slug) {
        this.slug = slug;
    }

    @JsonProperty("answer_publish_time")
    public String getAnswerPublishTime() {
        return answerPublishTime;
    }

    @JsonProperty("answer_publish_time")
    public void setAnswerPublishTime(String answerPublishTime) {
        this.answerPublishTime = answerPublishTime;
    }

    @JsonProperty("has_answered")
    public Boolean getHasAnswered() {
        // A null result means the key was absent, not that the user has not answered. Check for
        // null before unboxing.
        return hasAnswered;
    }

    @JsonProperty("has_answered")
    public void setHasAnswered(Boolean hasAnswered) {
        this.hasAnswered = hasAnswered;
    }

    @JsonProperty("answer_publish_date_time")
    public String getAnswerPublishDateTime() {
        return answerPublishDateTime;
    }

    @JsonProperty("answer_publish_date_time")
    public void setAnswerPublishDateTime(String answerPublishDateTime) {
        this.answerPublishDateTime = answerPublishDateTime;
    }

    @JsonProperty("is_shared_publicly")
    public Boolean getIsSharedPublicly() {
        return isSharedPublicly;
    }

    @JsonProperty("is_shared_publicly")
    public void setIsSharedPublicly(Boolean isSharedPublicly) {
        this.isSharedPublicly = isSharedPublicly;
    }

    @JsonProperty("is_bookmarked")
    public Boolean getIsBookmarked() {
        // Like the other flags, this returns null when is_bookmarked was missing from the input.
        return isBookmarked;
    }

    @JsonProperty("is_bookmarked")
    public void setIsBookmarked(Boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }



    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map. Entries added here by callers are written out as extra top-level
        // keys on the next serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Jackson calls this once for each unrecognised key while reading. A key seen twice keeps
        // only its last value, because HashMap.put replaces the earlier entry.
        this.additionalProperties.put(name, value);
    }

}
