/*
 * Maps a user's profile record: identity fields such as id, username, name, email and mobile, plus
 * Boolean flags for verification, blocking, preferences and account state. Every field maps to a
 * snake_case JSON key. The flags use Boolean rather than boolean, so a key missing from the input
 * stays null instead of becoming false, and NON_NULL then leaves it out when writing. Keys not
 * mapped here are caught by the any-setter and written back by the any-getter, so reading and then
 * writing keeps them.
 */
package com.tordero.iasprep.model.user;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixes the key order in written JSON. The order follows this list, not the order of the accessors
 * below, so is_manually_blocked is written after is_internal_student even though its accessors
 * come earlier.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "is_email_verified",
    "is_password_change_required",
    "language",
    "has_subscribed_for_updates",
    "id",
    "username_type",
    "email",
    "has_user_provided_personal_info",
    "mobile",
    "has_user_provided_subject_preference",
    "name",
    "is_mobile_verified",
    "is_internal_student",
    "is_manually_blocked",
    "is_mobile_otp_sent",
    "username",
    "student_uid"
})
public class PersonalInfo {

    // Each field below is annotated, and the same key is repeated on its getter and setter, so
    // reading and writing agree on the name even where the Java name differs, as with
    // isMobileOTPSent.
    @JsonProperty("is_email_verified")
    private Boolean isEmailVerified;
    @JsonProperty("is_password_change_required")
    private Boolean isPasswordChangeRequired;
    @JsonProperty("language")
    private String language;
    @JsonProperty("has_subscribed_for_updates")
    private Boolean hasSubscribedForUpdates;
    @JsonProperty("id")
    private String id;
    // Stored as free text; nothing here restricts it to a fixed set of values.
    @JsonProperty("username_type")
    private String usernameType;
    @JsonProperty("email")
    private String email;
    @JsonProperty("has_user_provided_personal_info")
    private Boolean hasUserProvidedPersonalInfo;
    // Kept as a string, so leading zeros or a plus sign in a phone number survive the round trip
    // unchanged.
    @JsonProperty("mobile")
    private String mobile;
    @JsonProperty("has_user_provided_subject_preference")
    private Boolean hasUserProvidedSubjectPreference;
    @JsonProperty("name")
    private String name;
    @JsonProperty("is_mobile_verified")
    private Boolean isMobileVerified;
    @JsonProperty("is_internal_student")
    private Boolean isInternalStudent;
    @JsonProperty("is_manually_blocked")
    private Boolean isManuallyBlocked;
    @JsonProperty("is_mobile_otp_sent")
    private Boolean isMobileOTPSent;
    @JsonProperty("username")
    private String username;
    @JsonProperty("student_uid")
    private String studentUID;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("is_email_verified")
    public Boolean getIsEmailVerified() {
        return isEmailVerified;
    }

    @JsonProperty("is_email_verified")
    public void setIsEmailVerified(Boolean isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    @JsonProperty("is_password_change_required")
    public Boolean getIsPasswordChangeRequired() {
        return isPasswordChangeRequired;
    }

    @JsonProperty("is_password_change_required")
    public void setIsPasswordChangeRequired(Boolean isPasswordChangeRequired) {
        this.isPasswordChangeRequired = isPasswordChangeRequired;
    }

    @JsonProperty("language")
    public String getLanguage() {
        return language;
    }

    @JsonProperty("language")
    public void setLanguage(String language) {
        this.language = language;
    }

    @JsonProperty("has_subscribed_for_updates")
    public Boolean getHasSubscribedForUpdates() {
        return hasSubscribedForUpdates;
    }

    @JsonProperty("has_subscribed_for_updates")
    public void setHasSubscribedForUpdates(Boolean hasSubscribedForUpdates) {
        this.hasSubscribedForUpdates = hasSubscribedForUpdates;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("username_type")
    public String getUsernameType() {
        return usernameType;
    }

    @JsonProperty("username_type")
    public void setUsernameType(String usernameType) {
        this.usernameType = usernameType;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty("has_user_provided_personal_info")
    public Boolean getHasUserProvidedPersonalInfo() {
        return hasUserProvidedPersonalInfo;
    }

    @JsonProperty("has_user_provided_personal_info")
    public void setHasUserProvidedPersonalInfo(Boolean hasUserProvidedPersonalInfo) {
        this.hasUserProvidedPersonalInfo = hasUserProvidedPersonalInfo;
    }

    @JsonProperty("mobile")
    public String getMobile() {
        return mobile;
    }

    @JsonProperty("mobile")
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @JsonProperty("has_user_provided_subject_preference")
    public Boolean getHasUserProvidedSubjectPreference() {
        return hasUserProvidedSubjectPreference;
    }

    @JsonProperty("has_user_provided_subject_preference")
    public void setHasUserProvidedSubjectPreference(Boolean hasUserProvidedSubjectPreference) {
        this.hasUserProvidedSubjectPreference = hasUserProvidedSubjectPreference;
    }

    @JsonProperty("is_manually_blocked")
    public Boolean getIsManuallyBlocked() {
        return isManuallyBlocked;
    }

    @JsonProperty("is_manually_blocked")
    public void setIsManuallyBlocked(Boolean isManuallyBlocked) {
        this.isManuallyBlocked = isManuallyBlocked;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("is_mobile_verified")
    public Boolean getIsMobileVerified() {
        return isMobileVerified;
    }

    @JsonProperty("is_mobile_verified")
    public void setIsMobileVerified(Boolean isMobileVerified) {
        this.isMobileVerified = isMobileVerified;
    }

    @JsonProperty("username")
    public String getUsername() {
        return username;
    }

    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }

    @JsonProperty("is_internal_student")
    public Boolean getIsInternalStudent() {
        return isInternalStudent;
    }

    @JsonProperty("is_internal_student")
    public void setIsInternalStudent(Boolean isInternalStudent) {
        this.isInternalStudent = isInternalStudent;
    }

    // The getter drops the is prefix from the field name, but the annotation still binds it to
    // is_mobile_otp_sent, so the Java name does not change the JSON key.
    @JsonProperty("is_mobile_otp_sent")
    public Boolean getMobileOTPSent() {
        return isMobileOTPSent;
    }

    // Assigns the field without this., which works because the parameter name differs from the
    // field name.
    @JsonProperty("is_mobile_otp_sent")
    public void setMobileOTPSent(Boolean mobileOTPSent) {
        isMobileOTPSent = mobileOTPSent;
    }


    // Unlike the other accessors, this pair has no @JsonProperty; the student_uid name comes from
    // the annotation on the studentUID field, which Jackson links to these accessors by property
    // name.
    public String getStudentUID() {
        return studentUID;
    }

    public void setStudentUID(String studentUID) {
        this.studentUID = studentUID;
    }


    // Returns the map itself rather than a copy, so edits made through it show up the next time
    // the object is written.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for each input key with no matching property; a key seen twice keeps only
    // its last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
