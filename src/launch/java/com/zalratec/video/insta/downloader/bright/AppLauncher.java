package com.zalratec.video.insta.downloader.bright;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.zalratec.video.insta.downloader.bright.activity.BrSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric against the stand-in server. It launches the launcher
 * activity, grants storage permission, picks the first choice of a consent form, idles the main
 * looper while requests are answered, follows each activity the app starts and prints each
 * screen's class and visible texts. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        AppHost.setUp();
        AppHost.grantStorage();
        Activity screen = AppHost.start(BrSplashScreen.class);
        print(screen);
        for (int step = 0; step < 100; step++) {
            AppHost.idle(100);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && dialog.getListView() != null) {
                System.out.println("  [dialog] picking: " + dialog.getListView().getAdapter().getItem(0));
                shadowOf(dialog).clickOnItem(0);
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = AppHost.launch(next);
                AppHost.idle(1500);
                print(screen);
                step = 0;
            }
        }
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        AppHost.texts(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
    }
}
