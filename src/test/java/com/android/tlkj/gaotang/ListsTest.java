/*
 * Robolectric tests for the list screens reached from the home tab: service stars, complaints,
 * public information, notices and reservations. Each test signs in with a project id, clicks a
 * tile and launches the activity that the tile started. It then waits for rows to load and checks
 * row texts, colours, footers and toasts. Where an action changes the server's data, the test
 * reads it back with fetch and checks the new numbers. One test empties the server's product list
 * by reflection and restores it afterwards, so the other tests keep their data.
 */
package com.android.tlkj.gaotang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.gaotang.data.model.ReservationBean;
import com.android.tlkj.gaotang.ui.activity.ComplainActivity;
import com.android.tlkj.gaotang.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.gaotang.ui.activity.HomeActivity;
import com.android.tlkj.gaotang.ui.activity.ServiceStarActivity;
import com.android.tlkj.gaotang.ui.isnew.GGXXActivity;
import com.android.tlkj.gaotang.ui.isnew.TZGGActivity;
import com.android.tlkj.gaotang.ui.reservation.ReservationActivity;
import com.android.tlkj.gaotang.ui.reservation.ReservationListActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ListsTest extends AppTestBase {

    /** Opens the screen as a resident does: signed in, from its tile on the home tab. */
    private <T extends Activity> T open(int tile, Class<T> cls, String title) throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        homeFragment(home).getView().findViewById(tile).performClick();
        return launch(cls, started(home, cls, title));
    }

    private static ListView waitForItems(Activity activity, int id, int count) throws InterruptedException {
        // The list is looked up again on each poll because it may not exist yet; the count must
        // match exactly, so a list that overshoots never satisfies the wait.
        waitUntil(count + " items", () -> activity.findViewById(id) != null && items(activity.findViewById(id)) == count);
        return activity.findViewById(id);
    }

    @Test
    public void serviceStarsVoteOnceAndShowEndedSeason() throws Exception {
        ServiceStarActivity stars = open(R.id.menu_service_star, ServiceStarActivity.class, "服务明星");
        ListView list = waitForItems(stars, R.id.list_view, 2);
        View first = row(list, 0);
        assertEquals("王芳", text(first, R.id.title_name));
        assertEquals("得票数：12", text(first, R.id.number_tev));
        assertEquals(View.VISIBLE, first.findViewById(R.id.vote_but).getVisibility());
        // The first vote raises the first star's count on the server from 12 to 13; a second tap
        // on the same row must be refused with a toast instead of voting again.
        first.findViewById(R.id.vote_but).performClick();
        waitForToast("投票成功");
        assertTrue(fetch("http://app.community.example/api/get_service-star.ashx?startindex=1&endindex=1&xmid=20&seasonid=1&status=0")
                .contains("\"voteNum\":13"));
        first.findViewById(R.id.vote_but).performClick();
        waitForToast("您已经给TA投过票了");

        // Switching to the ended season reloads the same list view; an ended season shows its
        // count with a background and hides the vote button.
        stars.findViewById(R.id.star_tab_ended).performClick();
        waitUntil("ended season", () -> items(stars.findViewById(R.id.list_view)) == 1
                && "陈静".equals(text(row(stars.findViewById(R.id.list_view), 0), R.id.title_name)));
        View ended = row(stars.findViewById(R.id.list_view), 0);
        assertEquals(View.GONE, ended.findViewById(R.id.vote_but).getVisibility());
        assertNotNull(ended.findViewById(R.id.number_tev).getBackground());

        SwipeRefreshLayout swipe = stars.findViewById(R.id.swipe_container);
        // A pull to refresh must finish and leave the single ended row, not add it twice.
        pullToRefresh(swipe);
        waitUntil("refreshed", () -> !swipe.isRefreshing() && items(stars.findViewById(R.id.list_view)) == 1);
    }

    @Test
    public void serviceStarsSurviveLeavingBeforeTheVoteAnswerAndEmptyRefreshes() throws Exception {
        // Project 21 gives an open season with one star and an ended season with none.
        HomeActivity home = signedInHome(USER, "21");
        homeFragment(home).getView().findViewById(R.id.menu_service_star).performClick();
        ServiceStarActivity stars = launch(ServiceStarActivity.class, started(home, ServiceStarActivity.class, "服务明星"));
        // votes, then leaves the open season's list before the vote's answer comes
        row(waitForItems(stars, R.id.list_view, 1), 0).findViewById(R.id.vote_but).performClick();
        // The tab is left right after voting, so the vote's answer can arrive while the empty
        // ended season is showing; loading must end with exactly one footer, the empty hint.
        stars.findViewById(R.id.star_tab_ended).performClick();
        waitUntil("empty ended season", () -> stars.findViewById(R.id.loading).getVisibility() == View.GONE
                && ((ListView) stars.findViewById(R.id.list_view)).getFooterViewsCount() == 1);
        SwipeRefreshLayout swipe = stars.findViewById(R.id.swipe_container);
        pullToRefresh(swipe);
        waitUntil("refreshed", () -> !swipe.isRefreshing());
        // idle runs whatever the refresh posted before the footers are counted, so a hint added a
        // second time would be caught.
        idle();
        // still empty: the hint shows once
        assertEquals(1, ((ListView) stars.findViewById(R.id.list_view)).getFooterViewsCount());
    }

    @Test
    public void complaintsAreLabelledByTypeAndAnswer() throws Exception {
        ComplainActivity complain = open(R.id.menu_complain, ComplainActivity.class, "投诉建议");
        // Two rows come back, a suggestion without an answer and a complaint with one; the checks
        // pair each with its type label's colour and with which of the weichuli and chuli markers
        // shows.
        ListView list = waitForItems(complain, R.id.listview, 2);
        View suggestion = row(list, 0);
        assertEquals("增加快递柜", text(suggestion, R.id.title));
        assertEquals("建议", text(suggestion, R.id.type));
        assertEquals(Color.parseColor("#20DECE"), ((ColorDrawable) suggestion.findViewById(R.id.type).getBackground()).getColor());
        assertEquals(View.VISIBLE, suggestion.findViewById(R.id.weichuli).getVisibility());
        assertEquals(View.GONE, suggestion.findViewById(R.id.chuli).getVisibility());
        View complaint = row(list, 1);
        assertEquals("投诉", text(complaint, R.id.type));
        assertEquals("回复：已更换灯泡。", text(complaint, R.id.answer));
        assertEquals(View.VISIBLE, complaint.findViewById(R.id.chuli).getVisibility());
        assertEquals(Color.GRAY, ((ColorDrawable) complaint.findViewById(R.id.type).getBackground()).getColor());
        // Tapping a row opens the web view for feedback handling, with a url that names the row's
        // id, 2 here.
        suggestion.performClick();
        assertEquals("http://app.cityinfo.example/suggestion/view.aspx?id=2",
                started(complain, DefaultWebViewActivity.class, "处理反馈").getStringExtra("url"));
    }

    @Test
    public void publicInformationListsEachCategory() throws Exception {
        GGXXActivity info = open(R.id.menu_news, GGXXActivity.class, "公共信息");
        ListView list = waitForItems(info, R.id.listview, 2);
        // The category tabs are built as children of this layout: three here, the first labelled
        // with the first category's name.
        LinearLayout tabs = info.findViewById(R.id.top_tv_layout);
        assertEquals(3, tabs.getChildCount());
        assertEquals("社区新闻", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("社区举办迎新年联欢会", text(row(list, 0), R.id.title));

        tabs.getChildAt(1).performClick();
        // The same ListView is kept across categories, and only its rows change.
        waitUntil("second category", () -> items(list) == 1);
        assertEquals("居住证办理流程", text(row(list, 0), R.id.title));

        tabs.getChildAt(2).performClick();
        // An empty category shows no items and two footers.
        waitUntil("empty category hint", () -> items(list) == 0 && list.getFooterViewsCount() == 2);

        tabs.getChildAt(0).performClick();
        waitUntil("first category again", () -> items(list) == 2);
        // Tapping a row opens the web view, titled with the current category, with a url that
        // names the row's id, 2 for the second row.
        row(list, 1).performClick();
        assertEquals("http://app.cityinfo.example//GXXT/view.aspx?id=2",
                started(info, DefaultWebViewActivity.class, "社区新闻").getStringExtra("url"));
    }

    @Test
    public void noticesOfTheProjectAreListedNewestFirst() throws Exception {
        TZGGActivity notices = open(R.id.menu_notice, TZGGActivity.class, "通知公告");
        // Three notices come back, newest first, so the first row and the third row hold the
        // newest and the oldest.
        ListView list = waitForItems(notices, R.id.listview, 3);
        assertEquals("电梯年检", text(row(list, 0), R.id.title));
        assertEquals("物业费缴纳提醒", text(row(list, 2), R.id.title));
    }

    @Test
    public void reservationChecksTheFormAndBooks() throws Exception {
        ReservationListActivity products = open(R.id.home_bottom_reservation, ReservationListActivity.class, "预约");
        ListView list = waitForItems(products, R.id.reservation_list_listview, 2);
        assertEquals("羽毛球场", text(row(list, 0), R.id.list_reservation_item_title_tv));
        // Tapping a product starts the booking screen for a result with request code 1003, and
        // that intent is then launched directly.
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult chosen = shadowOf(products).getNextStartedActivityForResult();
        assertEquals(1003, chosen.requestCode);
        ReservationActivity reservation = launch(ReservationActivity.class, chosen.intent);
        ListView slots = waitForItems(reservation, R.id.reservation_no_scroll_lv, 2);
        // The first slot shows 3 reserved and 5 bookable and can still be booked; the second slot
        // is full.
        assertEquals("3", text(row(slots, 0), R.id.item_reservation_reserved_tv));
        assertEquals("5", text(row(slots, 0), R.id.item_reservation_can_reserved_tv));
        assertEquals("预约", text(row(slots, 0), R.id.item_reservation_btn));
        assertEquals("已满", text(row(slots, 1), R.id.item_reservation_btn));

        View submit = reservation.findViewById(R.id.reservation_submit_btn);
        EditText number = reservation.findViewById(R.id.reservation_people_num_edt);
        // The form is checked in a fixed order: a slot must be chosen, then a head count given,
        // and that count must not pass the slot's bookable 5, so 6 is refused and 2 is booked.
        submit.performClick();
        waitForToast("请选择预约时间");
        slots.performItemClick(null, 0, 0);
        submit.performClick();
        waitForToast("请输入预约人数");
        number.setText("6");
        submit.performClick();
        waitForToast("输入预约人数已超出可预约人数");
        number.setText("2");
        submit.performClick();
        waitForToast("预约成功");
        // A successful booking finishes the screen with RESULT_OK, after which the server's record
        // for product 301 carries num 5 and remainder 3.
        assertTrue(reservation.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reservation).getResultCode());
        assertTrue(fetch("http://app.travel-portal.example/api/mall/get_ProductReserve.ashx?proID=301")
                .contains("\"num\":5,\"remainder\":3"));
    }

    @Test
    public void tapsOnTheHintOfAnEmptyReservationListDoNothing() throws Exception {
        // the community offers nothing to reserve (yet): the server stand-in's products are taken away meanwhile
        @SuppressWarnings("unchecked")
        List<Object> offered = (List<Object>) field(field(server, "data"), "products");
        List<Object> saved = new ArrayList<>(offered);
        offered.clear();
        try {
            ReservationListActivity products = open(R.id.home_bottom_reservation, ReservationListActivity.class, "预约");
            ListView list = products.findViewById(R.id.reservation_list_listview);
            // With no products the list holds only the empty hint as a footer, and tapping
            // position 0 must start nothing.
            waitUntil("empty list hint", () -> list.getFooterViewsCount() == 1);
            shadowOf(products).clearNextStartedActivities();
            list.performItemClick(row(list, 0), 0, 0);
            assertNull(shadowOf(products).getNextStartedActivity());

            // A product carrying only an id is launched directly to get a booking screen with no
            // slots; tapping its hint must not select a slot, so submitting still asks for a time.
            ReservationBean.Product gone = new ReservationBean.Product();
            gone.proID = "301";
            ReservationActivity reservation = launch(ReservationActivity.class,
                    new Intent(products, ReservationActivity.class).putExtra("product", gone));
            ListView slots = reservation.findViewById(R.id.reservation_no_scroll_lv);
            waitUntil("no slots hint", () -> slots.getFooterViewsCount() == 1);
            slots.performItemClick(row(slots, 0), 0, 0);
            reservation.findViewById(R.id.reservation_submit_btn).performClick();
            waitForToast("请选择预约时间");
        } finally {
            offered.addAll(saved);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the runtime class itself, not inherited
        // ones, and throws NoSuchFieldException otherwise; setAccessible lets private fields be
        // read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
