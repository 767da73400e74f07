package unnamed;

import com.nightonke.boommenu.TextInsideCircleButton;

/**
 * Makes the language menu's buttons, one language a call, in the index order that MainActivity's
 * listener reads: 0 Gujarati, 1 Hindi, 2 English, 3 Punjabi, 4 Kannada, 5 Tamil, 6 Marathi. The
 * order starts again after the last one, for the next menu.
 */
public class BoomButtonFactory {

    private static final String[] LANGUAGES = {"Gujarati", "Hindi", "English", "Punjabi", "Kannada", "Tamil", "Marathi"};
    private static int next = 0;

    public static TextInsideCircleButton.Builder newBuilder() {
        String language = LANGUAGES[next];
        next = (next + 1) % LANGUAGES.length;
        return new TextInsideCircleButton.Builder().normalText(language);
    }
}
