/*
 * Supplies images for HTML rendered into a TextView. getDrawable returns a SelfURLDrawable holder
 * at once, filled with a default placeholder, and starts an ImageGetterAsyncTask that downloads
 * the image off the UI thread. When a drawable arrives, onPostExecute puts it into that same
 * holder, sizes it from the image's intrinsic size through DensityUtils.dip2px, and invalidates
 * the TextView so it repaints.
 */
package calreno.android.base.extend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import calreno.android.base.R;
import calreno.android.base.utils.DensityUtils;

import java.io.InputStream;
import java.net.URL;

public class SelfURLImageParser implements Html.ImageGetter {
    private TextView textView;

    private Context context;

    /**
     * When non-null this prefix is joined to each source with no separator, so "base/" plus
     * "a.png" gives "base/a.png".
     */
    private String baseUrl;

    private Drawable mDefaultDrawable;

    public SelfURLImageParser(TextView t, Context c) {
        this(t, c, null);
    }

    public SelfURLImageParser(TextView t, Context c, String baseUrl) {
        this.textView = t;
        this.context = c;
        this.baseUrl = baseUrl;
        try {
            mDefaultDrawable = c.getResources().getDrawable(R.drawable.android_base_image_default);
        }
        catch (Exception e) {
            // If the resource lookup fails, the placeholder stays null and the holder shows
            // nothing until a download succeeds.
            mDefaultDrawable = null;
            e.printStackTrace();
        }

    }

    @Override
    public Drawable getDrawable(String source) {
        SelfURLDrawable urlDrawable = new SelfURLDrawable();
        try {
            urlDrawable.drawable = mDefaultDrawable;
            textView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);
        if (baseUrl != null) {
            asyncTask.execute(baseUrl + source);
        } else {
            asyncTask.execute(source);
        }
        // The holder is returned before the download finishes; later changes to its drawable field
        // and bounds become visible when the TextView redraws.
        return urlDrawable;
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        SelfURLDrawable urlDrawable;

        public ImageGetterAsyncTask(SelfURLDrawable d) {
            this.urlDrawable = d;
        }

        @Override
        protected void onPostExecute(Drawable result) {

            // A failed or undecodable download leaves the placeholder in place.
            if (result != null) {
                urlDrawable.setBounds(
                        0,
                        0,
                        DensityUtils.dip2px(context,
                                result.getIntrinsicWidth()),
                        DensityUtils.dip2px(context,
                                result.getIntrinsicHeight()));
                urlDrawable.drawable = result;
                textView.invalidate();
            }
        }

        @Override
        protected void onPreExecute() {
            urlDrawable.drawable = mDefaultDrawable;
            textView.invalidate();
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(String... params) {
            // Only the first parameter is used, matching the single URL passed to execute.
            String source = params[0];
            return fetchDrawable(source);
        }

        public Drawable fetchDrawable(String urlString) {
            Drawable drawable = null;
            try {
                // Any failure to open or read the URL is caught below and turns into a null
                // result.
                URL url = new URL(urlString);
                InputStream in = url.openStream();
                try {
                    drawable = Drawable.createFromStream(in, "");
                } finally {
                    // The stream is closed in finally so it is released even when decoding throws.
                    in.close();
                }
            } catch (Exception e) {
                return null;
            }
            // createFromStream returns null when the content cannot be decoded
            if (drawable != null) {
                drawable.setBounds(0, 0, DensityUtils.dip2px(context,
                        drawable.getIntrinsicWidth()), DensityUtils.dip2px(context,
                        drawable.getIntrinsicHeight()));
            }
            return drawable;
        }
    }
}
