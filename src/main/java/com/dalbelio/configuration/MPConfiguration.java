package com.dalbelio.configuration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dalbelio.R;
import com.dalbelio.utils.TLUtility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The app's configuration, one per process, filled from the configuration feed
 * (providerHost + "/feed/<appId>/configuration/") by {@link #load(String)}.
 * Colours in the feed may be written "#RRGGBB" / "#AARRGGBB" or as numbers.
 */
public class MPConfiguration {

    /**
     * getInstance creates this lazily and keeps it for the process. load fills this same object
     * rather than replacing it.
     */
    private static MPConfiguration mInstance;

    /** True once a configuration feed has been parsed. */
    public transient boolean isLoaded;

    public String appId;
    public String bundleDisplayName;
    public String[] componentsOrder = new String[0];
    public String splash480;
    public String homeURL;
    public String profileURL;
    public String migrationURL;
    public String mapDetailURL;
    public String sideMenuURL;
    public String vrURL;
    public String whoamiURL;
    public String getTokenURL;
    public String takeoutDomain;
    public String email;
    public String phoneNumber;
    public boolean useEmail;
    public boolean usePhoneNumber;
    /** "full", "wrap" or "fill": how the menu icons are drawn. */
    private String iconType;
    public Components components = new Components();

    public static synchronized MPConfiguration getInstance() {
        if (mInstance == null) {
            mInstance = new MPConfiguration();
        }
        return mInstance;
    }

    /**
     * The context is not used; this returns the same instance as getInstance().
     */
    public static MPConfiguration getInstance(Context context) {
        return getInstance();
    }

    /**
     * Parses the body of the configuration feed into this instance and the {@link Theme}.
     * Throws on a body that is not a JSON object.
     */
    public synchronized void load(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonDeserializer<Integer> colourOrNumber = (element, type, context) -> Theme.parseColour(element);
        // The instance creator makes Gson fill this object, so fields absent from the feed keep
        // their current values. Every int and Integer field, not only colours, goes through
        // parseColour.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(MPConfiguration.class, (InstanceCreator<MPConfiguration>) type -> this)
                .registerTypeAdapter(int.class, colourOrNumber)
                .registerTypeAdapter(Integer.class, colourOrNumber)
                .create();
        gson.fromJson(root, MPConfiguration.class);
        // A feed with "componentsOrder": null or "components": null would leave these null, so
        // they are reset to empty objects and callers need no null check.
        if (componentsOrder == null) {
            componentsOrder = new String[0];
        }
        if (components == null) {
            components = new Components();
        }
        // A theme that is missing or not an object leaves the Theme colours as they were.
        JsonElement theme = root.get("theme");
        if (theme != null && theme.isJsonObject()) {
            Theme.load(theme.getAsJsonObject());
        }
        // This is reached only when parsing did not throw.
        isLoaded = true;
    }

    /** The configured app id, or the app_id resource while none is set. */
    public String getAppId(Context context) {
        return TextUtils.isEmpty(appId) ? context.getString(R.string.app_id) : appId;
    }

    /** The configured display name, or the app name while none is set. */
    public String getBundleDisplayName(Context context) {
        return TextUtils.isEmpty(bundleDisplayName) ? context.getString(R.string.app_name) : bundleDisplayName;
    }

    public String getIconType(Context context) {
        // The icon type falls back to "wrap" when the feed sets none.
        return TextUtils.isEmpty(iconType) ? "wrap" : iconType;
    }

    /** The icon the launcher set, else the saved "app_icon" file, else the default image. */
    public Drawable getAppIcon(Context context) {
        if (Theme.iconDrawable != null) {
            return Theme.iconDrawable;
        }
        // A saved file that does not decode to a bitmap falls through to the default image.
        byte[] icon = (byte[]) TLUtility.readFromFile(context, "app_icon");
        Bitmap bitmap = icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length);
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return context.getResources().getDrawable(R.drawable.default_image, null);
    }

    /** Settings shared by every component screen. */
    public static class Component {
        public String title;
        public String backgroundUrl;
        /** Opacity (0-255) of the content laid over the background image. */
        public int backgroundAlpha = 255;
    }

    public static class Components {
        public BoardComponent board = new BoardComponent();
        public CatalogComponent catalog = new CatalogComponent();
        public CouponComponent coupon = new CouponComponent();
        public GuestBookComponent guestbook = new GuestBookComponent();
        public InfoComponent info = new InfoComponent();
        public Component link = new Component();
        public Component map = new Component();
        public Component panorama = new Component();
        public TwitterComponent twitter = new TwitterComponent();
        public YoutubeComponent youtube = new YoutubeComponent();

        public static class BoardComponent extends Component {
            public String categoryFeedURL;
            public boolean comment;
        }

        public static class CatalogComponent extends Component {
            public String categoryFeedURL;
            public Category[] category = new Category[0];

            public static class Category {
                public int categoryId;
                public String title;
                public String feedUrl;
            }
        }

        public static class CouponComponent extends Component {
        }

        public static class GuestBookComponent extends Component {
            public boolean comment;
        }

        public static class InfoComponent extends Component {
            /**
             * This colour is used when the feed gives none for the info text.
             */
            public int contentTextColor2 = Color.BLACK;
            public String copyright;
            public String description;
        }

        public static class TwitterComponent extends Component {
            public String twitterId;
        }

        public static class YoutubeComponent extends Component {
        }
    }
}
