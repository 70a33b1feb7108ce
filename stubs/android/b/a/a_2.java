package android.b.a;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Stand-in for the data-binding adapters' TextViewBindingAdapter (named in this tree only in
 * obfuscated form): sets a bound text on a TextView.
 */
public class a_2 {

    /** setText: leaves the view alone when the text is unchanged, so that no cursor is reset. */
    public static void a(TextView view, CharSequence text) {
        if (!TextUtils.equals(text, view.getText())) {
            view.setText(text);
        }
    }
}
