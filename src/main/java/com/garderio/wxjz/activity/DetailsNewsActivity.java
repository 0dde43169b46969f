/*
 * Shows one news article by id. onCreate starts getNewsDetails, and its GET response goes to
 * formateNewsDetails, which builds HTML from the title, date, click count and body, restyles it
 * through filterHtml and loads it into the WebView, showing a video block when the article has a
 * path. The article JSON, htmlContent and fontSize are shared state: the font buttons re-run
 * filterHtml over the kept htmlContent, and sentComment reads the title from jsonObject. Comments
 * load page by page through a ListDataView that calls getComment and then formateComment. Like,
 * favourite and comment sending each call their own endpoint, and landscape turns the video block
 * into a full-height, non-scrollable view.
 */
package com.garderio.wxjz.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garderio.wxjz.R;
import com.garderio.wxjz.utils.AppUtils;
import com.garderio.wxjz.utils.CommonMethod;
import com.garderio.wxjz.video.SelfVideoView;
import com.garderio.wxjz.views.self.ListDataView;
import com.garderio.wxjz.views.self.RecycleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import calreno.android.base.extend.SelfURLImageParser;
import calreno.android.base.utils.BaseAppUtils;
import calreno.android.base.utils.BaseHttpUtils;
import calreno.android.base.utils.DensityUtils;
import calreno.android.base.view.SelfDragFrameLayout;
import calreno.android.base.view.SelfLinearLayout;
import calreno.android.base.view.SelfPullRefreshLayout;
import calreno.android.base.view.SelfTextView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 详情
 */

@SuppressLint("SimpleDateFormat")
public class DetailsNewsActivity extends BaseActivity {
    /**
     * Assigned only in formateNewsDetails, so it stays null until the first details response has
     * been parsed.
     */
    WebView webView;
    ScrollView scrollViewData;
    SelfPullRefreshLayout selfPullRefreshLayout;

    ListDataView commentData;

    private FrameLayout flVideoContainer;
    public SelfVideoView selfVideoView;

    /**
     * Article id from the launching intent's "id" extra, used in every request URL and in the
     * share link.
     */
    int id = 0;
    /**
     * Title, subtitle and body HTML kept from the last load, so a font-size change can restyle and
     * reload it without a new request.
     */
    String htmlContent;
    String newsTitle;
    String litpic;
    /**
     * The "article" object of the last details response; sentComment reads its title from here.
     */
    JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_news);
        setTitle("详情");

        //接收参数
        id = this.getIntent().getExtras().getInt("id");

        scrollViewData = (ScrollView) findViewById(R.id.scrollView);

        selfPullRefreshLayout = (SelfPullRefreshLayout) findViewById(R.id.selfPullRefreshLayout);
        // The pull-to-refresh only takes the touch while the scroll view is at its very top, so
        // dragging down in the middle of the article scrolls instead of refreshing.
        selfPullRefreshLayout.getPullRefreshContent().setInterceptTouchListener(new SelfDragFrameLayout.onInterceptTouchListener() {
            @Override
            public boolean isIntercept() {
                return scrollViewData.getScrollY() == 0;
            }
        });
        // A pull fetches the whole article again; getNewsDetails skips its waiting dialog in this
        // case because the refresh indicator is already showing.
        selfPullRefreshLayout.setPullRefresh(new SelfPullRefreshLayout.SimplePullRefresh() {
            @Override
            public void startRefresh() {
                getNewsDetails(id);
            }
        });

        //加载数据
        getNewsDetails(id);

        // Comment list fed page by page: each page request goes to getComment, and formateComment
        // hands the built rows back through loadDone.
        commentData = new ListDataView(context, new ListDataView.LoadDataDelegate() {
            @Override
            public void loadData(int page, ListDataView listDataView) {
                getComment(page);
            }
        }, false);
        FrameLayout flCommentContainer = (FrameLayout) findViewById(R.id.flCommentContainer);
        flCommentContainer.addView(commentData);

        //视频初始化
        flVideoContainer = (FrameLayout) findViewById(R.id.flVideoContainer);
        selfVideoView = (SelfVideoView) findViewById(R.id.selfVideoView);
        // The full-screen button only requests the orientation; the layout is rearranged in
        // onConfigurationChanged rather than here.
        selfVideoView.setTopBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.stvFullScreen:
                        // Any orientation other than landscape, including an unspecified one,
                        // switches to landscape, and landscape switches back to portrait.
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SelfTextView tvFullScreen = (SelfTextView) selfVideoView.findViewById(R.id.stvFullScreen);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Drag-to-refresh is turned off so a pull gesture cannot reload the article while the
            // video fills the screen.
            selfPullRefreshLayout.getPullRefreshContent().setCanDrag(false);

            findViewById(R.id.llContent).setPadding(0, 0, 0, 0);
            tvFullScreen.setBackgroundResource(R.drawable.video_exit_full_screen);

            hideHead();//隐藏标题
            // Scrolls so the top of the video container is at the top of the scroll view, then
            // consumes every touch so the view stays pinned there.
            scrollViewData.scrollTo(0, flVideoContainer.getTop());
            scrollViewData.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            webView.setVisibility(View.GONE);//关闭webVIew
            findViewById(R.id.llBottomCnt).setVisibility(View.GONE);

            selfVideoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            // The container height becomes the screen height from DensityUtils, so the video
            // covers the whole landscape screen.
            flVideoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) DensityUtils.getHeightInPx(context)));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            selfPullRefreshLayout.getPullRefreshContent().setCanDrag(true);

            findViewById(R.id.llContent).setPadding(DensityUtils.dip2px(context, 10), DensityUtils.dip2px(context, 10), DensityUtils.dip2px(context, 10), DensityUtils.dip2px(context, 10));
            tvFullScreen.setBackgroundResource(R.drawable.video_full_screen);

            showHead();
            selfVideoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            // Back to the fixed 200dp video strip used in portrait.
            flVideoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtils.dip2px(context, 200)));
            scrollViewData.setOnTouchListener(null);//开启滑动

            webView.setVisibility(View.VISIBLE);//打开webVIew
            findViewById(R.id.llBottomCnt).setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }

    //获取详情
    public void getNewsDetails(int id) {
        // The waiting dialog is shown only when no pull refresh is running, since a pull already
        // shows its own indicator.
        if (!selfPullRefreshLayout.isRefreshing()) {
            showWaiting();
        }
        BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "app/view.php?id=" + id, new BaseHttpUtils.HttpBackFun() {
            @Override
            public void excuteResult(boolean success, String result) {
                // On success, hideWaiting and refreshDone are left to formateNewsDetails, which
                // calls them either in onPageFinished or in its catch.
                if (success) {
                    formateNewsDetails(result);
                } else {
                    hideWaiting();
                    selfPullRefreshLayout.refreshDone();
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //格式化详情
    public void formateNewsDetails(String jsonData) {
        try {
            JSONObject jsonObjectAll = new JSONObject(jsonData);
            // Expects a top-level "article" object; a missing key or parse error anywhere below
            // jumps to the catch, which ends the waiting and refresh states.
            jsonObject = jsonObjectAll.getJSONObject("article");

            // A null or empty "path" means the article has no video, so the container is hidden;
            // otherwise both path and litpic are treated as paths relative to mainUrl.
            if (jsonObject.isNull("path") || jsonObject.getString("path").length() == 0) {
                flVideoContainer.setVisibility(View.GONE);
            } else {
                flVideoContainer.setVisibility(View.VISIBLE);

                selfVideoView.setVideoUrl(AppUtils.mainUrl + jsonObject.getString("path"));
                RecycleImageView imgIcon = (RecycleImageView) findViewById(R.id.imgIcon);
                imgIcon.setImageUrl(AppUtils.mainUrl + jsonObject.getString("litpic"));
            }

            // Title, date and click count are HTML-escaped, but "body" is inserted as-is. The ids
            // title and subtitle are what filterHtml matches to give these two divs their own
            // sizes.
            newsTitle = "<div id='title' >" + TextUtils.htmlEncode(jsonObject.getString("title")) + "</div>";// 标题
            String subNewsTitle = "<div id='subtitle'>" + TextUtils.htmlEncode(jsonObject.getString("pubdate")) + " 阅读：" + TextUtils.htmlEncode(jsonObject.getString("click")) + "</div>";// 副标题
            htmlContent = newsTitle + subNewsTitle + jsonObject.getString("body");// 内容

            webView = (WebView) findViewById(R.id.webview);
            // mainUrl is passed as the base URL so relative image and link paths in the body
            // resolve against the server.
            webView.loadDataWithBaseURL(AppUtils.mainUrl, filterHtml(htmlContent), "text/html; charset=utf-8", null, null);
            // Returning true consumes long presses, so the WebView's own long-press handling does
            // not run.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The waiting and refresh states end only once the page has rendered, not when
                    // the JSON arrives.
                    hideWaiting();
                    selfPullRefreshLayout.refreshDone();

                    // The WebView re-measures to the loaded page's height on every load, including
                    // font-size reloads.
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    view.refreshDrawableState();
                }
            });

            //点赞次数
            TextView tvDzCount = (TextView) findViewById(R.id.tvDzCount);
            tvDzCount.setText(jsonObject.getString("goodpost"));
            // getInt throws if either flag is missing, which skips setDzAndSc and lands in the
            // catch.
            int is_digg = jsonObject.getInt("is_digg");
            int is_stow = jsonObject.getInt("is_stow");
            setDzAndSc(is_digg, is_stow);//设置收藏和点赞
        } catch (Exception e) {
            e.printStackTrace();
            hideWaiting();
            selfPullRefreshLayout.refreshDone();
        }
    }

    //设置收藏和点赞
    private void setDzAndSc(int is_digg, int is_stow) {
        SelfLinearLayout sllDz = (SelfLinearLayout) findViewById(R.id.sllDz);
        // Only the value 1 changes a button; any other value leaves it as it is, so passing 0
        // never un-marks a button that is already set.
        if (is_digg == 1) {
            sllDz.setBackgroundResource(R.drawable.icon_dz_pressed);
            sllDz.initStye();
        }
        SelfLinearLayout sllSc = (SelfLinearLayout) findViewById(R.id.sllSc);
        if (is_stow == 1) {
            sllSc.setBackgroundResource(R.drawable.icon_sc_pressed);
            sllSc.initStye();
        }
    }

    /**
     * 格式化内容
     */
    public String filterHtml(String html) {
        // Jsoup wraps the fragment in html, head and body elements, and the loop then visits every
        // element in document order, including body.
        Document document = Jsoup.parse(html);
        Elements divElements = document.getAllElements();
        Element element;
        for (int i = 0; i < divElements.size(); i++) {
            element = divElements.get(i);
            if (element.tagName() == "head") {
                element.appendElement("base").attr("href", AppUtils.mainUrl);
            }
            if (element.tagName().toLowerCase() == "html"
                    || element.tagName().toLowerCase() == "head")
                continue;
            // Title gets fontSize+4 and subtitle fontSize-2, e.g. 20px and 14px at the default 16.
            // Every other element loses its inline style and height and gets the plain font size
            // plus width 100%.
            if (element.id().equals("subtitle")) {
                element.attr("style", "font-size:" + (fontSize - 2) + "px;color:#cccccc;padding:10px;");
            } else if (element.id().equals("title")) {
                element.attr("style", "font-size:" + (fontSize + 4) + "px;padding-left:10px;font-weight:bold;");
            } else {
                // Removing style and height drops sizes set by the server body, so only the font
                // size and full width remain.
                element.removeAttr("style");
                element.removeAttr("height");
                element.attr("style", "font-size:" + fontSize + "px;");
                element.attr("width", "100%");
            }
        }
        // Returns the whole document, so the WebView receives a full html page rather than the
        // bare fragment.
        return document.html();
    }

    /**
     * Article font size in px, changed in steps of 2 between 10 and 28 by the sllAdd and sllDel
     * buttons; it starts at 16.
     */
    int fontSize = 16;

    /**
     * Click handler for the details layout, dispatched by view id.
     */
    public void onClickByDetails(View v) {
        switch (v.getId()) {
            case R.id.flVideoContainer:

                // Tapping the video container reveals the player and plays the URL set in
                // formateNewsDetails.
                selfVideoView.setVisibility(View.VISIBLE);
                selfVideoView.playVideo();
                break;
            case R.id.sllFx:
                // Html.fromHtml strips the div wrapper from newsTitle; the share text is that
                // plain title followed directly by the article's web page URL built from id.
                CommonMethod.shareMsg(context, BaseAppUtils.getApplicationName(context), Html.fromHtml(newsTitle).toString(), Html.fromHtml(newsTitle).toString() + AppUtils.mainUrl + "/plus/view.php?aid=" + id, null);
                break;
            case R.id.sllDz:
                contentDZ();
                break;
            case R.id.sllSc:
                contentSC();
                break;
            case R.id.sllAdd:
                // At 28, min(28, 30) is 28, which equals the current size, so nothing reloads; at
                // 26 the size becomes 28.
                int newMaxFontSize = Math.min(28, fontSize + 2);
                if (fontSize == newMaxFontSize) {
                    break;
                }
                fontSize = newMaxFontSize;
                webView.loadDataWithBaseURL(AppUtils.mainUrl, filterHtml(htmlContent), "text/html; charset=utf-8", null, null);
                break;
            case R.id.sllDel:
                // At 10, max(10, 8) is 10, so nothing changes; at 12 the size becomes 10.
                int newMinFontSize = Math.max(10, fontSize - 2);
                if (fontSize == newMinFontSize) {
                    break;
                }
                fontSize = newMinFontSize;
                // Before the smaller text reloads, the WebView is set to 80% of its current height
                // (e.g. 1000px to 800px); onPageFinished later sets it back to WRAP_CONTENT.
                webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (webView.getHeight() * 0.8)));
                webView.loadDataWithBaseURL(AppUtils.mainUrl, filterHtml(htmlContent), "text/html; charset=utf-8", null, null);
                break;
            case R.id.tvSend:
                sentComment();
                break;
        }
    }

    //获取评论
    public void getComment(int page) {
        // Asks for pages of 10 comments for this article; the page number comes from the
        // ListDataView.
        BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "app/feedback.php?dopost=getlist&num=10&page=" + page + "&id=" + id, new BaseHttpUtils.HttpBackFun() {
            @Override
            public void excuteResult(boolean success, String result) {
                if (success) {
                    formateComment(result);
                } else {
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //处理评论JSON
    public void formateComment(String jsonData) {
        List<View> views = new ArrayList<>();
        try {
            JSONObject data = new JSONObject(jsonData.replace("/>", "\\\\/>"));
            JSONArray jsonArray = data.getJSONArray("list");
            // One inflated comment row per list entry; the loop's local jsonObject hides the
            // article field of the same name.
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                View view = LayoutInflater.from(context).inflate(R.layout.view_item_comment, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                ImageLoader.getInstance().displayImage(AppUtils.mainUrl + jsonObject.getString("mface"), imgIcon);

                TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
                tvUserName.setText(jsonObject.getString("username"));

                TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
                // msg is rendered as HTML, with its images fetched through SelfURLImageParser
                // relative to mainUrl.
                tvContent.setText(Html.fromHtml(jsonObject.getString("msg"), new SelfURLImageParser(tvContent, context, AppUtils.mainUrl), null));

                TextView tvPriseCount = (TextView) view.findViewById(R.id.tvPriseCount);
                tvPriseCount.setText("点赞（" + jsonObject.getInt("good") + "）");

                views.add(view);
            }
            // The server's page and totalpage tell the list whether more pages remain.
            commentData.loadDone(data.getInt("page"), data.getInt("totalpage"), views);
        } catch (JSONException e) {
            // A JSON error reports page 1 of 1 with whatever rows were built before it, which ends
            // paging.
            commentData.loadDone(1, 1, views);
        }
    }

    //点赞
    public void contentDZ() {
        BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "/app/digg.php?flag=good&id=" + id, new BaseHttpUtils.HttpBackFun() {
            @Override
            public void excuteResult(boolean success, String result) {
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Status 2 means the like was counted: the returned num replaces the shown
                        // count and the like button is marked. Any other status only shows the
                        // server's msg.
                        if (jsonObject.getInt("status") == 2) {
                            TextView tvDzCount = (TextView) findViewById(R.id.tvDzCount);
                            tvDzCount.setText(jsonObject.getString("num"));
                            setDzAndSc(1, 0);
                        } else {
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //收藏
    public void contentSC() {
        BaseHttpUtils.excuteHttpGet(handler, AppUtils.mainUrl + "/app/digg.php?flag=stow&id=" + id, new BaseHttpUtils.HttpBackFun() {
            @Override
            public void excuteResult(boolean success, String result) {
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Statuses 2 and 4 both mark the favourite button; 2 shows a fixed success
                        // toast, while 4 and every other status show the server's msg.
                        if (jsonObject.getInt("status") == 2) {
                            setDzAndSc(0, 1);
                            Toast.makeText(context, "收藏成功！", Toast.LENGTH_LONG).show();
                        } else if (jsonObject.getInt("status") == 4) {
                            setDzAndSc(0, 1);
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //发表评论
    public void sentComment() {
        try {
            // A null result from AppUtils.checkNull stops the send before any request is built.
            Object content = AppUtils.checkNull(findViewById(R.id.etContent), "请输入评论的内容", context);
            if (content == null)
                return;

            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("id", new StringBody("" + id));
            // Title and message are sent as UTF-8 so non-ASCII text survives; id and typeid are
            // plain numbers.
            reqEntity.addPart("arctitle", new StringBody(jsonObject.getString("title"), Charset.forName("UTF-8")));
            reqEntity.addPart("typeid", new StringBody("0"));
            reqEntity.addPart("msg", new StringBody(content.toString(), Charset.forName("UTF-8")));
            // The dialog is dismissed first thing in the callback, on success and failure alike.
            final ProgressDialog pb = AppUtils.showWaiting("发表中…", context);
            BaseHttpUtils.excuteHttpPost(handler, context, AppUtils.mainUrl + "/app/feedback.php?dopost=save", reqEntity, new BaseHttpUtils.HttpBackFun() {
                @Override
                public void excuteResult(boolean success, String result) {
                    pb.dismiss();
                    if (success) {
                        try {
                            // The input box is cleared as soon as the request succeeds, before the
                            // reply JSON is parsed.
                            AppUtils.clearText(findViewById(R.id.etContent));
                            JSONObject jsonObject = new JSONObject(result);
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selfVideoView != null)
            selfVideoView.release();
    }

    @Override
    public void finish() {
        // Releasing here as well as in onDestroy stops the player as soon as the activity starts
        // finishing, before it is destroyed.
        super.finish();
        if (selfVideoView != null)
            selfVideoView.release();
    }
}
