/*
 * Keeps a QUESTION entry as an open map with no typed fields: the any-setter stores each JSON key
 * with its value, and the any-getter writes the same map back as top-level keys, so the entry
 * round-trips.
 */
package com.tordero.iasprep.model.courses;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One entry of a QUESTION section. The app reads no field of it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class QuestionData implements Serializable {

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
