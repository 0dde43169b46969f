/*
 * Five on-demand entries, each opening a list activity with an "id" and a "title" extra. onClick
 * starts from an Intent for ListPDActivity, which entries 1 and 5 keep, while entries 2–4 replace
 * it with an Intent for ListDBTypeActivity before adding their extras. The single instance is
 * cached by init and cleared by release.
 */
package com.garderio.wxjz.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garderio.wxjz.R;
import com.garderio.wxjz.activity.ListDBTypeActivity;
import com.garderio.wxjz.activity.ListPDActivity;
import com.garderio.wxjz.video.SelfVideoView;

/**
 * 点播界面
 *
 */
public class MainView_4 extends FrameLayout implements View.OnClickListener {

	private static MainView_4 view;
	/**
	 * Builds the view only on the first call; later calls return the same instance and ignore ctx.
	 */
	public static MainView_4 init(Context ctx){
		if(view==null)
			view = new MainView_4(ctx);
		return view;
	}

	public static void release(){
		view = null;
	}
	
	public SelfVideoView selfVideoView;
	
	private MainView_4(Context ctx){
		super(ctx);
		this.setId(R.layout.view_menu_4);
		LayoutInflater inflate = LayoutInflater.from(ctx);
		inflate.inflate(R.layout.view_menu_4, this);
		this.initView();
	}
	
	public void initView(){
		findViewById(R.id.llDB1).setOnClickListener(this);
		findViewById(R.id.llDB2).setOnClickListener(this);
		findViewById(R.id.llDB3).setOnClickListener(this);
		findViewById(R.id.llDB4).setOnClickListener(this);
		findViewById(R.id.llDB5).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Default target; if the id matches no case, this Intent is started without any extras.
		Intent i = new Intent(this.getContext(),ListPDActivity.class);
		
		switch(v.getId()){
		case R.id.llDB1:
			i.putExtra("id", 33);
			i.putExtra("title", "新闻");
			break;
		case R.id.llDB2:
			// Replacing the Intent here means the extras below go to ListDBTypeActivity, not
			// ListPDActivity.
			i = new Intent(this.getContext(),ListDBTypeActivity.class);
			i.putExtra("id", 43);
			i.putExtra("title", "专栏");
			break;
		case R.id.llDB3:
			i = new Intent(this.getContext(),ListDBTypeActivity.class);
			i.putExtra("id", 46);
			i.putExtra("title", "形象");
			break;
		case R.id.llDB4:
			i = new Intent(this.getContext(),ListDBTypeActivity.class);
			i.putExtra("id", 35);
			i.putExtra("title", "电视剧");
			break;
		case R.id.llDB5:
			i.putExtra("id", 54);
			i.putExtra("title", "广告视频");
			break;
		}
		
		getContext().startActivity(i);
	}
}
