/*
 * Binds an answer key's JSON for Jackson, with its "sections" array read into a list of
 * AnswerKeySection. Any other top-level key lands in additionalProperties through the any-setter
 * and is written out again by the any-getter, so unknown keys survive a read followed by a write.
 */
package com.tordero.iasprep.model.prelimstest;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "sections"
})
public class PrelimsAnswerKey {

    @JsonProperty("sections")
    private List<AnswerKeySection> sections = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("sections")
    public List<AnswerKeySection> getSections() {
        return sections;
    }

    @JsonProperty("sections")
    public void setSections(List<AnswerKeySection> sections) {
        this.sections = sections;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key replaces the earlier entry, so the last value wins.
        this.additionalProperties.put(name, value);
    }

}
