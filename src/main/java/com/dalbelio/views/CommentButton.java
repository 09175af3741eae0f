package com.dalbelio.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dalbelio.MPNavigator;

/**
 * Shows the comment count of a post ("+" when there is none yet). A tap asks the navigator for the
 * comment screen of the post's component, with the post's id and content as extras.
 */
public class CommentButton extends Button implements View.OnClickListener {

    /**
     * component becomes the first part of the route built in onClick.
     */
    public enum Type {
        GUESTBOOK("guestbook");

        private final String component;

        Type(String component) {
            this.component = component;
        }
    }

    private String id;
    private String content;
    private Type type;

    public CommentButton(Context context) {
        this(context, null);
    }

    public CommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not focusable, so the list row that holds it stays clickable.
        setFocusable(false);
        setOnClickListener(this);
    }

    public void setCount(int count) {
        // Zero shows "+"; any other count, negative ones included, is shown as a number.
        setText(count == 0 ? "+" : "" + count);
    }

    public void setIntentData(String id, String content, Type type) {
        this.id = id;
        this.content = content;
        this.type = type;
    }

    /**
     * The route is "<component>/comment"; the navigator answers false while the app has no such
     * screen.
     */
    @Override
    public void onClick(View v) {
        // A tap does nothing until setIntentData has given a type.
        if (type == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("id", id);
        extras.putString("content", content);
        String route = type.component + "/comment";
        // A missing screen is only logged, so the tap has no visible effect.
        if (!MPNavigator.getInstance().startActivity(getContext(), route, extras)) {
            Log.i("MPLOG", "no screen for " + route);
        }
    }

}
