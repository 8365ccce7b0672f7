/*
 * Wraps a user's PersonalInfo under the personal_info key, the only named property of this object.
 * Jackson reads the nested object with PersonalInfo's own mappings, so unknown keys inside it land
 * in PersonalInfo's side map, while unknown keys at this level land here. A missing personal_info
 * leaves the field null, and NON_NULL drops it on output.
 */
package com.tordero.iasprep.model.user;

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
    "personal_info"
})
public class UserInfo {

    @JsonProperty("personal_info")
    private PersonalInfo personalInfo;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("personal_info")
    public PersonalInfo getPersonalInfo() {
        return personalInfo;
    }

    @JsonProperty("personal_info")
    public void setPersonalInfo(PersonalInfo personalInfo) {
        this.personalInfo = personalInfo;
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
