/*
 * Binds the contact details object, which has seven string members, each under its own snake_case
 * key, and collects any other key in additionalProperties. Every value, including the coordinates,
 * is stored exactly as text; nothing here parses, trims or validates them. Any member missing from
 * the response stays null and is left out when the object is written back.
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
 * Contact details: phone numbers (comma separated), office timing, mail, postal address and the map location.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "phone",
        "timing",
        "email",
        "address",
        "map_query_string",
        "latitude",
        "longitude"
})
public class ContactUs {

    // All numbers share one string, and splitting and trimming are left to the reader: "111, 222"
    // split on commas gives "111" and " 222" until each part is trimmed.
    @JsonProperty("phone")
    private String phone;
    @JsonProperty("timing")
    private String timing;
    @JsonProperty("email")
    private String email;
    @JsonProperty("address")
    private String address;
    // Stored verbatim, with no encoding or checking applied here.
    @JsonProperty("map_query_string")
    private String mapQueryString;
    // A string, so numeric use needs Double.parseDouble first, and that call throws
    // NullPointerException on null or NumberFormatException on non-numeric text.
    @JsonProperty("latitude")
    private String latitude;
    // Text like latitude that must be parsed; check both together, since a position needs the
    // pair.
    @JsonProperty("longitude")
    private String longitude;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("phone")
    public String getPhone() {
        return phone;
    }

    @JsonProperty("phone")
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @JsonProperty("timing")
    public String getTiming() {
        return timing;
    }

    @JsonProperty("timing")
    public void setTiming(String timing) {
        this.timing = timing;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty("address")
    public String getAddress() {
        return address;
    }

    @JsonProperty("address")
    public void setAddress(String address) {
        this.address = address;
    }

    @JsonProperty("map_query_string")
    public String getMapQueryString() {
        return mapQueryString;
    }

    @JsonProperty("map_query_string")
    public void setMapQueryString(String mapQueryString) {
        this.mapQueryString = mapQueryString;
    }

    @JsonProperty("latitude")
    public String getLatitude() {
        return latitude;
    }

    @JsonProperty("latitude")
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @JsonProperty("longitude")
    public String getLongitude() {
        return longitude;
    }

    @JsonProperty("longitude")
    public void setLongitude(String longitude) {
        this.longitude = longitude;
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
