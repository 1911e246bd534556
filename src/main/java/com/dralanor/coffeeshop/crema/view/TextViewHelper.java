/*
 * Shows a string resource in a TextView with a drawable drawn in place of its first "[*]" marker,
 * adding the marker in front when the string has none.
 */
package com.dralanor.coffeeshop.crema.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

public class TextViewHelper {

    private static final String STAR_REPLACEMENT = "[*]";

    public static void setSpannableTextViewWithIcon(final Context context, final TextView textView, final int stringId, final int drawableId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String text = context.getString(stringId);

        // Only the first marker gets the icon. "Tap [*] here" spans indices 4 to 7, while "Save"
        // becomes "[*] Save" with the icon over indices 0 to 3.
        int placeholderStart = text.indexOf(STAR_REPLACEMENT);
        if (placeholderStart == -1) {
            text = STAR_REPLACEMENT + " " + text;
            placeholderStart = text.indexOf(STAR_REPLACEMENT);
        }
        builder.append(text);

        ImageSpan favoriteIcon = new ImageSpan(context, drawableId, ImageSpan.ALIGN_BASELINE);
        builder.setSpan(favoriteIcon, placeholderStart, placeholderStart + STAR_REPLACEMENT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }
}
