package com.zalsaro.util;

/**
 * Turns a code snippet into a complete HTML page for a WebView.
 */
public class CodeUtils {

    /** code escaped into a pre block on a page of its own. */
    public static String toHtml(String code) {
        String escaped = code == null ? "" : code.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:0;padding:8px;background:#f6f8fa;}"
                + "pre{margin:0;font-family:monospace;font-size:13px;color:#333333;white-space:pre-wrap;word-wrap:break-word;}</style>"
                + "</head><body><pre><code>" + escaped + "</code></pre></body></html>";
    }
}
