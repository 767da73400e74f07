// Stand-in for the boom menu's piece-place enum: how many buttons the menu holds.
package com.nightonke.boommenu;

public enum PiecePlaceEnum {
    DOT_1, DOT_2, DOT_3, DOT_4, DOT_5, DOT_6, DOT_7, DOT_8, DOT_9;

    public int pieceNumber() {
        return ordinal() + 1;
    }
}
