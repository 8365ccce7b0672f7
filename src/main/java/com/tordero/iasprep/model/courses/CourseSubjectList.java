/*
 * Binds one subject entry of a course, made up of a String id, a name and its chapter count. Keys
 * without a member are stored by setAdditionalProperty, and null members are omitted when the
 * subject is serialized.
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
 * One subject of a course (course_subject_list).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "name",
        "chapter_count"
})
public class CourseSubjectList {

    // A String; by Jackson's default coercion, a JSON number here is stored as its text, so 12
    // becomes "12".
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    // Boxed, so it is null when chapter_count is missing. It is the server's count and is not
    // checked against any chapter list.
    @JsonProperty("chapter_count")
    private Integer chapterCount;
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

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("chapter_count")
    public Integer getChapterCount() {
        return chapterCount;
    }

    @JsonProperty("chapter_count")
    public void setChapterCount(Integer chapterCount) {
        this.chapterCount = chapterCount;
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
