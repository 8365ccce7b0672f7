/*
 * Jackson model of one question with its attempt details: question and explanation texts in two
 * languages, marks and negative marking, an answer value with optional lower and upper limits,
 * timing figures, attempt counts, the options and the marked options. Unknown JSON keys land in
 * additionalProperties. The class is Parcelable, and writeToParcel and the Parcel constructor form
 * one hand-written layout: nullable numbers carry a presence byte, Booleans a three-state byte,
 * and the Object fields and options go through Parcel's generic value encoding. AnswerKeySection
 * parcels lists of these objects through CREATOR.
 */
package com.tordero.iasprep.model.prelimstest;

import android.os.Parcel;
import android.os.Parcelable;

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
 * Nulls are left out of written JSON and keys follow this order; the parcel uses its own,
 * different order, set by writeToParcel.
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
public class AttemptQuestion implements Parcelable {

    // Declared as Object, so Jackson stores whatever JSON type arrives (a string, a number, a
    // Boolean, or a map or list for nested JSON), and the parcel carries it through writeValue and
    // readValue.
    @JsonProperty("second_language_explanation_text")
    private Object secondLanguageExplanationText;
    @JsonProperty("type")
    private String type;
    // The Double and Integer fields are boxed so that an absent key stays null rather than 0, and
    // the parcel keeps that difference with one presence byte per field.
    @JsonProperty("marks")
    private Double marks;
    @JsonProperty("time_taken_in_seconds")
    private Double timeTakenInSeconds;
    @JsonProperty("answer_value")
    private Double answerValue;
    @JsonProperty("question_id")
    private String questionId;
    @JsonProperty("accuracy")
    private Double accuracy;
    @JsonProperty("answer_value_lower_limit")
    private Double answerValueLowerLimit;
    @JsonProperty("average_time")
    private Double averageTime;
    @JsonProperty("attempt_status")
    private String attemptStatus;
    @JsonProperty("second_language_question_text")
    private String secondLanguageQuestionText;
    @JsonProperty("incorrect_attempts_count")
    private Integer incorrectAttemptsCount;
    @JsonProperty("first_language_question_text")
    private String firstLanguageQuestionText;
    @JsonProperty("negative_marking")
    private Double negativeMarking;
    // Boolean fields like this one are nullable and are parceled as one byte with three states: 0
    // for null, 1 for true, 2 for false.
    @JsonProperty("is_answer_value_range_provided")
    private Boolean isAnswerValueRangeProvided;
    // Also Object and parceled with writeValue; its runtime type depends on the JSON, so it may be
    // a number, a string or something else.
    @JsonProperty("provided_answer_value")
    private Object providedAnswerValue;
    // Option is Serializable rather than Parcelable, so this list goes through writeList and
    // readArrayList instead of the typed-list calls.
    @JsonProperty("options")
    private List<Option> options = null;
    @JsonProperty("fastest_time")
    private Double fastestTime;
    @JsonProperty("correct_attempts_count")
    private Integer correctAttemptsCount;
    @JsonProperty("answer_value_upper_limit")
    private Double answerValueUpperLimit;
    @JsonProperty("has_multiple_correct_answer")
    private Boolean hasMultipleCorrectAnswer;
    // The JSON key comes from this annotation; the accessors getIs_bookmarked and setIs_bookmarked
    // carry the same key.
    @JsonProperty("is_bookmarked")
    private Boolean is_bookmarked;
    // Parceled with writeStringList, which keeps a null list null on the reading side.
    @JsonProperty("marked_options")
    private List<String> markedOptions = null;
    @JsonProperty("has_solved_correctly")
    private Boolean hasSolvedCorrectly;
    @JsonProperty("first_language_explanation_text")
    private String firstLanguageExplanationText;
    // Filled by setAdditionalProperty during binding and written back as top-level keys; it is
    // never parceled.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("second_language_explanation_text")
    public Object getSecondLanguageExplanationText() {
        return secondLanguageExplanationText;
    }

    @JsonProperty("second_language_explanation_text")
    public void setSecondLanguageExplanationText(Object secondLanguageExplanationText) {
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

    @JsonProperty("is_bookmarked")
    public Boolean getIs_bookmarked() {
        return is_bookmarked;
    }

    @JsonProperty("is_bookmarked")
    public void setIs_bookmarked(Boolean is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }

    // Returns the live map, so changes a caller makes show up in later JSON output.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called by Jackson for each key with no matching property; a repeated key overwrites the
    // earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Rebuilds the object from a parcel. The read sequence must match writeToParcel field for
    // field and type for type. A reorder, or a field added on one side only, shifts every later
    // read and yields wrong values. additionalProperties is never written and comes back empty.
    public AttemptQuestion(Parcel in) {
        // Strings need no presence byte, since writeString and readString carry null themselves.
        type = in.readString();
        // Presence byte first: 0 means null and nothing follows, any other value is followed by
        // the double. Example: marks of 2.0 was written as byte 1 then 2.0 and reads back as 2.0,
        // while a null marks leaves only byte 0.
        if (in.readByte() == 0) {
            marks = null;
        } else {
            marks = in.readDouble();
        }
        if (in.readByte() == 0) {
            timeTakenInSeconds = null;
        } else {
            timeTakenInSeconds = in.readDouble();
        }
        if (in.readByte() == 0) {
            answerValue = null;
        } else {
            answerValue = in.readDouble();
        }
        questionId = in.readString();
        if (in.readByte() == 0) {
            accuracy = null;
        } else {
            accuracy = in.readDouble();
        }
        if (in.readByte() == 0) {
            answerValueLowerLimit = null;
        } else {
            answerValueLowerLimit = in.readDouble();
        }
        if (in.readByte() == 0) {
            averageTime = null;
        } else {
            averageTime = in.readDouble();
        }
        attemptStatus = in.readString();
        secondLanguageQuestionText = in.readString();
        // Integer fields use the same presence byte but an int payload, so changing a field to
        // Double on one side only misreads every later field.
        if (in.readByte() == 0) {
            incorrectAttemptsCount = null;
        } else {
            incorrectAttemptsCount = in.readInt();
        }
        firstLanguageQuestionText = in.readString();
        if (in.readByte() == 0) {
            negativeMarking = null;
        } else {
            negativeMarking = in.readDouble();
        }
        // Three-state byte: 0 gives null, 1 gives true and any other value gives false. Example:
        // false was written as 2, and 2 == 1 is false.
        byte tmpIsAnswerValueRangeProvided = in.readByte();
        isAnswerValueRangeProvided = tmpIsAnswerValueRangeProvided == 0 ? null : tmpIsAnswerValueRangeProvided == 1;
        if (in.readByte() == 0) {
            fastestTime = null;
        } else {
            fastestTime = in.readDouble();
        }
        if (in.readByte() == 0) {
            correctAttemptsCount = null;
        } else {
            correctAttemptsCount = in.readInt();
        }
        if (in.readByte() == 0) {
            answerValueUpperLimit = null;
        } else {
            answerValueUpperLimit = in.readDouble();
        }
        byte tmpHasMultipleCorrectAnswer = in.readByte();
        hasMultipleCorrectAnswer = tmpHasMultipleCorrectAnswer == 0 ? null : tmpHasMultipleCorrectAnswer == 1;
        byte tmpIs_bookmarked = in.readByte();
        is_bookmarked = tmpIs_bookmarked == 0 ? null : tmpIs_bookmarked == 1;
        // A null list comes back as null because writeStringList marks it with a length of -1.
        markedOptions = in.createStringArrayList();
        byte tmpHasSolvedCorrectly = in.readByte();
        hasSolvedCorrectly = tmpHasSolvedCorrectly == 0 ? null : tmpHasSolvedCorrectly == 1;
        firstLanguageExplanationText = in.readString();
        // readValue uses the given class loader to resolve any class types recorded in the stream
        // for this value.
        secondLanguageExplanationText = in.readValue(getClass().getClassLoader());
        providedAnswerValue = in.readValue(getClass().getClassLoader());
        // Option's class loader is passed so the Serializable Option entries can be resolved; a
        // list written as null comes back null.
        options = in.readArrayList(Option.class.getClassLoader());
    }

    public AttemptQuestion() {
    }

    // 0 means the parcel holds no file descriptors.
    @Override
    public int describeContents() {
        return 0;
    }

    // flags is not consulted; every field except additionalProperties is written, in the fixed
    // order the Parcel constructor reads.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // The null check must come first because writeDouble unboxes the value and would throw on
        // null; the double is written only after byte 1.
        if (marks == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(marks);
        }
        if (timeTakenInSeconds == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(timeTakenInSeconds);
        }
        if (answerValue == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(answerValue);
        }
        dest.writeString(questionId);
        if (accuracy == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(accuracy);
        }
        if (answerValueLowerLimit == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(answerValueLowerLimit);
        }
        if (averageTime == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(averageTime);
        }
        dest.writeString(attemptStatus);
        dest.writeString(secondLanguageQuestionText);
        if (incorrectAttemptsCount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(incorrectAttemptsCount);
        }
        dest.writeString(firstLanguageQuestionText);
        if (negativeMarking == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(negativeMarking);
        }
        // Encodes null as 0, true as 1 and false as 2, matching the three-way read in the
        // constructor.
        dest.writeByte((byte) (isAnswerValueRangeProvided == null ? 0 : isAnswerValueRangeProvided ? 1 : 2));
        if (fastestTime == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(fastestTime);
        }
        if (correctAttemptsCount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(correctAttemptsCount);
        }
        if (answerValueUpperLimit == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(answerValueUpperLimit);
        }
        dest.writeByte((byte) (hasMultipleCorrectAnswer == null ? 0 : hasMultipleCorrectAnswer ? 1 : 2));
        dest.writeByte((byte) (is_bookmarked == null ? 0 : is_bookmarked ? 1 : 2));
        dest.writeStringList(markedOptions);
        dest.writeByte((byte) (hasSolvedCorrectly == null ? 0 : hasSolvedCorrectly ? 1 : 2));
        dest.writeString(firstLanguageExplanationText);
        // writeValue tags the value with its type so readValue can recreate it; it accepts only
        // types Parcel knows how to write, and a value of another type fails here.
        dest.writeValue(secondLanguageExplanationText);
        dest.writeValue(providedAnswerValue);
        // writeList writes the size, then each element through writeValue, which writes each
        // Option as a Serializable object.
        dest.writeList(options);
    }

    // Android looks up this public static field by name when unparceling; AnswerKeySection passes
    // it to createTypedArrayList to rebuild its question list.
    public static final Parcelable.Creator<AttemptQuestion> CREATOR = new Parcelable.Creator<AttemptQuestion>() {
        @Override
        public AttemptQuestion createFromParcel(Parcel in) {
            return new AttemptQuestion(in);
        }

        @Override
        public AttemptQuestion[] newArray(int size) {
            return new AttemptQuestion[size];
        }
    };
}
