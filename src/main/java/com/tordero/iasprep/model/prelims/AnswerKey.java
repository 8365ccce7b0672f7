/*
 * Binds a JSON object holding an attempt and a test report status to Java, with Jackson filling
 * the fields through the annotated setters and reading them back through the getters. Any other
 * JSON key lands in a map instead of failing the parse, and is written out again after the two
 * declared keys.
 */
package com.tordero.iasprep.model.prelims;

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
        "attempt",
        "test_report_status"
})
public class AnswerKey {

    @JsonProperty("attempt")
    private Attempt attempt;
    @JsonProperty("test_report_status")
    private String testReportStatus;
    // Catch-all for unmapped keys; a repeated key overwrites the earlier value, and HashMap gives
    // no fixed order when these are written out.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("attempt")
    public Attempt getAttempt() {
        return attempt;
    }

    @JsonProperty("attempt")
    public void setAttempt(Attempt attempt) {
        this.attempt = attempt;
    }

    @JsonProperty("test_report_status")
    public String getTestReportStatus() {
        return testReportStatus;
    }

    @JsonProperty("test_report_status")
    public void setTestReportStatus(String testReportStatus) {
        this.testReportStatus = testReportStatus;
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
