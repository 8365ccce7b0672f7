/*
 * Describes one month's entry: year and month as numbers, a month_name string and a
 * current_affairs_count, all as the server sends them. Every field is a boxed type, so any key
 * missing from the JSON stays null and, under NON_NULL, is not written back. Unknown keys are kept
 * in additionalProperties.
 */
package com.tordero.iasprep.model.currentaffairs;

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
        "year",
        "month",
        "month_name",
        "current_affairs_count"
})
public class MonthCurrentAffairs {

    @JsonProperty("year")
    private Integer year;
    // Kept as the number received; nothing here ties it to month_name or checks its range.
    @JsonProperty("month")
    private Integer month;
    @JsonProperty("month_name")
    private String monthName;
    // Integer, so a count of 0 and a missing count differ: 0 is written back, while null is
    // omitted.
    @JsonProperty("current_affairs_count")
    private Integer currentAffairsCount;
    // Any-setter target for keys outside the four listed ones; the any-getter writes them back
    // after current_affairs_count.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("year")
    public Integer getYear() {
        return year;
    }

    @JsonProperty("year")
    public void setYear(Integer year) {
        this.year = year;
    }

    @JsonProperty("month")
    public Integer getMonth() {
        return month;
    }

    @JsonProperty("month")
    public void setMonth(Integer month) {
        this.month = month;
    }

    @JsonProperty("month_name")
    public String getMonthName() {
        return monthName;
    }

    @JsonProperty("month_name")
    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    @JsonProperty("current_affairs_count")
    public Integer getCurrentAffairsCount() {
        return currentAffairsCount;
    }

    @JsonProperty("current_affairs_count")
    public void setCurrentAffairsCount(Integer currentAffairsCount) {
        this.currentAffairsCount = currentAffairsCount;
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
