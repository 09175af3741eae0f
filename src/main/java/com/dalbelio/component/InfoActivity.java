package com.dalbelio.component;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbelio.R;
import com.dalbelio.app.MPActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.drawable.RoundBorderDrawable;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.views.TextLinkButton;

public class InfoActivity extends MPActivity {
	/**
	 * Intent extra read in onCreate; it defaults to false when absent.
	 */
	public static final String EXTRA_HIDE_HOME_BUTTON = "InfoActivity.extra_hide_home_button";

	private MPConfiguration configuration;

	private TextView emailInputText;
	private TextView numberInputText;
	private TextLinkButton emailButton;
	private TextLinkButton numberButton;

	private View emailInput;
	private View numberInput;
	private View contactArea;

	private Intent paramIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setActionBarContentView(R.layout.info_layout);

		this.paramIntent = this.getIntent();
		this.configuration = this.getConfiguration();

		this.setBackgroundUrl(this.configuration.components.info.backgroundUrl, this.configuration.components.info.backgroundAlpha);

		this.setTitle(this.configuration.components.info.title);
		boolean hideHomeButton = this.paramIntent.getBooleanExtra(EXTRA_HIDE_HOME_BUTTON, false);

		this.contactArea = findViewById(R.id.contact_area);
		this.emailInput = findViewById(R.id.email_input_layout);
		this.numberInput = findViewById(R.id.number_input_layout);
		this.emailInputText = (TextView) findViewById(R.id.email_input);
		this.emailButton = (TextLinkButton) findViewById(R.id.email);
		this.numberInputText = (TextView) findViewById(R.id.number_input);
		this.numberButton = (TextLinkButton) findViewById(R.id.phone_number);

		// show only use contact information
		if (this.configuration.useEmail) {
			this.emailInputText.setTextColor(this.configuration.components.info.contentTextColor2);
			this.emailButton.setText(this.configuration.email);
			this.emailInput.setVisibility(View.VISIBLE);
			this.contactArea.setVisibility(View.VISIBLE);
		} else {
			this.emailInput.setVisibility(View.GONE);
		}

		if (this.configuration.usePhoneNumber) {
			this.numberInputText.setTextColor(this.configuration.components.info.contentTextColor2);
			this.numberButton.setText(this.configuration.phoneNumber);
			this.numberInput.setVisibility(View.VISIBLE);
			this.contactArea.setVisibility(View.VISIBLE);
		} else {
			this.numberInput.setVisibility(View.GONE);
		}


		// this link shows info of Appzone
		Button appzoneLink = (Button) findViewById(R.id.info_link_button);
		appzoneLink.setTextColor(this.configuration.components.info.contentTextColor2);
		appzoneLink.setText(getString(R.string.appzone_powered_by));

		LinearLayout infoBodyLayout = (LinearLayout) this.findViewById(R.id.info_layout);
		// header background image
		RoundBorderDrawable headerBackground = new RoundBorderDrawable();
		// body background image
		RoundBorderDrawable descriptionBackground = new RoundBorderDrawable();


		RelativeLayout infoHeaderLayout = (RelativeLayout) findViewById(R.id.info_header_layout);
		// Header and description each get their own RoundBorderDrawable instance.
		infoHeaderLayout.setBackgroundDrawable(headerBackground);

		ImageView image = (ImageView) findViewById(R.id.info_image_view);
		image.setImageDrawable(this.configuration.getAppIcon(this));

		TextView appTitle = (TextView) findViewById(R.id.info_title_text_view);
		appTitle.setTextColor(this.configuration.components.info.contentTextColor2);
		appTitle.setText(this.configuration.bundleDisplayName);

		TextView copyRight = (TextView) findViewById(R.id.info_copyright);
		copyRight.setText(this.configuration.components.info.copyright);
		copyRight.setTextColor(this.configuration.components.info.contentTextColor2);

		TextView privacyPolicy = (TextView) findViewById(R.id.info_privacy_policy);
		privacyPolicy.setTextColor(this.configuration.components.info.contentTextColor2);
		privacyPolicy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InfoActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(InfoActivity.this.getString(R.string.appzone_privacy_policy_link))));
			}
		});

		TextView description = (TextView) findViewById(R.id.info_description_text_view);
		description.setBackgroundDrawable(descriptionBackground);
		description.setTextColor(this.configuration.components.info.contentTextColor2);
		description.setText(this.configuration.components.info.description);

		TextView versionTextArea = (TextView) this.findViewById(R.id.version);
		versionTextArea.setTextColor(this.configuration.components.info.contentTextColor2);

		// Fallback used when the package lookup fails, giving "Ver. 1.0".
		String version = "1.0";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// A versionName of "2.3" shows as "Ver. 2.3".
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		versionTextArea.setText("Ver. " + version);

		Button linkButton = (Button) findViewById(R.id.info_link_button);

		linkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InfoActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(InfoActivity.this.getString(R.string.appzone_info_link))));
			}
		});
	}

	/**
	 * Takes a View and is public void, the signature Android layout onClick handlers need.
	 */
	public void onEmailClick(View v) {
		TLUtility.simpleAlert(this, R.string.info_email_confirm_title, null, R.string.info_email_confirm, R.string.info_email_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The address is the button's text, set from configuration.email and trimmed.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + InfoActivity.this.emailButton.getText().toString().trim()));
					InfoActivity.this.startActivity(emailIntent);
				}
			}
		});
	}

	public void onPhoneNumberClick(View v) {
		// Unlike the email prompt, this dialog shows the number itself as its message.
		TLUtility.simpleAlert(this, R.string.info_number_confirm_title, this.numberButton.getText().toString(), R.string.info_number_confirm, R.string.info_number_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					String uri = "tel:" + InfoActivity.this.numberButton.getText().toString().trim();
					// ACTION_CALL places the call directly rather than opening the dialer, and it
					// requires the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(uri));
					InfoActivity.this.startActivity(intent);
				}
			}
		});
	}

}
