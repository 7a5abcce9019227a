package com.garronex.piano.Tool;

import com.garronex.piano.R;

/**
 * Icons, level backgrounds and author titles shown for a user (see UserData).
 */
public class AppConstant {

    /**
     * "男" and "女" have their own icons; anything else (unset too) gets the unknown one.
     */
    public static int getGenderIcon(String gender) {
        if ("男".equals(gender)) return R.drawable.set_gender_male;
        if ("女".equals(gender)) return R.drawable.set_gender_female;
        return R.drawable.set_gender_unknown;
    }

    /**
     * index is the level minus one; every ten levels share a background, from level 41 on the last.
     */
    public static int getUserLevelBg(int index) {
        if (index < 10) return R.drawable.set_level_bg1;
        if (index < 20) return R.drawable.set_level_bg2;
        if (index < 30) return R.drawable.set_level_bg3;
        if (index < 40) return R.drawable.set_level_bg4;
        return R.drawable.set_level_bg5;
    }

    /**
     * Bands of author exp: below 100, 500, 2000 and 5000, then 5000 and more.
     */
    public static String getAuthorTitle(int authorExp) {
        if (authorExp < 100) return "新人作者";
        if (authorExp < 500) return "初级作者";
        if (authorExp < 2000) return "中级作者";
        if (authorExp < 5000) return "高级作者";
        return "知名作者";
    }
}
