/*
 * Holds a handout listing split into recent handouts and per-subject groups, bound to and from
 * JSON by Jackson with unknown keys kept in additionalProperties. On output, recent_handout_list
 * comes before handout_subject_list, following the class annotation rather than the field order.
 * Either list is left out when null, which is how both start.
 */
package com.tordero.iasprep.model.handouts;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.feed.HandoutFeed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"recent_handout_list", "handout_subject_list"})
public class SubjectwiseHandouts {

    @JsonProperty("handout_subject_list")
    private List<SubjectHandouts> handoutSubjectList = null;
    @JsonProperty("recent_handout_list")
    private List<HandoutFeed> recentHandoutsList = null;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    // The JSON key comes from @JsonProperty, not from the method name. This getter and its setter
    // therefore bind handout_subject_list even though their names differ from the field's.
    @JsonProperty("handout_subject_list")
    public List<SubjectHandouts> getSubjectStudyMaterialList() {
        return handoutSubjectList;
    }

    @JsonProperty("handout_subject_list")
    public void setSubjectStudyMaterialList(List<SubjectHandouts> handoutSubjectList) {
        this.handoutSubjectList = handoutSubjectList;
    }

    @JsonProperty("recent_handout_list")
    public List<HandoutFeed> getRecentHandoutsList() {
        return recentHandoutsList;
    }

    @JsonProperty("recent_handout_list")
    public void setRecentHandoutsList(List<HandoutFeed> recentHandoutsList) {
        this.recentHandoutsList = recentHandoutsList;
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
