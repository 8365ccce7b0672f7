/*
 * Maps one chapter section from JSON, keeping its id, code and name as strings beside five payload
 * fields, of which code selects the one to read. theory_data is a single object, while the other
 * four are lists whose elements are classes of this package. Any key not listed lands in
 * additionalProperties. With NON_NULL, payload fields left null are omitted when the section is
 * written back, so the unfilled *_data keys do not reappear.
 */
package com.tordero.iasprep.model.courses;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One section of a course chapter (course_chapter.sections). It travels in a Bundle as a
 * Serializable, so everything it holds is Serializable too. code is THEORY, PRACTICE, QUESTION,
 * EXAMPLE or HANDOUT, and names the one *_data key that is filled.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "code",
        "name",
        "theory_data",
        "practice_data",
        "question_data",
        "example_data",
        "handout_data"
})
public class Section implements Serializable {

    // id and code are kept as raw strings; nothing here checks that code matches the *_data field
    // that is actually set.
    @JsonProperty("id")
    private String id;
    @JsonProperty("code")
    private String code;
    @JsonProperty("name")
    private String name;
    @JsonProperty("theory_data")
    private TheoryData theoryData;
    // The list fields start as null, not empty: a section whose JSON lacks the key keeps null
    // here, so a reader must check for null before taking the size or the elements.
    @JsonProperty("practice_data")
    private ArrayList<PracticeData> practiceData = null;
    @JsonProperty("question_data")
    private ArrayList<QuestionData> questionData = null;
    @JsonProperty("example_data")
    private ArrayList<ExampleData> exampleData = null;
    // Declared as List, unlike the three ArrayList fields beside it; the setter stores whatever
    // List reference it is given, as is.
    @JsonProperty("handout_data")
    private List<HandoutData> handoutData = null;
    // Holds the keys outside the eight listed ones; the any-getter hands out this same map, so
    // changes made through it show up the next time the section is written.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("code")
    public String getCode() {
        return code;
    }

    @JsonProperty("code")
    public void setCode(String code) {
        this.code = code;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("theory_data")
    public TheoryData getTheoryData() {
        return theoryData;
    }

    @JsonProperty("theory_data")
    public void setTheoryData(TheoryData theoryData) {
        this.theoryData = theoryData;
    }

    @JsonProperty("practice_data")
    public ArrayList<PracticeData> getPracticeData() {
        return practiceData;
    }

    @JsonProperty("practice_data")
    public void setPracticeData(ArrayList<PracticeData> practiceData) {
        this.practiceData = practiceData;
    }

    @JsonProperty("question_data")
    public ArrayList<QuestionData> getQuestionData() {
        return questionData;
    }

    @JsonProperty("question_data")
    public void setQuestionData(ArrayList<QuestionData> questionData) {
        this.questionData = questionData;
    }

    @JsonProperty("example_data")
    public ArrayList<ExampleData> getExampleData() {
        return exampleData;
    }

    @JsonProperty("example_data")
    public void setExampleData(ArrayList<ExampleData> exampleData) {
        this.exampleData = exampleData;
    }

    @JsonProperty("handout_data")
    public List<HandoutData> getHandoutData() {
        return handoutData;
    }

    @JsonProperty("handout_data")
    public void setHandoutData(List<HandoutData> handoutData) {
        this.handoutData = handoutData;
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
