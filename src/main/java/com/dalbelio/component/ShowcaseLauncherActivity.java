/*
 * Runs the app's fullscreen launcher screen, which shows a splash image and optionally an icon
 * button before handing control to the navigator. onCreate loads a splash bitmap saved in a file,
 * then either shows the icon button or goes straight to onClick. onClick shows the splash and
 * either fetches a remote splash image or calls launchApp directly. The request answers through
 * setData or setException, and both call launchApp. launchApp waits two seconds on the shared
 * handler, which onDestroy clears.
 */
package com.dalbelio.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dalbelio.MPApplication;
import com.dalbelio.MPNavigator;
import com.dalbelio.R;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.configuration.Theme;
import com.dalbelio.request.Requestable;
import com.dalbelio.request.SplashImageRequest;
import com.dalbelio.utils.TLUtility;
import com.dalbelio.views.SplashView;

import java.io.ByteArrayInputStream;

public class ShowcaseLauncherActivity extends Activity
								   implements View.OnClickListener, Requestable {
	
	public static final String EXTRA_SHOW_ICON =
			"ShowcaseLauncherActivity.extra_show_icon";
	
	private static final int TAG_SPLASH_IMAGE = 2;

	private MPApplication application;
	private MPConfiguration configuration;
	private MPNavigator navigator;
	
	private Button button;
	private SplashView imageView;
	
	/**
	 * Holds the intent that started this screen; only the EXTRA_SHOW_ICON flag is read from it.
	 */
	private Intent paramIntent;
    
    private Handler handler = new Handler();
    
    private boolean isShowIcon = true;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        
        application = (MPApplication) getApplication();
        
        configuration = application.getConfiguration();
        
        navigator = application.getNavigator();
        
		setContentView(R.layout.showcase_launcher_layout);
		
		paramIntent = getIntent();
		
		// A missing extra counts as true, so the icon button is shown unless the caller passes
		// false.
		isShowIcon = paramIntent.getBooleanExtra(EXTRA_SHOW_ICON, true);
		
		button = (Button) findViewById(R.id.showcase_launcher_icon_button);
		
		imageView =(SplashView) findViewById(R.id.showcase_launcher_image_view);
		
		// A splash saved in the "app_splash" file is shown at once; without it the image view
		// keeps what the layout gives it.
		byte[] splash = (byte[]) TLUtility.readFromFile(this, "app_splash");
		if (splash != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(splash, 0, splash.length);
			imageView.setSplashImageBitmap(bitmap);
		}
		
		if (isShowIcon) {
			setupIcon();
		} else {
			// With no icon, the click path runs right away. The button was already found, so
			// onClick can hide it even though setupIcon never ran.
			onClick(button);
		}
    }
	
	private void setupIcon() {
		
		// The configured display name labels the button; "No Name" is used when it is null or
		// empty.
		if (! TextUtils.isEmpty(configuration.bundleDisplayName)) {
			button.setText(configuration.bundleDisplayName);
		} else {
			button.setText("No Name");
		}
		
		// Opaque white text on a transparent background, so only the label and icon show over the
		// screen.
		button.setTextColor(0xFFFFFFFF);
		button.setBackgroundColor(Color.TRANSPARENT);
		
		byte[] icon = (byte[]) TLUtility.readFromFile(this, "app_icon");
		Bitmap iconBitmap = null;
		if (icon != null) {
			// Falls back to the bundled default image when the "app_icon" file is missing or its
			// bytes do not decode to a bitmap.
			iconBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(icon));
		}
		
		BitmapDrawable drawable = null;
		if (iconBitmap == null) {
			drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.default_image));
		} else {
			drawable = new BitmapDrawable(iconBitmap);
		}
		
		// The icon is sized as a 78 by 78 dip square, converted to pixels for this screen.
		int diameter = TLUtility.getPixelFromDip(this, 78);
		
		// The same drawable object is handed to Theme before its bounds are set, so Theme holds
		// the instance that gets the 78 dip bounds below.
		Theme.setIconDrawable(drawable);
		
		// setCompoundDrawables draws at the drawable's own bounds, so the bounds must be set
		// before the drawable is attached.
		drawable.setBounds(new Rect(0, 0, diameter, diameter));
		
		button.setCompoundDrawables(null, drawable, null, null);
		
		button.setTypeface(null, Typeface.BOLD);
		
		button.setOnClickListener(this);
	}
	
	/**
	 * A failed splash request still launches the app, so the user is never left on this screen.
	 */
	public void setException(int requestCode, Exception ex) {
	    launchApp();
	  }

	  public void setData(int requestCode, Object data) {
		  
	    // Only the splash request code is handled; any other code neither changes the image nor
	    // launches.
	    if (requestCode == TAG_SPLASH_IMAGE) {
	      Bitmap bitmap = (Bitmap) data;
	      // A null result keeps the splash already on screen, and the launch goes ahead either
	      // way.
	      if (bitmap != null) {
	        imageView.setSplashImageBitmap(bitmap);
	        Log.i("MPLOG", "start with splash" + bitmap);
	      }
	      launchApp();
	    }
	  }

	
	public void launchApp() {
		
		// Keep the splash visible for a moment before handing over to the navigator
		handler.postDelayed(new Runnable() {
			
			public void run() {
				// The starting intent's extras are passed on to the "splash" target. The screen
				// finishes only when the navigator reports that it started something; otherwise it
				// stays open.
				if (navigator.startActivity(ShowcaseLauncherActivity.this, "splash", getIntent().getExtras())) {
					finish();
		        }
			}
		}, 2000);
    }

	@Override
	protected void onDestroy() {
		// A launch still waiting for its delay must not start the next screen once this one is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public void onClick(View v) {
		button.setVisibility(View.INVISIBLE);
		imageView.setVisibility(View.VISIBLE);
		
		// A null or empty splash480 setting skips the network request and launches straight away.
		if (configuration.splash480 != null
				&& ! "".equals(configuration.splash480)) {
			Log.i("MPLOG", "start with splash");
			
			new SplashImageRequest(ShowcaseLauncherActivity.this, configuration.splash480).
			 runThread(ShowcaseLauncherActivity.this, TAG_SPLASH_IMAGE);
	      } else {
	        launchApp();
	      }
	}
	
}
