/*
 * Settings screen that shows the app version and the combined size of the files and cache
 * directories, with a logout entry visible only when AppUtils.isLogined is set. onClickBySet
 * dispatches by view id to one of four actions: clearing both directories, checking for a new
 * version, showing the about dialog, or asking to confirm logout, where the confirm button calls
 * quitLogin. quitLogin sends its request through the client shared with LoginActivity and, on
 * success, clears the login flag and both cookie stores before closing.
 */
package com.garderio.wxjz.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;

import calreno.android.base.extend.SelfHandler;
import calreno.android.base.utils.BaseFileUtils;
import calreno.android.base.utils.BaseHttpUtils;
import calreno.android.base.view.SelfAlertView;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class SetActivity extends BaseActivity {
	TextView tvVersion = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		setTitle("设置");
		tvVersion = (TextView)findViewById(R.id.tvVersion);
		try {
			tvVersion.setText("当前版本："+getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}
	
	public void initView(){
		try {
			//ROM缓存
			long size = (long) Math.floor(checkCacheSize(getFilesDir())/1024.0);
			size += (long) Math.floor(checkCacheSize(getCacheDir())/1024.0);
			BigDecimal cacheSizeKb = new BigDecimal(size);			
			// Groups thousands, so a total of 12345 is shown as 12,345KB.
			DecimalFormat df = new DecimalFormat("###,###");
			TextView tvCacheSize = (TextView)findViewById(R.id.tvCachSize);
			tvCacheSize.setText(new StringBuilder().append(df.format(cacheSizeKb)).append("KB").toString());
			
			if(AppUtils.isLogined){
				findViewById(R.id.tvLoginOut).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.tvLoginOut).setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 监听设置
	 * @param v
	 */
	public void onClickBySet(View v){
		try {
			//用于存储对话框内容
			final LinkedHashMap<String,View.OnClickListener> btns = new LinkedHashMap<String,View.OnClickListener>();
			switch(v.getId()){
			
			case R.id.llClearCach://清除缓存
				BaseFileUtils.deleteFiles(getFilesDir());
				BaseFileUtils.deleteFiles(getCacheDir());
				((TextView)findViewById(R.id.tvCachSize)).setText("0KB");
				Toast.makeText(context, "清除成功！",Toast.LENGTH_LONG).show();
				break;
			case R.id.llVersion://获取版本更新
				Toast.makeText(context,  "检查版本中…", Toast.LENGTH_SHORT).show();
				AppUtils.checkVersion(context, new SelfHandler(){
                    public void handleMessage(Message msg) {
                    	super.handleMessage(msg);
				    	// what 0 carries the newer version name in msg.obj, and what 1 carries the
				    	// current one; any other value is ignored.
				    	switch(msg.what){
				    		case 0://有新版本
				                tvVersion.setText("最新版本："+msg.obj.toString());
				                break;
				            case 1://当前已是新版本
				            	Toast.makeText(context, "当前版本已是最新版本！",Toast.LENGTH_LONG).show();
				            	tvVersion.setText("当前已是最新版本："+msg.obj.toString());
				            	break;
				    	}
                    }
				});
				break;
			case R.id.llAbout://关于我们
				btns.put("知道了", null);
				SelfAlertView.showAlertView(context,R.drawable.icon, "关于我们", "示例应用工作室", btns);
				break;
			case R.id.tvLoginOut://注销						
				 btns.put("立即退出", new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						quitLogin();
					}});
				btns.put("暂不退出", null);
				SelfAlertView.showAlertView(context,R.drawable.icon, "系统提醒", "您确定要退出登录吗？",btns);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//退出登录
	public void quitLogin(){
		final ProgressDialog pd = AppUtils.showWaiting("正在退出登录中，请稍后…", SetActivity.this);
		BaseHttpUtils.excuteHttpGet(LoginActivity.client,handler, AppUtils.mainUrl + "/app/quit.php",new BaseHttpUtils.HttpBackFun(){
			@Override
			public void excuteResult(boolean success, String result) {
				pd.dismiss();
				try {
					if(success){
						// On success the flag is cleared and cookies are removed from both the
						// shared client and BaseHttpUtils before the screen closes; on failure the
						// result text is shown as the message.
						AppUtils.isLogined = false;
						JSONObject jsonObject = new JSONObject(result);
						LoginActivity.client.getCookieStore().clear();
						BaseHttpUtils.clearCookie();
						Toast.makeText(SetActivity.this.context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
						finish();
					}else{
						Toast.makeText(SetActivity.this.context, result, Toast.LENGTH_LONG).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
    //get缓存大小
    public long checkCacheSize(File file){
    	// Recursively sums file lengths in bytes: a directory adds its children's totals, and
    	// anything else adds its own length.
    	long currLength = 0;
    	if(file.isDirectory()){
    		for(File child : file.listFiles()){
    			currLength += checkCacheSize(child);
    		}
    	}else{
    		currLength += file.length();
    	}
    	return currLength;
    }
}
