package com.android.tlkj.gaotang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.polling.NoticeService;
import com.android.tlkj.gaotang.ui.activity.HomeActivity;
import com.android.tlkj.gaotang.ui.fragment.AtHomeFragment;
import com.google.gson.Gson;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Starts the server stand-in once and gives the tests a signed-in app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Account in projects 20 and 21; STATE 0. */
    public static final String USER = "13800000001";
    /** Account whose personal information is incomplete (STATE -1). */
    public static final String NEW_USER = "13800000002";

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    /** The notice service that bindService hands out, as Android would create it. */
    protected NoticeService noticeService;

    @Before
    public void provideNoticeService() {
        noticeService = Robolectric.setupService(NoticeService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), NoticeService.class), noticeService.onBind(null));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the server's user of that project and the project id, as a login leaves them. */
    protected static void signIn(String uid, String xmid) throws Exception {
        String json = fetch("http://app.community.example/api/get_users_msg.ashx?ukey=" + uid + "&xmid=" + xmid);
        new Gson().fromJson(json, User.UserResult.class).list.get(0).save();
        context().getSharedPreferences("xmid", Context.MODE_PRIVATE).edit().putString("xmid", xmid).commit();
    }

    protected static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Idles the main looper until the condition holds (background answers arrive meanwhile). */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs what the main looper has due now (dialog buttons, for one, answer through it). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next activity that this one started: of that class, with that title (when given). */
    protected static Intent started(Activity activity, Class<?> cls, String title) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        if (title != null) {
            assertEquals(title, next.getStringExtra("title"));
        }
        return next;
    }

    /** Signs in and launches the launcher activity, up to its home tab. */
    protected HomeActivity signedInHome(String uid, String xmid) throws Exception {
        signIn(uid, xmid);
        HomeActivity home = launch(HomeActivity.class, null);
        waitUntil("home tab", () -> homeFragment(home) != null && homeFragment(home).getView() != null);
        return home;
    }

    protected static AtHomeFragment homeFragment(HomeActivity home) {
        return (AtHomeFragment) home.getSupportFragmentManager().findFragmentByTag("Fragment_0");
    }

    /** Waits for a showing dialog with that title and returns it. */
    protected static AlertDialog waitForDialog(String title) throws InterruptedException {
        AlertDialog[] found = new AlertDialog[1];
        waitUntil("dialog " + title, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && title.equals(String.valueOf(((ShadowAlertDialog) Shadow.extract(dialog)).getTitle()))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Pulls to refresh: runs the layout's refresh listener as the gesture would. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Items shown by a list, without its header and footer views. */
    protected static int items(ListView list) {
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
