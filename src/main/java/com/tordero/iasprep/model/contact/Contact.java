/*
 * Outer object of the contact-us response. Jackson decodes the contact_us value into a ContactUs
 * through setContactUs, and every other top-level key goes to the extras map. On output, a null
 * contactUs is omitted.
 */
package com.tordero.iasprep.model.contact;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * The contact-us response, which wraps the details in contact_us.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "contact_us"
})
public class Contact {

    // Null when the response lacks contact_us, so getContactUs().getPhone() and similar calls need
    // a null check first.
    @JsonProperty("contact_us")
    private ContactUs contactUs;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("contact_us")
    public ContactUs getContactUs() {
        return contactUs;
    }

    @JsonProperty("contact_us")
    public void setContactUs(ContactUs contactUs) {
        this.contactUs = contactUs;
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
