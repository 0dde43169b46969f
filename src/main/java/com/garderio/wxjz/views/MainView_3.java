/*
 * Menu of eleven service entries, each opening another activity when tapped. The constructor
 * inflates the layout, and initView registers this view as the click listener on all eleven
 * entries; onClick maps the tapped entry's id to a target. Entries 1–3 open LM_HLLActivity with an
 * "index" extra of 0–2, entries 4–7 open LM_CZActivity with an "index" of 0–3, entry 8 opens
 * LM_Phone_SearchActivity, and entries 9–11 open BrowerActivity with a fixed web address in the
 * "url" extra. One instance is cached statically by init and dropped by release.
 */
package com.garderio.wxjz.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garderio.wxjz.R;
import com.garderio.wxjz.activity.BrowerActivity;
import com.garderio.wxjz.activity.LM_CZActivity;
import com.garderio.wxjz.activity.LM_HLLActivity;
import com.garderio.wxjz.activity.LM_Phone_SearchActivity;

/**
 * 栏目服务
 *
 */
public class MainView_3 extends FrameLayout implements View.OnClickListener {

	private static MainView_3 view;
	/**
	 * Builds the view only on the first call; later calls return the same instance regardless of
	 * ctx.
	 */
	public static MainView_3 init(Context ctx){
		if(view==null)
			view = new MainView_3(ctx);
		return view;
	}

	/**
	 * After this, the next init inflates a fresh layout and re-registers the listeners.
	 */
	public static void release(){
		view = null;
	}
	
	private MainView_3(Context ctx){
		super(ctx);
		this.setId(R.layout.view_menu_3);
		LayoutInflater inflate = LayoutInflater.from(ctx);
		inflate.inflate(R.layout.view_menu_3, this);
		this.initView();
	}
	
	public void initView(){
		findViewById(R.id.sllLM1).setOnClickListener(this);
		findViewById(R.id.sllLM2).setOnClickListener(this);
		findViewById(R.id.sllLM3).setOnClickListener(this);
		findViewById(R.id.sllLM4).setOnClickListener(this);
		findViewById(R.id.sllLM5).setOnClickListener(this);
		findViewById(R.id.sllLM6).setOnClickListener(this);
		findViewById(R.id.sllLM7).setOnClickListener(this);
		findViewById(R.id.sllLM8).setOnClickListener(this);
		findViewById(R.id.sllLM9).setOnClickListener(this);
		findViewById(R.id.sllLM10).setOnClickListener(this);
		findViewById(R.id.sllLM11).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The Intent variable is declared in the first case and reused by the later ones, because
		// all cases share one switch scope; an id matching no case starts nothing.
		switch(v.getId()){
		case R.id.sllLM1:
			Intent i = new Intent(this.getContext(),LM_HLLActivity.class);
			i.putExtra("index", 0);
			getContext().startActivity(i);
			break;
		case R.id.sllLM2:
			i = new Intent(this.getContext(),LM_HLLActivity.class);
			i.putExtra("index", 1);
			getContext().startActivity(i);
			break;
		case R.id.sllLM3:
			i = new Intent(this.getContext(),LM_HLLActivity.class);
			i.putExtra("index", 2);
			getContext().startActivity(i);
			break;
		case R.id.sllLM4:
			i = new Intent(this.getContext(),LM_CZActivity.class);
			i.putExtra("index", 0);
			getContext().startActivity(i);
			break;
		case R.id.sllLM5:
			i = new Intent(this.getContext(),LM_CZActivity.class);
			i.putExtra("index", 1);
			getContext().startActivity(i);
			break;
		case R.id.sllLM6:
			i = new Intent(this.getContext(),LM_CZActivity.class);
			i.putExtra("index", 2);
			getContext().startActivity(i);
			break;
		case R.id.sllLM7:
			i = new Intent(this.getContext(),LM_CZActivity.class);
			i.putExtra("index", 3);
			getContext().startActivity(i);
			break;
		case R.id.sllLM8:
			// This target gets no extras.
			i = new Intent(this.getContext(),LM_Phone_SearchActivity.class);
			getContext().startActivity(i);
			break;
		case R.id.sllLM9:
			// The three browser entries differ only in the address passed as "url".
			i = new Intent(this.getContext(),BrowerActivity.class);
			i.putExtra("url","http://train.qunar.com/");
			getContext().startActivity(i);
			break;
		case R.id.sllLM10:
			i = new Intent(this.getContext(),BrowerActivity.class);
			i.putExtra("url","http://m.weizhang8.cn/");
			getContext().startActivity(i);
			break;
		case R.id.sllLM11:
			i = new Intent(this.getContext(),BrowerActivity.class);
			i.putExtra("url","http://flight.qunar.com/");
			getContext().startActivity(i);
			break;
		}
	}
}
