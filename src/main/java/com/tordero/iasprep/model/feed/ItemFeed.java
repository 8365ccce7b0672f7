/*
 * Pairs an integer kind code (0 to 13 by the constants below) with a string payload for a feed
 * entry. The constructor and setters store both values as given, without checking the code.
 */
package com.tordero.iasprep.model.feed;

public class ItemFeed {
    public static final int EXCLUSIVE_MODE=0;
    /**
     * Adding these two at 1 and 2 moves every later code up by two compared with
     * ExclusiveItemFeed. For example, IMPORTANT_ARTICLE is 3 here but 1 there. A bare int carries
     * no record of which table it came from.
     */
    public static final int CURRENT_AFFAIR=1;
    public static final int STUDY_MATERIAL=2;
    public static final int IMPORTANT_ARTICLE=3;
    public static final int DAILY_MCQ=4;
    public static final int PROGRESS_BAR=5;
    public static final int BANNER=6;
    public static final int ANNOUNCEMENT=7;
    public static final int HANDOUT=8;
    public static final int VIDEO=9;
    public static final int PRELIMS_TEST=10;
    public static final int MAINS_DAILY=11;
    public static final int MENTOR=12;
    public static final int NOTIFICATION=13;
    public int type;
    public String feedItemString;
    public ItemFeed(int type,String feedItemString)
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
