/*
 * Applies per-day limits to five user actions: comments, dynamics, follows, likes and feedback.
 * Each action has a daily count cap and a minimum gap since its last use. Counts, last times and a
 * day stamp live in memory and are mirrored to State's configPreferences under "pbl_" keys. Each
 * xxxEnable and doXxx method first calls checkDayDiff, which reloads or zeroes everything when the
 * formatted date changes. doXxx records an action without checking the limit, so callers ask
 * xxxEnable first.
 */
package com.garronex.piano.Tool;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PublishLimit {
    /**
     * All stored keys share this prefix, including the "pbl_date" day stamp written by reset.
     */
    private static final String prefix = "pbl_";
    static final String STR_DYNAMIC_TIME = prefix + "last_dynamic_time";
    static final String STR_DYNAMIC_COUNT = prefix + "dynamic_count";
    static final String STR_COMMENT_TIME = prefix + "last_comment_time";
    static final String STR_COMMENT_COUNT = prefix + "comment_count";
    static final String STR_FOLLOW_TIME = prefix + "last_follow_time";
    static final String STR_FOLLOW_COUNT = prefix + "follow_count";
    static final String STR_LIKE_TIME = prefix + "last_like_time";
    static final String STR_LIKE_COUNT = prefix + "like_count";
    static final String STR_FEED_TIME = prefix + "last_feedback_time";
    static final String STR_FEED_COUNT = prefix + "feedback_count";

    /**
     * A day is the yyyy-MM-dd string in the default time zone; the day has changed when two of
     * these strings differ.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * The 60000 ms gap applies to comments and dynamics. minInterval2, 3000 ms, applies to
     * follows, likes and feedback.
     */
    public static final int minInterval = 60 * 1000;
    public static final int minInterval2 = 3000;
    /**
     * Daily caps, compared with "<": a count of 50 dynamics already blocks the next one.
     */
    public static final int maxDynamicCount = 50;
    public static final int maxCommentCount = 100;
    public static final int maxFollowCount = 100;
    public static final int maxLikeCount = 100;
    public static final int maxFeedbackCount = 3;

    /**
     * Day stamp of the counts held in memory; checkDayDiff compares it with today.
     */
    private String date;

    private int commentCount;
    private int dynamicCount;
    private int followCount;
    private int likeCount;
    private int feedbackCount;

    private long lastCommentTime;
    private long lastDynamicTime;
    private long lastFollowTime;
    private long lastLikeTime;
    private long lastFeedbackTime;

    private SharedPreferences prefs;

    /**
     * Creates the single instance on first call; its constructor runs reset, which reads State's
     * preferences.
     */
    public static PublishLimit getInstance() {
        if (_instance != null)
            return _instance;
        _instance = new PublishLimit();
        return _instance;
    }

    private static PublishLimit _instance = null;

    private PublishLimit()
    {
        reset();
    }

    /**
     * If the stored day equals today, loads every count and last time. Otherwise it zeroes the
     * counts and writes them back with today's date and the last times already in memory. Those
     * times are not zeroed on rollover, so the gap still applies across midnight. For example, a
     * like at 23:59:59 blocks another at 00:00:01, because only 2 s have passed against the 3 s
     * gap.
     */
    public void reset()
    {
        prefs = State.getInstance().configPreferences;
        date = sdf.format(new Date());
        // Null on first run, so the equals test fails and the else branch creates the stored
        // values.
        String spdate = prefs.getString("pbl_date", null);
        if (date.equals(spdate)) {
            commentCount = prefs.getInt(STR_COMMENT_COUNT, 0);
            dynamicCount = prefs.getInt(STR_DYNAMIC_COUNT, 0);
            followCount = prefs.getInt(STR_FOLLOW_COUNT, 0);
            likeCount = prefs.getInt(STR_LIKE_COUNT, 0);
            feedbackCount = prefs.getInt(STR_FEED_COUNT, 0);

            lastCommentTime = prefs.getLong(STR_COMMENT_TIME, 0);
            lastDynamicTime = prefs.getLong(STR_DYNAMIC_TIME, 0);
            lastFollowTime = prefs.getLong(STR_FOLLOW_TIME, 0);
            lastLikeTime = prefs.getLong(STR_LIKE_TIME, 0);
            lastFeedbackTime = prefs.getLong(STR_FEED_TIME, 0);
        }
        else {
            commentCount = 0;
            dynamicCount = 0;
            followCount = 0;
            likeCount = 0;
            feedbackCount = 0;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(STR_COMMENT_COUNT, commentCount);
            editor.putInt(STR_DYNAMIC_COUNT, dynamicCount);
            editor.putInt(STR_FOLLOW_COUNT, followCount);
            editor.putInt(STR_LIKE_COUNT, likeCount);
            editor.putInt(STR_FEED_COUNT, feedbackCount);

            editor.putLong(STR_COMMENT_TIME, lastCommentTime);
            editor.putLong(STR_DYNAMIC_TIME, lastDynamicTime);
            editor.putLong(STR_FOLLOW_TIME, lastFollowTime);
            editor.putLong(STR_LIKE_TIME, lastLikeTime);
            editor.putLong(STR_FEED_TIME, lastFeedbackTime);
            editor.putString("pbl_date", date);
            editor.apply();
        }
    }

    /**
     * Does a full reset only when the formatted date differs from the loaded one, so calls within
     * the same day cost only one format.
     */
    private void checkDayDiff()
    {
        String current = sdf.format(new Date());
        if (!current.equals(date)) {
            // 日期不同, 则继续, 重置计数
            reset();
        }
    }

    /**
     * Allowed when under the cap and the last comment is more than 60 s old. Example: with
     * lastCommentTime = now − 59000, the test 59000 < 60000 fails, so the comment is refused.
     */
    public boolean commentEnable()
    {
        checkDayDiff();
        return commentCount < maxCommentCount && lastCommentTime < System.currentTimeMillis() - minInterval;
    }

    public boolean dynamicEnable()
    {
        checkDayDiff();
        return dynamicCount < maxDynamicCount && lastDynamicTime < System.currentTimeMillis() - minInterval;
    }

    public boolean followEnable()
    {
        checkDayDiff();
        return followCount < maxFollowCount && lastFollowTime < System.currentTimeMillis() - minInterval2;
    }

    public boolean likeEnable()
    {
        checkDayDiff();
        return likeCount < maxLikeCount && lastLikeTime < System.currentTimeMillis() - minInterval2;
    }

    public boolean feedbackEnable()
    {
        checkDayDiff();
        return feedbackCount < maxFeedbackCount && lastFeedbackTime < System.currentTimeMillis() - minInterval2;
    }

    /**
     * Counts the action and stamps the time now. The apply() write is asynchronous; the fields
     * stay authoritative until a later reset reads the preferences back.
     */
    public void doComment(){
        checkDayDiff();
        commentCount++;
        lastCommentTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(STR_COMMENT_COUNT, commentCount);
        editor.putLong(STR_COMMENT_TIME, lastCommentTime);
        editor.apply();
    }

    public void doDynamic()
    {
        checkDayDiff();
        dynamicCount++;
        lastDynamicTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(STR_DYNAMIC_COUNT, dynamicCount);
        editor.putLong(STR_DYNAMIC_TIME, lastDynamicTime);
        editor.apply();
    }

    public void doFollow(){
        checkDayDiff();
        followCount++;
        lastFollowTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(STR_FOLLOW_COUNT, followCount);
        editor.putLong(STR_FOLLOW_TIME, lastFollowTime);
        editor.apply();
    }

    public void doLike(){
        checkDayDiff();
        likeCount++;
        lastLikeTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(STR_LIKE_COUNT, likeCount);
        editor.putLong(STR_LIKE_TIME, lastLikeTime);
        editor.apply();
    }

    public void doFeedback(){
        checkDayDiff();
        feedbackCount++;
        lastFeedbackTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(STR_FEED_COUNT, feedbackCount);
        editor.putLong(STR_FEED_TIME, lastFeedbackTime);
        editor.apply();
    }

    /**
     * The getters skip checkDayDiff, so after midnight they return the previous day's values until
     * a check or do method triggers the rollover.
     */
    public int getCommentCount() {
        return commentCount;
    }

    public long getLastCommentTime() {
        return lastCommentTime;
    }

    public int getDynamicCount() {
        return dynamicCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public long getLastDynamicTime() {
        return lastDynamicTime;
    }

    public int getFeedbackCount() {
        return feedbackCount;
    }

    public long getLastFeedbackTime() {
        return lastFeedbackTime;
    }
}
