/*
 * Models one FAQ category: its name under faq_category_name and its questions under faq_list as
 * FAQ objects. Jackson maps each key through the matching annotated getter and setter and omits
 * null fields on output. Keys it does not recognise are kept in a map and written again as
 * top-level keys. The declared order writes faq_list before faq_category_name.
 */
package com.tordero.iasprep.model.faqs;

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
        "faq_list",
        "faq_category_name"
})
public class FAQCategory {

    @JsonProperty("faq_list")
    private List<FAQ> faqList = null;
    @JsonProperty("faq_category_name")
    private String faqCategoryName;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("faq_list")
    public List<FAQ> getFaqList() {
        return faqList;
    }

    @JsonProperty("faq_list")
    public void setFaqList(List<FAQ> faqList) {
        this.faqList = faqList;
    }

    @JsonProperty("faq_category_name")
    public String getFaqCategoryName() {
        return faqCategoryName;
    }

    @JsonProperty("faq_category_name")
    public void setFaqCategoryName(String faqCategoryName) {
        this.faqCategoryName = faqCategoryName;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // The same map instance is returned, so changes made through it alter this object.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
