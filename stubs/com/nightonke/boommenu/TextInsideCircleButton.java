// Stand-in for the boom menu's text button type: its builder holds the button's text.
package com.nightonke.boommenu;

public class TextInsideCircleButton {
    public static class Builder {
        String normalText = "";

        public Builder normalText(String text) {
            normalText = text;
            return this;
        }
    }
}
