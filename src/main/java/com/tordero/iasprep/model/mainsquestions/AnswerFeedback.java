/*
 * Maps one piece of answer feedback between JSON and Java through Jackson: who shared it, a
 * numeric rating and a text body. Keys not declared here are kept by the any-setter and written
 * back by the any-getter. Null fields are skipped when serializing.
 */
package com.tordero.iasprep.model.mainsquestions;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * One evaluation of an answer. rating is the number of stars out of 10; text is HTML.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "shared_by_name",
        "rating",
        "text"
})
public class AnswerFeedback {

    @JsonProperty("shared_by_name")
    private String sharedByName;
    // Stored as sent with no range check here. It is null when rating is absent, and unboxing it
    // then throws NullPointerException.
    @JsonProperty("rating")
    private Integer rating;
    // The markup is kept verbatim; rendering or sanitizing it is up to whoever displays it.
    @JsonProperty("text")
    private String text;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("shared_by_name")
    public String getSharedByName() {
        return sharedByName;
    }

    @JsonProperty("shared_by_name")
    public void setSharedByName(String sharedByName) {
        this.sharedByName = sharedByName;
    }

    @JsonProperty("rating")
    public Integer getRating() {
        return rating;
    }

    @JsonProperty("rating")
    public void setRating(Integer rating) {
        this.rating = rating;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @JsonProperty("text")
    public void setText(String text) {
        this.text = text;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Catches every unmatched key so it does not fail the read; the last value for a repeated name
    // is kept.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
