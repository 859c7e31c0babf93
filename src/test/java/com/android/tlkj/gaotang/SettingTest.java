/*
 * Tests the fourth home tab: its header with the user's name, room and score, the daily sign-in,
 * and each of the seven settings rows. myTab opens the tab and returns the view of the fragment
 * tagged Fragment_4, and item reads a row's text. Rows are tapped by position, 0 to 6, and the
 * results are checked through started activities, dialogs, toasts, the stored user and files in
 * the cache directory. The last test raises the installed version code so that the update check
 * finds nothing newer.
 */
package com.android.tlkj.gaotang;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.ui.activity.AboutUsActivity;
import com.android.tlkj.gaotang.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.gaotang.ui.activity.HomeActivity;
import com.android.tlkj.gaotang.ui.activity.InviteFamilyActivity;
import com.android.tlkj.gaotang.ui.activity.UserProfileActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTestBase {

    private View myTab(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.home_tab4).performClick();
        // The fragment's view may not exist right after the click, so the test waits for the
        // settings list to appear before reading it.
        waitUntil("my tab", () -> home.findViewById(R.id.setting_listview) != null);
        return home.getSupportFragmentManager().findFragmentByTag("Fragment_4").getView();
    }

    private static String item(ListView list, int position) {
        return text(row(list, position), R.id.content);
    }

    @Test
    public void headerShowsTheUserAndOpensProfile() throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        View tab = myTab(home);
        assertEquals("张明", text(tab, R.id.user_name));
        assertEquals("幸福里", text(tab, R.id.user_add));
        assertEquals("20", text(tab, R.id.have_score_tv));
        tab.findViewById(R.id.linearLayout).performClick();
        ShadowActivity.IntentForResult profile = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(UserProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals("个人设置", profile.intent.getStringExtra("title"));
        // A request started from a fragment through the support library carries the fragment's
        // index in the upper 16 bits, so only the lower 16 are compared with 1000.
        assertEquals(1000, profile.requestCode & 0xffff);
    }

    @Test
    public void signInAddsPointsOncePerDay() throws Exception {
        View tab = myTab(signedInHome(USER, "20"));
        tab.findViewById(R.id.user_signin).performClick();
        // Signing in adds 5 points, 20 to 25, both on screen and in the stored user; a second tap
        // on the same day leaves 25.
        waitForToast("签到成功...");
        assertEquals("25", text(tab, R.id.have_score_tv));
        assertEquals("25", User.getUserFromDb().Score);
        tab.findViewById(R.id.user_signin).performClick();
        waitForToast("今天已经签到过了，明天再来吧");
        assertEquals("25", User.getUserFromDb().Score);
    }

    @Test
    public void settingsListDoesEachItem() throws Exception {
        // A 2048-byte file in the cache directory makes the cache row show a non-zero size in KB,
        // so clearing can be checked down to 0B and by the file's removal.
        File cached = new File(context().getCacheDir(), "pictures.tmp");
        Files.write(cached.toPath(), new byte[2048]);
        HomeActivity home = signedInHome(USER, "20");
        // Home asks for a default room when it opens; that dialog is dismissed before the tab is
        // used.
        AlertDialog startDialog = waitForDialog("请选择默认房间");
        startDialog.dismiss();
        View tab = myTab(home);
        ListView list = tab.findViewById(R.id.setting_listview);
        assertEquals("默认房间   幸福里", item(list, 1));
        assertTrue(item(list, 4), item(list, 4).matches("清除缓存：[1-9][0-9.]*KB"));
        assertEquals("当前版本：1.0", item(list, 6));

        list.performItemClick(null, 0, 0);
        started(home, UserProfileActivity.class, "个人设置");

        list.performItemClick(null, 1, 1);
        AlertDialog rooms = waitForDialog("请选择默认房间");
        // Tapping the room row must build a new dialog, not show the one from start-up again.
        assertNotSame(startDialog, rooms);
        // Picking the second room and confirming updates the stored user, the row text and the
        // header together.
        rooms.getListView().performItemClick(null, 1, 1);
        rooms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("阳光城/3号楼/502", User.getUserFromDb().xmmc);
        assertEquals("默认房间：阳光城/3号楼/502", item(list, 1));
        assertEquals("阳光城/3号楼/502", text(tab, R.id.user_add));

        list.performItemClick(null, 2, 2);
        Intent complete = started(home, DefaultWebViewActivity.class, "完善个人信息");
        // After the room change, the url carries project id 21 rather than the 20 used to sign in.
        assertEquals("http://app.service.example/Account/Complete.aspx?ukey=" + USER + "&xmid=21", complete.getStringExtra("url"));

        list.performItemClick(null, 3, 3);
        started(home, InviteFamilyActivity.class, "邀请家人");

        list.performItemClick(null, 4, 4);
        waitUntil("cache cleared", () -> "清除缓存：0B".equals(item(list, 4)));
        assertTrue(!cached.exists());

        list.performItemClick(null, 5, 5);
        assertEquals("http://app.service.example//other/Company.aspx", started(home, AboutUsActivity.class, "关于我们").getStringExtra("url"));

        // The version row first toasts the current version, then offers 1.1 in a dialog;
        // confirming starts a view of the download link.
        list.performItemClick(null, 6, 6);
        assertEquals("当前版本：1.0", ShadowToast.getTextOfLatestToast());
        AlertDialog update = waitForDialog("发现新版本 1.1");
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals("http://app.community.example/download/app-1.1.apk", download.getDataString());
    }

    @Test
    public void versionItemSaysUpToDateWhenNothingIsNewer() throws Exception {
        // Raising the installed version code to 2 means 1.1 is no longer offered as newer; storage
        // permissions are granted before the check.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionCode = 2;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        ListView list = myTab(signedInHome(USER, "20")).findViewById(R.id.setting_listview);
        list.performItemClick(null, 6, 6);
        waitForToast("已是最新版本");
        // Every dialog shown during the test is checked, so no update prompt may have appeared at
        // all.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNotEquals("发现新版本 1.1", String.valueOf(((ShadowAlertDialog) Shadow.extract(dialog)).getTitle()));
        }
    }
}
