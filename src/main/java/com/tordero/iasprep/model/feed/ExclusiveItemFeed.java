/*
 * Pairs an integer kind code with a string payload for a feed entry. The public constants 0 to 11
 * name the kinds, but nothing here checks that type is one of them. The payload string is stored
 * as given and is not parsed by this class.
 */
package com.tordero.iasprep.model.feed;

public class ExclusiveItemFeed {
    /**
     * Every shared name except EXCLUSIVE_MODE is numbered two lower here than in ItemFeed. For
     * example, DAILY_MCQ is 2 here and 4 there, so the same int means a different kind in each
     * class.
     */
    public static final int EXCLUSIVE_MODE=0;
    public static final int IMPORTANT_ARTICLE=1;
    public static final int DAILY_MCQ=2;
    public static final int PROGRESS_BAR=3;
    public static final int BANNER=4;
    public static final int ANNOUNCEMENT=5;
    public static final int HANDOUT=6;
    public static final int VIDEO=7;
    public static final int PRELIMS_TEST=8;
    public static final int MAINS_DAILY=9;
    public static final int MENTOR=10;
    public static final int NOTIFICATION=11;

    /**
     * The field is public, so writing it directly has the same effect as calling setType.
     */
    public int type;
    public String feedItemString;
    public ExclusiveItemFeed(int type,String feedItemString)
    {
        this.type=type;
        this.feedItemString=feedItemString;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFeedItemString() {
        return feedItemString;
    }

    public void setFeedItemString(String feedItemString) {
        this.feedItemString = feedItemString;
    }
}
