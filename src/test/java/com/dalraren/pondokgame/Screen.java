package com.dalraren.pondokgame;

import android.app.Activity;
import android.view.View;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/** What a user does on a screen, and what the host tells back. */
class Screen {

    /**
     * findViewsWithText matches any text containing the given text, ignoring case. The first match
     * is clicked, and the call throws if there is none.
     */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Gives the host media info for every sound, as a device has it. */
    static void allowSounds() {
        // Each sound lasts 100 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** How many ad requests were made with the given npa value. */
    static long adRequests(String npa) {
        return ShadowLog.getLogsForTag("npa").stream().filter(log -> log.msg.equals(npa)).count();
    }
}
