/*
 * Builds a one-off message screen entirely from intent extras, keeping only the ok button and the
 * link as state for the click handler.
 */
package com.dalbelio.component;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbelio.R;

/**
 * Shows the issue that BootupManager received in showcase mode (extras title, message, ok_button,
 * cancel_button, link). Ok opens the link, when there is one; both buttons then close the screen.
 * Without a cancel label the cancel button is hidden.
 */
public class ShowcaseActivity extends Activity implements View.OnClickListener {

    private Button okButton;
    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showcase_layout);

        Intent intent = getIntent();
        link = intent.getStringExtra("link");

        ((TextView) findViewById(R.id.showcase_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.showcase_message)).setText(intent.getStringExtra("message"));

        okButton = (Button) findViewById(R.id.showcase_ok);
        Button cancelButton = (Button) findViewById(R.id.showcase_cancel);
        String ok = intent.getStringExtra("ok_button");
        String cancel = intent.getStringExtra("cancel_button");
        // A missing or empty ok label keeps the layout's own text, while a missing cancel label
        // hides that button instead.
        if (!TextUtils.isEmpty(ok)) {
            okButton.setText(ok);
        }
        if (TextUtils.isEmpty(cancel)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancel);
        }
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Cancel, or ok with no link, just closes the screen. If no installed app can open the
        // link, the error is logged and the screen still closes.
        if (view == okButton && !TextUtils.isEmpty(link)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (ActivityNotFoundException e) {
                Log.e("MPLOG", "no screen opens " + link, e);
            }
        }
        // Every click ends here, so the screen never stays open after either button.
        finish();
    }
}
