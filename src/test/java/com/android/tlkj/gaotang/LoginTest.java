/*
 * Tests signing in and out. With no stored user, HomeActivity finishes and starts LoginActivity. A
 * wrong password is refused with a toast and stores nothing, while the right one stores the user,
 * the password and the project id before home is started. Signing out from the fourth tab deletes
 * the stored user and returns to login.
 */
package com.android.tlkj.gaotang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.android.tlkj.gaotang.data.PreferenceManager;
import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.ui.activity.HomeActivity;
import com.android.tlkj.gaotang.ui.activity.LoginActivity;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void noUserLogsInWithTheServerAndOpensHome() throws Exception {
        // Launched with no intent and no stored user, home must finish at once and start login.
        HomeActivity first = launch(HomeActivity.class, null);
        assertTrue(first.isFinishing());
        LoginActivity login = launch(LoginActivity.class, started(first, LoginActivity.class, null));

        ((EditText) login.findViewById(R.id.login_account)).setText(USER);
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertNull(User.getUserFromDb());

        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // The login answer arrives later, so the test waits for the screen to finish before
        // reading the stored user.
        waitUntil("login", login::isFinishing);
        Intent toHome = started(login, HomeActivity.class, null);
        assertEquals("张明", User.getUserFromDb().name);
        assertEquals("123456", User.getUserFromDb().localPwd);
        assertEquals("20", PreferenceManager.getXMID(context()));

        // The intent that login started is launched; with a user now stored, home stays open.
        HomeActivity home = launch(HomeActivity.class, toHome);
        assertFalse(home.isFinishing());
    }

    @Test
    public void exitDeletesTheUserAndShowsLogin() throws Exception {
        HomeActivity home = signedInHome(USER, "20");
        home.findViewById(R.id.home_tab4).performClick();
        waitUntil("my tab", () -> home.findViewById(R.id.setting_exit) != null);
        home.findViewById(R.id.setting_exit).performClick();
        assertNull(User.getUserFromDb());
        started(home, LoginActivity.class, null);
        assertTrue(home.isFinishing());
    }
}
