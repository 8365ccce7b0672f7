/*
 * Maps one discount offer. id, code, description and discount come from JSON, while offer is a
 * flag kept only in memory. Unknown keys are held in additionalProperties, so serialising and
 * re-reading the object keeps them.
 */
package com.tordero.iasprep.model.prelims;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * One discount offer: the offers of GET buy/{type}/{id}/ (kept in prefs as payment_offers) and
 * the offer of a package. offer is client-side: whether the package at the same position has one.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "code",
        "description",
        "discount"
})
public class Offer {

    @JsonProperty("id")
    private String id;
    // Text as sent; no case folding or trimming is applied.
    @JsonProperty("code")
    private String code;
    @JsonProperty("description")
    private String description;
    // Percent off the selling price.
    @JsonProperty("discount")
    private Double discount;
    // @JsonIgnore keeps this flag out of both reading and writing, so after deserialisation it is
    // false until setOffer is called, and it is lost when the object is serialised and read back.
    @JsonIgnore
    private Boolean offer = false;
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

    @JsonProperty("code")
    public String getCode() {
        return code;
    }

    @JsonProperty("code")
    public void setCode(String code) {
        this.code = code;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("discount")
    public Double getDiscount() {
        return discount;
    }

    // Takes a nullable Double; a missing discount key leaves null, which a caller must check
    // before doing arithmetic.
    @JsonProperty("discount")
    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    @JsonIgnore
    public Boolean getOffer() {
        return offer;
    }

    // Accepts null as well, in which case getOffer returns null despite the false default.
    @JsonIgnore
    public void setOffer(Boolean offer) {
        this.offer = offer;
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
