package com.netease.bugo.sdk.lua;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IGravity;

import org.keplerproject.luajava.LuaObject;

/**
 * Forwards gravity sensor readings to a single Lua callback, from enableAsync until disable. The
 * sensor stays null when there is no context or no gravity sensor.
 */
public class Gravity implements SensorEventListener, IGravity {
    private SensorManager mSensorManager;
    private Sensor mGravitySensor;
    private BugoManager.LuaCallback mLuaCallback;

    /** Looked up on first use: the SDK may not have its context yet when this is built. */
    private void findSensor() {
        if (mGravitySensor == null && BugoSDK.getInstance().getContext() != null) {
            mSensorManager = (SensorManager) BugoSDK.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager != null) {
                mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            }
        }
    }

    @Override
    public Object[] enableAsync(LuaObject callback, Object ctx) {
        // The callback is stored even when the sensor is missing, so disable still has to clear
        // it.
        mLuaCallback = new BugoManager.LuaCallback(ctx, callback);
        findSensor();

        if (mGravitySensor != null) {
            mSensorManager.registerListener(this, mGravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            return new Object[]{0, null};
        } else {
            return new Object[]{-9, "not supported"};
        }
    }

    @Override
    public Object[] disable() {
        mLuaCallback = null;

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        return new Object[]{0, null};
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            // This null check drops events that arrive after disable has cleared the callback.
            if (mLuaCallback != null) {
                // Passes the x, y and z values plus the event timestamp, which is in nanoseconds.
                mLuaCallback.invoke(new Object[]{event.values[0], event.values[1], event.values[2], event.timestamp});
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
