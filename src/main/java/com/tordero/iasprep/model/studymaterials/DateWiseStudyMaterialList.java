/*
 * Wraps one JSON array of per-date study material groups under a single named key. A missing key
 * leaves the list null, and the NON_NULL rule then omits it on output. Other keys are kept in a
 * side map and written back out.
 */
package com.tordero.iasprep.model.studymaterials;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "date_wise_study_material_list"
})
public class DateWiseStudyMaterialList {

    // Declared as ArrayList rather than List, so Jackson builds an ArrayList when reading, and
    // callers get that concrete type.
    @JsonProperty("date_wise_study_material_list")
    private ArrayList<StudyMaterialsForDate> dateWiseStudyMaterialList = null;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("date_wise_study_material_list")
    public ArrayList<StudyMaterialsForDate> getDateWiseStudyMaterialList() {
        return dateWiseStudyMaterialList;
    }

    @JsonProperty("date_wise_study_material_list")
    public void setDateWiseStudyMaterialList(ArrayList<StudyMaterialsForDate> dateWiseStudyMaterialList) {
        this.dateWiseStudyMaterialList = dateWiseStudyMaterialList;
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
