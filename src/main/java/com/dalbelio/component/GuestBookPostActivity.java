/*
 * Lets the user write a guest book post with an optional photo and send it in the background. The
 * photo action-bar item opens a three-entry grid: take a photo with the camera into a file shared
 * through FileProvider, pick one from the gallery (copied into app storage), or remove it. Camera
 * and gallery results both end in onActivityResult, which decodes the image into mBitmap and shows
 * a square thumbnail on the photo item. The send item passes the text and mBitmap to
 * GuestBookPostRequest, whose outcome comes back through setData or setException under TAG_POST.
 * selectedImage and localFilePath are saved on recreation so onCreate can rebuild the thumbnail.
 */
package com.dalbelio.component;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.EditText;

import com.dalbelio.R;
import com.dalbelio.app.MPActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.configuration.Theme;
import com.dalbelio.record.GuestBookPostRecords;
import com.dalbelio.request.GuestBookPostRequest;
import com.dalbelio.request.Requestable;
import com.dalbelio.utils.ImageUtil;
import com.dalbelio.utils.PermissionUtil;
import com.dalbelio.utils.TLUtility;

import greendroid.widget.ActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionGrid;
import greendroid.widget.QuickActionWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GuestBookPostActivity extends MPActivity implements Requestable {
	/**
	 * Both keys are written only when an image is selected, so after "remove photo" neither is
	 * restored.
	 */
	private static final String STATE_IMAGE_URI = "STATE_IMAGE_URI";
    private static final String STATE_LOCAL_IMAGE_PATH="STATE_LOCAL_IMAGE_PATH";

	/**
	 * Passed to runAsyncDialog and matched in setData to recognise the post response.
	 */
	private static final int TAG_POST = 0;

	private MPConfiguration configuration;
	private EditText editText;
	private ActionBarItem photoItem;
	private Drawable photoItemDrawable;
	/**
	 * Decoded image that is sent with the post; null when no photo is chosen, it was removed, or
	 * decoding returned null.
	 */
	private Bitmap mBitmap;
	private QuickActionGrid actionGrid;
	/**
	 * Either the FileProvider content Uri that the camera writes to, or a file Uri of the gallery
	 * copy.
	 */
	private Uri selectedImage;
    /**
     * Absolute path of the file behind the current image, used to decode the bitmap again after
     * recreation.
     */
    private String localFilePath;


    /**
     * Request codes for startActivityForResult; they are separate from TAG_POST even though both
     * are 0.
     */
    private static final int INTENT_CAMERA = 0;
	private static final int INTENT_GALLERY = 1;
	public static final String TAG = "MISTERPARK";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.guestbook_post_layout);

		this.configuration = getConfiguration();
		setTitle(this.configuration.components.guestbook.title);
		setBackgroundUrl(this.configuration.components.guestbook.backgroundUrl, this.configuration.components.guestbook.backgroundAlpha);
		this.editText = (EditText)this.findViewById(R.id.guestbook_post_edit_text);

		this.photoItem = addActionBarItem(new ActionBarItem(this, getResources().getDrawable(R.drawable.gd_action_bar_take_photo), R.id.action_bar_photo));
		addActionBarItem(new ActionBarItem(this, getResources().getDrawable(R.drawable.gd_action_bar_send), R.id.action_bar_send));
		// Keeps the original camera icon so "remove photo" can restore it after a thumbnail
		// replaced it.
		this.photoItemDrawable = photoItem.getDrawable();
		this.actionGrid = getActionGrid();

		this.editText.setTextColor(Theme.bubbleTextColor);
		// SRC_IN replaces the colour of the background's opaque pixels with the theme bubble
		// colour and keeps their shape.
		this.editText.getBackground().setColorFilter(Theme.getBubbleBackground(this.configuration.components.guestbook.backgroundAlpha), PorterDuff.Mode.SRC_IN);

		if (savedInstanceState != null) {
			String uriString = savedInstanceState.getString(STATE_IMAGE_URI);
			if (uriString != null) {
				this.selectedImage = Uri.parse(uriString);
			}
            this.localFilePath=savedInstanceState.getString(STATE_LOCAL_IMAGE_PATH);
            if(localFilePath!=null) {
                // Decodes from the local file path rather than selectedImage, so the camera case
                // does not need the FileProvider Uri again.
                this.mBitmap = ImageUtil.getFormattedBitmap(this, Uri.fromFile(new File(this.localFilePath)), 1024);

                int width = getResources().getDimensionPixelSize(R.dimen.guestbook_post_image_width);
                if (mBitmap != null) {
                    // Scales to a square and ignores aspect ratio: with a 120 px dimension, a
                    // 1024x768 bitmap becomes 120x120.
                    Bitmap bmp = Bitmap.createScaledBitmap(mBitmap, width, width, true);
                    photoItem.setDrawable(new BitmapDrawable(bmp));
                }

            }
		}
	}

	private QuickActionGrid getActionGrid() {
		QuickActionGrid actionGrid = new QuickActionGrid(this);
		Drawable takePhotoDrawable = this.getResources().getDrawable(R.drawable.gd_action_bar_take_photo);
		// Multiplying every RGB channel by 0 and then adding 0 turns each icon pixel black while
		// its alpha stays, so the grid icons come out as black silhouettes.
		LightingColorFilter filter = new LightingColorFilter(0xff000000, 0xff000000);
		takePhotoDrawable.setColorFilter(filter);

		actionGrid.addQuickAction(new QuickAction(this, takePhotoDrawable, R.string.take_photo));

		Drawable takeAlbumDrawable = this.getResources().getDrawable(R.drawable.gd_action_bar_gallery);
		takeAlbumDrawable.setColorFilter(filter);
		actionGrid.addQuickAction(new QuickAction(this, takeAlbumDrawable, R.string.take_album));

		Drawable removePhotoDrawable = this.getResources().getDrawable(R.drawable.gd_action_bar_trashcan);
		removePhotoDrawable.setColorFilter(filter);
		actionGrid.addQuickAction(new QuickAction(this, removePhotoDrawable, R.string.remove_photo));

		actionGrid.setOnQuickActionClickListener(new QuickActionWidget.OnQuickActionClickListener() {
			@Override
			public void onQuickActionClicked(QuickActionWidget widget, int position) {
				// Positions follow the order of addQuickAction above: 0 camera, 1 gallery, 2
				// remove.
				if (position == 0) {

					// Without permission this branch does nothing more; onRequestPermissionsResult
					// calls startCaptureImage once REQUEST_CAMERA is granted.
					if (PermissionUtil.hasCameraPermission(GuestBookPostActivity.this)) {
						startCaptureImage();

					}
				}
				else if (position == 1) {
					GuestBookPostActivity.this.startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), INTENT_GALLERY);
				}
				else if (position == 2) {

					// Restores the original icon and drops the image. localFilePath keeps its
					// value, but onSaveInstanceState skips it while selectedImage is null.
					GuestBookPostActivity.this.photoItem.setDrawable(photoItemDrawable);
					selectedImage = null;
					if (mBitmap != null) {
						mBitmap.recycle();
						mBitmap = null;
					}

				}
			}
		});
		return actionGrid;
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (selectedImage != null) {
            Log.e(TAG, "put image path: "+selectedImage.toString());
            outState.putString(STATE_IMAGE_URI, selectedImage.toString());
            outState.putString(STATE_LOCAL_IMAGE_PATH,localFilePath);
        }

        super.onSaveInstanceState(outState);
    }

    protected Uri getImagePath() {

		// Name is "IMG_" plus a yyyyMMdd_HHmmss timestamp plus ".jpg", so each capture in a
		// different second gets its own file.
		String filename = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.jpg'").format(new Date(System.currentTimeMillis()));
		// Same tmp directory that the gallery copy uses.
		File tmpDir = new File(getFilesDir(),"tmp");
        tmpDir.mkdirs();
		File outputFile = new File(tmpDir,filename);
        // ownerOnly=false asks for read and write for all users, not just the app.
        outputFile.setWritable(true,false);
        outputFile.setReadable(true,false);

		try {
			// A failure here is ignored; the path is still recorded and a Uri for it is returned.
			outputFile.createNewFile();
		} catch (IOException e) {
		}
        // Side effect: every call sets localFilePath to the new capture file.
        localFilePath=outputFile.getAbsolutePath();
        // FileProvider builds a content Uri for the file; the authority string must match a
        // provider declared in the manifest.
        return FileProvider.getUriForFile(this, getString(R.string.authorities), outputFile);
	}


	 @Override
	 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		 switch (requestCode) {
			 // Only the camera request is handled; other request codes are ignored.
			 case PermissionUtil.REQUEST_CAMERA: {
				// If request is cancelled, the result arrays are empty.
				 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					 startCaptureImage();
				 }
			 }
		 }
	 }

	private void startCaptureImage() {
		if (PermissionUtil.hasCameraPermission(this)) {

			selectedImage = getImagePath();

			Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);
			// Grants read and write on selectedImage to every package that can handle the capture
			// intent, so whichever camera app the user picks can write the photo.
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				Intent intentTemp = new Intent(intent);
				intentTemp.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
				intentTemp.setPackage(packageName);
				intentTemp.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intentTemp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				grantUriPermission(packageName, selectedImage, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// With EXTRA_OUTPUT the camera writes to selectedImage, and onActivityResult decodes
			// that Uri instead of reading the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
			startActivityForResult(intent, INTENT_CAMERA);
		}
	}



	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		// Only two items are added, so any other item is the send button.
		if (item == photoItem) {
			actionGrid.show(item.getItemView());
		} else {
			// Sends the current text and mBitmap, which is null when no photo is set.
			new GuestBookPostRequest(this, editText.getText().toString(), mBitmap).runAsyncDialog(this, TAG_POST);
		}
		return true;
	}

	private void showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setMessage(message);

		builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming always closes the screen, whether the post succeeded or not.
				GuestBookPostActivity.this.finish();
			}
		});

		builder.show();
	}

	@Override
	public void setData(int tag, Object result) {
		if (tag == TAG_POST) {
			GuestBookPostRecords recv = (GuestBookPostRecords)result;
			if (recv.success != null) {
				// RESULT_OK is set only when the server returned a success message; on failure the
				// screen still closes, but without setting a result.
				setResult(RESULT_OK, new Intent());
				this.showAlertDialog(recv.success);
			} else {
				this.showAlertDialog(getString(R.string.request_failed));
			}
		}
	}

	@Override
	public void setException(int tag, Exception e) {
		e.printStackTrace();
		// Unlike a failed response, an exception only shows an alert and the screen stays open
		// with its text and photo.
		TLUtility.simpleAlert(this, configuration.bundleDisplayName, R.string.request_failed);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent requestIntent) {
		super.onActivityResult(requestCode, resultCode, requestIntent);
		// A cancelled or failed pick keeps the earlier image and thumbnail unchanged.
		if (resultCode == RESULT_OK) {

			if (requestCode == INTENT_GALLERY) {
				String realpath = null;
				Uri selectedImageUri = requestIntent.getData();
				try {
					InputStream is = this.getContentResolver().openInputStream(selectedImageUri);
					File tmpDir = new File(getFilesDir(),"tmp");
					tmpDir.mkdirs();
					// Every gallery pick overwrites the same tmp/tmpfile, so only the latest pick
					// is kept locally.
					File tmpFile = new File(tmpDir,"tmpfile");
					tmpFile.setWritable(true);
					FileOutputStream fout = new FileOutputStream(tmpFile);
					byte[] buf = new byte[1024];
					int rd = 0;
					// Copies in 1024-byte chunks until read returns no more bytes (-1 at end of
					// stream).
					while ((rd = is.read(buf)) > 0) {
						fout.write(buf, 0, rd);
					}

					is.close();
					fout.close();
					realpath= tmpFile.getAbsolutePath();

				} catch (IOException e) {
					TLUtility.simpleAlert(this, configuration.bundleDisplayName, R.string.request_failed);
					return;
				}
				// From here the image is referenced by the local copy, not by the gallery Uri.
				selectedImage = Uri.fromFile(new File(realpath));
				this.localFilePath=realpath;
			}

			// For the camera request, selectedImage is still the Uri set in startCaptureImage.
			mBitmap = ImageUtil.getFormattedBitmap(this, selectedImage, 1024);
			if (mBitmap != null) {
				int width = getResources().getDimensionPixelSize(R.dimen.guestbook_post_image_width);
				Bitmap bmp = Bitmap.createScaledBitmap(mBitmap, width, width, true);
				photoItem.setDrawable(new BitmapDrawable(bmp));
			}
		}
	}

}
