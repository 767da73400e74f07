// Stand-in for the boom menu's OnBoomListenerAdapter: told which button was chosen.
package com.nightonke.boommenu;

public class OnBoomListenerAdapter {
    public void onClicked(int index, BoomButton boomButton) {}
}
