/*
 * Robolectric tests of the home screen's background work against the server that AppTestBase
 * starts. They cover notice polling through a repeating alarm and the notice service, and the
 * startup update check with its storage-permission handling. They also cover push registration
 * reporting the device id and caching of loading pictures in preferences. Each test first signs in
 * as USER on project 20.
 */
package com.android.tlkj.gaotang;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.view.View;

import com.android.tlkj.gaotang.ui.activity.HomeActivity;
import com.android.tlkj.gaotang.util.SPUtils;

import cn.jpush.android.api.JPushInterface;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BackgroundTest extends AppTestBase {
    /**
     * This order matches the permission array HomeActivity requests, as assertArrayEquals checks.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    /**
     * HandyUpdate builds this title from the server's versionName, so seeing it proves a newer
     * version was found.
     */
    private static final String NEW_VERSION = "发现新版本 1.1";

    @Test
    public void pollingPutsTheNoticeCountOnTheHomeTab() throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        View view = homeFragment(home).getView();
        waitUntil("newest notice", () -> "电梯年检".equals(text(view, R.id.push_notice_text)));
        // The polling alarm is read back from the shadow AlarmManager, and its saved intent is
        // replayed into the service to run one tick without waiting 30 s.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(30000, alarm.getIntervalMs());
        noticeService.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 1);
        // After one tick, the notice line changes from the newest title to the count text.
        waitUntil("notice count", () -> "通知公告:4+".equals(text(view, R.id.push_notice_text)));
    }

    @Test
    public void updateCheckRunsAtStartWithStorageGranted() throws Exception {
        // Granting storage before launch lets the update check run with no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        signedInHome(USER, "20");
        AlertDialog update = waitForDialog(NEW_VERSION);
        assertEquals("1. 新增预约服务\n2. 修复已知问题", ((ShadowAlertDialog) shadowOf(update)).getMessage().toString());
    }

    @Test
    public void updateCheckFollowsThePermissionPrompt() throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // A first denial without rationale shows an explanatory alert titled with the hint string.
        home.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        AlertDialog alert = waitForDialog(home.getString(R.string.hint));
        assertEquals("因您拒绝了提供存储权限，所以将无法更新APP", ((ShadowAlertDialog) shadowOf(alert)).getMessage().toString());

        // With rationale flagged, a second denial only shows a toast.
        for (String permission : STORAGE) {
            shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        home.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("无此权限将导致无法更新APP", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // A granted answer runs the update check that was held back.
        home.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        waitForDialog(NEW_VERSION);
    }

    @Test
    public void pushRegistrationSendsTheDeviceToken() throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        String udid = JPushInterface.getUdid(home);
        // Polls until the server has recorded the JPush udid for USER.
        waitUntil("device token on the server", () -> udid.equals(server.deviceToken(USER)));
    }

    @Test
    public void loadingPicturesAreDownloadedOncePerVersion() throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        File bag = new File(home.getExternalCacheDir(), "bag");
        // Keys bagurl0 and bagurl1 hold the absolute paths of the downloaded pictures under the
        // external cache's bag folder.
        waitUntil("pictures", () -> !"".equals(SPUtils.get(home, "bagurl0", "")) && !"".equals(SPUtils.get(home, "bagurl1", "")));
        assertEquals(new File(bag, "1.png").getAbsolutePath(), SPUtils.get(home, "bagurl0", ""));
        waitUntil("picture files", () -> new File(bag, "1.png").length() > 0 && new File(bag, "2.png").length() > 0);
        assertEquals(2, SPUtils.get(home, "bagsize", 0));
        assertEquals("3", SPUtils.get(home, "bagversion", "new"));
        assertEquals("/Date(1767196800000)/", SPUtils.get(home, "endtime", ""));

        // The files are deleted and the activity relaunched to check that an unchanged bagversion
        // skips the download. The fixed 1.5 s wait lets any requests finish before absence is
        // asserted.
        assertTrue(new File(bag, "1.png").delete() && new File(bag, "2.png").delete());
        launch(HomeActivity.class, null);
        long until = System.currentTimeMillis() + 1500;
        waitUntil("the second start's requests", () -> System.currentTimeMillis() > until);
        assertFalse(new File(bag, "1.png").exists());
    }
}
