/*
 * Jackson model of one section of an answer key: a name, an id, a question count and a list of
 * AttemptQuestion objects, with unknown JSON keys kept in additionalProperties. The class is
 * Parcelable, so writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. Each question is parceled through AttemptQuestion's own writeToParcel and rebuilt through
 * its CREATOR.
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
 * Null fields are left out of written JSON, and the remaining keys are written in the listed
 * order; this order has no bearing on the parcel layout.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "questions_count",
        "name",
        "id",
        "questions"
})
public class AnswerKeySection implements Parcelable {

    @JsonProperty("questions_count")
    private Integer questionsCount;
    @JsonProperty("name")
    private String name;
    @JsonProperty("id")
    private String id;
    // Stays null when the key is absent, and a null list survives parceling, because
    // writeTypedList marks it with a length of -1 and createTypedArrayList then returns null.
    @JsonProperty("questions")
    private List<AttemptQuestion> questions = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("questions_count")
    public Integer getQuestionsCount() {
        return questionsCount;
    }

    @JsonProperty("questions_count")
    public void setQuestionsCount(Integer questionsCount) {
        this.questionsCount = questionsCount;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("questions")
    public List<AttemptQuestion> getQuestions() {
        return questions;
    }

    @JsonProperty("questions")
    public void setQuestions(List<AttemptQuestion> questions) {
        this.questions = questions;
    }

    // Returns the live map, so a caller's changes show up in later JSON output, where each entry
    // is written as a top-level key.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for each key with no matching property; a repeated key overwrites the
    // earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Reads fields in exactly the order writeToParcel writes them: presence byte and count, then
    // name, then id, then the questions. additionalProperties does not travel and comes back
    // empty.
    public AnswerKeySection(Parcel in) {
        // Example: a count of 40 is read as byte 1 and then int 40, while byte 0 means null and no
        // int follows.
        if (in.readByte() == 0) {
            questionsCount = null;
        } else {
            questionsCount = in.readInt();
        }
        name = in.readString();
        id = in.readString();
        questions = in.createTypedArrayList(AttemptQuestion.CREATOR);
    }

    public AnswerKeySection() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (questionsCount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(questionsCount);
        }
        dest.writeString(name);
        dest.writeString(id);
        dest.writeTypedList(questions);
    }

    // Android looks this field up by name to rebuild objects; newArray returns an array of nulls
    // of the given size.
    public static final Parcelable.Creator<AnswerKeySection> CREATOR = new Parcelable.Creator<AnswerKeySection>() {
        @Override
        public AnswerKeySection createFromParcel(Parcel in) {
            return new AnswerKeySection(in);
        }

        @Override
        public AnswerKeySection[] newArray(int size) {
            return new AnswerKeySection[size];
        }
    };
}
