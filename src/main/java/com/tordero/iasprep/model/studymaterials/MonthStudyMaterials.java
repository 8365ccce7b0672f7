/*
 * Maps one month's entry of the study materials list: the year, the month, the month's display
 * name and how many study materials it holds. Unknown keys go into a map, null fields are left out
 * when written, and output follows the declared key order.
 */
package com.tordero.iasprep.model.studymaterials;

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
        "year",
        "month",
        "month_name",
        "study_materials_count"
})
public class MonthStudyMaterials {

    @JsonProperty("year")
    private Integer year;
    // The numeric month as it arrives. Nothing here checks its range or ties it to month_name.
    @JsonProperty("month")
    private Integer month;
    @JsonProperty("month_name")
    private String monthName;
    // Boxed, so an absent count reads as null rather than zero. Code that unboxes it must handle
    // that case.
    @JsonProperty("study_materials_count")
    private Integer studyMaterialsCount;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("year")
    public Integer getYear() {
        return year;
    }

    @JsonProperty("year")
    public void setYear(Integer year) {
        this.year = year;
    }

    @JsonProperty("month")
    public Integer getMonth() {
        return month;
    }

    @JsonProperty("month")
    public void setMonth(Integer month) {
        this.month = month;
    }

    @JsonProperty("month_name")
    public String getMonthName() {
        return monthName;
    }

    @JsonProperty("month_name")
    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    @JsonProperty("study_materials_count")
    public Integer getStudyMaterialsCount() {
        return studyMaterialsCount;
    }

    @JsonProperty("study_materials_count")
    public void setStudyMaterialsCount(Integer studyMaterialsCount) {
        this.studyMaterialsCount = studyMaterialsCount;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Receives every key not bound above; a later duplicate replaces the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
