/*
 * Checks the rules behind the app's screens directly, without driving the screens: daily publish
 * limits kept in configPreferences, TimeUtil formats, keyboard labels and black-key placement from
 * Tools, saved and parcelled data, and user data with its cancelled-user rules. Most tests build
 * app objects by hand and read them back through the app's own getters. PublishLimit and the local
 * and online data are singletons, so tests seed or clear their stores and then call reset() or
 * Read() to make them load again.
 */
package com.garronex.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.garronex.piano.Tool.MyUtil;
import com.garronex.piano.Tool.PublishLimit;
import com.garronex.piano.Tool.State;
import com.garronex.piano.Tool.TimeUtil;
import com.garronex.piano.Tool.Tools;
import com.garronex.piano.adapt.SingleChoiceAdapter;
import com.garronex.piano.data.FeedbackData;
import com.garronex.piano.data.LocalData;
import com.garronex.piano.data.OnlineData;
import com.garronex.piano.data.RecordData;
import com.garronex.piano.data.SongData;
import com.garronex.piano.data.SongsData;
import com.garronex.piano.data.UserData;
import com.garronex.piano.data.UserInfoData;
import com.garronex.piano.leancloud.LCObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The rules that the app's screens rest on, through its own classes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * KINDS, MAX and GAP are parallel arrays: index i pairs a kind with its daily maximum and its
     * minimum gap in milliseconds, so comment allows 100 a day, at least 60000 ms apart.
     */
    private static final String[] KINDS = {"feedback", "comment", "dynamic", "follow", "like"};
    private static final int[] MAX = {3, 100, 50, 100, 100};
    private static final int[] GAP = {3000, 60000, 60000, 3000, 3000};

    /** Today's stored count and last time of one kind, read back by reset(). */
    static PublishLimit today(String kind, int count, long last) {
        // Clears every stored limit first, then writes today's date as yyyy-MM-dd together with
        // the kind's count and last time; commit() writes synchronously, so reset() reads exactly
        // these values back.
        State.getInstance().configPreferences.edit().clear()
                .putString("pbl_date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()))
                .putInt("pbl_" + kind + "_count", count).putLong("pbl_last_" + kind + "_time", last).commit();
        PublishLimit.getInstance().reset();
        return PublishLimit.getInstance();
    }

    @Test
    public void publishLimitsCountIntervalsAndKeepLastTimesOverTheDay() {
        PublishLimit limit = PublishLimit.getInstance();
        BooleanSupplier[] enable = {limit::feedbackEnable, limit::commentEnable, limit::dynamicEnable, limit::followEnable, limit::likeEnable};
        for (int i = 0; i < KINDS.length; i++) {
            long now = System.currentTimeMillis();
            // One below the maximum, with the last use one second more than the gap ago: allowed.
            today(KINDS[i], MAX[i] - 1, now - GAP[i] - 1000);
            assertTrue(KINDS[i], enable[i].getAsBoolean());
            // At the maximum, with no last time: refused.
            today(KINDS[i], MAX[i], 0);
            assertFalse(KINDS[i], enable[i].getAsBoolean());
            // No count yet, but one second short of the gap: refused on the interval alone.
            today(KINDS[i], 0, now - GAP[i] + 1000);
            assertFalse(KINDS[i], enable[i].getAsBoolean());
        }

        SharedPreferences prefs = State.getInstance().configPreferences;
        // doComment on a stored count of 5 writes 6 back to the preferences.
        today("comment", 5, 0).doComment();
        long last = limit.getLastCommentTime();
        assertEquals(6, prefs.getInt("pbl_comment_count", 0));
        // A stored date from another day makes reset() zero the count, while the last time is kept
        // in memory and in the preferences, so the interval still refuses a comment right after.
        prefs.edit().putString("pbl_date", "2000-01-01").commit();
        limit.reset();
        assertEquals(0, limit.getCommentCount());
        assertEquals(last, limit.getLastCommentTime());
        assertEquals(last, prefs.getLong("pbl_last_comment_time", 0));
        assertFalse(limit.commentEnable());
    }

    @Test
    public void timeUtilFormatsAndBands() throws Exception {
        // 3723000 ms is 1 h 2 min 3 s; 360005000 ms is 100 h and 5 s, so the hours grow past two
        // digits when needed.
        assertEquals("01:02:03", TimeUtil.millis2RecordingTime(3723000));
        assertEquals("100:00:05", TimeUtil.millis2RecordingTime(360005000L));
        // The short form counts only minutes and seconds: 3723000 ms gives 62 minutes and 3
        // seconds.
        assertEquals("02:05", TimeUtil.millisToRecordingTime(125000));
        assertEquals("62:03", TimeUtil.millisToRecordingTime(3723000));

        long now = System.currentTimeMillis(), min = 60000, hour = 60 * min, day = 24 * hour;
        assertNull(TimeUtil.getTimeFormatText(null));
        // Less than a minute ago and a time in the future both give 刚刚.
        assertEquals("刚刚", TimeUtil.getTimeFormatText(new Date(now - 59000)));
        assertEquals("刚刚", TimeUtil.getTimeFormatText(new Date(now + hour)));
        assertEquals("5分钟前", TimeUtil.getTimeFormatText(new Date(now - 5 * min - 1000)));
        assertEquals("1个小时前", TimeUtil.getTimeFormatText(new Date(now - 90 * min)));
        assertEquals("2天前", TimeUtil.getTimeFormatText(new Date(now - 2 * day - hour)));
        // 365 days still falls in the month band, while 373 days reaches the year band.
        assertEquals("11个月前", TimeUtil.getTimeFormatText(new Date(now - 365 * day)));
        assertEquals("1年前", TimeUtil.getTimeFormatText(new Date(now - 373 * day)));

        // A null date counts as 100 days ago, and 47 hours rounds down to 1 day.
        assertEquals(100, TimeUtil.getDayAgo(null));
        assertEquals(1, TimeUtil.getDayAgo(new Date(now - 47 * hour)));
        // Only the dash form is parsed; the slash form gives null.
        assertNull(TimeUtil.stringToDate("03/04/2020"));
        Calendar cal = Calendar.getInstance();
        cal.setTime(TimeUtil.stringToDate("2020-03-04"));
        // Calendar months start at 0, so March is 2; packing year, month and day into one number
        // compares all three in one assert.
        assertEquals(2020 * 10000 + 2 * 100 + 4, cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH));
        // longToDate drops the milliseconds, so the expected value is now cut to whole seconds.
        assertEquals(now / 1000 * 1000, TimeUtil.longToDate(now).getTime());
        cal.setTime(TimeUtil.longToDate2(now));
        // longToDate2 gives the start of the day: hour, minute and second are all 0.
        assertEquals(0, cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND));
        // Both times fall on the same date in China time, compared by their first 10 characters.
        assertEquals(TimeUtil.timestamp2ChinaTime(now).substring(0, 10), TimeUtil.timestamp2ChinaTime(TimeUtil.longToDate2(now).getTime()).substring(0, 10));
    }

    @Test
    public void blackKeysSitBetweenTheLabelledWhiteKeys() {
        Application app = RuntimeEnvironment.getApplication();
        RelativeLayout keys = new RelativeLayout(app);
        // With true, addLetter puts one row of labels into the layout as its first child; the
        // later call with false adds a second row.
        Tools.addLetter(app, 60, 200, keys, 40, true);
        LinearLayout row = (LinearLayout) keys.getChildAt(0);
        // 52 labels, one for each white key from A0.
        assertEquals(52, row.getChildCount());
        List<Integer> blackAfter = new ArrayList<>();
        for (int k = 0; k < 52; k++) {
            Button label = (Button) row.getChildAt(k);
            char letter = "ABCDEFG".charAt(k % 7);
            // Label k is letter k % 7 of ABCDEFG with octave (k + 5) / 7, so the octave changes at
            // C: k = 1 gives B0 and k = 2 gives C1.
            assertEquals(letter + "" + (k + 5) / 7, label.getText().toString());
            assertFalse(label.isClickable());
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) label.getLayoutParams();
            // The first label is inset by 10, and every other one by 40, the key width passed in.
            assertEquals(k == 0 ? 10 : 40, lp.leftMargin);
            assertEquals(50, lp.bottomMargin);
            // A black key follows A, C, D, F and G, except after the last white key, which gives
            // 36; each entry counts the white keys to its left.
            if (k < 51 && "ACDFG".indexOf(letter) >= 0) blackAfter.add(k + 1);
        }
        assertEquals(36, blackAfter.size());
        for (int i = 0; i < 36; i++) {
            for (int px : new int[]{2, 6}) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(24, 100);
                // Black key i sits past b white keys of width 40, with px between them, and is
                // shifted back by half its own width of 24, plus 3 or 5 depending on whether px is
                // over 5; for i = 0, b = 1 and px = 2: 40 + 0 + 3 - 12 = 31.
                Tools.setMargin(i, lp, 24, 40, px);
                int b = blackAfter.get(i);
                assertEquals("key " + i, 40 * b + px * (b - 1) + (px > 5 ? 5 : 3) - 12, lp.leftMargin);
            }
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(24, 100);
        lp.leftMargin = 7;
        // An index past the 36 black keys leaves the margin as it was.
        Tools.setMargin(36, lp, 24, 40, 2);
        assertEquals(7, lp.leftMargin);
        Tools.addLetter(app, 60, 200, keys, 40, false);
        // Labels from the call with false sit 100 above the bottom instead of 50.
        assertEquals(100, ((LinearLayout.LayoutParams) ((LinearLayout) keys.getChildAt(1)).getChildAt(3).getLayoutParams()).bottomMargin);
    }

    @Test
    public void aChoiceWithNoItemsIgnoresASelection() {
        // Built with 1 and holding no items, the adapter ignores the selection of 0, and the
        // selection stays 1.
        SingleChoiceAdapter choice = new SingleChoiceAdapter(RuntimeEnvironment.getApplication(), 1);
        choice.setSelectItem(0);
        assertEquals(1, choice.getSelectItem());
    }

    @Test
    public void localAndOnlineDataSurviveSaveAndRead() {
        Application app = RuntimeEnvironment.getApplication();
        LocalData.Read(app, true);
        SongsData song = new SongsData();
        song.score = 88;
        song.x = 0.5f;
        LocalData.getInstance().songsDataHashMap.put("小星星", song);
        RecordData record = new RecordData();
        record.name = "晨练";
        record.outPath = "/data/r1.m4a";
        record.time = "00:12";
        LocalData.getInstance().getRecordDatas().add(record);
        // Saved through the same app context that Read uses, so the Read calls below see these
        // entries.
        LocalData.getInstance().Save(app);
        OnlineData.Read(app, true);
        OnlineData.getInstance().ScoreHashMap.put("天空之城", 95);
        OnlineData.getInstance().Save(app);

        LocalData.Read(app, true);
        OnlineData.Read(app, true);
        SongsData readSong = LocalData.getInstance().songsDataHashMap.get("小星星");
        assertEquals(88, readSong.score);
        assertEquals(0.5f, readSong.x, 0f);
        List<RecordData> records = LocalData.getInstance().getRecordDatas();
        assertEquals(1, records.size());
        assertEquals("晨练", records.get(0).name);
        assertEquals("/data/r1.m4a", records.get(0).outPath);
        assertEquals("00:12", records.get(0).time);
        assertEquals(95, (int) OnlineData.getInstance().ScoreHashMap.get("天空之城"));
        // Clearing the data and scores preferences and reading again leaves the singletons empty
        // for whatever runs next in this process.
        app.getSharedPreferences("data", 0).edit().clear().commit();
        app.getSharedPreferences("scores", 0).edit().clear().commit();
        LocalData.Read(app, true);
        OnlineData.Read(app, true);
    }

    @Test
    public void checkApkFindsOnlyInstalledPackages() {
        // Under Robolectric only the app's own package is installed; empty and null names report
        // absent.
        assertTrue(MyUtil.checkApk(RuntimeEnvironment.getApplication().getPackageName()));
        assertFalse(MyUtil.checkApk("com.example.absent"));
        assertFalse(MyUtil.checkApk(""));
        assertFalse(MyUtil.checkApk(null));
    }

    /**
     * A user whose userInfo holds the given experience, built from local puts only.
     */
    private static AVUser user(int userExp) {
        AVUser user = new AVUser();
        user.setObjectId("u1");
        user.put("nickname", "小明");
        user.put("introduce", "爱弹琴");
        AVObject info = new AVObject("UserInfo");
        info.setObjectId("i1");
        info.put("userExp", userExp);
        user.put("userInfo", info);
        return user;
    }

    @Test
    public void userLevelsAndTheCancelledUser() {
        // Pairs of experience and expected level: 0 and 99 both give 1, 250 gives 3, and 1200
        // gives 13.
        int[][] levels = {{0, 1}, {99, 1}, {250, 3}, {1200, 13}};
        for (int[] level : levels) {
            UserData data = new UserData(user(level[0]));
            assertEquals(level[1], data.getLevel());
            // The level string is the level padded to two digits, such as 03.
            assertEquals(String.format(Locale.US, "%02d", level[1]), data.getLevelString());
            assertFalse(data.isCancelled());
            assertEquals("小明", data.getNickName());
        }
        // A UserData over no user still works: it is not cancelled and has a null phone number.
        UserData nobody = new UserData(null);
        assertFalse(nobody.isCancelled());
        assertNull(nobody.getMobilePhoneNumber());

        AVUser avUser = user(0);
        avUser.put("cancelled", true);
        UserData cancelled = new UserData(avUser);
        // A cancelled user shows a fixed name, introduction and icon key, and the icon's bitmap is
        // ready in State's cache.
        assertEquals("该用户已注销", cancelled.getNickName());
        assertEquals("这家伙很懒，什么都没留下~", cancelled.getIntroduce());
        assertEquals("local_default_icon", cancelled.getUserImg());
        assertNotNull(State.getInstance().getBitmapCache("local_default_icon"));
        List<String> errors = new ArrayList<>();
        LCObserver<AVObject> observer = new LCObserver<AVObject>() {
            @Override
            public void onNext(AVObject avObject) {
                errors.add("saved");
            }

            @Override
            public void onError(Throwable e) {
                errors.add(e.getMessage());
            }
        };
        // Each of the three saves reports through onError, with the fixed name as its message, and
        // none reaches onNext.
        cancelled.save(observer);
        cancelled.saveUserInfo(observer);
        cancelled.saveAll(observer);
        assertEquals("[该用户已注销, 该用户已注销, 该用户已注销]", errors.toString());
    }

    private static <T extends Parcelable> T roundTrip(T in, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        in.writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 after writing, or the creator would read from its end.
        parcel.setDataPosition(0);
        T out = creator.createFromParcel(parcel);
        parcel.recycle();
        return out;
    }

    /** An object as a query or fetch gives it: fields in its server data (unsaved puts are not parcelled). */
    private static <T extends AVObject> T loaded(T object, Object... fields) {
        Map<String, Object> data = new HashMap<>();
        // Fields come as name, value pairs; resetServerData puts them where a query result keeps
        // them, which is what gets parcelled.
        for (int i = 0; i < fields.length; i += 2) data.put((String) fields[i], fields[i + 1]);
        object.resetServerData(data);
        return object;
    }

    @Test
    public void parcelableRoundTripsOfLoadedObjects() {
        SongData song = roundTrip(new SongData(loaded(new AVObject("SongDatas"), "objectId", "s1", "songName", "卡农",
                "songSinger", "帕赫贝尔", "locked", true, "recommend", true, "difficulty", "Hard")), SongData.CREATOR);
        assertEquals("s1|卡农|帕赫贝尔|true|true|Hard", String.join("|", song.getObjectId(), song.getSongName(), song.getAuthor(),
                "" + song.getLock(), "" + song.getRecommend(), song.getDifficulty()));

        AVObject info = loaded(new AVObject("UserInfo"), "objectId", "i1", "userExp", 250, "coin", 12);
        // Level 3 and coin 12 come from the nested UserInfo, so the parcel carries the info object
        // along with the user.
        UserData user = roundTrip(new UserData(loaded(new AVUser(), "objectId", "u1", "nickname", "小明", "userInfo", info)), UserData.CREATOR);
        assertEquals("u1", user.getObjectId());
        assertEquals("小明", user.getNickName());
        assertEquals(3, user.getLevel());
        assertEquals(12, user.getCoin());

        UserInfoData info2 = roundTrip(new UserInfoData(info), UserInfoData.CREATOR);
        // UserInfoData keeps the whole info object across the parcel, read back by key.
        assertEquals(12, info2.getUserInfo().getInt("coin"));

        FeedbackData feedback = roundTrip(new FeedbackData(loaded(new AVObject("Feedback"), "objectId", "f1", "title", "卡顿",
                "desc", "延迟", "device", "Pixel", "osVersion", "15", "apkVersion", "1.0", "apkName", "com.garronex.piano")), FeedbackData.CREATOR);
        assertEquals("f1|卡顿|延迟|Pixel|15|1.0|com.garronex.piano", String.join("|", feedback.getObjectId(), feedback.getTitle(),
                feedback.getDesc(), feedback.getDevice(), feedback.getOsVersion(), feedback.getApkVersion(), feedback.getApkName()));
    }
}
