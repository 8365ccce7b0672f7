/*
 * Binds one answer option of a bookmarked prelims question: its id, the option text and whether it
 * is the correct answer. Unmapped keys are kept in additionalProperties by the any-setter, and
 * null members are omitted when the option is written back to JSON.
 */
package com.tordero.iasprep.model.bookmarks;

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
        "id",
        "first_language_option_text",
        "is_correct_answer"
})
public class BookmarkedPrelimsQuestionOption {

    // A String: it goes straight into TextView.setText.
    @JsonProperty("id")
    private String id;
    @JsonProperty("first_language_option_text")
    private String firstLanguageOptionText;
    // A boxed Boolean that stays null when is_correct_answer is missing. Unboxing it into a
    // boolean, as in if (option.getIsCorrectAnswer()), then throws NullPointerException, so
    // Boolean.TRUE.equals(...) is the test that tolerates null.
    @JsonProperty("is_correct_answer")
    private Boolean isCorrectAnswer;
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

    @JsonProperty("first_language_option_text")
    public String getFirstLanguageOptionText() {
        return firstLanguageOptionText;
    }

    @JsonProperty("first_language_option_text")
    public void setFirstLanguageOptionText(String firstLanguageOptionText) {
        this.firstLanguageOptionText = firstLanguageOptionText;
    }

    // The explicit @JsonProperty fixes the key to is_correct_answer, whatever name bean naming
    // would derive from getIsCorrectAnswer.
    @JsonProperty("is_correct_answer")
    public Boolean getIsCorrectAnswer() {
        return isCorrectAnswer;
    }

    @JsonProperty("is_correct_answer")
    public void setIsCorrectAnswer(Boolean isCorrectAnswer) {
        this.isCorrectAnswer = isCorrectAnswer;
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
