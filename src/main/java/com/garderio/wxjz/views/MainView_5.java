/*
 * Menu of five column entries inflated from view_menu_6, with taps routed by onClick. Entries 1
 * and 3 open their activities directly, entry 2 only shows a toast, and entries 4 and 5 are gated
 * on the shared AppUtils.isLogined flag. init caches one instance statically until release clears
 * it.
 */
package com.garderio.wxjz.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.activity.LM_GDActivity;
import com.garderio.wxjz.activity.LM_ShakeActivity;
import com.garderio.wxjz.activity.LM_TSBLActivity;
import com.garderio.wxjz.activity.LM_ZCRActivity;
import com.garderio.wxjz.activity.LoginActivity;
import com.garderio.wxjz.utils.AppUtils;

public class MainView_5 extends FrameLayout implements View.OnClickListener {

	private static MainView_5 view;
	/**
	 * Builds the view only on the first call; later calls return the same instance and ignore ctx.
	 */
	public static MainView_5 init(Context ctx){
		if(view==null)
			view = new MainView_5(ctx);
		return view;
	}

	public static void release(){
		view = null;
	}
	
	private MainView_5(Context ctx){
		super(ctx);
		this.setId(R.layout.view_menu_6);
		LayoutInflater inflate = LayoutInflater.from(ctx);
		inflate.inflate(R.layout.view_menu_6, this);
		this.initView();
	}
	
	public void initView(){
		findViewById(R.id.sllLM1).setOnClickListener(this);
		findViewById(R.id.sllLM2).setOnClickListener(this);
		findViewById(R.id.sllLM3).setOnClickListener(this);
		findViewById(R.id.sllLM4).setOnClickListener(this);
		findViewById(R.id.sllLM5).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sllLM1:
			// The Intent variable declared here is reused by the later cases, which share the
			// switch's scope.
			Intent i = new Intent(this.getContext(),LM_GDActivity.class);
			getContext().startActivity(i);
			break;
		case R.id.sllLM2:
			Toast.makeText( this.getContext(), "敬请期待！", Toast.LENGTH_LONG).show();
			break;
		case R.id.sllLM3:
			i = new Intent(this.getContext(),LM_ZCRActivity.class);
			i.putExtra("index", 0);
			getContext().startActivity(i);
			break;
		case R.id.sllLM4:
			// When not logged in, the login screen is started and a toast asks the user to log in;
			// the break then leaves the switch so LM_ShakeActivity is not started. The flag is
			// read at tap time, so logging in elsewhere takes effect on the next tap.
			if(!AppUtils.isLogined){
				i = new Intent(this.getContext(),LoginActivity.class);
				getContext().startActivity(i);
				Toast.makeText( this.getContext(), "请你先登录！", Toast.LENGTH_LONG).show();
				break;
			}
			i = new Intent(this.getContext(),LM_ShakeActivity.class);
			getContext().startActivity(i);
			break;	
		case R.id.sllLM5:
			// Same login gate as entry 4, here guarding LM_TSBLActivity.
			if(!AppUtils.isLogined){
				i = new Intent(this.getContext(),LoginActivity.class);
				getContext().startActivity(i);
				Toast.makeText( this.getContext(), "请你先登录！", Toast.LENGTH_LONG).show();
				break;
			}
			i = new Intent(this.getContext(),LM_TSBLActivity.class);
			i.putExtra("index", 0);
			getContext().startActivity(i);
			break;
		}
	}
}
