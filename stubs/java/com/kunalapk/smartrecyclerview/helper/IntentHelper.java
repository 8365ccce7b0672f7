// Stand-in for IntentHelper (com.kunalapk.smartrecyclerview.helper), a Kotlin object of a library
// no registry serves; Java sees it as the static INSTANCE. Written from the app's callers
// (fragment/FeedFragment, fragment/ExclusiveFeedFragment): getIntent(Context, activity, query).
package com.kunalapk.smartrecyclerview.helper;

import android.content.Context;
import android.content.Intent;

public final class IntentHelper {

    public static final IntentHelper INSTANCE = new IntentHelper();

    private IntentHelper() {
    }

    /**
     * An Intent for the activity class that a notice names (its full class name), carrying the
     * notice's query "a=b&c=d" as String extras a→"b", c→"d". A pair without '=' becomes an
     * extra with an empty value.
     */
    public Intent getIntent(Context context, String activityName, String query) {
        Intent intent = new Intent();
        intent.setClassName(context, activityName);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                intent.putExtra(pair, "");
            } else {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return intent;
    }
}
