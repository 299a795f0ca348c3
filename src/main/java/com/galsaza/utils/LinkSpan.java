/*
 * Builds a SpannableString in which one substring is clickable. Callers set text, optionally the
 * link text, colour and underline, then call applyLink and read the result with getSpannable. The
 * span reads colour, size and underline from the fields each time it draws, so setters called
 * after applyLink still change its look.
 */
package com.galsaza.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.theme.ThemeColors;

//用于给文本添加超链接
public class LinkSpan {

    private String text = "";
    private String linkText = "";
    private int linkColor = ThemeColors.accentColor;
    private boolean underlined = false;
    /**
     * 0 means the paint keeps its own text size.
     */
    private float textSize = 0;
    /**
     * Null until applyLink runs with non-empty text.
     */
    SpannableString spannable;

    public void setText(String text) {
        this.text = text;
    }

    public void setLink(String text, int color) {
        this.linkText = text;
        this.linkColor = color;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public SpannableString getSpannable() {
        return spannable;
    }

    /**
     * Only the first occurrence of linkText is linked; for example, text "Read the terms" with
     * linkText "terms" gives start 9 and end 14. An empty linkText is replaced by the whole text,
     * and that replacement stays in the field. If linkText is not found, the whole text is linked.
     */
    public void applyLink(final ClickAction action) {
        if (!StringUtils.isEmpty(text)) {
            if (StringUtils.isEmpty(linkText)) {
                linkText = text;
            }
            spannable = new SpannableString(text.toString());
            int start = 0;
            int end = 0;
            start = text.indexOf(linkText);
            if (start < 0) {
                start = 0;
                end = start + text.length();
            } else {
                end = start + linkText.length();
            }
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(linkColor);
                    if (textSize != 0) {
                        ds.setTextSize(textSize);
                    }
                    ds.setUnderlineText(underlined);
                }

                @Override
                public void onClick(View widget) {
                    if (action != null) {
                        action.onClick2();
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public interface ClickAction {
        void onClick2();
    }
}
