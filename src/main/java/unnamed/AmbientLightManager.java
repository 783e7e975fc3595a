/*
 * Switches the camera torch from readings of the light sensor, with a wide gap between the on and
 * off levels. start registers for readings and stop unregisters and drops the camera, after which
 * any late reading is ignored.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Turns the camera's torch on in the dark and off again in bright light, from the light sensor. */
public final class AmbientLightManager implements SensorEventListener {
    /**
     * Below or at 45 lux the torch goes on, at or above 450 it goes off, and in between it keeps
     * its state, so small changes in light do not make it flicker; for example 30 lux turns it on,
     * 200 leaves it on, 500 turns it off.
     */
    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final Context context;
    private CameraManager cameraManager;
    private Sensor lightSensor;

    public AmbientLightManager(Context context) {
        this.context = context;
    }

    public void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensors.getDefaultSensor(Sensor.TYPE_LIGHT);
        // A device without a light sensor registers nothing, so the torch is never switched.
        if (lightSensor != null) {
            sensors.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (lightSensor != null) {
            ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            lightSensor = null;
        }
        cameraManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a light sensor the first value is the illuminance in lux.
        float lux = event.values[0];
        if (cameraManager != null) {
            if (lux <= TOO_DARK_LUX) {
                cameraManager.setTorch(true);
            } else if (lux >= BRIGHT_ENOUGH_LUX) {
                cameraManager.setTorch(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
