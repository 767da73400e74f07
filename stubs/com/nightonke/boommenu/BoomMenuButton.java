// Stand-in for the boom menu's BoomMenuButton: a small working view. Tapping it offers the added
// buttons by their text, and choosing one tells the listener its index. The layout gives its
// piece count as bmb_piecePlaceEnum (a PiecePlaceEnum name).
package com.nightonke.boommenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends TextView {
    private final PiecePlaceEnum piecePlaceEnum;
    private final List<String> texts = new ArrayList<>();
    private OnBoomListenerAdapter listener;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        piecePlaceEnum = PiecePlaceEnum.valueOf(attrs.getAttributeValue(null, "bmb_piecePlaceEnum"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showButtons();
            }
        });
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return piecePlaceEnum;
    }

    public void addBuilder(TextInsideCircleButton.Builder builder) {
        texts.add(builder.normalText);
    }

    public void setOnBoomListener(OnBoomListenerAdapter listener) {
        this.listener = listener;
    }

    private void showButtons() {
        new AlertDialog.Builder(getContext())
                .setItems(texts.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClicked(which, new BoomButton());
                        }
                    }
                })
                .show();
    }
}
