package com.android.tlkj.gaotang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.tlkj.gaotang.ui.activity.HomeActivity;
import com.android.tlkj.gaotang.ui.fragment.AtHomeFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startWithStoredUserShowsHomeTabAndToolbar() throws Exception {
        signIn(USER, "20");
        HomeActivity home = launch(HomeActivity.class, null);
        waitUntil("home fragment", () -> home.getSupportFragmentManager().findFragmentByTag("Fragment_0") != null);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("Fragment_0") instanceof AtHomeFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_title).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.backkk).getVisibility());
    }
}
