/*
 * Groups MCQ tests two ways as Jackson binds them from JSON: test_month_list into MonthMCQ
 * elements and recent_test_list into Quiz elements. Any other key is kept in a side map and
 * written back on output. Both lists start as null, and NON_NULL leaves them out of the output
 * while they are unset.
 */
package com.tordero.iasprep.model.mcq;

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
    "test_month_list",
    "recent_test_list"
})
public class MonthwiseMCQ {

    @JsonProperty("test_month_list")
    private List<MonthMCQ> testMonthList = null;
    // The Java name recentTests differs from the key recent_test_list; the annotations keep the
    // JSON name fixed whatever the Java member is called.
    @JsonProperty("recent_test_list")
    private List<Quiz> recentTests = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return
     * The testMonthList
     */
    @JsonProperty("test_month_list")
    public List<MonthMCQ> getTestMonthList() {
        return testMonthList;
    }

    /**
     * @param testMonthList
     * The test_month_list
     */
    @JsonProperty("test_month_list")
    public void setTestMonthList(List<MonthMCQ> testMonthList) {
        this.testMonthList = testMonthList;
    }

    /**
     * @return
     * The recentTests
     */
    @JsonProperty("recent_test_list")
    public List<Quiz> getRecentTests() {
        return recentTests;
    }

    /**
     * @param recentTests
     * The recent_test_list
     */
    @JsonProperty("recent_test_list")
    public void setRecentTests(List<Quiz> recentTests) {
        this.recentTests = recentTests;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so callers' changes show up in the serialized output.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // The last value wins when a key repeats.
        this.additionalProperties.put(name, value);
    }

}
