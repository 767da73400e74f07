/*
 * A text view whose three constructors each apply the Regular.otf font from the app assets in bold
 * style.
 */
package com.belbetia.videosongtatus;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyText extends AppCompatTextView{

    public MyText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }
    public MyText (Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }
    public MyText (Context context) {
        super(context);
        applyFont();
    }
    /**
     * Loads the typeface anew for each instance; a missing asset makes createFromAsset throw
     * during construction.
     */
    public void applyFont() {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "Regular.otf");
        setTypeface(myTypeface, Typeface.BOLD);
    }
}
