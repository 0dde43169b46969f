/*
 * Collects a name, phone number and address, then posts a one-item exchange for the gift whose int
 * id arrives as the "id" extra. The button calls addBuy, which validates the fields, shows a
 * progress dialog and sends the form. The reply callback dismisses the dialog and shows the server
 * message.
 */
package com.garderio.wxjz.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;

import calreno.android.base.utils.BaseHttpUtils;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 兑换纪念品
 */
public class BuyShopActivity extends BaseActivity {
	ProgressDialog pd;
	/**
	 * Gift id read from the "id" extra; it stays 0 if the extra holds no int under that key.
	 */
	int cid=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_buy);
		setTitle("填写信息");
		cid=getIntent().getExtras().getInt("id");
	}

	public void onClickByBuy(View view) {
		addBuy();
	}
	
	/**
	 * 兑换礼品
	 */
	public void addBuy() {
		try{
			// Fields are checked in order, and the first one that fails stops the submit before
			// any dialog appears.
			Object name = AppUtils.checkNull(findViewById(R.id.etName),"请输入您的名字！",context);
			if (name == null) {return;}
			
			Object mobile = AppUtils.checkNull(findViewById(R.id.etPhone),"请输入手机号码！",context);
			if (mobile == null) {return;}
			
			Object addr = AppUtils.checkNull(findViewById(R.id.etAddress),"请输入收货地址！",context);
			if (addr == null) {return;}
			
			pd = AppUtils.showWaiting("正在兑换中，请稍后…",BuyShopActivity.this);
			MultipartEntity reqEntity = new MultipartEntity(); 																						
			// Name and address are sent as UTF-8, while mobile, num and cid are built without a
			// charset.
			reqEntity.addPart("name", new StringBody(name.toString(), Charset.forName("UTF-8")));
			reqEntity.addPart("mobile", new StringBody(mobile.toString()));
			reqEntity.addPart("addr", new StringBody(addr.toString(), Charset.forName("UTF-8")));
			reqEntity.addPart("num", new StringBody("1"));
			reqEntity.addPart("cid", new StringBody(cid+""));
			
			BaseHttpUtils.excuteHttpPost(handler,context,AppUtils.mainUrl + "/app/buy_gift.php?dopost=save",reqEntity,new BaseHttpUtils.HttpBackFun() {
				@Override
				public void excuteResult(boolean result, String data) {
					pd.dismiss();
					if (result) {
						try {
							System.out.println(data);
							JSONObject jsonObject = new JSONObject(data);
							// Only status 5 closes the screen; the msg is shown either way.
							if(jsonObject.getInt("status") == 5)
								finish();
							Toast.makeText(context,jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
							
						} catch (Exception e) {
							Toast.makeText(context, "发生未知错误，请稍后重试！", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(context, data, Toast.LENGTH_LONG).show();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
