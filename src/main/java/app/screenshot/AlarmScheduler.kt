/*
 * Schedules a one-shot RTC wakeup alarm that broadcasts to AlarmReceiver about three seconds after
 * the call.
 */
package app.screenshot

import androidx.core.app.AlarmManagerCompat
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.draroza.screenshot.service.AlarmReceiver

internal object AlarmScheduler {
    fun scheduleAlarm(context: Context) {
        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        var intent: Intent = Intent(context, AlarmReceiver::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new call replaces
        // an alarm still pending.
        val broadcast: PendingIntent =
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Wall-clock time plus 3000 ms, which matches RTC_WAKEUP.
        val triggerAtMillis: Long = System.currentTimeMillis() + 3000
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 exact alarms need permission; without it the inexact set() is used.
            if (alarmManager.canScheduleExactAlarms()) {
                AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, triggerAtMillis, broadcast)
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, broadcast)
            }
        } else {
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, triggerAtMillis, broadcast)
        }
    }
}
