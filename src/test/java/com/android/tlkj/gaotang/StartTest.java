/*
 * Checks that the HomeActivity returned by signedInHome for USER shows the home fragment's view
 * and the home_title and title_left_layout views, while the backkk view is gone.
 */
package com.android.tlkj.gaotang;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.android.tlkj.gaotang.ui.activity.HomeActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startWithStoredUserShowsHomeTabAndToolbar() throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        assertEquals(View.VISIBLE, homeFragment(home).getView().getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_title).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.title_left_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.backkk).getVisibility());
    }
}
