/*
 * Binds the top-level test payload through Jackson: the "prelims_test" object is read into a
 * PrelimsTest, while the language names and ids sit beside it as plain values. Undeclared keys are
 * kept in a map so they are written back on output. Unset properties stay null and are left out of
 * written JSON.
 */
package com.tordero.iasprep.model.prelimstest;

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
        "prelims_test",
        "first_language_name",
        "second_language_name",
        "first_language_id",
        "second_language_id"
})
public class TestDetail {

    @JsonProperty("first_language_id")
    private String firstLanguageId;
    @JsonProperty("first_language_name")
    private String firstLanguageName;
    @JsonProperty("prelims_test")
    private PrelimsTest prelimsTest;
    // Typed as Object, unlike the String first-language id, so it takes a JSON string, number or
    // other value as given; callers must check its runtime type before use.
    @JsonProperty("second_language_id")
    private Object secondLanguageId;
    @JsonProperty("second_language_name")
    private String secondLanguageName;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("prelims_test")
    public PrelimsTest getPrelimsTest() {
        return prelimsTest;
    }

    @JsonProperty("prelims_test")
    public void setPrelimsTest(PrelimsTest prelimsTest) {
        this.prelimsTest = prelimsTest;
    }

    @JsonProperty("first_language_name")
    public String getFirstLanguageName() {
        return firstLanguageName;
    }

    @JsonProperty("first_language_name")
    public void setFirstLanguageName(String firstLanguageName) {
        this.firstLanguageName = firstLanguageName;
    }

    @JsonProperty("second_language_name")
    public String getSecondLanguageName() {
        return secondLanguageName;
    }

    @JsonProperty("second_language_name")
    public void setSecondLanguageName(String secondLanguageName) {
        this.secondLanguageName = secondLanguageName;
    }

    @JsonProperty("first_language_id")
    public String getFirstLanguageId() {
        return firstLanguageId;
    }

    @JsonProperty("first_language_id")
    public void setFirstLanguageId(String firstLanguageId) {
        this.firstLanguageId = firstLanguageId;
    }

    @JsonProperty("second_language_id")
    public Object getSecondLanguageId() {
        return secondLanguageId;
    }

    @JsonProperty("second_language_id")
    public void setSecondLanguageId(Object secondLanguageId) {
        this.secondLanguageId = secondLanguageId;
    }

    // Returns the live map; each entry is written as a top-level key next to the declared ones.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called for each incoming key with no declared property, so such keys are stored instead of
    // failing the read; a repeated key keeps the last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
