package com.tordero.iasprep.model.prelimstest;

/**
 * One entry of the question-status legend (asset exam/legend.json): icon text, colour
 * ("#RRGGBB") and label.
 */
public class PrelimsLegendModel {
    private String icon;
    private String color;
    private String name;

    public PrelimsLegendModel(String icon, String color, String name) {
        this.icon = icon;
        this.color = color;
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }
}
