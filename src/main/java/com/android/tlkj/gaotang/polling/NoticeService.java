/*
 * On each start command, reads the stored user and asks the server for its prompt counts. It
 * passes the notice count, as a string, to the listener of a bound client. Clients bind, reach the
 * service through PollingBinder and register a listener; unbinding clears it, but later starts
 * still send requests. NoticeUtils can schedule such repeated starts.
 */
package com.android.tlkj.gaotang.polling;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.tlkj.gaotang.async.AsyncHttpHelper;
import com.android.tlkj.gaotang.async.HandyResponseHandler;
import com.android.tlkj.gaotang.data.model.User;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮询通知公告数量，交给绑定者的监听
 */
public class NoticeService extends Service {
    /**
     * Handed to every binding client; getService returns this instance so the client can call
     * setPollingListener.
     */
    private final PollingBinder mBinder = new PollingBinder();
    /**
     * Holds one listener at a time; setting a new one replaces the old.
     */
    private PollingListener mPollingListener;

    public interface PollingListener {
        void onPollingFinish(String number);
    }

    public class PollingBinder extends Binder {
        public NoticeService getService() {
            return NoticeService.this;
        }
    }

    public void setPollingListener(PollingListener listener) {
        mPollingListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The bound activity has gone: its listener goes with it, while the polling runs on. */
    @Override
    public boolean onUnbind(Intent intent) {
        mPollingListener = null;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        poll();
        // Not sticky: if the process is killed, the service is not recreated until the next start
        // request.
        return START_NOT_STICKY;
    }

    private void poll() {
        User user = User.getUserFromDb();
        // With no stored user, no request is sent.
        if (user == null) {
            return;
        }
        RequestParams params = new RequestParams();
        // idx is fixed at "0"; ukey carries the stored user's uid.
        params.put("idx", "0");
        params.put("ukey", user.uid);
        AsyncHttpHelper.get("api/get_prompt.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                try {
                    JSONObject jo = new JSONObject(responseString);
                    JSONArray array = jo.optJSONArray("result");
                    // A missing or non-1 code, or a missing or empty result array, ends the poll
                    // without notice.
                    if (jo.optInt("code") != 1 || array == null || array.length() == 0) {
                        return;
                    }
                    // Reads notice from the first element, and optInt turns a missing value into
                    // 0. For example {"code":1,"result":[{"notice":3}]} gives "3".
                    String number = String.valueOf(array.getJSONObject(0).optInt("notice"));
                    // With no client bound, or after unbind, the count is dropped.
                    if (mPollingListener != null) {
                        mPollingListener.onPollingFinish(number);
                    }
                } catch (Exception e) {
                    // Malformed JSON throws here and is caught with any other exception.
                    e.printStackTrace();
                }
            }
        });
    }
}
