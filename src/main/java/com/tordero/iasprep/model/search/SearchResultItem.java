/*
 * Maps one search hit from JSON. The seven known keys bind to String fields through their
 * JsonProperty names, and any other key lands in a map so it survives being written back. Null
 * fields are left out on output, and the written keys follow the declared order, starting with
 * item_type.
 */
package com.tordero.iasprep.model.search;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * One search hit. item_type is the section code (CF, DMT, AR, SM, HO); sub_heading and detail hold HTML.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "item_type",
        "item_id",
        "title",
        "published_on",
        "section_name",
        "sub_heading",
        "detail"
})
public class SearchResultItem {

    // Kept as the raw code string; this class does no mapping or checking of it.
    @JsonProperty("item_type")
    private String itemType;
    @JsonProperty("item_id")
    private String itemId;
    @JsonProperty("title")
    private String title;
    // Stored as received. No date parsing happens here, so the format is whatever the response
    // holds.
    @JsonProperty("published_on")
    private String publishedOn;
    @JsonProperty("section_name")
    private String sectionName;
    // This field and detail may contain HTML markup, which is kept verbatim; rendering it is left
    // to the reader of the value.
    @JsonProperty("sub_heading")
    private String subHeading;
    @JsonProperty("detail")
    private String detail;
    // Ignored as a field so that unknown keys are not nested under an additionalProperties key.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("item_type")
    public String getItemType() {
        return itemType;
    }

    @JsonProperty("item_type")
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @JsonProperty("item_id")
    public String getItemId() {
        return itemId;
    }

    @JsonProperty("item_id")
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("published_on")
    public String getPublishedOn() {
        return publishedOn;
    }

    @JsonProperty("published_on")
    public void setPublishedOn(String publishedOn) {
        this.publishedOn = publishedOn;
    }

    @JsonProperty("section_name")
    public String getSectionName() {
        return sectionName;
    }

    @JsonProperty("section_name")
    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    @JsonProperty("sub_heading")
    public String getSubHeading() {
        return subHeading;
    }

    @JsonProperty("sub_heading")
    public void setSubHeading(String subHeading) {
        this.subHeading = subHeading;
    }

    @JsonProperty("detail")
    public String getDetail() {
        return detail;
    }

    @JsonProperty("detail")
    public void setDetail(String detail) {
        this.detail = detail;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called by Jackson for each key not matched above. A repeated key overwrites the earlier
    // value in the map.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
