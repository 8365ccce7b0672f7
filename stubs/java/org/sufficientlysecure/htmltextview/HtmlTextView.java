// Stand-in for the html-textview library's HtmlTextView (org.sufficientlysecure.htmltextview),
// which no registry serves. Written from the app's callers: setHtml(String),
// setHtml(String, Html.ImageGetter), setClickableTableSpan, setDrawTableLinkSpan; everything else
// the app calls is plain TextView.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that shows HTML. When a ClickableTableSpan is set, each table is replaced by a link
 * (drawn by the DrawTableLinkSpan, if one is set) whose span receives that table's HTML.
 */
public class HtmlTextView extends AppCompatTextView {

    private static final Pattern TABLE = Pattern.compile("<table.*?</table>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final String TABLE_MARK = "\u2063table\u2063";

    private ClickableTableSpan clickableTableSpan;
    private DrawTableLinkSpan drawTableLinkSpan;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClickableTableSpan(ClickableTableSpan clickableTableSpan) {
        this.clickableTableSpan = clickableTableSpan;
    }

    public void setDrawTableLinkSpan(DrawTableLinkSpan drawTableLinkSpan) {
        this.drawTableLinkSpan = drawTableLinkSpan;
    }

    public void setHtml(String html) {
        setHtml(html, null);
    }

    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // Tables are cut out before parsing (Html drops table structure) and marked, so their
        // places can be found again in the parsed text.
        List<String> tables = new ArrayList<>();
        if (clickableTableSpan != null) {
            Matcher matcher = TABLE.matcher(html);
            StringBuffer withoutTables = new StringBuffer();
            while (matcher.find()) {
                tables.add(matcher.group());
                matcher.appendReplacement(withoutTables, "<p>" + TABLE_MARK + "</p>");
            }
            matcher.appendTail(withoutTables);
            html = withoutTables.toString();
        }

        Spanned parsed = Html.fromHtml(html, imageGetter, null);
        if (tables.isEmpty()) {
            setText(parsed);
            return;
        }

        SpannableStringBuilder text = new SpannableStringBuilder(parsed);
        String linkText = drawTableLinkSpan != null ? drawTableLinkSpan.getTableLinkText()
                : new DrawTableLinkSpan().getTableLinkText();
        int from = 0;
        for (String table : tables) {
            int start = text.toString().indexOf(TABLE_MARK, from);
            if (start < 0) {
                break;
            }
            text.replace(start, start + TABLE_MARK.length(), linkText);
            int end = start + linkText.length();

            ClickableTableSpan tableSpan = clickableTableSpan.newInstance();
            tableSpan.setTableHtml(table);
            text.setSpan(tableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (drawTableLinkSpan != null) {
                text.setSpan(drawTableLinkSpan.newInstance(), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = end;
        }
        setText(text);
        // Without a movement method the table links would not take clicks.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
