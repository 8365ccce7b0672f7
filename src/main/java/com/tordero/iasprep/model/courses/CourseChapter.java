/*
 * Binds one chapter entry: its own id, the id of the course it belongs to, a display name, two
 * content counts and a pricing code. Jackson fills the members by their snake_case keys and keeps
 * unknown keys in additionalProperties. Null members are skipped when the object is written back.
 */
package com.tordero.iasprep.model.courses;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * One chapter of a course (course_chapter_list).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "course_id",
        "name",
        "theory_count",
        "handout_count",
        "pricing_model"
})
public class CourseChapter {

    @JsonProperty("id")
    private String id;
    // Refers to the parent course by id. It is a String like id, so compare it with equals, not
    // ==.
    @JsonProperty("course_id")
    private String courseId;
    @JsonProperty("name")
    private String name;
    // Boxed, so a missing theory_count is null rather than 0, and unboxing it, for example to show
    // a count, throws NullPointerException.
    @JsonProperty("theory_count")
    private Integer theoryCount;
    // Null when absent, like theoryCount; the two counts are independent, and nothing here sums or
    // checks them.
    @JsonProperty("handout_count")
    private Integer handoutCount;
    // "f" opens the chapter even when the course is not purchased.
    @JsonProperty("pricing_model")
    private String pricingModel;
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

    @JsonProperty("course_id")
    public String getCourseId() {
        return courseId;
    }

    @JsonProperty("course_id")
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("theory_count")
    public Integer getTheoryCount() {
        return theoryCount;
    }

    @JsonProperty("theory_count")
    public void setTheoryCount(Integer theoryCount) {
        this.theoryCount = theoryCount;
    }

    @JsonProperty("handout_count")
    public Integer getHandoutCount() {
        return handoutCount;
    }

    @JsonProperty("handout_count")
    public void setHandoutCount(Integer handoutCount) {
        this.handoutCount = handoutCount;
    }

    // Returns the raw code. Comparing with "f".equals(getPricingModel()) gives false on null
    // instead of throwing.
    @JsonProperty("pricing_model")
    public String getPricingModel() {
        return pricingModel;
    }

    @JsonProperty("pricing_model")
    public void setPricingModel(String pricingModel) {
        this.pricingModel = pricingModel;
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
