package greendroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for GreenDroid's greendroid.widget.AsyncImageView: an ImageView that shows its
 * default image while the image at its url loads off the main thread, then the loaded image.
 */
public class AsyncImageView extends ImageView {

    private String url;
    private int defaultImageResource;
    private boolean loaded;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shown until an image has loaded, and when loading fails. */
    public void setDefaultImageResource(int resId) {
        defaultImageResource = resId;
        if (!loaded) {
            setImageResource(resId);
        }
    }

    /**
     * Loads the image at url; a null or empty url leaves the default image. Setting the url that
     * has already loaded keeps the image; a load that ends after another url was set is dropped.
     */
    public void setUrl(String url) {
        if (loaded && TextUtils.equals(url, this.url)) {
            return;
        }
        this.url = url;
        loaded = false;
        setImageResource(defaultImageResource);
        if (!TextUtils.isEmpty(url)) {
            new ImageLoad(this, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** An image set over the loaded one (a placeholder) is replaced when the url is set again. */
    @Override
    public void setImageResource(int resId) {
        loaded = false;
        super.setImageResource(resId);
    }

    private static final class ImageLoad extends AsyncTask<Void, Void, Bitmap> {
        private final AsyncImageView view;
        private final String url;

        ImageLoad(AsyncImageView view, String url) {
            this.view = view;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.w("AsyncImageView", "cannot load " + url, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && url.equals(view.url)) {
                view.loaded = true;
                view.setImageBitmap(bitmap);
            }
        }
    }
}
