/*
 * Carries two lists for one response: groups of material per month, and a flat list of recent feed
 * entries. Each list is tied to its JSON key by @JsonProperty on the field and on both accessors.
 * Either list stays null when its key is absent, and is then left out on output. Unrecognized keys
 * go through the any-setter into a map that the any-getter emits again.
 */
package com.tordero.iasprep.model.studymaterials;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.feed.StudyMaterialFeed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "study_material_month_list",
        "recent_study_material_list"
})
public class MonthwiseStudyMaterials {

    @JsonProperty("study_material_month_list")
    private List<MonthStudyMaterials> studyMaterialsMonthList = null;

    @JsonProperty("recent_study_material_list")
    private List<StudyMaterialFeed> recentStudyMaterialsList = null;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("study_material_month_list")
    public List<MonthStudyMaterials> getStudyMaterialsMonthList() {
        return studyMaterialsMonthList;
    }

    @JsonProperty("study_material_month_list")
    public void setStudyMaterialsMonthList(List<MonthStudyMaterials> studyMaterialsMonthList) {
        this.studyMaterialsMonthList = studyMaterialsMonthList;
    }

    // The annotation, not the method name, binds this getter to recent_study_material_list.
    @JsonProperty("recent_study_material_list")
    public List<StudyMaterialFeed> getRecentArticlesList() {
        return recentStudyMaterialsList;
    }

    // Jackson accepts this method as the setter for the key only because of the annotation, since
    // its name lacks a set prefix.
    @JsonProperty("recent_study_material_list")
    public void recent_study_material_list(List<StudyMaterialFeed> recentStudyMaterialsList) {
        this.recentStudyMaterialsList = recentStudyMaterialsList;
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
