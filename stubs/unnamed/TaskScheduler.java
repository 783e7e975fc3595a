// Stand-in for the phone-optimizer SDK (com.daldato.optimizer; these of its classes are imported under these names), which no registry serves: its engine is off, so nothing starts.
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.daldato.optimizer.engine.EngineIntentService;

/** The engine's alarms: an alarm sends its action to the engine's service at the given time. */
public class TaskScheduler {
    public static void init(Context context) {
    }

    public static void setAlarm(Context context, String action, long triggerAtMillis) {
        Intent intent = new Intent(context, EngineIntentService.class).setAction(action);
        PendingIntent operation = PendingIntent.getService(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC, triggerAtMillis, operation);
    }
}
