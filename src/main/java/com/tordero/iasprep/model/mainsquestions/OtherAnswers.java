/*
 * Wraps a set of answers as a Jackson-bound JSON object: the answers array becomes a list of
 * OtherAnswer objects, and more_answers_available is a flag carried alongside it. Unrecognised
 * keys are kept in additionalProperties and re-emitted on write.
 */
package com.tordero.iasprep.model.mainsquestions;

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
    "more_answers_available",
    "answers"
})
public class OtherAnswers {

    // A Boolean wrapper, so a response lacking the key leaves this null rather than false, and
    // NON_NULL then omits it on output.
    @JsonProperty("more_answers_available")
    private Boolean moreAnswersAvailable;
    @JsonProperty("answers")
    private List<OtherAnswer> answers = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("more_answers_available")
    public Boolean getMoreAnswersAvailable() {
        return moreAnswersAvailable;
    }

    @JsonProperty("more_answers_available")
    public void setMoreAnswersAvailable(Boolean moreAnswersAvailable) {
        this.moreAnswersAvailable = moreAnswersAvailable;
    }

    @JsonProperty("answers")
    public List<OtherAnswer> getAnswers() {
        return answers;
    }

    @JsonProperty("answers")
    public void setAnswers(List<OtherAnswer> answers) {
        this.answers = answers;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Each unknown key is stored as Jackson deserialized it; a second occurrence of the same key
    // replaces the first.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
