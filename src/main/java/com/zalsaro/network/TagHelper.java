package com.zalsaro.network;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits question HTML into display items in order: text as SpannableStringBuilder, and the tags
 * text cannot show as objects: &lt;img src="..."&gt; as PictureSpan, &lt;video&gt;cover||url||name&lt;/video&gt;
 * as VideoSpan and &lt;code&gt;...&lt;/code&gt; as CodeSpan.
 */
public class TagHelper {
    private static final Pattern TAG = Pattern.compile(
            "<img[^>]*?src\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>|<video[^>]*>(.*?)</video>|<code[^>]*>(.*?)</code>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public static List<Object> parse(String html) {
        List<Object> items = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return items;
        }
        Matcher matcher = TAG.matcher(html);
        int start = 0;
        while (matcher.find()) {
            addText(items, html.substring(start, matcher.start()));
            if (matcher.group(1) != null) {
                PictureSpan picture = new PictureSpan();
                picture.url = matcher.group(1);
                items.add(picture);
            } else if (matcher.group(2) != null) {
                VideoSpan video = new VideoSpan();
                video.content = matcher.group(2).trim();
                items.add(video);
            } else {
                CodeSpan code = new CodeSpan();
                code.code = matcher.group(3);
                items.add(code);
            }
            start = matcher.end();
        }
        addText(items, html.substring(start));
        return items;
    }

    private static void addText(List<Object> items, String html) {
        if (TextUtils.isEmpty(html.trim())) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        while (text.length() > 0 && Character.isWhitespace(text.charAt(text.length() - 1))) {
            text.delete(text.length() - 1, text.length());
        }
        if (text.length() > 0) {
            items.add(text);
        }
    }

    /** A picture; url is a server path or an absolute url. */
    public static class PictureSpan {
        public String url;
    }

    /** A video, as "cover||videoUrl||name". */
    public static class VideoSpan {
        public String content;
    }

    /** A block of program code, HTML-escaped. */
    public static class CodeSpan {
        public String code;
    }
}
