/*
 * Carries a quiz's id and name, a rank and a count of test takers, mapped to snake_case JSON by
 * Jackson, with undeclared keys captured in a map and written back on output.
 */
package com.tordero.iasprep.model.mcq;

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
    "quiz_id",
    "quiz_name",
    "rank",
    "total_test_takers"
})
public class QuizResult {

    @JsonProperty("quiz_id")
    private String quizId;
    @JsonProperty("quiz_name")
    private String quizName;
    // Rank and total are independent boxed Integers, and nothing checks that rank lies between 1
    // and total_test_takers. Either stays null when its key is absent, and NON_NULL then omits it.
    @JsonProperty("rank")
    private Integer rank;
    @JsonProperty("total_test_takers")
    private Integer totalTestTakers;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("quiz_id")
    public String getQuizId() {
        return quizId;
    }

    @JsonProperty("quiz_id")
    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    @JsonProperty("quiz_name")
    public String getQuizName() {
        return quizName;
    }

    @JsonProperty("quiz_name")
    public void setQuizName(String quizName) {
        this.quizName = quizName;
    }

    @JsonProperty("rank")
    public Integer getRank() {
        return rank;
    }

    @JsonProperty("rank")
    public void setRank(Integer rank) {
        this.rank = rank;
    }

    @JsonProperty("total_test_takers")
    public Integer getTotalTestTakers() {
        return totalTestTakers;
    }

    @JsonProperty("total_test_takers")
    public void setTotalTestTakers(Integer totalTestTakers) {
        this.totalTestTakers = totalTestTakers;
    }

    // Returns the live map, so entries added here appear as extra top-level keys next to quiz_id
    // and the rest when serialized.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A key repeated in the input keeps its last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
