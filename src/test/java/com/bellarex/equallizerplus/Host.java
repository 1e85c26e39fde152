package com.bellarex.equallizerplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sites.SiteServer;

/** The host's part in tests and in the start: the site stand-in, and waiting for background work. */
public class Host {
    private static SiteServer site;
    public static File notices;

    /** Starts the site stand-in once and points the app at it. */
    public static synchronized void startSites() throws Exception {
        if (site == null) {
            notices = java.nio.file.Files.createTempDirectory("notices").toFile();
            site = new SiteServer(0, new File("stubs/sites"), notices);
            System.setProperty("site.base", site.getBaseUrl());
        }
    }

    /** Every view under root, itself first. */
    public static List<View> all(View root) {
        List<View> views = new ArrayList<View>();
        views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }

    /** The shown text view under root that reads text, or null. */
    public static TextView find(View root, String text) {
        for (View view : all(root)) {
            if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** Taps the options menu's one item, as it stands in the action bar. */
    public static void clickMenuItem(Activity activity) {
        for (View view : all(activity.getWindow().getDecorView())) {
            if (view.getClass().getSimpleName().equals("ActionMenuItemView")) {
                view.performClick();
            }
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A private field of the app's object, read as the app holds it. */
    public static Object field(Object owner, String name) throws Exception {
        return field(owner, owner.getClass(), name);
    }

    /** A private field that type, one of owner's classes, declares. */
    public static Object field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper until the condition holds, while background threads do their part. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        if (!condition.call()) {
            throw new AssertionError("condition not met in time");
        }
    }
}
