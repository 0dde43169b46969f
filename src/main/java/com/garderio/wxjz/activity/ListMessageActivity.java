/*
 * Shows the user's messages as a paged list, each row marked as read or unread, and tapping a row
 * opens DetailsMessageActivity. onCreate creates a ListDataView whose load callback calls getData
 * with the requested page number. getData fetches ten messages for that page, and formateListData
 * builds the rows and hands them to loadDone along with the server's paging values.
 */
package com.garderio.wxjz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;
import com.garderio.wxjz.views.self.ListDataView;

import calreno.android.base.utils.BaseHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class ListMessageActivity extends BaseActivity {
    public ListDataView msgDataContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的消息");
        // The ListDataView asks for pages through this delegate and is used directly as the
        // content view.
        msgDataContainer = new ListDataView(context, new ListDataView.LoadDataDelegate() {
            @Override
            public void loadData(int p, ListDataView dataContainer) {
                getData(dataContainer, p);
            }
        }, true);

        setContentView(msgDataContainer);
    }

    /**
     * Requests page p with ten messages per page; the reply comes back through handler, and a
     * failure shows the result text as a toast.
     */
    public void getData(final ListDataView listDataView, int page) {
        BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "/app/list_pms.php?num=10&page=" + page, new BaseHttpUtils.HttpBackFun() {
            @Override
            public void excuteResult(boolean success, String result) {
                if (success) {
                    formateListData(listDataView, result);
                } else {
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Parses the reply into rows; loadDone receives the server's page and totalpage so the
     * container can tell when the last page is reached.
     */
    public void formateListData(final ListDataView listDataView, String result) {
        try {
            List<View> viewList = new ArrayList<View>();
            JSONObject jsonObject = new JSONObject(result);
            System.out.println(result);
            if (!jsonObject.isNull("list")) {
                JSONArray titleArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < titleArray.length(); i++) {
                    JSONObject obj = titleArray.getJSONObject(i);
                    // Final so the row's click listener can pass this message's id to the details
                    // screen.
                    final int id = obj.getInt("id");
                    View itemView = LayoutInflater.from(context).inflate(R.layout.view_item_message, null);
                    itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                    tvTitle.setText(obj.getString("subject"));
                    TextView tvState = (TextView) itemView.findViewById(R.id.tvState);
                    // A hasview of 0 is the only value that shows the unread label in red; any
                    // other number shows the read label in grey.
                    if(obj.getInt("hasview")==0){
                        tvState.setText("未读");
                        tvState.setTextColor(Color.parseColor("#de2d20"));
                    }else{
                        tvState.setText("已读");
                        tvState.setTextColor(Color.parseColor("#cccccc"));
                    }
                    itemView.findViewById(R.id.llItem).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DetailsMessageActivity.class);
                            intent.putExtra("id",id);
                            startActivity(intent);
                        }
                    });
                    viewList.add(itemView);
                }
            }
            // Runs with an empty list when "list" is absent; a JSONException skips it and only
            // prints the stack trace.
            listDataView.loadDone(jsonObject.getInt("page"), jsonObject.getInt("totalpage"), viewList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
