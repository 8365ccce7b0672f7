/*
 * Wraps the app's default SharedPreferences in one process-wide instance that stores flags,
 * counters, tokens, reading and speech settings, and JSON caches of content lists. Every setter
 * writes through one shared Editor and commits right away, so the value is on disk when the call
 * returns. Object values pass through Jackson's ObjectMapper. Save methods serialize to a string
 * key; getters either return that raw string or deserialize it, falling back to null or an empty
 * list. The update methods read a cached JSON list, swap in the entries whose id matches the given
 * item, and write the whole list back, so the matching save must already have run.
 */
package com.tordero.iasprep.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.model.Video.BookmarkedItemList;
import com.tordero.iasprep.model.Video.UngroupedVideos;
import com.tordero.iasprep.model.Video.UngroupedVideosList;
import com.tordero.iasprep.model.Video.VideoSeries;
import com.tordero.iasprep.model.Video.VideosList;
import com.tordero.iasprep.model.articles.ArticlesForDate;
import com.tordero.iasprep.model.bookmarks.BookmarkedVideos;
import com.tordero.iasprep.model.currentaffairs.CurrentAffairsForDate;
import com.tordero.iasprep.model.feed.ArticleFeed;
import com.tordero.iasprep.model.feed.CurrentAffairFeed;
import com.tordero.iasprep.model.feed.MentorArticlesFeed;
import com.tordero.iasprep.model.mainsquestions.AnswerImagesAndIcon;
import com.tordero.iasprep.model.mainsquestions.MainsDailyQuestionList;
import com.tordero.iasprep.model.mentorarticles.DateWiseMentorArticleList;
import com.tordero.iasprep.model.prelims.Offer;
import com.tordero.iasprep.model.prelims.PrelimsTestDetail;
import com.tordero.iasprep.model.prelims.TestList;
import com.tordero.iasprep.model.prelims.TestSeries;
import com.tordero.iasprep.model.user.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Callers that read the raw JSON getters must treat two values as meaning no usable data:
 * "not_found", when nothing was ever saved, and "error", when serialization failed in a save or
 * update.
 */
public class SharedPreferenceManager {

    /**
     * Created lazily by getInstance and reused for the rest of the process.
     */
    private static SharedPreferenceManager sharedPreferencesInstance;
    private SharedPreferences sharedPreferences;
    /**
     * Created once in the constructor and shared by every writer. Because it is shared, any put
     * left without a commit would be written by the next method's commit.
     */
    private SharedPreferences.Editor editor;
    private final String TAG = "SharedPreferenceManager";

    /**
     * Keeps the application context rather than the caller's, so the cached instance does not hold
     * on to an Activity. After the first call, the context argument is ignored.
     */
    public static SharedPreferenceManager getInstance(Context context) {
        if (sharedPreferencesInstance == null) {
            sharedPreferencesInstance = new SharedPreferenceManager(context.getApplicationContext());
        }
        return sharedPreferencesInstance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private SharedPreferenceManager(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
    }

    /**
     * Removes every key in the file, including tokens, counters, cached lists and flags.
     * Afterwards each getter returns its default, so isFirstLogin reads true again.
     */
    public void clearSharedPreference() {
        editor.clear();
        editor.commit();
        editor.apply();
    }

    /**
     * After this call, isFirstLogin returns false until the file is cleared.
     */
    public void setFirstLoginFlagToFalse() {
        editor.putBoolean("is_first_login", false);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install or a cleared file counts as a first login.
     */
    public Boolean isFirstLogin() {
        return sharedPreferences.getBoolean("is_first_login", true);
    }

    public void setNightModeEnabled(boolean isNightModeEnabled) {
        editor.putBoolean("isNightModeEnabled", isNightModeEnabled);
        editor.commit();
    }

    public Boolean isNightModeEnabled() {
        return sharedPreferences.getBoolean("isNightModeEnabled", false);
    }

    public void setNotificationDialogEnabled(boolean isNotificationDialogEnabled) {
        editor.putBoolean("Dialog_enable", isNotificationDialogEnabled);
        editor.commit();
    }

    /**
     * Reads the key that setNotificationDialogEnabled writes and defaults to true when it was
     * never set.
     */
    public Boolean isNotificationAllowed() {
        return sharedPreferences.getBoolean("Dialog_enable", true);
    }

    /**
     * Returns 0 before any setLaunchCount call.
     */
    public int getLaunchCount() {
        return sharedPreferences.getInt("launch_count", 0);
    }

    public void setLaunchCount(int count) {
        editor.putInt("launch_count", count);
        editor.commit();
    }

    /**
     * setShowcasedToTrue and setShowcasedToFalse write the same key that isShowcased reads, which
     * defaults to false.
     */
    public void setShowcasedToTrue() {
        editor.putBoolean("is_showcased", true);
        editor.commit();
    }

    public Boolean isShowcased() {
        return sharedPreferences.getBoolean("is_showcased", false);
    }

    public void setShowcasedToFalse() {
        editor.putBoolean("is_showcased", false);
        editor.commit();
    }

    /**
     * Save User api token.
     *
     * @param token
     */
    public void setToken(String token) {
        editor.putString("token", token);
        editor.commit();
    }

    /**
     * Returns the literal "not_found" rather than null when no token was saved, so callers compare
     * against that string.
     */
    public String getToken() {
        return sharedPreferences.getString("token", "not_found");
    }

    /**
     * Save User api refresh token.
     *
     * @param token refresh token
     */
    public void setRefreshToken(String token) {
        editor.putString("refresh_token", token);
        editor.commit();
    }

    /**
     * Advances the reading size one step, saves it and returns it. From the default 14 it goes to
     * 16, then 18, then back to 14. Only an exact 18 wraps, so a size such as 15 stored through
     * setReadingFontSize steps to 17, 19, 21 and never resets.
     */
    public int getIncreasedFontSize() {
        int fontSize = sharedPreferences.getInt("font_size", 14);
        if (fontSize != 18) {
            fontSize += 2;
        } else {
            fontSize = 14;
        }
        editor.putInt("font_size", fontSize);
        editor.commit();
        return fontSize;
    }

    public int getReadingFontSize() {
        return sharedPreferences.getInt("font_size", 14);
    }

    /**
     * Accepts any int, and getIncreasedFontSize continues from whatever value is stored here.
     */
    public void setReadingFontSize(int fontSize) {
        editor.putInt("font_size", fontSize);
        editor.commit();
    }

    /**
     * Chooses the speech locale in three steps. The starting default is the "hin" tag on API 24
     * (N) and above, and English below that. A stored "english" or a recorded TTS error forces
     * English. Any other stored value gives the "hin" tag, and when nothing is stored the API
     * default stands. For example, with no preference, API 23 yields English and API 24 yields the
     * "hin" tag.
     */
    public Locale getLocale() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Locale.forLanguageTag("hin");
        } else {
            locale = Locale.ENGLISH;
        }
        String prefLocale = sharedPreferences.getString("locale", "not_found");
        if (prefLocale.equals("english") || getErrorWhileTTS()) {
            locale = Locale.ENGLISH;
        } else if (!prefLocale.equals("not_found")) {
            locale = Locale.forLanguageTag("hin");
        }
        return locale;
    }

    /**
     * While this flag is true, getLocale returns English whatever locale is stored.
     */
    public void updateErrorWhileTTS(boolean status){
        editor.putBoolean("tts_error", status);
        editor.commit();
    }

    public Boolean getErrorWhileTTS() {
        return sharedPreferences.getBoolean("tts_error", false);
    }

    /**
     * getLocale only tests for "english" against every other string, so any other value saved here
     * selects the "hin" tag.
     */
    public void setLocale(String locale) {
        editor.putString("locale", locale);
        editor.commit();
    }

    /**
     * Returns 0.90 when unset.
     */
    public float getSpeechRate() {
        return sharedPreferences.getFloat("speech_rate", 0.90f);
    }

    public void setSpeechRate(float fSpeechRate) {
        editor.putFloat("speech_rate", fSpeechRate);
        editor.commit();
    }

    /**
     * Returns 1.0 when unset.
     */
    public float getPitch() {
        return sharedPreferences.getFloat("pitch", 1.0f);
    }

    public void setPitch(float fPitch) {
        editor.putFloat("pitch", fPitch);
        editor.commit();
    }

    /**
     * Uses the same "not_found" sentinel as getToken.
     */
    public String getRefreshToken() {
        return sharedPreferences.getString("refresh_token", "not_found");
    }

    /**
     * Stores milliseconds since the epoch. A null date throws before anything is written.
     */
    public void setPopUpDate(Date date) {
        editor.putLong("pop_up_date", date.getTime());
        editor.commit();
    }

    /**
     * With no saved date, the stored long defaults to 0 and the result is the epoch. That compares
     * as earlier than any real date saved by setPopUpDate.
     */
    public Date getPopUpDate() {
        return new Date(sharedPreferences.getLong("pop_up_date", 0));
    }

    /**
     * Serializes the whole UserInfo to JSON. If that fails, only a debug log is written and any
     * earlier saved value stays.
     */
    public void saveUserInfo(UserInfo userInfo) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("user_info", mapper.writeValueAsString(userInfo));
            editor.commit();
        } catch (Exception e) {
            Log.d(TAG, "Error while saving user info into shared preference");
        }

    }

    /**
     * Returns null both when nothing is saved and when the stored JSON no longer parses into
     * UserInfo, so callers must check for null.
     */
    public UserInfo getSavedUserInfo() {
        String savedUserInfo = sharedPreferences.getString("user_info", "not_found");
        if (!savedUserInfo.equals("not_found")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                return mapper.readValue(savedUserInfo, UserInfo.class);
            } catch (Exception e) {
                Log.d(TAG, "Error while getting user info from shared preference");
            }

        }
        return null;
    }

    /**
     * If serialization fails, nothing is written and the previous pop-up stays stored.
     */
    public void saveCurrentAffairPopUp(CurrentAffairFeed caPopUp) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("ca_popup", mapper.writeValueAsString(caPopUp));
            editor.commit();
        } catch (Exception e) {
            Log.d(TAG, "Error while saving CA Popup into shared preference");
        }

    }

    /**
     * Logs the raw stored string, then returns the parsed feed. It returns null when the key is
     * missing or the JSON fails to parse.
     */
    public CurrentAffairFeed getCurrentAffairPopUp() {
        String savedCurrentAffair = sharedPreferences.getString("ca_popup", "not_found");
        Log.d(TAG, "SavedCurrentAffair Pref:- " + savedCurrentAffair);
        if (!savedCurrentAffair.equals("not_found")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                CurrentAffairFeed caPopUp = mapper.readValue(savedCurrentAffair, CurrentAffairFeed.class);
                Log.d(TAG, "Got String shared preference:- " + caPopUp);
                return caPopUp;
            } catch (Exception e) {
                Log.d(TAG, "Error while getting CA Popup from shared preference");
            }

        }
        return null;
    }

    public void saveArticlePopUp(ArticleFeed articlePopUp) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("at_popup", mapper.writeValueAsString(articlePopUp));
            editor.commit();
        } catch (Exception e) {
            Log.d(TAG, "Error while saving AT Popup into shared preference");
        }
    }

    /**
     * Follows the same missing-or-parse-failure-gives-null rule as getCurrentAffairPopUp, for the
     * article pop-up key.
     */
    public ArticleFeed getArticlePopUp() {
        String savedArticle = sharedPreferences.getString("at_popup", "not_found");
        Log.d(TAG, "SavedCurrentAffair Pref:- " + savedArticle);
        if (!savedArticle.equals("not_found")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                ArticleFeed articlePopUp = mapper.readValue(savedArticle, ArticleFeed.class);
                Log.d(TAG, "Got String shared preference:- " + articlePopUp);
                return articlePopUp;
            } catch (Exception e) {
                Log.d(TAG, "Error while getting AT Popup from shared preference");
            }

        }
        return null;
    }

    /**
     * Uses its own key, separate from the article pop-up, so the two values never overwrite each
     * other.
     */
    public void saveMentorArticlePopUp(MentorArticlesFeed mentorArticlePopUp) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("at_mentor_popup", mapper.writeValueAsString(mentorArticlePopUp));
            editor.commit();
        } catch (Exception e) {
            Log.d(TAG, "Error while saving AT Popup into shared preference");
        }
    }

    /**
     * Returns null when nothing is saved or the stored JSON fails to parse as MentorArticlesFeed.
     */
    public MentorArticlesFeed getMentorArticlePopUp() {
        String savedArticle = sharedPreferences.getString("at_mentor_popup", "not_found");
        Log.d(TAG, "SavedCurrentAffair Pref:- " + savedArticle);
        if (!savedArticle.equals("not_found")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                MentorArticlesFeed articlePopUp = mapper.readValue(savedArticle, MentorArticlesFeed.class);
                Log.d(TAG, "Got String shared preference:- " + articlePopUp);
                return articlePopUp;
            } catch (Exception e) {
                Log.d(TAG, "Error while getting AT Popup from shared preference");
            }

        }
        return null;
    }

    /**
     * Uses the caller's id string itself as the key. An id equal to any other key in this file
     * would therefore read or overwrite that setting.
     */
    public void updateBookmark(String id, boolean isBookmark) {
        editor.putBoolean(id, isBookmark);
        editor.commit();
    }

    /**
     * Returns false for ids that were never stored.
     */
    public Boolean getBookmark(String id) {
        return sharedPreferences.getBoolean(id, false);
    }

    /**
     * If serialization fails, the key is set to the literal "error" instead of being left alone,
     * so a failed save replaces the previous list. The commit runs in both branches.
     */
    public void saveBookmarkedCurrentAffairList(ArrayList<CurrentAffairFeed> caList) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("bookmarked_current_affairs_list", mapper.writeValueAsString(caList));

        } catch (Exception e) {
            editor.putString("bookmarked_current_affairs_list", "error");
        }
        editor.commit();
    }

    /**
     * Returns raw JSON, "error" or "not_found", and leaves parsing to the caller.
     */
    public String getBookmarkedCurrentAffairList() {
        return sharedPreferences.getString("bookmarked_current_affairs_list", "not_found");
    }

    /**
     * Uses the same replace-with-"error"-on-failure rule as the bookmarked list, for the recent
     * current affairs key.
     */
    public void saveRecentCurrentAffairList(ArrayList<CurrentAffairFeed> caList) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("recent_current_affairs_list", mapper.writeValueAsString(caList));

        } catch (Exception e) {
            editor.putString("recent_current_affairs_list", "error");
        }
        editor.commit();
    }

    /**
     * A serialization failure stores "error" under the recent mains key.
     */
    public void saveRecentMainsQuestionsList(ArrayList<MainsDailyQuestionList> list) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("recent_mains_questions_list", mapper.writeValueAsString(list));

        } catch (Exception e) {
            editor.putString("recent_mains_questions_list", "error");
        }
        editor.commit();
    }

    public String getRecentMainsQuestionsList() {
        return sharedPreferences.getString("recent_mains_questions_list", "not_found");
    }

    public void saveGalleryImagesList(List<AnswerImagesAndIcon> list) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("gallery_images_list", mapper.writeValueAsString(list));

        } catch (Exception e) {
            editor.putString("gallery_images_list", "error");
        }
        editor.commit();
    }

    /**
     * Starts with an empty list and replaces it only when parsing succeeds. A missing key yields
     * "not_found" and a failed save yields "error"; neither is valid JSON, so both paths end in
     * the catch and return the empty list.
     */
    public List<AnswerImagesAndIcon> getGalleryImagesList() {
        List<AnswerImagesAndIcon> list = new ArrayList<>();
        String listJSON = sharedPreferences.getString("gallery_images_list", "not_found");

        ObjectMapper objectMapper = new ObjectMapper();
        try {
            list = objectMapper.readValue(listJSON, new TypeReference<List<AnswerImagesAndIcon>>() {
            });

        } catch (Exception e) {
            Log.e("SharePref", "Error occurred while fetching gallery_images_list");
        }
        return list;
    }

    public String getMonthCurrentAffairList() {
        return sharedPreferences.getString("month_current_affairs_list", "not_found");
    }

    /**
     * The counter starts at 1, not 0, and resetEmailResendCounter returns it to 1.
     */
    public int getEmailResendCounter() {
        return sharedPreferences.getInt("email_resend_counter", 1);
    }

    /**
     * Reads, then writes: the new value is the current count plus one, so the first call turns the
     * default 1 into 2.
     */
    public void increaseEmailResendCounter() {
        int value = getEmailResendCounter() + 1;
        editor.putInt("email_resend_counter", value);
        editor.commit();
    }

    public void resetEmailResendCounter() {
        editor.putInt("email_resend_counter", 1);
        editor.commit();
    }

    /**
     * Uses the same start-at-1 scheme as the email counter, under a separate key, so the two
     * counters move independently.
     */
    public int getMobileResendCounter() {
        return sharedPreferences.getInt("mobile_resend_counter", 1);
    }

    public void increaseMobileResendCounter() {
        int value = getMobileResendCounter() + 1;
        editor.putInt("mobile_resend_counter", value);
        editor.commit();
    }

    public void resetMobileResendCounter() {
        editor.putInt("mobile_resend_counter", 1);
        editor.commit();
    }

    /**
     * Falls back to a built-in number when none has been saved.
     */
    public String getOTPContactNumber() {
        return sharedPreferences.getString("otp_contact_number", "5550100100");
    }

    public void addOTPContactNumber(String number) {
        editor.putString("otp_contact_number", number);
        editor.commit();
    }

    /**
     * Falls back to a built-in address when none has been saved.
     */
    public String getOTPContactMail() {
        return sharedPreferences.getString("otp_contact_mail", "admin@mail.example");
    }

    public void addOTPContactMail(String mail) {
        editor.putString("otp_contact_mail", mail);
        editor.commit();
    }

    public void updateEmailOTPSkipFlag(Boolean flag){
        editor.putBoolean("skip_email_verification",flag);
        editor.commit();
    }

    public Boolean getEmailOTPSkipFlag(){
        return sharedPreferences.getBoolean("skip_email_verification",false); //By Default it should be false.
    }

    /**
     * If serialization fails, the month list key becomes "error", and updateMonthCurrentAffairList
     * will then fail to parse it.
     */
    public void saveMonthCurrentAffairList(ArrayList<CurrentAffairsForDate> caList) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("month_current_affairs_list", mapper.writeValueAsString(caList));

        } catch (Exception e) {
            editor.putString("month_current_affairs_list", "error");
        }
        editor.commit();
    }

    public void saveMonthCurrentAffairPage(int page) {
        editor.putInt("month_current_affairs_page", page);
        editor.commit();
    }

    /**
     * Page numbers default to 1 when unset.
     */
    public int getMonthCurrentAffairPage() {
        return sharedPreferences.getInt("month_current_affairs_page", 1);
    }

    public void saveMonthArticlePage(int page) {
        editor.putInt("month_articles_page", page);
        editor.commit();
    }

    public int getMonthArticlePage() {
        return sharedPreferences.getInt("month_articles_page", 1);
    }

    /**
     * Replaces the cached copy of one current-affairs item inside the month list. It parses the
     * stored JSON into date groups, walks every group's items and swaps in caFeed wherever the id
     * matches. The walk does not stop at the first match, so an item listed under several dates is
     * replaced in each. If the key still holds "not_found" or "error", parsing throws and the
     * catch stores "error". The month list must therefore be saved before this is called.
     */
    public void updateMonthCurrentAffairList(CurrentAffairFeed caFeed) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String MonthCurrentAffairListJSON = getMonthCurrentAffairList();
            ArrayList<CurrentAffairsForDate> MonthCurrentAffairList = mapper.readValue(MonthCurrentAffairListJSON, new TypeReference<ArrayList<CurrentAffairsForDate>>() {
            });
            for (int i = 0; i < MonthCurrentAffairList.size(); i++) {
                ArrayList<CurrentAffairFeed> currentAffairFeeds = MonthCurrentAffairList.get(i).getCurrentAffairList();
                for (int j = 0; j < currentAffairFeeds.size(); j++) {
                    if (currentAffairFeeds.get(j).getId().equals(caFeed.getId())) {
                        MonthCurrentAffairList.get(i).getCurrentAffairList().set(j, caFeed);
                    }
                }
            }
            editor.putString("month_current_affairs_list", mapper.writeValueAsString(MonthCurrentAffairList));

        } catch (Exception e) {
            editor.putString("month_current_affairs_list", "error");
        }
        editor.commit();
    }

    /**
     * Returns the raw string written by saveRecentCurrentAffairList, or "not_found".
     */
    public String getRecentCurrentAffairList() {
        return sharedPreferences.getString("recent_current_affairs_list", "not_found");
    }

    public void saveRecentArticlesList(ArrayList<ArticleFeed> list) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("recent_articles_list", mapper.writeValueAsString(list));

        } catch (Exception e) {
            editor.putString("recent_articles_list", "error");
        }
        editor.commit();
    }

    /**
     * A serialization failure stores "error" under the recent mentor articles key.
     */
    public void saveRecentMentorArticlesList(ArrayList<MentorArticlesFeed> list) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("recent_mentor_articles_list", mapper.writeValueAsString(list));

        } catch (Exception e) {
            editor.putString("recent_mentor_articles_list", "error");
        }
        editor.commit();
    }

    public String getRecentMentorArticlesList() {
        return sharedPreferences.getString("recent_mentor_articles_list", "not_found");
    }

    /**
     * A failure stores "error", replacing the previously bookmarked articles.
     */
    public void saveBookmarkedArticleList(ArrayList<ArticleFeed> list) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("bookmarked_articles_list", mapper.writeValueAsString(list));

        } catch (Exception e) {
            editor.putString("bookmarked_articles_list", "error");
        }
        editor.commit();
    }

    public String getBookmarkedArticleList() {
        return sharedPreferences.getString("bookmarked_articles_list", "not_found");
    }

    public void saveBookmarkedMentorArticleList(ArrayList<MentorArticlesFeed> list) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("bookmarked_mentor_articles_list", mapper.writeValueAsString(list));

        } catch (Exception e) {
            editor.putString("bookmarked_mentor_articles_list", "error");
        }
        editor.commit();
    }

    public String getBookmarkedMentorArticleList() {
        return sharedPreferences.getString("bookmarked_mentor_articles_list", "not_found");
    }

    /**
     * Returns the raw string for updateMonthArticleList and other readers, or "not_found" when
     * nothing was saved.
     */
    public String getMonthArticlesList() {
        return sharedPreferences.getString("month_articles_list", "not_found");
    }

    public String getVideoList() {
        return sharedPreferences.getString("video_list", "not_found");
    }

    public String getUngroupedVideoList() {
        return sharedPreferences.getString("individual_video_list", "not_found");
    }

    public String getBookmarkedVideoList() {
        return sharedPreferences.getString("individual_video_list", "not_found");
    }

    /**
     * A failure stores "error" under the month articles key.
     */
    public void saveMonthArticlesList(ArrayList<ArticlesForDate> list) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("month_articles_list", mapper.writeValueAsString(list));

        } catch (Exception e) {
            editor.putString("month_articles_list", "error");
        }
        editor.commit();
    }

    /**
     * A failure stores "error" under the month mentor articles key, and
     * updateMentorMonthArticleList will then fail to parse it.
     */
    public void saveMonthMentorArticlesList(ArrayList<DateWiseMentorArticleList> list) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("month_mentor_articles_list", mapper.writeValueAsString(list));

        } catch (Exception e) {
            editor.putString("month_mentor_articles_list", "error");
        }
        editor.commit();
    }

    public String getMonthMentorArticlesList() {
        return sharedPreferences.getString("month_mentor_articles_list", "not_found");
    }

    /**
     * Runs the same replace-by-id walk as updateMonthCurrentAffairList over date-wise mentor
     * article groups. Every matching entry is replaced, and any failure stores "error" under the
     * mentor month key.
     */
    public void updateMentorMonthArticleList(MentorArticlesFeed articleFeed) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String MonthArticleListJSON = getMonthMentorArticlesList();
            ArrayList<DateWiseMentorArticleList> MonthArticleList = mapper.readValue(MonthArticleListJSON, new TypeReference<ArrayList<DateWiseMentorArticleList>>() {
            });
            for (int i = 0; i < MonthArticleList.size(); i++) {
                ArrayList<MentorArticlesFeed> articleFeeds = MonthArticleList.get(i).getMentorArticleList();
                for (int j = 0; j < articleFeeds.size(); j++) {
                    if (articleFeeds.get(j).getId().equals(articleFeed.getId())) {
                        MonthArticleList.get(i).getMentorArticleList().set(j, articleFeed);
                    }
                }
            }
            editor.putString("month_mentor_articles_list", mapper.writeValueAsString(MonthArticleList));

        } catch (Exception e) {
            editor.putString("month_mentor_articles_list", "error");
        }
        editor.commit();
    }

    /**
     * Serializes one PrelimsTestDetail rather than a list. If that fails, the key holds "error".
     */
    public void savePrelimsTestList(PrelimsTestDetail list) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("prelims_test_list", mapper.writeValueAsString(list));
        } catch (Exception e) {
            editor.putString("prelims_test_list", "error");
        }
        editor.commit();

    }

    public String getPrelimsTestList() {
        return sharedPreferences.getString("prelims_test_list", "not_found");
    }

    /**
     * Parses the saved test detail and replaces each test in its test series whose id matches. Any
     * failure stores "error" under the prelims key. That includes a series that is missing,
     * because its null dereference is caught, and a key still at "not_found".
     */
    public void updatePrelimsTestList(TestList test) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String prelimsListJSON = getPrelimsTestList();
            PrelimsTestDetail prelimsTestDetail = mapper.readValue(prelimsListJSON, new TypeReference<PrelimsTestDetail>() {
            });

            TestSeries testSeries = prelimsTestDetail.getTestSeries();
            List<TestList> testLists = testSeries.getTestList();

            for (int i = 0; i < testLists.size(); i++) {
                if (testLists.get(i).getId().equals(test.getId())) {
                    prelimsTestDetail.getTestSeries().getTestList().set(i, test);
                }
            }
            editor.putString("prelims_test_list", mapper.writeValueAsString(prelimsTestDetail));

        } catch (Exception e) {
            editor.putString("prelims_test_list", "error");
        }
        editor.commit();
    }

    /**
     * A failure stores "error" under the video list key.
     */
    public void saveVideoList(ArrayList<VideosList> videoList) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("video_list", mapper.writeValueAsString(videoList));

        } catch (Exception e) {
            editor.putString("video_list", "error");
        }
        editor.commit();
    }

    /**
     * Runs the same replace-by-id walk as the other month-list updates, over article date groups.
     * A missing or broken cache turns the key into "error".
     */
    public void updateMonthArticleList(ArticleFeed articleFeed) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String MonthArticleListJSON = getMonthArticlesList();
            ArrayList<ArticlesForDate> MonthArticleList = mapper.readValue(MonthArticleListJSON, new TypeReference<ArrayList<ArticlesForDate>>() {
            });
            for (int i = 0; i < MonthArticleList.size(); i++) {
                ArrayList<ArticleFeed> articleFeeds = MonthArticleList.get(i).getArticleList();
                for (int j = 0; j < articleFeeds.size(); j++) {
                    if (articleFeeds.get(j).getId().equals(articleFeed.getId())) {
                        MonthArticleList.get(i).getArticleList().set(j, articleFeed);
                    }
                }
            }
            editor.putString("month_articles_list", mapper.writeValueAsString(MonthArticleList));

        } catch (Exception e) {
            editor.putString("month_articles_list", "error");
        }
        editor.commit();
    }

    /**
     * Handles failures differently from the month-list updates: the write and the commit sit
     * inside the try. On any error, including a cast failure or a parse failure, only a log line
     * is written and the stored video JSON keeps its previous value. Each group's list is cast to
     * ArrayList before the id walk.
     */
    public void updateVideoList(VideosList videoFeed) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String VideoFeedJson = getVideoList();
            ArrayList<VideoSeries> videoFeedList = mapper.readValue(VideoFeedJson, new TypeReference<ArrayList<VideoSeries>>() {
            });
            for (int i = 0; i < videoFeedList.size(); i++) {
                ArrayList<VideosList> videoFeeds = (ArrayList<VideosList>) videoFeedList.get(i).getVideosList();
                for (int j = 0; j < videoFeeds.size(); j++) {
                    if (videoFeeds.get(j).getId().equals(videoFeed.getId())) {
                        videoFeedList.get(i).getVideosList().set(j, videoFeed);
                    }
                }
            }
            editor.putString("video_list", mapper.writeValueAsString(videoFeedList));
            editor.commit();

        } catch (Exception e) {
            Log.d(TAG, "Error while updating video list in shared preference");
        }
    }

    /**
     * Runs the same replace-by-id walk over ungrouped video groups and writes back to the
     * individual video key. Errors are logged and leave the stored value untouched.
     */
    public void updateUngrouppedVideoList(UngroupedVideosList videoFeed) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String VideoFeedJson = getUngroupedVideoList();
            ArrayList<UngroupedVideos> videoFeedList = mapper.readValue(VideoFeedJson, new TypeReference<ArrayList<UngroupedVideos>>() {
            });
            for (int i = 0; i < videoFeedList.size(); i++) {
                ArrayList<UngroupedVideosList> videoFeeds = (ArrayList<UngroupedVideosList>) videoFeedList.get(i).getUngroupedVideosList();
                for (int j = 0; j < videoFeeds.size(); j++) {
                    if (videoFeeds.get(j).getId().equals(videoFeed.getId())) {
                        videoFeedList.get(i).getUngroupedVideosList().set(j, videoFeed);
                    }
                }
            }
            editor.putString("individual_video_list", mapper.writeValueAsString(videoFeedList));
            editor.commit();

        } catch (Exception e) {
            Log.d(TAG, "Error while updating ungrouped video list in shared preference");
        }
    }
    /**
     * Reads through getBookmarkedVideoList and writes back to the individual video key, parsing
     * the value as bookmarked-video groups. Errors are swallowed without a log, leaving the stored
     * value unchanged.
     */
    public void updateBookmarkedVideoList(BookmarkedItemList videoFeed) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String VideoFeedJson = getBookmarkedVideoList();
            ArrayList<BookmarkedVideos> videoFeedList = mapper.readValue(VideoFeedJson, new TypeReference<ArrayList<BookmarkedVideos>>() {
            });
            for (int i = 0; i < videoFeedList.size(); i++) {
                ArrayList<BookmarkedItemList> videoFeeds = (ArrayList<BookmarkedItemList>) videoFeedList.get(i).getBookmarkedItemList();
                for (int j = 0; j < videoFeeds.size(); j++) {
                    if (videoFeeds.get(j).getId().equals(videoFeed.getId())) {
                        videoFeedList.get(i).getBookmarkedItemList().set(j, videoFeed);
                    }
                }
            }
            editor.putString("individual_video_list", mapper.writeValueAsString(videoFeedList));
            editor.commit();

        } catch (Exception e) {

        }
    }

    public String getRecentArticlesList() {
        return sharedPreferences.getString("recent_articles_list", "not_found");
    }

    public void setPostWasLoadedAtLeastOnce(Boolean isPostsWasLoadedAtLeastOnce) {
        editor.putBoolean("isPostsWasLoadedAtLeastOnce", isPostsWasLoadedAtLeastOnce);
        editor.commit();
    }

    /**
     * Returns false until setPostWasLoadedAtLeastOnce stores true.
     */
    public Boolean isPostWasLoadedAtLeastOnce() {
        return sharedPreferences.getBoolean("isPostsWasLoadedAtLeastOnce", false);
    }

    /**
     * Stores the caller-built string as is. This key, like the answer and solution keys, holds one
     * value for all tests, unlike the per-test timer keys below.
     */
    public void saveAttempts(String attempts) {
        editor.putString("attempts", attempts);
        editor.commit();
    }

    public String getAttempts() {
        return sharedPreferences.getString("attempts", "not_found");
    }

    public void saveAnswers(String answers) {
        editor.putString("answer", answers);
        editor.commit();
    }

    public String getAnswers() {
        return sharedPreferences.getString("answer", "not_found");
    }

    public void saveSolutions(String solutions) {
        editor.putString("solutions", solutions);
        editor.commit();
    }

    public String getSolutions() {
        return sharedPreferences.getString("solutions", "not_found");
    }

    /**
     * Builds a separate key for each test: test id 42 gives test_time_left_42, so timers for
     * different tests do not collide.
     */
    public void saveTestTimeLeft(String testId, long timeLeft) {
        editor.putLong("test_time_left_" + testId, timeLeft);
        editor.commit();
    }

    /**
     * Returns 0 for a test that was never saved.
     */
    public long getTestTimeLeft(String testId) {
        return sharedPreferences.getLong("test_time_left_" + testId, 0L);
    }

    /**
     * Uses a per-test key built the same way as the timer key. The flag reads false when unset.
     */
    public void saveTestRunning(String testId, Boolean isRunning) {
        editor.putBoolean("test_running_" + testId, isRunning);
        editor.commit();
    }

    public Boolean getTestRunning(String testId) {
        return sharedPreferences.getBoolean("test_running_" + testId, false);
    }

    /**
     * Parses the saved user info on each call rather than caching it. It returns false when
     * nothing is saved, when parsing fails, when the personal info is missing (its null
     * dereference is caught) or when the internal-student flag is null. Otherwise it returns the
     * stored flag.
     */
    public Boolean isInternalStudent(){
        String savedUserInfo = sharedPreferences.getString("user_info", "not_found");
        if (!savedUserInfo.equals("not_found")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                UserInfo userInfo = mapper.readValue(savedUserInfo, UserInfo.class);
                return userInfo.getPersonalInfo().getIsInternalStudent() == null ?
                        false : userInfo.getPersonalInfo().getIsInternalStudent();
            } catch (Exception e) {
                Log.d(TAG, "Error while getting user info from shared preference");
            }
        }
        return false;
    }

    public void setExclusiveMode(Boolean exclusiveMode) {
        editor.putBoolean("exclusive_mode", exclusiveMode);
        editor.commit();
    }

    /**
     * Returns false when unset.
     */
    public Boolean getExclusiveMode() {
        return sharedPreferences.getBoolean("exclusive_mode", false);
    }

    public void setExclusivePopUpShown(Boolean exclusivePopUpShown) {
        editor.putBoolean("is_exclusive_pop_up_shown", exclusivePopUpShown);
        editor.commit();
    }

    /**
     * Returns false until setExclusivePopUpShown stores true.
     */
    public Boolean isExclusivePopUpShown() {
        return sharedPreferences.getBoolean("is_exclusive_pop_up_shown", false);
    }


    public void setLatestVersionSupported(Boolean latestVersion) {
        editor.putBoolean("is_latest_version", latestVersion);
        editor.commit();
    }

    /**
     * Returns false until a caller stores a value.
     */
    public Boolean isLatestVersion() {
        return sharedPreferences.getBoolean("is_latest_version", false);
    }

    public void saveExamTime(String examTime) {
        editor.putString("examtime", examTime);
        editor.commit();
    }

    /**
     * Both exam-time getters default to the string "0" rather than "not_found", so callers must
     * check for "0".
     */
    public String getExamTime() {
        return sharedPreferences.getString("examtime", "0");
    }

    public void saveExamDateTime(String examTime) {
        editor.putString("examdatetime", examTime);
        editor.commit();
    }

    public String getExamDateTime() {
        return sharedPreferences.getString("examdatetime", "0");
    }


    /**
     * Reads the "offers" key into a list. It returns an empty list when the key is absent or the
     * JSON fails to parse, and logs the parser message in the latter case.
     */
    public ArrayList<Offer> getOffers() {
        ArrayList<Offer> offers = new ArrayList<>();
        String storedOffers = sharedPreferences.getString("offers", "not_found");
        if (!storedOffers.equals("not_found")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                offers = mapper.readValue(storedOffers,
                        new TypeReference<ArrayList<Offer>>() {
                        });
            } catch (Exception e) {
                Log.d(TAG, "Error while getting offers from shared preference - " + e.getMessage());
            }
        }
        return offers;
    }

    /**
     * If serialization fails, only a log line is written and the previous payment offers remain
     * stored.
     */
    public void savePaymentOffers(ArrayList<Offer> offers) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("payment_offers", mapper.writeValueAsString(offers));
            editor.commit();
        } catch (Exception e) {
            Log.d(TAG, "Error while saving Payment offers into shared preference");
        }

    }

    /**
     * Reads the key that savePaymentOffers writes. It returns an empty list when the key is absent
     * or fails to parse.
     */
    public ArrayList<Offer> getPaymentOffers(){
        ArrayList<Offer> offers = new ArrayList<>();
        String storedOffers = sharedPreferences.getString("payment_offers", "not_found");
        if (!storedOffers.equals("not_found")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                offers = mapper.readValue(storedOffers,
                        new TypeReference<ArrayList<Offer>>() {
                        });
            } catch (Exception e) {
                Log.d(TAG, "Error while getting Payment offers from shared preference - " + e.getMessage());
            }
        }
        return offers;
    }

    /**
     * Serializes ArticlesForDate groups under the mains key. If that fails, the key holds "error".
     */
    public void saveMonthMainsList(ArrayList<ArticlesForDate> list) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            editor.putString("month_mains_list", mapper.writeValueAsString(list));

        } catch (Exception e) {
            editor.putString("month_mains_list", "error");
        }
        editor.commit();
    }

    public void saveMonthMainsPage(int page) {
        editor.putInt("month_mains_page", page);
        editor.commit();
    }

    /**
     * Returns 1 when unset, like the other month page getters.
     */
    public int getMonthMainsPage() {
        return sharedPreferences.getInt("month_mains_page", 1);
    }
}
