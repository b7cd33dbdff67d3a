package com.zalsaro.manager;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.xml.sax.XMLReader;

/**
 * Lets Html.fromHtml keep the formulas of &lt;latex&gt;...&lt;/latex&gt; tags: their source text stays in
 * the line, set in italics.
 */
public class LatexTagHandler implements Html.TagHandler {
    private int start = -1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"latex".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            start = output.length();
        } else if (start >= 0 && start < output.length()) {
            output.setSpan(new StyleSpan(Typeface.ITALIC), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = -1;
        }
    }
}
