// Stand-in for the html-textview library's ClickableTableSpan (org.sufficientlysecure.htmltextview),
// which no registry serves. Written from the app's callers: the app subclasses it
// (util.ClickableTableSpanImpl) and HtmlTextView hands each table's HTML to a fresh copy.
package org.sufficientlysecure.htmltextview;

import android.text.style.ClickableSpan;

/**
 * Click target put over the link text that stands in for a table. Subclasses decide what a click
 * does with {@link #getTableHtml()}.
 */
public abstract class ClickableTableSpan extends ClickableSpan {

    protected String tableHtml;

    /** A new span of the same kind; HtmlTextView makes one per table. */
    public abstract ClickableTableSpan newInstance();

    public void setTableHtml(String tableHtml) {
        this.tableHtml = tableHtml;
    }

    public String getTableHtml() {
        return tableHtml;
    }
}
