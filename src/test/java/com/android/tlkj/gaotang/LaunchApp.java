/*
 * Drives the app from its launcher activity as a device would, then prints what ends up on screen.
 * The test starts StubServer, creates the real NoticeService and registers its binder so that
 * bindService calls reach it, and then sets up HomeActivity. A loop of 100 passes idles the main
 * looper, follows any activity the current top one started, and sleeps between passes. Afterwards
 * print walks the top window's view tree, and also the latest dialog's tree if that dialog is
 * still showing.
 */
package com.android.tlkj.gaotang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tlkj.gaotang.polling.NoticeService;
import com.android.tlkj.gaotang.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/**
 * The start command (README): the host's part, as Android does it. It starts the server stand-in, launches the
 * launcher activity, hands bindService the real NoticeService's binder, starts each activity that the screen
 * starts, idles the main looper, and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer.start();
        NoticeService service = Robolectric.setupService(NoticeService.class);
        // Any bindService aimed at NoticeService's component name is answered with this binder, so
        // the screens talk to the service instance created above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NoticeService.class), service.onBind(null));
        Activity top = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each pass drains posted work, then follows at most one newly started activity, so a
        // chain of launches is walked one step per pass; the 20 ms sleeps give background threads
        // time to answer, roughly two seconds in all.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                // The new activity is built with the started intent so its extras reach it;
                // asSubclass throws if the named class is not an Activity.
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(20);
        }
        System.out.println("== " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint: an empty field with a hint prints the hint in brackets, and an
            // empty field without a hint prints nothing.
            if (text.length() > 0 || hint != null) {
                System.out.println(text.length() > 0 ? text : "[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
