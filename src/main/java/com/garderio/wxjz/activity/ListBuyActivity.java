/*
 * Shows the user's redeemed goods as a two-column grid of cards loaded from the server. onCreate
 * sets up the ListDataView grid and makes it the whole content view; the grid then calls getData
 * for each page. getData fetches the JSON, and formateListData builds one card per entry and
 * passes them to loadDone together with the server's paging numbers.
 */
package com.garderio.wxjz.activity;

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

/**
 * 购买记录
 */
public class ListBuyActivity extends BaseActivity {
    public ListDataView shopDataContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我兑换的商品");
        shopDataContainer = new ListDataView(context, new ListDataView.LoadDataDelegate() {
            @Override
            public void loadData(int p, ListDataView dataContainer) {
                getData(dataContainer, p);
            }
        }, true);
        // These settings lay out two columns with 5-unit row and column gaps, on a coloured
        // background with 5dp padding on every side.
        shopDataContainer.getSclDataContainer().setColumnCount(2);
        shopDataContainer.getSclDataContainer().setRowMargin(5);
        shopDataContainer.getSclDataContainer().setColumnMargin(5);
        shopDataContainer.setContainerBackground(Color.parseColor("#ba0812"));
        shopDataContainer.getSclDataContainer().setPadding(DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 5));
        // The ListDataView itself is the content view, so no layout file is inflated for this
        // screen.
        setContentView(shopDataContainer);
    }

    /**
     * The request URL carries no page or size arguments, so each page request asks for the same
     * address; failures show the returned text as a toast.
     */
    public void getData(final ListDataView listDataView, int page) {
        BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "app/my_gift.php", new BaseHttpUtils.HttpBackFun() {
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
     * Parses the reply into cards and calls loadDone with the server's "page" and "totalpage";
     * with no "list", loadDone gets an empty list.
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
                    System.out.println(obj);
                    View itemView = LayoutInflater.from(context).inflate(R.layout.view_item_buy, null);
                    itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    RecycleImageView imgIcon = (RecycleImageView) itemView.findViewById(R.id.imgIcon);
                    // The image path from the server is appended directly to AppUtils.mainUrl.
                    imgIcon.setImageUrl(AppUtils.mainUrl + obj.getString("litpic"));
                    // Registering the image lets the container refresh it later.
                    listDataView.getNeedRefreshViews().add(imgIcon);
                    TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                    tvTitle.setText("商品已兑换，时间："+obj.getString("times"));
                    // Delivery details appear only when isfh is exactly 1; any other value hides
                    // the llInfo block, so postname and postno are read only for shipped items.
                    if (obj.getInt("isfh") == 1) {
                        TextView tvPostname = (TextView) itemView.findViewById(R.id.tvPostname);
                        tvPostname.setText("快递公司："+obj.getString("postname"));
                        TextView tvPostno = (TextView) itemView.findViewById(R.id.tvPostno);
                        tvPostno.setText("快递号："+obj.getString("postno"));
                        itemView.findViewById(R.id.llInfo).setVisibility(View.VISIBLE);
                    } else {
                        itemView.findViewById(R.id.llInfo).setVisibility(View.GONE);
                    }
                    viewList.add(itemView);
                }
            }
            // A JSONException from any field skips this call and only prints the stack trace.
            listDataView.loadDone(jsonObject.getInt("page"), jsonObject.getInt("totalpage"), viewList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
