package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served here): the text drawn in a chart's corner.
 */
public class Description extends ComponentBase {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
