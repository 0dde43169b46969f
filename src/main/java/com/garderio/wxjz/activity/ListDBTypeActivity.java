/*
 * Lists the entries of one category, chosen by the "id" extra, as plain title rows; tapping a row
 * opens ListSpecActivity for that entry. onCreate reads the id and installs a ListDataView whose
 * load callback calls getData. getData requests the category by id, and formateListData builds the
 * rows and passes them to loadDone.
 */
package com.garderio.wxjz.activity;

import android.content.Intent;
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
 * 专项列表
 */
public class ListDBTypeActivity extends BaseActivity {
    public ListDataView dbDataContainer;
    /**
     * Category id read from the launching intent; it is used in every request this screen sends.
     */
    private int id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the starting intent to carry extras with an "id" int; getInt returns 0 when the
        // key is absent.
        id = getIntent().getExtras().getInt("id");
        dbDataContainer = new ListDataView(context, new ListDataView.LoadDataDelegate() {
            @Override
            public void loadData(int p, ListDataView dataContainer) {
                getData(dataContainer, p);
            }
        }, true);
        setContentView(dbDataContainer);
    }

    /**
     * Only the category id goes into the URL, and the page number is not sent; a failure shows the
     * result text as a toast.
     */
    public void getData(final ListDataView listDataView, int page) {
        BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "/app/special.php?id=" + id, new BaseHttpUtils.HttpBackFun() {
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
     * Turns each "list" entry into a title row, then reports the server's page and totalpage
     * through loadDone.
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
                    // This local id shadows the field, so each row's click passes the entry's own
                    // id and not the category id.
                    final int id = obj.getInt("id");
                    View itemView = LayoutInflater.from(context).inflate(R.layout.view_item_dbtype, null);
                    itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                    tvTitle.setText(obj.getString("title"));
                    itemView.findViewById(R.id.llItem).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ListSpecActivity.class);
                            intent.putExtra("id",id);
                            startActivity(intent);
                        }
                    });
                    viewList.add(itemView);
                }
            }
            // Still called with an empty list when "list" is null, but a JSONException on any
            // field skips it entirely.
            listDataView.loadDone(jsonObject.getInt("page"), jsonObject.getInt("totalpage"), viewList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
