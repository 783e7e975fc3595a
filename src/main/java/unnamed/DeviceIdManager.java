/*
 * Collects up to two device identifiers from the telephony service and keeps them in a
 * process-wide singleton. loadDeviceIds first takes the default identifier. It then tries per-slot
 * methods found by reflection, first the "Gemini" variant and then getDeviceId(int). Callers must
 * obtain the instance with a context before loading, and they read the results through the two
 * getters afterwards.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class DeviceIdManager {
  private static final String TAG = "am";
  private static DeviceIdManager instance;
  private String deviceId;
  private String secondDeviceId;
  /**
   * The context is static and is replaced on every getInstance call, so loadDeviceIds uses
   * whichever context was passed most recently.
   */
  private static Context context;

  private DeviceIdManager() {
  }

  /**
   * The same instance is always returned, but the stored context is overwritten even when the
   * instance already exists.
   */
  public static synchronized DeviceIdManager getInstance(Context context) {
    if (instance == null) {
      instance = new DeviceIdManager();
    }
    DeviceIdManager.context = context;
    return instance;
  }

  public String getDeviceId() {
    return this.deviceId;
  }

  public String getSecondDeviceId() {
    return this.secondDeviceId;
  }

  /**
   * The ids are null until this runs, and they are refreshed on every call.
   */
  public void loadDeviceIds() {
    TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
    this.deviceId = tm.getDeviceId();
    this.secondDeviceId = null;
    try {
      // If slot 0 succeeds but slot 1 throws, deviceId already holds the slot 0 value when the
      // fallback runs. If the fallback's slot 0 call also fails, that value stays in place.
      this.deviceId = invokeDeviceIdMethod(context, "getDeviceIdGemini", 0);
      this.secondDeviceId = invokeDeviceIdMethod(context, "getDeviceIdGemini", 1);
    } catch (DeviceIdException e) {
      Logger.e(e.getMessage());
      try {
        // This runs only when a Gemini call threw. If it throws too, deviceId keeps its last
        // value, which may be the default identifier from the plain call above.
        this.deviceId = invokeDeviceIdMethod(context, "getDeviceId", 0);
        this.secondDeviceId = invokeDeviceIdMethod(context, "getDeviceId", 1);
      } catch (DeviceIdException e2) {
        Logger.e(e2.getMessage());
      }
    }
  }

  /**
   * Looks up a public method with the given name and a single int parameter on the runtime class
   * of the telephony service and invokes it with the slot. Any failure, such as a missing method,
   * a denied permission or a thrown target, becomes a DeviceIdException whose message is the
   * method name.
   */
  private static String invokeDeviceIdMethod(Context context, String methodName, int slotId) throws DeviceIdException {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");

    try {
      Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
      Class<?>[] parameter = new Class<?>[] {int.class};
      Method getSimID = telephonyClass.getMethod(methodName, parameter);
      Object[] obParameter = new Object[] {slotId};
      Object ob_phone = getSimID.invoke(telephonyManager, obParameter);
      // A null result from the invoked method is passed through as null rather than converted to
      // text.
      return ob_phone != null ? ob_phone.toString() : null;
    } catch (Exception e) {
      throw new DeviceIdException(methodName);
    }
  }

  static class DeviceIdException extends Exception {
    public DeviceIdException(String message) {
      super(message);
    }
  }
}
