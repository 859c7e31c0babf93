/*
 * Logs in through two chained requests. The account and password go to the login endpoint, whose
 * reply lists projects, and the first project's id is then used to fetch the user's profile. The
 * first user in that reply is saved locally with the typed password, and the project id is written
 * where PreferenceManager reads it. The home screen then opens and this one closes. A reply that
 * is unreadable or has a non-1 code shows a toast and stops the chain.
 */
package com.android.tlkj.gaotang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.async.AsyncHttpHelper;
import com.android.tlkj.gaotang.async.ProgressResponseHandler;
import com.android.tlkj.gaotang.data.model.BaseResult;
import com.android.tlkj.gaotang.data.model.User;
import com.android.tlkj.gaotang.util.GsonUtils;
import com.loopj.android.http.RequestParams;

/**
 * 登录：验证账号密码，取第一个项目的用户资料保存后进入首页
 */
public class LoginActivity extends ToolbarActivity {
    private EditText mAccountEdt;
    private EditText mPasswordEdt;

    /**
     * Project entry of the login reply; only id is read, and only from the first entry.
     */
    public static class Project {
        public String id;
        public String name;

        public static class ProjectResult extends BaseResult<Project> {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.titleText)).setText("用户登录");
        mAccountEdt = (EditText) findViewById(R.id.login_account);
        mPasswordEdt = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed of surrounding spaces; the password is sent exactly as
                // typed.
                login(mAccountEdt.getText().toString().trim(), mPasswordEdt.getText().toString());
            }
        });
    }

    private void login(final String name, final String pwd) {
        RequestParams params = new RequestParams();
        params.add("name", name);
        params.add("pwd", pwd);
        // Each step shows its own progress dialog through ProgressResponseHandler.
        AsyncHttpHelper.post("Account/UserLogin.ashx", params, new ProgressResponseHandler(mContext) {
            @Override
            public void onResponseString(String responseString) {
                Project.ProjectResult projectResult = GsonUtils.fromJson(responseString, Project.ProjectResult.class);
                // A null parse result is reported as unreadable data; a code other than 1 shows
                // the server's message.
                if (projectResult == null) {
                    Toast.makeText(mContext, R.string.failed_to_get_the_data, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!projectResult.isValid()) {
                    Toast.makeText(mContext, projectResult.message, Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the first project is used, even when the reply lists several.
                loadUser(name, pwd, projectResult.list.get(0).id);
            }
        });
    }

    private void loadUser(String name, final String pwd, final String xmid) {
        RequestParams params = new RequestParams();
        // ukey here is the typed account name.
        params.add("ukey", name);
        params.add("xmid", xmid);
        AsyncHttpHelper.post("api/get_users_msg.ashx", params, new ProgressResponseHandler(mContext) {
            @Override
            public void onResponseString(String responseString) {
                User.UserResult userResult = GsonUtils.fromJson(responseString, User.UserResult.class);
                if (userResult == null) {
                    Toast.makeText(mContext, R.string.failed_to_get_the_data, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!userResult.isValid()) {
                    Toast.makeText(mContext, userResult.message, Toast.LENGTH_LONG).show();
                    return;
                }
                User user = userResult.list.get(0);
                // The typed password is attached before save, so it goes into the stored JSON.
                user.localPwd = pwd;
                // save replaces any user stored before.
                user.save();
                // commit writes synchronously, so the id is stored before HomeActivity starts.
                getSharedPreferences("xmid", MODE_PRIVATE).edit().putString("xmid", xmid).commit();
                startActivity(new Intent(mContext, HomeActivity.class));
                // Finishing removes the login screen, so back from home does not return here.
                finish();
            }
        });
    }
}
