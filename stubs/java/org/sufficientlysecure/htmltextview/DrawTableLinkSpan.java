// Stand-in for the html-textview library's DrawTableLinkSpan (org.sufficientlysecure.htmltextview),
// which no registry serves. Written from the app's callers: new DrawTableLinkSpan(),
// setTableLinkText(String), setTextColor(int), passed to HtmlTextView.setDrawTableLinkSpan.
package org.sufficientlysecure.htmltextview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws the link text that HtmlTextView shows in place of a table.
 */
public class DrawTableLinkSpan extends ReplacementSpan {

    private static final String DEFAULT_TABLE_LINK_TEXT = "[tap for table]";

    protected String tableLinkText = DEFAULT_TABLE_LINK_TEXT;
    protected Integer textColor;

    public DrawTableLinkSpan() {
    }

    /** A copy with the same text and colour; one span is needed per table. */
    public DrawTableLinkSpan newInstance() {
        DrawTableLinkSpan span = new DrawTableLinkSpan();
        span.setTableLinkText(tableLinkText);
        if (textColor != null) {
            span.setTextColor(textColor);
        }
        return span;
    }

    public void setTableLinkText(String tableLinkText) {
        this.tableLinkText = tableLinkText;
    }

    public String getTableLinkText() {
        return tableLinkText;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return Math.round(paint.measureText(tableLinkText));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        int oldColor = paint.getColor();
        if (textColor != null) {
            paint.setColor(textColor);
        }
        canvas.drawText(tableLinkText, x, y, paint);
        paint.setColor(oldColor);
    }
}
