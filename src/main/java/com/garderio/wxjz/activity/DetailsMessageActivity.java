/*
 * Shows one site message. onCreate reads the int "id" extra and requests that message, with the
 * waiting overlay shown until a reply arrives. A successful reply goes to formatData, which fills
 * in the subject, send time and body. A failed one hides the overlay and shows the returned text.
 */
package com.garderio.wxjz.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;

import calreno.android.base.utils.BaseHttpUtils;

import org.json.JSONObject;

/**
 *站内消息详情
 */
public class DetailsMessageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_message);
		setTitle("详情");
		int id = getIntent().getExtras().getInt("id");
		getMessageDetails(id);
	}

	/**
	 * 获得消息
	 */
	public void  getMessageDetails(int id){
		showWaiting();
		BaseHttpUtils.excuteHttpGet(handler,AppUtils.mainUrl + "/app/view_pms.php?id="+id,new BaseHttpUtils.HttpBackFun() {
			@Override
			public void excuteResult(boolean result, String data) {
				if (result) {
					formatData(data);
				}else{
					hideWaiting();
					Toast.makeText(context, data, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * 解析消息详情
	 */
	public void formatData(String jsonData){
		try {
				// Hidden before parsing so a malformed reply still clears the overlay; a missing
				// key stops the filling at that field.
				hideWaiting();
				JSONObject jsonObject = new JSONObject(jsonData);

				TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
				tvTitle.setText(jsonObject.getString("subject"));
				
				
				TextView tvTime = (TextView)findViewById(R.id.tvTime);
				tvTime.setText(jsonObject.getString("sendtime"));
				
				TextView tvContent = (TextView)findViewById(R.id.tvContent);
				tvContent.setText(jsonObject.getString("message"));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
}
