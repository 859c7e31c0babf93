/*
 * Schedules repeated starts of a service through AlarmManager.
 */
package com.android.tlkj.gaotang.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class NoticeUtils {

    /**
     * 每隔 seconds 秒以 action 启动一次服务
     */
    public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        // The action counts in Intent equality. A different action gives a separate PendingIntent
        // and alarm, while the same class and action reuse one and replace its schedule.
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME fires first now and then every interval of uptime, without waking the
        // device. seconds * 1000L multiplies as long, so 3,000,000 seconds becomes 3,000,000,000
        // ms without int overflow.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000L, pendingIntent);
    }
}
