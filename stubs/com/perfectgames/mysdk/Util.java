// Stand-in for the maker's ad and UI kit (com.perfectgames.mysdk), which no registry serves:
// the coloured toasts are plain Toasts on the application context that MySdk is given.
package com.perfectgames.mysdk;

import android.content.Context;
import android.widget.Toast;

public class Util {
    static Context context;

    public static void showGreenToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showRedToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showYellowToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
