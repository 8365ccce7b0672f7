/*
 * Wraps a list of FAQCategory objects under the JSON key faq_list. FAQCategory uses the same key
 * for its own FAQ items, so a payload holds a faq_list of categories, each with its own nested
 * faq_list of questions. Unrecognised top-level keys are stored in a map and written back as they
 * came.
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
        "faq_list"
})
public class FAQCategorys {

    @JsonProperty("faq_list")
    private List<FAQCategory> faqCategoryList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("faq_list")
    public List<FAQCategory> getFaqList() {
        return faqCategoryList;
    }

    @JsonProperty("faq_list")
    public void setFaqList(List<FAQCategory> faqCategoryList) {
        this.faqCategoryList = faqCategoryList;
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
