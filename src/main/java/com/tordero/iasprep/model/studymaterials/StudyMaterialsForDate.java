/*
 * Groups the study material feed entries for one date. The date is kept as the raw JSON string,
 * with no parsing or format check, and the list keeps the order of the JSON array. Null fields are
 * skipped on output, and unknown keys round-trip through the side map.
 */
package com.tordero.iasprep.model.studymaterials;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.feed.StudyMaterialFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "date",
    "study_material_list"
})
public class StudyMaterialsForDate {

    @JsonProperty("date")
    private String date;

    // Has no initializer, so it is null until set; under NON_NULL the key then disappears from
    // output rather than appearing as an empty array.
    @JsonProperty("study_material_list")
    private ArrayList<StudyMaterialFeed> studyMaterialList;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("study_material_list")
    public ArrayList<StudyMaterialFeed> getStudyMaterialList() {
        return studyMaterialList;
    }

    @JsonProperty("study_material_list")
    public void setStudyMaterialList(ArrayList<StudyMaterialFeed> studyMaterialList) {
        this.studyMaterialList = studyMaterialList;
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
