/*
 * Carries one prelims question through Android Parcels: its id, paragraph and question text in two
 * languages, marks and type, plus int state for the selected option, status, time, multiple
 * answers and bookmark, and the list of option models. Callers build it with the full constructor
 * or the setters and read it back with the getters. The Parcel constructor and writeToParcel must
 * stay in lock-step, and the platform uses CREATOR to rebuild instances from a Parcel. The class
 * also implements Serializable, so it can be passed that way too.
 */
package com.tordero.iasprep.model.prelimstest;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class PrelimsQuestionModel implements Serializable, Parcelable {
    private String questionId;
    private String paragraph;
    private String secondLanguageParagraph;
    private String QuestionText;
    private String secondLanguageQuestionText;
    /**
     * Marks are held as strings exactly as supplied, so any arithmetic on them needs parsing by
     * the caller.
     */
    private String positiveMarks;
    private String negativeMarks;
    private String type;
    /**
     * selectedOption, status, time, hasMultipleAnswer and isBookmarked are plain ints with no
     * range checks here, and whatever values callers set are carried unchanged through the Parcel.
     */
    private int selectedOption;
    private List<PrelimsQuestionOptionModel> examQuestionOptionModels;
    private int status;
    private int time;
    private int hasMultipleAnswer;
    private int isBookmarked;

    /**
     * Parcelable lookup requires a public static field named CREATOR. createFromParcel goes
     * through the protected Parcel constructor, and newArray sizes arrays for typed array reads.
     */
    public static final Creator<PrelimsQuestionModel> CREATOR = new Creator<PrelimsQuestionModel>() {
        @Override
        public PrelimsQuestionModel createFromParcel(Parcel source) {
            return new PrelimsQuestionModel(source);
        }

        @Override
        public PrelimsQuestionModel[] newArray(int size) {
            return new PrelimsQuestionModel[size];
        }
    };

    /**
     * Stores each argument as given, with no checks. The isParagraphBookmarked argument goes into
     * isBookmarked, which getBookmarked returns. The options list is kept by reference, so later
     * changes the caller makes to it show through this object.
     */
    public PrelimsQuestionModel(String questionId, String paragraph, String secondLanguageParagraph, String QuestionText, String secondLanguageQuestionText, String positiveMarks, String negativeMarks, String type, int selectedOption, int status, int time, int hasMultipleAnswer, int isParagraphBookmarked, List<PrelimsQuestionOptionModel> examQuestionOptionModels) {
        this.questionId = questionId;
        this.paragraph = paragraph;
        this.secondLanguageParagraph = secondLanguageParagraph;
        this.QuestionText = QuestionText;
        this.secondLanguageQuestionText = secondLanguageQuestionText;
        this.positiveMarks = positiveMarks;
        this.negativeMarks = negativeMarks;
        this.type = type;
        this.selectedOption = selectedOption;
        this.status = status;
        this.time = time;
        this.hasMultipleAnswer = hasMultipleAnswer;
        this.isBookmarked = isParagraphBookmarked;
        this.examQuestionOptionModels = examQuestionOptionModels;
    }

    /**
     * Reads in exactly the order writeToParcel writes: eight strings, then selectedOption, status,
     * time, hasMultipleAnswer and isBookmarked as ints, then the options list. A field added or
     * moved on one side must be matched at the same position on the other, or every later value is
     * read into the wrong field.
     */
    protected PrelimsQuestionModel(Parcel in) {
        this.questionId = in.readString();
        this.paragraph = in.readString();
        this.secondLanguageParagraph = in.readString();
        this.QuestionText = in.readString();
        this.secondLanguageQuestionText = in.readString();
        this.positiveMarks = in.readString();
        this.negativeMarks = in.readString();
        this.type = in.readString();
        this.selectedOption = in.readInt();
        this.status = in.readInt();
        this.time = in.readInt();
        this.hasMultipleAnswer = in.readInt();
        this.isBookmarked = in.readInt();
        // Rebuilds the list that writeList wrote, resolving option elements with this class
        // loader. The result is a new ArrayList rather than the sender's instance, and a list
        // written as null comes back as null.
        this.examQuestionOptionModels = in.readArrayList(PrelimsQuestionOptionModel.class.getClassLoader());
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getParagraph() {
        return paragraph;
    }

    public void setParagraph(String paragraph) {
        this.paragraph = paragraph;
    }

    public String getSecondLanguageParagraph() {
        return secondLanguageParagraph;
    }

    public void setSecondLanguageParagraph(String secondLanguageParagraph) {
        this.secondLanguageParagraph = secondLanguageParagraph;
    }

    public String getQuestionText() {
        return QuestionText;
    }

    public void setQuestionText(String QuestionText) {
        this.QuestionText = QuestionText;
    }

    public String getSecondLanguageQuestionText() {
        return secondLanguageQuestionText;
    }

    public void setSecondLanguageQuestionText(String secondLanguageQuestionText) {
        this.secondLanguageQuestionText = secondLanguageQuestionText;
    }

    public String getPositiveMarks() {
        return positiveMarks;
    }

    public void setPositiveMarks(String positiveMarks) {
        this.positiveMarks = positiveMarks;
    }

    public String getNegativeMarks() {
        return negativeMarks;
    }

    public void setNegativeMarks(String negativeMarks) {
        this.negativeMarks = negativeMarks;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(int selectedOption) {
        this.selectedOption = selectedOption;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the stored int as it is, not a boolean, despite the is-prefix.
     */
    public int isHasMultipleAnswer() {
        return hasMultipleAnswer;
    }

    public int getBookmarked() {
        return isBookmarked;
    }

    public void setBookmarked(int isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public void setHasMultipleAnswer(int hasMultipleAnswer) {
        this.hasMultipleAnswer = hasMultipleAnswer;
    }

    public List<PrelimsQuestionOptionModel> getExamQuestionOptionModels() {
        return examQuestionOptionModels;
    }

    public void setExamQuestionOptionModels(List<PrelimsQuestionOptionModel> examQuestionOptionModels) {
        this.examQuestionOptionModels = examQuestionOptionModels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.questionId);
        dest.writeString(this.paragraph);
        dest.writeString(this.secondLanguageParagraph);
        dest.writeString(this.QuestionText);
        dest.writeString(this.secondLanguageQuestionText);
        dest.writeString(this.positiveMarks);
        dest.writeString(this.negativeMarks);
        dest.writeString(this.type);
        dest.writeInt(this.selectedOption);
        dest.writeInt(this.status);
        dest.writeInt(this.time);
        dest.writeInt(this.hasMultipleAnswer);
        dest.writeInt(this.isBookmarked);
        // writeList passes each element to Parcel's generic value writer, so every option element
        // must be a type Parcel can write, such as a Parcelable or Serializable object.
        dest.writeList(this.examQuestionOptionModels);
    }
}
