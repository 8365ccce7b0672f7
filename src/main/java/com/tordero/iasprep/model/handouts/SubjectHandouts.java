/*
 * Binds one subject row for the handout list through Jackson: the subject's id, its name and how
 * many handouts it has. Extra keys go into additionalProperties through the any-setter and come
 * back out through the any-getter. Null fields are omitted on output.
 */
package com.tordero.iasprep.model.handouts;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "subject_id",
        "subject_name",
        "handout_count"
})
public class SubjectHandouts {

    // A String: it travels as an intent extra read back with getStringExtra.
    @JsonProperty("subject_id")
    private String subjectId;
    @JsonProperty("subject_name")
    private String subjectName;
    // This is an Integer, so a missing handout_count is null, not 0. Showing it as a count needs a
    // null check, since unboxing null throws NullPointerException.
    @JsonProperty("handout_count")
    private Integer handoutCount;
    // Ignored as a property so its entries are written flat rather than under an
    // additionalProperties key.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("subject_id")
    public String getSubjectId() {
        return subjectId;
    }

    @JsonProperty("subject_id")
    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    @JsonProperty("subject_name")
    public String getSubjectName() {
        return subjectName;
    }

    @JsonProperty("subject_name")
    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    @JsonProperty("handout_count")
    public Integer getHandoutCount() {
        return handoutCount;
    }

    @JsonProperty("handout_count")
    public void setHandoutCount(Integer handoutCount) {
        this.handoutCount = handoutCount;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // An unknown key is stored here instead of failing the read, and a duplicate overwrites the
    // earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
