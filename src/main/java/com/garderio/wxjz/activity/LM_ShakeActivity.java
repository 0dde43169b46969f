package com.garderio.wxjz.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;

import calreno.android.base.utils.BaseHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇：摇动手机赢取积分
 */
public class LM_ShakeActivity extends BaseActivity {
	SensorManager sensorManager;
	TextView tvResult;
	// 是否正在请求，一次只发一个
	boolean isShaking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lm_shake);
		setTitle("摇一摇");
		tvResult = (TextView) findViewById(R.id.tvResult);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	public SensorEventListener shakeListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			// 去掉重力后的加速度超过阈值即为一次摇动
			if (Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH) > 12 && !isShaking)
				shake();
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(shakeListener);
	}

	public void shake() {
		isShaking = true;
		BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "app/shake.php", new BaseHttpUtils.HttpBackFun() {
			@Override
			public void excuteResult(boolean isSuccess, String result) {
				isShaking = false;
				if (isSuccess) {
					try {
						JSONObject obj = new JSONObject(result);
						// 摇中：更新当前用户积分
						if (obj.getInt("status") == 1 && AppUtils.currUser != null)
							AppUtils.currUser.put("scores", obj.get("scores"));
						tvResult.setText(obj.getString("msg"));
						Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, result, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
