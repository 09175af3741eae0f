package com.dalbelio.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.dalbelio.record.GuestBookPostRecords;
import com.dalbelio.utils.ImageUtil;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Posts a guestbook entry: the text and, when given, the picture as a JPEG of at most 1024 px a
 * side.
 */
public class GuestBookPostRequest extends TLHttpRequest {

    private String content;
    private File image;

    public GuestBookPostRequest(Context context, String content, File image) {
        super(context);
        this.content = content;
        this.image = image;
    }

    @Override
    public Object performRequest() {
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        if (image != null) {
            Bitmap bitmap = ImageUtil.getFormattedBitmap(getContext(), Uri.fromFile(image), 1024);
            if (bitmap == null)
                throw new IllegalArgumentException("unreadable image " + image);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
            body.addProperty("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        }
        return sendSignedRequest(apiUrl("guestbook"), body, GuestBookPostRecords.class);
    }
}
