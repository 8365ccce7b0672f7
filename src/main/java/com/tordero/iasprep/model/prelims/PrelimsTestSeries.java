/*
 * Wraps a JSON response made of an edit flag, a list of packages and a list of test series, which
 * Jackson binds through the annotated accessors. Undeclared keys go to a map and are written out
 * again after the declared ones.
 */
package com.tordero.iasprep.model.prelims;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tordero.iasprep.model.packages.PackageList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "can_edit",
        "package_list",
        "test_series_list"
})
public class PrelimsTestSeries {

    // Boxed, so a missing can_edit is null; unboxing it to boolean would throw.
    @JsonProperty("can_edit")
    private Boolean canEdit;
    // Element type comes from the model.packages package, while testSeriesList below uses this
    // package's TestSeriesList because no import names it.
    @JsonProperty("package_list")
    private List<PackageList> packageList = null;
    // Both lists start null and stay so when their key is absent; NON_NULL then leaves the key out
    // on output rather than writing an empty array.
    @JsonProperty("test_series_list")
    private List<TestSeriesList> testSeriesList = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("can_edit")
    public Boolean getCanEdit() {
        return canEdit;
    }

    @JsonProperty("can_edit")
    public void setCanEdit(Boolean canEdit) {
        this.canEdit = canEdit;
    }

    @JsonProperty("package_list")
    public List<PackageList> getPackageList() {
        return packageList;
    }

    @JsonProperty("package_list")
    public void setPackageList(List<PackageList> packageList) {
        this.packageList = packageList;
    }

    @JsonProperty("test_series_list")
    public List<TestSeriesList> getTestSeriesList() {
        return testSeriesList;
    }

    @JsonProperty("test_series_list")
    public void setTestSeriesList(List<TestSeriesList> testSeriesList) {
        this.testSeriesList = testSeriesList;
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
