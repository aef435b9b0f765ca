/*
 * Turns each <quc>…</quc> section into a colored, clickable span while Html parses the markup. The
 * opening tag records where the text starts, and the closing tag spans the text gathered since
 * then. Clicks report the span's id and its text to the listener.
 */
package accountx;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.xml.sax.XMLReader;

public class LinkTagHandler implements Html.TagHandler
{
    private int linkColor = Color.parseColor("#29C386");
    /**
     * Ids count up from 0 in the order closing tags appear and are never reset, so reusing the
     * handler for another parse continues the numbering.
     */
    private int linkCount = 0;
    /**
     * Only one start is kept, so for nested quc tags an inner opening overwrites the outer start.
     */
    private int tagStart, tagEnd;
    private OnSpanClickListener listener;

    public void setLinkColor(int color) {
        linkColor = color;
    }

    public void setOnSpanClickListener(OnSpanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

        if (tag.equalsIgnoreCase("quc")) {
            if (opening) {
                // For "a <quc>Terms</quc>" this records 2, the output length at the opening tag,
                // and closing records 7, so the span covers "Terms".
                tagStart = output.length();
            } else {
                addLinkSpan(tag, output, xmlReader);
            }
        }
    }

    private void addLinkSpan(String s, Editable editable, XMLReader xmlReader) {
        tagEnd = editable.length();
        CharSequence text = editable.subSequence(tagStart, tagEnd);

        ClickableSpan span = new ClickableTagSpan(linkCount, text.toString());

        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the link.
        editable.setSpan(span, tagStart, tagEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(linkColor);
        editable.setSpan(colorSpan, tagStart, tagEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        linkCount++;
    }

    private class ClickableTagSpan extends ClickableSpan {
        private int spanId;
        private String text;

        public ClickableTagSpan(int id, String s) {
            spanId = id;
            text = s;
        }

        @Override
        public void onClick(View widget) {
            // The listener is read at click time, so setting it after parsing still takes effect.
            if (listener != null) listener.onSpanClick(widget, spanId, text);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets the color again at draw time and drops the underline that ClickableSpan draws
            // by default.
            ds.setColor(linkColor);
            ds.setUnderlineText(false);
        }
    }

    public interface OnSpanClickListener {
        void onSpanClick(View widget, int spanId, String text);
    }
}
