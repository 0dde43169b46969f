/*
 * Shows one gift item by the id passed in the intent. onCreate requests view_gift.php, then
 * formatData fills the image, name, note, price and stock views from the top-level JSON object.
 * The buy button opens BuyShopActivity with the same id. The waiting indicator is shown before the
 * request and hidden either on failure or at the start of formatData.
 */
package com.garderio.wxjz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import calreno.android.base.utils.BaseHttpUtils;

import org.json.JSONObject;

/**
 * 商品详情
 */
public class DetailsShopActivity extends BaseActivity {
    /**
     * Item id from the intent's "id" extra, reused by onClickByShop for the purchase screen.
     */
    int id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_shop);
        setTitle("商品详情");
        id = getIntent().getExtras().getInt("id");
        getShopsDetails(id);
    }

    //获取商品详情
    public void getShopsDetails(int id) {
        showWaiting();
        BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "/app/view_gift.php?id=" + id, new BaseHttpUtils.HttpBackFun() {
            @Override
            public void excuteResult(boolean success, String result) {
                if (success) {
                    formatData(result);
                } else {
                    hideWaiting();
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //处理JSON数据
    public void formatData(String jsonData) {
        try {
            // Hidden before parsing so that a malformed response, which only prints its stack
            // trace, still ends the waiting state.
            hideWaiting();
            JSONObject jsonObject = new JSONObject(jsonData);
            ImageView imgIcon = (ImageView) findViewById(R.id.imgIcon);
            ImageLoader.getInstance().displayImage(AppUtils.mainUrl + jsonObject.getString("litpic"), imgIcon);

            TextView tvName = (TextView) findViewById(R.id.tvName);
            tvName.setText("商品名称：" + jsonObject.getString("giftname"));

            TextView tvDetails = (TextView) findViewById(R.id.tvDetails);
            tvDetails.setText(jsonObject.getString("note"));

            TextView tvPrice = (TextView) findViewById(R.id.tvPrice);
            tvPrice.setText("积分：" + jsonObject.getString("price"));

            TextView tvStock = (TextView) findViewById(R.id.tvStock);
            tvStock.setText("库存：" + jsonObject.getString("stock"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点击事件
    public void onClickByShop(View v) {
        Intent intent = new Intent(context, BuyShopActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }
}
