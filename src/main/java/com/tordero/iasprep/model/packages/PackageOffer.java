package com.tordero.iasprep.model.packages;

/**
 * The purchase state and the offer of one package of package_list, kept in a list parallel to the
 * packages. Built by hand from the response, not mapped by Jackson.
 */
public class PackageOffer {

    private String id;
    private String code;
    private Double discount;
    private Boolean hasPurchased = false;
    private Boolean offer = false;

    public Boolean getHasPurchased() {
        return hasPurchased;
    }

    public void setHasPurchased(boolean hasPurchased) {
        this.hasPurchased = hasPurchased;
    }

    public Boolean getOffer() {
        return offer;
    }

    public void setOffer(boolean offer) {
        this.offer = offer;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setId(String id) {
        this.id = id;
    }
}
