/*
 * Shows the points mall as a paged two-column grid of gift cards. Each card shows the item's
 * image, points price and stock, and opens DetailsShopActivity with the item's "cid" as the "id"
 * extra. The ListDataView is the whole screen and asks for pages through its delegate. getData
 * fetches ten items per page, and formateListData inflates the cards and hands them back through
 * loadDone.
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
import com.garderio.wxjz.views.self.RecycleImageView;

import calreno.android.base.utils.BaseHttpUtils;
import calreno.android.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListShopActivity extends BaseActivity {

    public ListDataView shopDataContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("积分商城");
        // The delegate forwards both the list view and the requested page, so results go back into
        // the view that asked.
        shopDataContainer = new ListDataView(context, new ListDataView.LoadDataDelegate() {
            @Override
            public void loadData(int page, ListDataView listDataView) {
                getData(listDataView, page);
            }
        }, true);
        //控制一行显示的数量
        shopDataContainer.getSclDataContainer().setColumnCount(2);
        // Row and column margins of 5, plus the 5 dp padding on each side set below, space the two
        // columns inside the red background.
        shopDataContainer.getSclDataContainer().setRowMargin(5);
        shopDataContainer.getSclDataContainer().setColumnMargin(5);
        shopDataContainer.setContainerBackground(Color.parseColor("#ba0812"));
        shopDataContainer.getSclDataContainer().setPadding(DensityUtils.dip2px(context, 5),
                DensityUtils.dip2px(context, 5),DensityUtils.dip2px(context, 5),
                DensityUtils.dip2px(context, 5));
        // The list view itself is the content view, so this screen uses no layout resource.
        setContentView(shopDataContainer);
    }

    /**
     * Opens the detail screen without an "id" extra, unlike the card clicks built in
     * formateListData.
     */
    public void onClick(View v) {
        Intent intent = new Intent(context,DetailsShopActivity.class);
        startActivity(intent);

    }

    public void getData(final ListDataView listDataView, int page) {
        // Ten items per page; e.g. page 3 gives mainUrl + "/app/list_gift.php?num=10&page=3".
        String url = AppUtils.mainUrl + "/app/list_gift.php?num=10" + "&page=" + page;
        BaseHttpUtils.excuteHttpGet(handler, url, new BaseHttpUtils.HttpBackFun() {
            @Override
            public void excuteResult(boolean isSuccess, String dataStr) {
                // On failure dataStr is the message shown in the toast.
                if (isSuccess) {
                    formateListData(listDataView, dataStr);
                } else {
                    Toast.makeText(context, dataStr, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Builds one card per element of "list" and reports it with the server's "page" and
     * "totalpage". A missing or null "list" reports an empty page. A JSONException from any
     * missing field is printed, and loadDone is skipped for that response.
     */
    public void formateListData(ListDataView listDataView, String jsonData){

        try {
            List<View> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(jsonData);
            System.out.println(jsonData);
            if(! jsonObject.isNull("list")){
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for(int i = 0; i < jsonArray.length(); i++){
                    final JSONObject item = jsonArray.getJSONObject(i);
                    System.out.println(item);
                    // The item's id comes from "cid" and is passed to the detail screen under the
                    // key "id".
                    final int id = item.getInt("cid");
                    // 加载布局
                    View imageItem = LayoutInflater.from(context).inflate(R.layout.view_item_product,null);
                    // Cards take their content height, so rows may differ in height.
                    imageItem.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // 设置图片
                    final RecycleImageView imgIcon = (RecycleImageView) imageItem.findViewById(R.id.imgIcon);
                    imgIcon.setImageUrl(AppUtils.mainUrl + item.getString("litpic"));
                    // 需要刷新的
                    listDataView.getNeedRefreshViews().add(imgIcon);
                    // 设置积分信息
                    final TextView tvPrice = (TextView) imageItem.findViewById(R.id.tvPrice);
                    // Price and stock are shown as the server's raw strings after their labels.
                    tvPrice.setText("积分："+item.getString("price"));
                    //设置库存信息
                    final  TextView tvStock = (TextView) imageItem.findViewById(R.id.tvStock);
                    tvStock.setText("库存："+item.getString("stock"));
                    imageItem.findViewById(R.id.llItem).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DetailsShopActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        }
                    });
                    list.add(imageItem);
                }
            }
            listDataView.loadDone(jsonObject.getInt("page"), jsonObject.getInt("totalpage"), list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
