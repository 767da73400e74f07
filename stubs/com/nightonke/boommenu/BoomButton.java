// Stand-in for the boom menu's BoomButton: the button that was chosen.
package com.nightonke.boommenu;

public class BoomButton {
    BoomButton() {}
}
