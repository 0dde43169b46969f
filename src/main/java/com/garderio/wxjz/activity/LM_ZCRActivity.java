/*
 * Shows a paged list of people fetched from the server, inside a ViewPager driven by a tab bar.
 * onCreate runs initView, which builds a ListDataView whose load callback calls getDataById for
 * each page it wants. getDataById sends the HTTP GET, and formateListData turns the JSON reply
 * into item views that it hands back through loadDone. currIndex records which tab is highlighted
 * so that the page-change listener can reset it before marking the new one.
 */
package com.garderio.wxjz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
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

import calreno.android.base.extend.SelfPageAdapter;
import calreno.android.base.listen.SelfOnPageChangeListener;
import calreno.android.base.utils.BaseHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LM_ZCRActivity extends BaseActivity {
    /**
     * The only page in the ViewPager; its load delegate forwards every page request to
     * getDataById.
     */
    public ListDataView zcrDataContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_zcr);
        initView();
        // This must come after initView, because viewpager is only assigned there; the optional
        // "index" extra picks the starting page.
        if (getIntent().getExtras() != null) {
            int index = getIntent().getExtras().getInt("index");
            viewpager.setCurrentItem(index);
        }
    }

    public ViewPager viewpager = null;
    /**
     * One-based number of the highlighted tab, matching the tvTabN / llTabLineN id names; starting
     * at 1 means the first page change un-highlights tab 1.
     */
    int currIndex = 1;

    public void initView() {
        // The third argument true is passed straight to ListDataView; what it switches is defined
        // there.
        zcrDataContainer = new ListDataView(context, new ListDataView.LoadDataDelegate() {
            @Override
            public void loadData(int p, ListDataView dataContainer) {
                getDataById(dataContainer, p);
            }
        }, true);
        SelfPageAdapter pagerAdapter;
        List<View> viewList = new ArrayList<View>();
        viewList.add(zcrDataContainer);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new SelfPageAdapter(context, new Handler(), viewList);
        viewpager.setAdapter(pagerAdapter);
        // Keeps the tab bar in step with the pager by looking up tab views by name, so tab N must
        // have ids tvTabN and llTabLineN in the layout.
        viewpager.setOnPageChangeListener(new SelfOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // First the old tab is greyed and its underline hidden, then the new one is
                // marked; selecting position 0 after start resets tvTab1 and then sets it red
                // again, leaving currIndex at 1.
                if (currIndex > 0) {
                    int oTvTab = getResources().getIdentifier("tvTab" + currIndex, "id", getPackageName());
                    int oTLine = getResources().getIdentifier("llTabLine" + currIndex, "id", getPackageName());
                    TextView tvTabCurr = (TextView) findViewById(oTvTab);
                    tvTabCurr.setTextColor(Color.parseColor("#515253"));
                    findViewById(oTLine).setVisibility(View.INVISIBLE);
                }
                // The pager position is zero-based and the id names are one-based, so position 2
                // maps to tvTab3 and llTabLine3.
                int nTvTab = getResources().getIdentifier("tvTab" + (position + 1), "id", getPackageName());
                int nTLine = getResources().getIdentifier("llTabLine" + (position + 1), "id", getPackageName());
                TextView tvTabCurr = (TextView) findViewById(nTvTab);
                tvTabCurr.setTextColor(Color.parseColor("#F00D21"));
                findViewById(nTLine).setVisibility(View.VISIBLE);
                currIndex = position + 1;
            }
        });
    }


    /**
     * Takes the clicked tab view; only llTab1 is mapped, and it moves to page 0, which in turn
     * fires onPageSelected to restyle the tabs.
     */
    public void onClickByTab(View v) {
        switch (v.getId()) {
            case R.id.llTab1:
                viewpager.setCurrentItem(0);
                break;
        }
    }

    /**
     * Requests ten items of the given page; the reply arrives through handler, and a failure shows
     * the returned text as a toast instead of parsing it.
     */
    public void getDataById(final ListDataView listDataView, int page) {
        BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "/app/host.php?num=10&page=" + page, new BaseHttpUtils.HttpBackFun() {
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
     * Builds one view per entry of the "list" array and reports the server's page and totalpage to
     * loadDone so the container knows whether more pages remain.
     */
    public void formateListData(final ListDataView listDataView, String result) {
        try {
            List<View> viewList = new ArrayList<View>();
            JSONObject jsonObject = new JSONObject(result);
            System.out.println(result);
            // When "list" is missing or null, loadDone still runs with an empty view list.
            if (!jsonObject.isNull("list")) {
                JSONArray titleArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < titleArray.length(); i++) {
                    JSONObject obj = titleArray.getJSONObject(i);
                    System.out.println(obj);
                    // Kept final so that each item's click listener opens the details screen for
                    // its own entry.
                    final int id = obj.getInt("id");
                    View itemView = LayoutInflater.from(context).inflate(R.layout.view_item_zcr, null);
                    itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    RecycleImageView imgIcon = (RecycleImageView) itemView.findViewById(R.id.imgIcon);
                    imgIcon.setImageUrl(AppUtils.mainUrl + obj.getString("litpic"));
                    // The image view is registered with the container so that ListDataView can
                    // refresh it later.
                    listDataView.getNeedRefreshViews().add(imgIcon);
                    TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                    // Each field gets a red label prefix through Html.fromHtml, followed by the
                    // raw server value.
                    tvTitle.setText(Html.fromHtml("<font color='#fc0d1b' >姓名：</font>"+obj.getString("title")));
                    TextView tvValue1 = (TextView) itemView.findViewById(R.id.tvValue1);
                    tvValue1.setText(Html.fromHtml("<font color='#fc0d1b' >兴趣：</font>"+obj.getString("xingqu")));
                    TextView tvValue2 = (TextView) itemView.findViewById(R.id.tvValue2);
                    tvValue2.setText(Html.fromHtml("<font color='#fc0d1b' >喜欢的名言：</font>"+obj.getString("mingyan")));
                    itemView.findViewById(R.id.llItem).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DetailsNewsActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        }
                    });
                    viewList.add(itemView);
                }
            }
            // Any JSONException, including a missing field in a single entry, skips this call, so
            // the container gets no result for that page.
            listDataView.loadDone(jsonObject.getInt("page"), jsonObject.getInt("totalpage"), viewList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
