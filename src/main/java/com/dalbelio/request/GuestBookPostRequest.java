/*
 * Builds a JSON body from the entry text and an optional picture, posts it to the guestbook action
 * and returns the server's answer.
 */
package com.dalbelio.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.dalbelio.record.GuestBookPostRecords;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

/**
 * Posts a guestbook entry: the text and, when given, the picture as a JPEG.
 */
public class GuestBookPostRequest extends TLHttpRequest {

    private String content;
    private Bitmap image;

    public GuestBookPostRequest(Context context, String content, Bitmap image) {
        super(context);
        this.content = content;
        this.image = image;
    }

    @Override
    public Object performRequest() {
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        // Without a picture the body carries only content; the image key is left out.
        if (image != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Compresses at quality 85 into memory, then Base64 without line wrapping, so the JSON
            // string stays on one line.
            image.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
            body.addProperty("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        }
        return sendSignedRequest(apiUrl("guestbook"), body, GuestBookPostRecords.class);
    }
}
