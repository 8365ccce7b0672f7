/*
 * Binds one subject entry of id, name and an is_selected flag, and collects any other keys into
 * additionalProperties for the any-getter to write back. Unlike the section classes it does not
 * implement Serializable, so it cannot be put in a Bundle as a Serializable.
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
 * One subject of subject_list, offered in the course filter. is_selected is set by the filter
 * dialog; null reads as not selected.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "name",
        "is_selected"
})
public class SubjectList {

    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    // Boolean, so it has three states; when it is null, NON_NULL keeps is_selected out of the
    // written JSON, while an explicit false is written.
    @JsonProperty("is_selected")
    private Boolean isSelected;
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

    // The @JsonProperty name, not the getter's name, fixes the JSON key as is_selected for both
    // this getter and its setter.
    @JsonProperty("is_selected")
    public Boolean getIs_selected() {
        return isSelected;
    }

    @JsonProperty("is_selected")
    public void setIs_selected(Boolean isSelected) {
        this.isSelected = isSelected;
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
