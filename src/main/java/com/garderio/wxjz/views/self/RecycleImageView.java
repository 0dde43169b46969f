/*
 * ImageView that loads its url through Universal Image Loader and drops the bitmap while it is far
 * off screen, reloading it when it returns. setImageUrl starts the first load and adds one
 * pre-draw listener that keeps currHeight and currWidth at the measured size. Every layout pass
 * runs refreshDrawableState, which reads the view's screen position, compares it with that size
 * and the screen height, and calls either recycle or unRecycle. isRecycled is shared by all of
 * these: it turns false only when a load completes and true whenever the bitmap is cleared.
 */
package com.garderio.wxjz.views.self;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.garderio.wxjz.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import calreno.android.base.utils.BaseAppUtils;
import calreno.android.base.utils.DensityUtils;

/**
 * 离开屏幕时回收图片、回到屏幕时重新加载的ImageView
 */
public class RecycleImageView extends ImageView {



    private ImageSize imageSize;


    private int currHeight;
    private int currWidth;
    private int screenHeight;
    private boolean isRecycled;
    /**
     * -1 means no rotation; any other value is applied to each bitmap that finishes loading.
     */
    private int degree = -1;

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    private String url;
    private ViewTreeObserver.OnPreDrawListener sizeListener;

    public ImageSize getImageSize() {
        return imageSize;
    }

    public void setImageSize(ImageSize imageSize) {
        this.imageSize = imageSize;
    }

    public int getCurrHeight() {
        return currHeight;
    }

    public void setCurrHeight(int currHeight) {
        this.currHeight = currHeight;
    }

    public int getCurrWidth() {
        return currWidth;
    }

    public void setCurrWidth(int currWidth) {
        this.currWidth = currWidth;
    }

    public boolean isRecycled() {
        return isRecycled;
    }

    public void setRecycled(boolean isRecycled) {
        this.isRecycled = isRecycled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RecycleImageView(Context context) {
        super(context);
        if (this.getBackground()==null) {
            this.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (this.getBackground()==null) {
            this.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public RecycleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (this.getBackground()==null) {
            this.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setImageUrl(String url) {
        this.url = url;
        this.screenHeight= (int) DensityUtils.getHeightInPx(getContext());
        // Forcing the flag makes unRecycle start a load even if the previous image is still
        // showing.
        isRecycled = true;
        unRecycle();


        ViewTreeObserver vto = getViewTreeObserver();
        // One listener per view, however often the url changes. It keeps currHeight and currWidth
        // current for the visibility check.
        if (sizeListener != null)
            return;
        vto.addOnPreDrawListener(sizeListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (getMeasuredHeight() != currHeight) {
                    currHeight = getMeasuredHeight();
                }
                if (getMeasuredWidth() != currWidth) {
                    currWidth = getMeasuredWidth();
                }
                return true;
            }
        });


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Each layout re-runs the visibility check, so scrolling that moves this view lays it out
        // and drives recycling.
        this.refreshDrawableState();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }


    public void recycle() {
        // The guard keeps an already cleared view from being cleared again.
        if (!isRecycled) {
            isRecycled = true;
            setImageBitmap(null);
            System.out.println("已回收！");
        }
    }


    public void unRecycle() {

        // isRecycled only turns false in the completion callback, so until the load finishes this
        // branch is still taken on later calls.
        if (isRecycled) {
            ImageLoader.getInstance().displayImage(url, this, AppUtils.image_display_options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // The rotation is applied to the loaded bitmap only when a degree has been
                    // set.
                    if (degree!=-1) {
                        BaseAppUtils.rotaingImageView(degree, loadedImage);
                    }
                    isRecycled=false;
                }
            });
        }


    }


    /**
     * 刷新图片显示(位置、可见)
     */
    @Override
    public void refreshDrawableState() {

        int[] location = new int[2];
        this.getLocationOnScreen(location);
        int y = location[1];

        // With screenHeight 1920 and currHeight 300, y = 2300 is out (2300 > 2220), y = -500 is in
        // (500 <= 600) and y = -700 is out; y = 0 always counts as visible.
        boolean isOutOfVisibleArea=(y>0&&(y)>currHeight+screenHeight)||(y<0&&Math.abs(y)>currHeight*2);

        // A view that is hidden or gone is recycled even if it is on screen.
        if (!isOutOfVisibleArea && getVisibility()==VISIBLE) {
            unRecycle();
        } else {
            this.recycle();
        }
        super.refreshDrawableState();
    }


    @Override
    public void postInvalidate() {
        super.postInvalidate();
        // Clearing the flag first makes recycle always drop the bitmap, so the next visibility
        // check reloads it if the view is on screen.
        isRecycled = false;
        this.recycle();
    }
}
