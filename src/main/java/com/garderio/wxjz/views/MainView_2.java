/*
 * Shows three channel entries that each open PlayNowActivity with a stream path taken from a JSON
 * object fetched in the constructor. The constructor inflates the layout, wires the entries to
 * onClick, then calls getPlayUrl, which shows the waiting panel, requests the channel list and, on
 * success, stores the parsed reply in playUrlObj. onClick reads that shared object, so a tap can
 * only launch playback after the reply has been parsed. A single instance is kept in a static
 * field by init until release clears it.
 */
package com.garderio.wxjz.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.activity.PlayNowActivity;
import com.garderio.wxjz.utils.AppUtils;

import calreno.android.base.utils.BaseHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频界面
 *
 */
public class MainView_2 extends FrameLayout implements View.OnClickListener {

	private static MainView_2 view;
	/**
	 * Builds the view only on the first call; later calls return the same instance and ignore the
	 * ctx passed in.
	 */
	public static MainView_2 init(Context ctx){
		if(view==null)
			view = new MainView_2(ctx);
		return view;
	}

	/**
	 * After this, the next init builds a new view, which fetches the channel list again.
	 */
	public static void release(){
		view = null;
	}
	
	Handler handler = new Handler();
	/**
	 * Null until a successful reply is parsed; it stays null if the request fails or the body is
	 * not valid JSON.
	 */
	JSONObject playUrlObj = null;
	
	private MainView_2(Context ctx){
		super(ctx);
		this.setId(R.layout.view_menu_2);
		LayoutInflater inflate = LayoutInflater.from(ctx);
		inflate.inflate(R.layout.view_menu_2, this);
		this.initView();
		this.getPlayUrl();
	}
	
	public void initView(){
		findViewById(R.id.llZHPD).setOnClickListener(this);
		findViewById(R.id.llWYPD).setOnClickListener(this);
		findViewById(R.id.llGBPD).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any failure, such as playUrlObj still being null or a key missing from it, is caught
		// below, so the tap only prints a stack trace and starts nothing.
		try {
			Intent i = new Intent(this.getContext(), PlayNowActivity.class);
			switch(v.getId()){
			case R.id.llZHPD:
				i.putExtra("path", playUrlObj.getString("zonghe"));
				i.putExtra("title", "综合频道");
				i.putExtra("id", 22);
				break;
			case R.id.llWYPD:
				i.putExtra("path", playUrlObj.getString("wenyi"));
				i.putExtra("title", "文艺频道");
				i.putExtra("id", 23);
				break;
			case R.id.llGBPD:
				i.putExtra("path", playUrlObj.getString("guangbo"));
				i.putExtra("title", "广播频道");
				i.putExtra("id", 24);
				break;
			}
			this.getContext().startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getPlayUrl(){
		showWaiting();
	   	BaseHttpUtils.excuteHttpGet(handler,AppUtils.mainUrl + "app/channel.php", new BaseHttpUtils.HttpBackFun() {
			public void excuteResult(boolean isOK, String str) {
				// The waiting panel is hidden on both outcomes; on failure the returned string is
				// shown to the user as a toast.
				hideWaiting();
				if(isOK){
					try {
						playUrlObj = new JSONObject(str);
						System.out.println(str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(getContext(),str, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void showWaiting(){
		this.findViewById(R.id.llWaitingPanel).setVisibility(VISIBLE);
	}

	public void hideWaiting(){
		this.findViewById(R.id.llWaitingPanel).setVisibility(GONE);
	}
}
