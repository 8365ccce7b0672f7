/*
 * Binds one question object of a JSON payload through Jackson: each field maps to one snake_case
 * key through @JsonProperty, and the paired getters and setters carry the same name, so Jackson
 * treats field and accessors as a single property. Nested "options" entries become Option objects,
 * while keys the class does not declare land in the additionalProperties map, so a read-then-write
 * round trip keeps them. All values are boxed types that start as null, which together with the
 * NON_NULL rule means any property never set is left out of the written JSON.
 */
package com.tordero.iasprep.model.prelimstest;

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
 * Null-valued properties are skipped when writing, so an unset field produces no key rather than
 * "key": null. An empty list or a zero is not null and is still written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "second_language_explanation_text",
        "type",
        "marks",
        "time_taken_in_seconds",
        "answer_value",
        "question_id",
        "accuracy",
        "answer_value_lower_limit",
        "average_time",
        "attempt_status",
        "second_language_question_text",
        "incorrect_attempts_count",
        "first_language_question_text",
        "negative_marking",
        "is_answer_value_range_provided",
        "provided_answer_value",
        "is_bookmarked",
        "options",
        "fastest_time",
        "correct_attempts_count",
        "answer_value_upper_limit",
        "has_multiple_correct_answer",
        "marked_options",
        "has_solved_correctly",
        "first_language_explanation_text"
})
public class Question {

    // Boxed Double rather than double so an absent key stays null and can be told apart from a
    // real 0.0; the same holds for every Integer and Boolean field below.
    @JsonProperty("accuracy")
    private Double accuracy;
    @JsonProperty("answer_value")
    private Double answerValue;
    @JsonProperty("answer_value_lower_limit")
    private Double answerValueLowerLimit;
    @JsonProperty("answer_value_upper_limit")
    private Double answerValueUpperLimit;
    @JsonProperty("attempt_status")
    private String attemptStatus;
    @JsonProperty("average_time")
    private Double averageTime;
    @JsonProperty("correct_attempts_count")
    private Integer correctAttemptsCount;
    @JsonProperty("fastest_time")
    private Double fastestTime;
    @JsonProperty("first_language_explanation_text")
    private String firstLanguageExplanationText;
    @JsonProperty("first_language_question_text")
    private String firstLanguageQuestionText;
    @JsonProperty("has_multiple_correct_answer")
    private Boolean hasMultipleCorrectAnswer;
    @JsonProperty("has_solved_correctly")
    private Boolean hasSolvedCorrectly;
    @JsonProperty("incorrect_attempts_count")
    private Integer incorrectAttemptsCount;
    @JsonProperty("is_answer_value_range_provided")
    private Boolean isAnswerValueRangeProvided;
    // The field name keeps the JSON spelling, but the annotation, not the field or accessor name,
    // decides the key, so renaming the field alone would not change the JSON.
    @JsonProperty("is_bookmarked")
    private Boolean is_bookmarked;
    @JsonProperty("marks")
    private Double marks;
    @JsonProperty("negative_marking")
    private Double negativeMarking;
    // Declared as Object so Jackson fills it with whatever JSON type arrives, e.g. 5 becomes an
    // Integer, 5.5 a Double, "B" a String and an array a List; callers must check the runtime type
    // before casting.
    @JsonProperty("provided_answer_value")
    private Object providedAnswerValue;
    @JsonProperty("question_id")
    private String questionId;
    @JsonProperty("second_language_explanation_text")
    private String secondLanguageExplanationText;
    @JsonProperty("second_language_question_text")
    private String secondLanguageQuestionText;
    @JsonProperty("time_taken_in_seconds")
    private Double timeTakenInSeconds;
    @JsonProperty("type")
    private String type;
    // An explicit null instead of an empty list keeps the key out of written JSON until options
    // are set; readers must null-check before iterating.
    @JsonProperty("options")
    private List<Option> options = null;
    // Elements are kept as plain strings, exactly as the JSON held them; an absent key leaves the
    // list null, not empty.
    @JsonProperty("marked_options")
    private List<String> markedOptions = null;
    // Hidden from normal binding so the map itself is never written under its own key; its entries
    // are handled instead by the any-getter and any-setter at the end of the class.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("second_language_explanation_text")
    public String getSecondLanguageExplanationText() {
        return secondLanguageExplanationText;
    }

    @JsonProperty("second_language_explanation_text")
    public void setSecondLanguageExplanationText(String secondLanguageExplanationText) {
        this.secondLanguageExplanationText = secondLanguageExplanationText;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("marks")
    public Double getMarks() {
        return marks;
    }

    @JsonProperty("marks")
    public void setMarks(Double marks) {
        this.marks = marks;
    }

    @JsonProperty("time_taken_in_seconds")
    public Double getTimeTakenInSeconds() {
        return timeTakenInSeconds;
    }

    @JsonProperty("time_taken_in_seconds")
    public void setTimeTakenInSeconds(Double timeTakenInSeconds) {
        this.timeTakenInSeconds = timeTakenInSeconds;
    }

    @JsonProperty("answer_value")
    public Double getAnswerValue() {
        return answerValue;
    }

    @JsonProperty("answer_value")
    public void setAnswerValue(Double answerValue) {
        this.answerValue = answerValue;
    }

    @JsonProperty("question_id")
    public String getQuestionId() {
        return questionId;
    }

    @JsonProperty("question_id")
    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    @JsonProperty("accuracy")
    public Double getAccuracy() {
        return accuracy;
    }

    @JsonProperty("accuracy")
    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    @JsonProperty("answer_value_lower_limit")
    public Double getAnswerValueLowerLimit() {
        return answerValueLowerLimit;
    }

    @JsonProperty("answer_value_lower_limit")
    public void setAnswerValueLowerLimit(Double answerValueLowerLimit) {
        this.answerValueLowerLimit = answerValueLowerLimit;
    }

    @JsonProperty("average_time")
    public Double getAverageTime() {
        return averageTime;
    }

    @JsonProperty("average_time")
    public void setAverageTime(Double averageTime) {
        this.averageTime = averageTime;
    }

    @JsonProperty("attempt_status")
    public String getAttemptStatus() {
        return attemptStatus;
    }

    @JsonProperty("attempt_status")
    public void setAttemptStatus(String attemptStatus) {
        this.attemptStatus = attemptStatus;
    }

    @JsonProperty("second_language_question_text")
    public String getSecondLanguageQuestionText() {
        return secondLanguageQuestionText;
    }

    @JsonProperty("second_language_question_text")
    public void setSecondLanguageQuestionText(String secondLanguageQuestionText) {
        this.secondLanguageQuestionText = secondLanguageQuestionText;
    }

    @JsonProperty("incorrect_attempts_count")
    public Integer getIncorrectAttemptsCount() {
        return incorrectAttemptsCount;
    }

    @JsonProperty("incorrect_attempts_count")
    public void setIncorrectAttemptsCount(Integer incorrectAttemptsCount) {
        this.incorrectAttemptsCount = incorrectAttemptsCount;
    }

    @JsonProperty("first_language_question_text")
    public String getFirstLanguageQuestionText() {
        return firstLanguageQuestionText;
    }

    @JsonProperty("first_language_question_text")
    public void setFirstLanguageQuestionText(String firstLanguageQuestionText) {
        this.firstLanguageQuestionText = firstLanguageQuestionText;
    }

    @JsonProperty("negative_marking")
    public Double getNegativeMarking() {
        return negativeMarking;
    }

    @JsonProperty("negative_marking")
    public void setNegativeMarking(Double negativeMarking) {
        this.negativeMarking = negativeMarking;
    }

    // Getter named with an explicit Is prefix on a Boolean; the annotation keeps the key as
    // is_answer_value_range_provided whatever bean naming would infer.
    @JsonProperty("is_answer_value_range_provided")
    public Boolean getIsAnswerValueRangeProvided() {
        return isAnswerValueRangeProvided;
    }

    @JsonProperty("is_answer_value_range_provided")
    public void setIsAnswerValueRangeProvided(Boolean isAnswerValueRangeProvided) {
        this.isAnswerValueRangeProvided = isAnswerValueRangeProvided;
    }

    @JsonProperty("provided_answer_value")
    public Object getProvidedAnswerValue() {
        return providedAnswerValue;
    }

    // Stores the reference as given with no conversion, so a direct setter call can put any type
    // here, not only the types Jackson would produce.
    @JsonProperty("provided_answer_value")
    public void setProvidedAnswerValue(Object providedAnswerValue) {
        this.providedAnswerValue = providedAnswerValue;
    }

    @JsonProperty("options")
    public List<Option> getOptions() {
        return options;
    }

    @JsonProperty("options")
    public void setOptions(List<Option> options) {
        this.options = options;
    }

    @JsonProperty("fastest_time")
    public Double getFastestTime() {
        return fastestTime;
    }

    @JsonProperty("fastest_time")
    public void setFastestTime(Double fastestTime) {
        this.fastestTime = fastestTime;
    }

    @JsonProperty("correct_attempts_count")
    public Integer getCorrectAttemptsCount() {
        return correctAttemptsCount;
    }

    @JsonProperty("correct_attempts_count")
    public void setCorrectAttemptsCount(Integer correctAttemptsCount) {
        this.correctAttemptsCount = correctAttemptsCount;
    }

    @JsonProperty("answer_value_upper_limit")
    public Double getAnswerValueUpperLimit() {
        return answerValueUpperLimit;
    }

    @JsonProperty("answer_value_upper_limit")
    public void setAnswerValueUpperLimit(Double answerValueUpperLimit) {
        this.answerValueUpperLimit = answerValueUpperLimit;
    }

    @JsonProperty("has_multiple_correct_answer")
    public Boolean getHasMultipleCorrectAnswer() {
        return hasMultipleCorrectAnswer;
    }

    @JsonProperty("has_multiple_correct_answer")
    public void setHasMultipleCorrectAnswer(Boolean hasMultipleCorrectAnswer) {
        this.hasMultipleCorrectAnswer = hasMultipleCorrectAnswer;
    }

    @JsonProperty("marked_options")
    public List<String> getMarkedOptions() {
        return markedOptions;
    }

    @JsonProperty("marked_options")
    public void setMarkedOptions(List<String> markedOptions) {
        this.markedOptions = markedOptions;
    }

    @JsonProperty("has_solved_correctly")
    public Boolean getHasSolvedCorrectly() {
        return hasSolvedCorrectly;
    }

    @JsonProperty("has_solved_correctly")
    public void setHasSolvedCorrectly(Boolean hasSolvedCorrectly) {
        this.hasSolvedCorrectly = hasSolvedCorrectly;
    }

    @JsonProperty("first_language_explanation_text")
    public String getFirstLanguageExplanationText() {
        return firstLanguageExplanationText;
    }

    @JsonProperty("first_language_explanation_text")
    public void setFirstLanguageExplanationText(String firstLanguageExplanationText) {
        this.firstLanguageExplanationText = firstLanguageExplanationText;
    }

    // The accessor pair keeps the underscore of the field; the annotation here pins the key so it
    // matches the field's annotation and all three collapse into one property.
    @JsonProperty("is_bookmarked")
    public Boolean getIs_bookmarked() {
        return is_bookmarked;
    }

    @JsonProperty("is_bookmarked")
    public void setIs_bookmarked(Boolean is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }


    // Returns the live map, not a copy, so changes a caller makes are written out; on
    // serialization each entry is emitted as a top-level key beside the declared ones, not nested.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for each incoming key that matches no declared property, so unknown keys
    // are kept instead of failing the read; a key seen twice keeps the last value, since put
    // overwrites.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
