/*
 * Shows a paged list of video cards for the id passed in the starting intent and plays them one at
 * a time in a single shared SelfVideoView. getPDData fetches a page and formatePDData turns it
 * into cards for the ListDataView. A card tap moves the player into that card and records the card
 * in currPlayView. The full-screen button only requests an orientation. onConfigurationChanged
 * then resizes that card and locks or restores scrolling, using currPlayView, normalLayoutParams
 * and currScrollY set earlier. clearPlay detaches and releases the player, and runs on pause, stop
 * and destroy.
 */
package com.garderio.wxjz.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;
import com.garderio.wxjz.utils.CommonMethod;
import com.garderio.wxjz.video.SelfVideoView;
import com.garderio.wxjz.views.self.ListDataView;
import com.garderio.wxjz.views.self.RecycleImageView;

import calreno.android.base.utils.BaseAppUtils;
import calreno.android.base.utils.BaseHttpUtils;
import calreno.android.base.utils.DensityUtils;
import calreno.android.base.view.SelfBoundScrollView;
import calreno.android.base.view.SelfTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds single-player state shared by the card taps, rotation handling and clearPlay: currPlayView
 * is the card holding the player or null, normalLayoutParams is that card's portrait size, and
 * currScrollY is the list offset to return to after full screen.
 */
public class ListPDActivity extends BaseActivity {
    /** 请求列表的id */
    int pdId = 0;
    /** 列表数据容器 */
    ListDataView pdDataContainer;
    /** 视频播放器 */
    public SelfVideoView selfVideoView;
    /** 列表的滚动容器 */
    public SelfBoundScrollView scrollView;
    /** 普通尺寸 */
    public LinearLayout.LayoutParams normalLayoutParams = null;
    /** 全屏尺寸 */
    public LinearLayout.LayoutParams fullScreenLayoutParams = null;
    /** 当前播放窗口 */
    public View currPlayView = null;
    /** 初始的scrollView滚动高度 */
    public int currScrollY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_pd);

        // The starting intent must carry extras; a missing "id" key reads as 0 and is sent to the
        // server as id=0.
        pdId = getIntent().getExtras().getInt("id");

        // ListDataView passes the page it wants loaded, and this forwards it unchanged to
        // getPDData; results always go back into pdDataContainer.
        pdDataContainer = new ListDataView(context, new ListDataView.LoadDataDelegate() {
            @Override
            public void loadData(int page, ListDataView listDataView) {
                getPDData(page);
            }
        }, true);
        // Pull-to-refresh dragging is switched off for this list.
        pdDataContainer.getSelfPullRefreshLayout().getPullRefreshContent().setCanDrag(false);
        FrameLayout flDataContainer = (FrameLayout) findViewById(R.id.flContent);
        flDataContainer.addView(pdDataContainer);
        // Kept so full-screen mode can scroll the playing card to the top and freeze the list.
        scrollView = (SelfBoundScrollView) pdDataContainer.findViewById(R.id.selfBoundScrollView);

        // The player starts in the activity's own layout; the first card tap moves it out into a
        // card.
        selfVideoView = (SelfVideoView) findViewById(R.id.selfVideoView);
        selfVideoView.setTopBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.stvFullScreen:
                        // Toggles on the requested orientation, not the current one, so any
                        // request other than landscape, including the unspecified default,
                        // switches to landscape. All visual changes happen later in
                        // onConfigurationChanged.
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        break;
                }
            }
        });
        selfVideoView.initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SelfTextView tvFullScreen = (SelfTextView) selfVideoView.findViewById(R.id.stvFullScreen);
        // Both branches do nothing when no card holds the player, so rotating with nothing playing
        // leaves the list as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (currPlayView != null) {
                tvFullScreen.setBackgroundResource(R.drawable.video_exit_full_screen);
                hideHead();
                // 全屏时的布局参数只创建一次
                if (fullScreenLayoutParams == null) {
                    // Height is the screen height in pixels read on the first switch to landscape,
                    // then reused for every later full-screen switch.
                    fullScreenLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.getHeightInPx(context));
                }
                currPlayView.setLayoutParams(fullScreenLayoutParams);
                currPlayView.findViewById(R.id.llBottom).setVisibility(View.GONE);
                // Saved before layout, but the listener below overwrites it with the offset read
                // after the card has taken its new height.
                currScrollY = scrollView.getScrollY();
                // Scrolling must wait for the layout pass so getTop() reflects the resized card;
                // the listener removes itself so it runs once per rotation.
                currPlayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        currPlayView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        currScrollY = scrollView.getScrollY();
                        scrollView.scrollTo(0, currPlayView.getTop());
                        // Consuming every touch freezes the list in full screen so the card cannot
                        // be scrolled away; the portrait branch removes this listener.
                        scrollView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    }
                });
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (currPlayView != null) {
                tvFullScreen.setBackgroundResource(R.drawable.video_full_screen);
                showHead();
                currPlayView.setLayoutParams(normalLayoutParams);
                currPlayView.findViewById(R.id.llBottom).setVisibility(View.VISIBLE);
                scrollView.setOnTouchListener(null);
                // A null parent means clearPlay ran while in landscape and kept the card only so
                // this branch could restore its size; now it is forgotten.
                if (selfVideoView.getParent() == null)
                    currPlayView = null;
                // Returns to the offset saved on entering full screen, e.g. 1200 px if the list
                // had been scrolled that far before rotating.
                scrollView.scrollTo(0, currScrollY);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    public void getPDData(int page) {
        // Ten items per page; e.g. id 7 and page 2 give mainUrl +
        // "app/demand.php?num=10&id=7&page=2".
        String url = AppUtils.mainUrl + "app/demand.php?num=10&id=" + pdId + "&page=" + page;
        // The callback is delivered through handler; on failure dataStr is the message shown in
        // the toast.
        BaseHttpUtils.excuteHttpGet(handler, url, new BaseHttpUtils.HttpBackFun() {
            @Override
            public void excuteResult(boolean isSuccess, String dataStr) {
                if (isSuccess) {
                    formatePDData(dataStr);
                } else {
                    Toast.makeText(context, dataStr, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds one card per element of "list" and passes them to loadDone with the server's "page"
     * and "totalpage". A missing or null "list" still reports an empty page. Any JSONException,
     * including a missing field in an item or a missing "page", is printed and loadDone is skipped
     * for that response.
     */
    public void formatePDData(String dataStr) {
        try {
            List<View> viewList = new ArrayList<View>();
            JSONObject jsonObject = new JSONObject(dataStr);
            if (!jsonObject.isNull("list")) {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    final View itemView = layoutInflater.inflate(R.layout.view_item_pd, null);
                    // Every card is a fixed 300 dp tall, whatever its content.
                    itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 300)));
                    final int id = itemObject.getInt("id");
                    final String path = itemObject.getString("path");
                    // 图片
                    final RecycleImageView imgIcon = (RecycleImageView) itemView.findViewById(R.id.imgIcon);
                    imgIcon.setImageUrl(AppUtils.mainUrl + itemObject.getString("litpic"));
                    pdDataContainer.getNeedRefreshViews().add(imgIcon);
                    // 标题
                    final TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                    tvTitle.setText(itemObject.getString("title"));
                    // 爱心计数
                    final TextView tvLoveCount = (TextView) itemView.findViewById(R.id.tvLoveCount);
                    tvLoveCount.setText(itemObject.getString("goodpost"));
                    // 点赞
                    itemView.findViewById(R.id.llDz).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The like call gets this card's count view and the id captured for
                            // this item.
                            CommonMethod.contentDZ(handler, context, tvLoveCount, id);
                        }
                    });
                    // 分享
                    itemView.findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared text is the title followed directly by the portal link
                            // for this item's id, with no separator between them.
                            CommonMethod.shareMsg(context, BaseAppUtils.getApplicationName(context), tvTitle.getText().toString(), tvTitle.getText().toString() + "http://www.portal.example/plus/view.php?aid=" + id, null);
                        }
                    });
                    // 点击切换播放
                    itemView.findViewById(R.id.sllItem).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A non-null parent means the player is still attached, either to the
                            // activity layout on the first tap or to an earlier card; it must be
                            // detached before it can be added here.
                            if (selfVideoView.getParent() != null) {
                                ViewGroup parent = (ViewGroup) selfVideoView.getParent();
                                parent.removeView(selfVideoView);
                                // As in clearPlay: hides the last card's play container, not the
                                // player's first parent, the screen's own layout.
                                if (currPlayView != null) {
                                    parent.setVisibility(View.GONE);
                                }
                                selfVideoView.setVisibility(View.VISIBLE);
                            }
                            // Captures this card's size before any full-screen change so the
                            // portrait branch can put it back.
                            normalLayoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                            FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.flPlayContainer);
                            // Set again on every tap; the close button calls clearPlay, which
                            // hides this container and releases the player.
                            frameLayout.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearPlay();
                                }
                            });
                            if (path.startsWith("http://")) {
                                selfVideoView.setVideoUrl(path);
                            } else {
                                selfVideoView.setVideoUrl(AppUtils.mainUrl + path);
                            }
                            selfVideoView.setTitle(tvTitle.getText().toString());
                            selfVideoView.playVideo();
                            frameLayout.setVisibility(View.VISIBLE);
                            // Index 0 places the player beneath the container's other children,
                            // such as the close button.
                            frameLayout.addView(selfVideoView, 0);
                            // Set last; onConfigurationChanged and clearPlay act only while this
                            // is non-null.
                            currPlayView = itemView;
                        }
                    });
                    viewList.add(itemView);
                }
            }
            pdDataContainer.loadDone(jsonObject.getInt("page"), jsonObject.getInt("totalpage"), viewList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 清除video的显示 */
    public void clearPlay() {
        // Does nothing unless the player sits inside a card, so only the first of the calls from
        // onPause, onStop and onDestroy has any effect.
        if (selfVideoView.getParent() != null && currPlayView != null) {
            // Leaves full screen by requesting portrait; the card's size and the scroll offset are
            // restored in onConfigurationChanged.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // 如果此时是全屏，需要返回为竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ViewGroup parent = (ViewGroup) selfVideoView.getParent();
            parent.removeView(selfVideoView);
            // Hides the card's play container along with removing the player from it.
            parent.setVisibility(View.GONE);
            selfVideoView.release();
            // In full screen the return to portrait still restores the card, and forgets it there.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                currPlayView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Usually a no-op, because onPause has already detached the player.
        clearPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearPlay();
        // Final teardown, after clearPlay has detached and released the player.
        selfVideoView.destroy();
    }
}
