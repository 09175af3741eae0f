package com.dalbelio.request;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dalbelio.utils.TLUtility;

/**
 * Downloads the splash image and keeps its bytes as "app_splash" for the next start. Gives null
 * instead of failing, so a missing image never holds up the launch.
 */
public class SplashImageRequest extends TLHttpRequest {

    private String url;

    public SplashImageRequest(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    public Object performRequest() {
        try {
            TLRequest request = getSignedRequest(url);
            request.send(false);
            byte[] image = request.getResponseBytes();
            if (request.getResponseCode() == 200 && image.length > 0) {
                TLUtility.writeToFile(getContext(), image, "app_splash");
                return BitmapFactory.decodeByteArray(image, 0, image.length);
            }
            Log.i("MPLOG", "no splash image: HTTP " + request.getResponseCode());
        } catch (RuntimeException e) {
            Log.i("MPLOG", "no splash image: " + e);
        }
        return null;
    }
}
