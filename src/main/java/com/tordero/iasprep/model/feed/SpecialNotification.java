/*
 * Holds one banner notice read from JSON by Jackson: an id, the message text, its type and two
 * Android navigation strings. Unlike the feed entries, it has no date or bookmark fields. Unknown
 * keys are kept in additionalProperties through the any-setter and written back by the any-getter.
 * Nulls are left out when it is serialized.
 */
package com.tordero.iasprep.model.feed;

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
        "message",
        "message_type",
        "android_activity",
        "android_query"
})
public class SpecialNotification {

    @JsonProperty("id")
    private String id;
    // Stored as received; no escaping or trimming happens here.
    @JsonProperty("message")
    private String message;
    // "warning", "info" or "success"; the view holder calls equals on it, so it must be sent.
    @JsonProperty("message_type")
    private String messageType;
    // This and android_query are kept as plain strings. Nothing in this class checks that they
    // name anything; both are null when absent.
    @JsonProperty("android_activity")
    private String androidActivity;
    @JsonProperty("android_query")
    private String androidQuery;
    // Ignored so the map is not written as its own nested key; its entries are emitted flat by the
    // any-getter.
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

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(String message) {
        this.message = message;
    }

    @JsonProperty("message_type")
    public String getMessageType() {
        return messageType;
    }

    @JsonProperty("message_type")
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    @JsonProperty("android_activity")
    public String getAndroidActivity() {
        return androidActivity;
    }

    @JsonProperty("android_activity")
    public void setAndroidActivity(String androidActivity) {
        this.androidActivity = androidActivity;
    }

    @JsonProperty("android_query")
    public String getAndroidQuery() {
        return androidQuery;
    }

    @JsonProperty("android_query")
    public void setAndroidQuery(String androidQuery) {
        this.androidQuery = androidQuery;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Collects each unmatched key so an unexpected field does not fail deserialization; the last
    // value for a repeated name wins.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
