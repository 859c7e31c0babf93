/*
 * Robolectric tests of HomeActivity against the server that AppTestBase starts. They cover the
 * home tab's counts, ads, notice and goods, and each tile's target screen and title. They also
 * cover sending an incomplete account to the completion page, the room chooser and binding, tab
 * switching with toolbar changes, and exiting on a double back press. Most tests sign in as USER
 * on project 20; the incomplete-account test uses NEW_USER on project 21.
 */
package com.android.tlkj.gaotang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.ui.activity.ComplainActivity;
import com.android.tlkj.gaotang.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.gaotang.ui.activity.HomeActivity;
import com.android.tlkj.gaotang.ui.activity.LoginActivity;
import com.android.tlkj.gaotang.ui.activity.RepairActivity;
import com.android.tlkj.gaotang.ui.activity.RoomWebActivity;
import com.android.tlkj.gaotang.ui.activity.ServiceStarActivity;
import com.android.tlkj.gaotang.ui.fragment.LSServiceFragment;
import com.android.tlkj.gaotang.ui.fragment.SettingFragment;
import com.android.tlkj.gaotang.ui.isnew.GGXXActivity;
import com.android.tlkj.gaotang.ui.isnew.JiFenActivity;
import com.android.tlkj.gaotang.ui.isnew.JiaoFeiTypeActivity;
import com.android.tlkj.gaotang.ui.isnew.Social2Activity;
import com.android.tlkj.gaotang.ui.isnew.TZGGActivity;
import com.android.tlkj.gaotang.ui.reservation.ReservationListActivity;
import com.daimajia.slider.library.SliderLayout;
import com.example.jack.jxshequ.DetailsActivity;
import com.example.jack.jxshequ.Home_Page;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {
    /**
     * Toast text shown by tiles that have no screen yet.
     */
    private static final String DEVELOPING = "该功能正在开发中，敬请期待";
    /**
     * Title of the DefaultWebViewActivity page where an incomplete account is sent.
     */
    private static final String COMPLETE = "完善个人信息";

    @Test
    public void homeTabShowsCountsAdsNoticeAndGoods() throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        View view = homeFragment(home).getView();
        // The pay badge becoming visible marks the count request as done, so all three badges can
        // then be read.
        waitUntil("red dots", () -> view.findViewById(R.id.pay).getVisibility() == View.VISIBLE);
        assertEquals("4", text(view, R.id.notice));
        assertEquals("3", text(view, R.id.news));
        assertEquals("1", text(view, R.id.pay));
        waitUntil("newest notice", () -> "电梯年检".equals(text(view, R.id.push_notice_text)));

        SliderLayout slider = view.findViewById(R.id.slider);
        // Slides arrive asynchronously. Clicking the current one opens a web view titled with the
        // ad name, with the signed-in account appended as telephoneNo.
        waitUntil("ads", () -> slider.getCurrentSlider() != null);
        slider.getCurrentSlider().getView().performClick();
        Intent ad = started(home, DefaultWebViewActivity.class, "冬季供暖服务");
        assertEquals("http://app.community.example/Ads/heating.aspx?telephoneNo=" + USER, ad.getStringExtra("url"));

        GridView goods = view.findViewById(R.id.gv_goods);
        // The recommended category loads three goods. Tapping housekeeping reloads two and
        // recolors the labels, red for the active one and black for the other.
        waitUntil("recommended goods", () -> goods.getCount() == 3);
        TextView housekeeping = view.findViewById(R.id.home_bottom_housekeeping);
        housekeeping.performClick();
        waitUntil("housekeeping goods", () -> goods.getCount() == 2);
        assertEquals(home.getResources().getColor(R.color.red), housekeeping.getCurrentTextColor());
        assertEquals(home.getResources().getColor(R.color.colorBlack),
                ((TextView) view.findViewById(R.id.home_bottom_recommend)).getCurrentTextColor());
        // Clicking position 0 opens DetailsActivity with that good's id in the id extra.
        goods.performItemClick(null, 0, 0);
        assertEquals("201", started(home, DetailsActivity.class, null).getStringExtra("id"));

        SwipeRefreshLayout swipe = view.findViewById(R.id.swly);
        // The refresh listener is called directly. The wait checks that the spinner stops and that
        // the housekeeping category, two goods, is still shown.
        pullToRefresh(swipe);
        waitUntil("refreshed", () -> !swipe.isRefreshing() && goods.getCount() == 2);
    }

    @Test
    public void homeTilesOpenTheirScreens() throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        View view = homeFragment(home).getView();
        // Each row gives the view id to click, the activity class expected and the title extra,
        // which the started screen must also show in titleText.
        Object[][] tiles = {
                {R.id.menu_payment, RepairActivity.class, "报修服务"},
                {R.id.menu_complain, ComplainActivity.class, "投诉建议"},
                {R.id.menu_notice, TZGGActivity.class, "通知公告"},
                {R.id.menu_news, GGXXActivity.class, "公共信息"},
                {R.id.menu_call, DefaultWebViewActivity.class, "一键拨号"},
                {R.id.menu_service_star, ServiceStarActivity.class, "服务明星"},
                {R.id.menu_industry, JiFenActivity.class, "积分商城"},
                {R.id.menu_video, JiaoFeiTypeActivity.class, "费用缴纳"},
                {R.id.push_notice, TZGGActivity.class, "通知公告"},
                {R.id.home_bottom_reservation, ReservationListActivity.class, "预约"},
        };
        for (Object[] tile : tiles) {
            view.findViewById((Integer) tile[0]).performClick();
            Intent intent = started(home, (Class<?>) tile[1], (String) tile[2]);
            // Building the started activity from the captured intent checks that the title extra
            // reaches its toolbar.
            Activity screen = Robolectric.buildActivity(((Class<?>) tile[1]).asSubclass(Activity.class), intent).setup().get();
            assertEquals(tile[2], text(screen.getWindow().getDecorView(), R.id.titleText));
        }
        // The video and door tiles have no screen and only show a toast.
        view.findViewById(R.id.home_video_img).performClick();
        assertEquals(DEVELOPING, ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.home_open_door_img).performClick();
        assertEquals(DEVELOPING, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incompleteUserIsSentToCompleteInformation() throws Exception {
        HomeActivity home = signedInHome(NEW_USER, "21");
        View view = homeFragment(home).getView();
        // For an incomplete account, these five tiles all open the completion page, with ukey and
        // xmid in its URL, instead of their own screens.
        for (int id : new int[]{R.id.menu_payment, R.id.menu_complain, R.id.menu_service_star, R.id.menu_industry, R.id.menu_video}) {
            view.findViewById(id).performClick();
            assertEquals("http://app.community-service.example/Account/Complete.aspx?ukey=" + NEW_USER + "&xmid=21",
                    started(home, DefaultWebViewActivity.class, COMPLETE).getStringExtra("url"));
        }
        // Notices stay reachable without completing personal information.
        view.findViewById(R.id.menu_notice).performClick();
        started(home, TZGGActivity.class, "通知公告");
        home.findViewById(R.id.home_tab1).performClick();
        RecyclerView services = waitForServices(home);
        // Service tile 1 starts the completion page for result; a WANSHAN result from there keeps
        // home open.
        services.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult fromTile = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(COMPLETE, fromTile.intent.getStringExtra("title"));
        shadowOf(home).receiveResult(fromTile.intent, HomeActivity.WANSHAN, null);
        assertFalse(home.isFinishing());

        home.findViewById(R.id.home_tab2).performClick();
        // The social tab uses WANSHAN as its request code. The same WANSHAN result arriving here
        // brings a relogin toast, starts login and finishes home.
        ShadowActivity.IntentForResult fromTab = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HomeActivity.WANSHAN, fromTab.requestCode);
        shadowOf(home).receiveResult(fromTab.intent, HomeActivity.WANSHAN, null);
        assertEquals("请重新登录...", ShadowToast.getTextOfLatestToast());
        started(home, LoginActivity.class, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void roomsAreListedChosenAndBound() throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        // A user with two rooms gets a chooser at start. Choosing the second and confirming stores
        // its name and project id on the user and updates the area title.
        AlertDialog rooms = waitForDialog("请选择默认房间");
        assertEquals(2, rooms.getListView().getCount());
        assertEquals("幸福里/1号楼/101", rooms.getListView().getItemAtPosition(0));
        rooms.getListView().performItemClick(null, 1, 1);
        rooms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are delivered through the main looper, so it has to run before the
        // stored user is read.
        idle();
        assertEquals("阳光城/3号楼/502", User.getUserFromDb().xmmc);
        assertEquals("21", User.getUserFromDb().xmid);
        assertEquals("阳光城社区", text(home.getWindow().getDecorView(), R.id.home_title_area_name));

        // Tapping the area name opens the chooser again as a new dialog.
        home.findViewById(R.id.home_title_area_name).performClick();
        AlertDialog again = waitForDialog("请选择默认房间");
        assertNotSame(rooms, again);
        // The negative button starts RoomWebActivity for result with request code 1080 to bind a
        // room.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowActivity.IntentForResult bind = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RoomWebActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals("绑定房间", bind.intent.getStringExtra("title"));
        assertEquals(1080, bind.requestCode);
        // A successful bind result shows the chooser once more, as yet another dialog.
        shadowOf(home).receiveResult(bind.intent, Activity.RESULT_OK, null);
        assertNotSame(again, waitForDialog("请选择默认房间"));
    }

    @Test
    public void tabsSwitchScreensAndToolbar() throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        View root = home.getWindow().getDecorView();

        // Tab 1 hides the home fragment and shows the Fragment_1 services screen, with its title
        // in the toolbar and the left area hidden.
        home.findViewById(R.id.home_tab1).performClick();
        RecyclerView services = waitForServices(home);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("Fragment_1") instanceof LSServiceFragment);
        assertTrue(homeFragment(home).isHidden());
        assertEquals("管家", text(root, R.id.titleText));
        assertEquals(View.GONE, home.findViewById(R.id.title_left_layout).getVisibility());
        // There are eight service tiles; position 2 only shows a toast and position 6 opens fee
        // payment.
        assertEquals(8, services.getAdapter().getItemCount());
        waitUntil("service notice", () -> "电梯年检".equals(text(root, R.id.service_push_notice_text)));
        services.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(DEVELOPING, ShadowToast.getTextOfLatestToast());
        services.findViewHolderForAdapterPosition(6).itemView.performClick();
        started(home, JiaoFeiTypeActivity.class, "费用缴纳");

        // Tab 2 starts an activity instead of switching fragments.
        home.findViewById(R.id.home_tab2).performClick();
        started(home, Social2Activity.class, "邻里互动");

        // Tab 3 starts the mall for result after writing uid, base url and user JSON to preference
        // files named uid, url and user.
        home.findViewById(R.id.home_tab3).performClick();
        ShadowActivity.IntentForResult mall = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Home_Page.class.getName(), mall.intent.getComponent().getClassName());
        assertEquals(USER, home.getSharedPreferences("uid", 0).getString("uid", ""));
        assertEquals("http://app.community.example/", home.getSharedPreferences("url", 0).getString("url", ""));
        assertTrue(home.getSharedPreferences("user", 0).getString("user", "").contains("张明"));
        // Returning from the mall selects the home tab again and shows the home title bar.
        shadowOf(home).receiveResult(mall.intent, Activity.RESULT_OK, null);
        assertTrue(home.findViewById(R.id.home_tab0).isSelected());
        assertFalse(home.findViewById(R.id.home_tab3).isSelected());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_title).getVisibility());

        home.findViewById(R.id.home_tab4).performClick();
        // Fragment_4 is created on demand, so the test waits for it.
        waitUntil("my tab", () -> home.getSupportFragmentManager().findFragmentByTag("Fragment_4") instanceof SettingFragment);
        assertEquals("我的", text(root, R.id.titleText));
        assertTrue(home.findViewById(R.id.home_tab4).isSelected());
    }

    @Test
    public void housekeeperTabOpensWithNoStoredUser() throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        // the stored user is gone while home is open
        User.deleteUser();
        // The services tab must still build all eight tiles without a stored user.
        home.findViewById(R.id.home_tab1).performClick();
        assertEquals(8, waitForServices(home).getAdapter().getItemCount());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        // The first back press only shows the exit toast; a second one right after finishes the
        // activity.
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private static RecyclerView waitForServices(HomeActivity home) throws InterruptedException {
        waitUntil("service tiles", () -> {
            RecyclerView list = home.findViewById(R.id.recycler_view);
            // Position 7 is the last of the eight tiles, so a holder there means the list has laid
            // out all of them.
            return list != null && list.findViewHolderForAdapterPosition(7) != null;
        });
        return home.findViewById(R.id.recycler_view);
    }
}
