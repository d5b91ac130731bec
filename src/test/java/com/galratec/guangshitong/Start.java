/*
 * Launches the app as the launcher would and, in its one test, prints what came up. launch asks
 * the package manager for the manifest's launch intent, loads the named class and runs it through
 * setup, so callers get an activity that has been created, started and resumed.
 * WebActivityTest.setUp depends on it for every test.
 */
package com.galratec.guangshitong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galratec.guangshitong.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * 应用的启动：Robolectric 作为宿主，先建 MyAppLication，再按清单的启动 intent 打开 WebActivity。
 * mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static WebActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Throws ClassCastException if the launcher class is not an Activity, and the cast below
        // fails if it is not a WebActivity; a package with no launch intent gives a
        // NullPointerException here.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (WebActivity) Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void start() throws ClassNotFoundException {
        WebActivity activity = launch();
        View bar = activity.getActionBar().getCustomView();
        System.out.println(activity.getApplication().getClass().getSimpleName() + " 启动了 "
            + activity.getClass().getSimpleName() + "，打开 " + shadowOf(activity.getmWebView()).getLastLoadedUrl());
        System.out.println("action bar: " + ((TextView) bar.findViewById(R.id.back)).getText() + " | "
            + ((TextView) bar.findViewById(R.id.home)).getText());
    }
}
