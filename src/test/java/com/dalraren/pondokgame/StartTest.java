/*
 * Starts the app the way a launcher would. It asks the package manager for the package's launch
 * intent, loads the activity class that intent names and builds it with that intent. It then
 * checks that the activity is MainActivity and lists the five menu buttons in order.
 */
package com.dalraren.pondokgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theHostStartsMyApplicationAndTheLauncherActivity() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(main instanceof MainActivity);
        List<String> texts = new ArrayList<>();
        ViewGroup root = (ViewGroup) main.findViewById(android.R.id.content);
        // Assumes the content's first child is a view group whose children are all Buttons. Any
        // other child makes a cast fail.
        ViewGroup buttons = (ViewGroup) root.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            texts.add(((Button) buttons.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Learn", "Test", "Recommend", "Remove ads", "Privacy policy"), texts);
    }
}
