/*
 * Exercises the guestbook screens with Robolectric on the feeds that TestServer serves. The tests
 * cover paging with the footer's more button, the full-size attachment screen, and composing an
 * entry. Composing involves the photo action dialog with camera permission and a FileProvider uri,
 * removal, gallery, and sending. Other tests cover the request_failed alerts of a bad feed, an
 * empty post and an unreadable image, and a flashed row's overlay. The list screen and the compose
 * screen are joined by hand: the started intent builds the next screen, and its result is passed
 * back with receiveResult.
 */
package com.dalbelio;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelio.adapter.item.TLFlashableItem;
import com.dalbelio.component.GuestBookActivity;
import com.dalbelio.component.GuestBookAttachmentImageActivity;
import com.dalbelio.component.GuestBookPostActivity;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.utils.PermissionUtil;
import com.dalbelio.views.TLListLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guestbook: paging the list, posting an entry with a photo, and the alerts of failed requests. */
@RunWith(RobolectricTestRunner.class)
public class GuestBookTest {

    /**
     * Made absolute so that Uri.fromFile and Files.readAllBytes find the image whatever the
     * working directory.
     */
    private static final File PNG = new File("stubs/server/content/media/1001/splash480.png").getAbsoluteFile();

    private MPApplication app;

    @Before
    public void setUp() throws Exception {
        app = (MPApplication) RuntimeEnvironment.getApplication();
        TestServer.loadAppData(app);
    }

    @Test
    public void theMoreButtonPagesOnAndAnAttachmentOpensFullSize() throws Exception {
        // The first page holds 10 entries.
        GuestBookActivity book = openList();
        TLListLayout list = book.findViewById(R.id.listview);
        assertEquals(10, list.getData().size());
        View row = row(list, "Loved the new menu.");
        // The row shows the author's name and the entry's date text, compared here as one string.
        assertEquals("10001 2024-05-12", text(row, R.id.username) + " " + text(row, R.id.date));
        // Tapping the attachment starts the full-size screen, with the image url passed as an
        // extra.
        row.findViewById(R.id.attachment_image).performClick();
        assertEquals("http://localhost:8780/media/1001/splash480.png",
                TestServer.next(GuestBookAttachmentImageActivity.class).getStringExtra(GuestBookAttachmentImageActivity.EXTRA_URL));

        // With 10 entries, position 10 is the footer, and child 0 is the button inside its holder.
        View more = ((ViewGroup) TestServer.row(list, 10)).getChildAt(0);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The next page is appended; after it the button is expected to hide, because nothing is
        // left to load.
        TestServer.waitFor(() -> list.getData().size() > 10);
        row(list, "Great coffee.");
        assertEquals(View.GONE, more.getVisibility());
    }

    /** Take photo (camera permission, FileProvider uri), remove, then gallery. */
    @Test
    public void postingAnEntryWithAPhotoPutsItOnTopOfTheList() throws Exception {
        GuestBookActivity book = openList();
        book.findViewById(R.id.action_bar_compose).performClick();
        IntentForResult compose = shadowOf(book).getNextStartedActivityForResult();
        GuestBookPostActivity post = Robolectric.buildActivity(GuestBookPostActivity.class, compose.intent).setup().get();
        ImageView icon = (ImageView) ((ViewGroup) post.findViewById(R.id.action_bar_photo)).getChildAt(0);
        Drawable original = icon.getDrawable();

        // Position 0 is take photo. Its first start comes before camera permission is granted;
        // granting the permission and passing the result on then starts the camera intent.
        pickPhoto(post, 0);
        assertEquals(4, shadowOf(post).getNextStartedActivityForResult().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        post.onRequestPermissionsResult(PermissionUtil.REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult camera = shadowOf(post).getNextStartedActivityForResult();
        // The PNG is written to the EXTRA_OUTPUT uri as a camera app would, before the result is
        // delivered.
        try (OutputStream photo = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(Files.readAllBytes(PNG.toPath()));
        }
        shadowOf(post).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The action bar icon is replaced by the photo scaled to the configured post image width.
        assertEquals(post.getResources().getDimensionPixelSize(R.dimen.guestbook_post_image_width),
                ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        pickPhoto(post, 2);
        // Remove puts back the very drawable the icon had at first.
        assertSame(original, icon.getDrawable());

        pickPhoto(post, 1);
        IntentForResult gallery = shadowOf(post).getNextStartedActivityForResult();
        shadowOf(post).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PNG)));
        // A gallery pick is copied into the app's files as tmp/tmpfile.
        assertTrue(new File(post.getFilesDir(), "tmp/tmpfile").isFile());
        ((EditText) post.findViewById(R.id.guestbook_post_edit_text)).setText("Hello from the test");
        post.findViewById(R.id.action_bar_send).performClick();
        TestServer.waitForAlert("Thank you for your message.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The alert's OK is clicked first, then the main looper runs, so that the screen has
        // finished before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(post.isFinishing());

        // The compose screen's result is handed back; the list reloads to 10 entries with the new
        // one on top, dated as just now and with its attachment.
        shadowOf(book).receiveResult(compose.intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        TLListLayout list = book.findViewById(R.id.listview);
        TestServer.waitFor(() -> list.getData().size() == 10 && text(TestServer.row(list, 0), R.id.content).equals("Hello from the test"));
        assertEquals(app.getString(R.string.date_just_now), text(TestServer.row(list, 0), R.id.date));
        assertEquals(View.VISIBLE, TestServer.row(list, 0).findViewById(R.id.attachment_image).getVisibility());
    }

    @Test
    public void aFailedFeedAndAnEmptyPostShowTheAlert() throws Exception {
        // An app id without feeds makes the list request fail, which shows the alert.
        MPConfiguration.getInstance().appId = "9999";
        Robolectric.buildActivity(GuestBookActivity.class).setup();
        TestServer.waitForAlert(app.getString(R.string.request_failed));

        // The server refuses an empty text (400); the screen stays open for the user to write one.
        MPConfiguration.getInstance().appId = "1001";
        // The compose screen is built with no intent; sending it with empty text must leave it
        // open and its result cancelled.
        GuestBookPostActivity post = Robolectric.buildActivity(GuestBookPostActivity.class).setup().get();
        post.findViewById(R.id.action_bar_send).performClick();
        TestServer.waitForAlert(app.getString(R.string.request_failed));
        assertFalse(post.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(post).getResultCode());

        // A picked image that can't be read shows it too.
        pickPhoto(post, 1);
        // A picked file that does not exist cannot be read.
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(PNG.getParent(), "missing.png"))));
        TestServer.waitForAlert(app.getString(R.string.request_failed));
    }

    @Test
    public void aFlashedRowHidesItsOverlayAfterItsItemMovesToAnotherRow() throws Exception {
        TLListLayout list = openList().findViewById(R.id.listview);
        // The overlay must be hidden when the fade ends, even though the row is bound again before
        // that.
        View overlay = TestServer.row(list, 0).findViewById(R.id.flashable_image);
        ((TLFlashableItem) list.getData().get(0)).startAnimation();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        TestServer.row(list, 0); // scrolled while fading: the item now fills another row
        // Running the main looper for 1500 ms lets the fade run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    private GuestBookActivity openList() throws Exception {
        GuestBookActivity book = TestServer.<GuestBookActivity>open("guestbook", null).get();
        TLListLayout list = book.findViewById(R.id.listview);
        // Returns only once the first entries are in the list.
        TestServer.waitFor(() -> list.getData().size() > 0);
        return book;
    }

    /** Taps the photo item's action at position: take photo, gallery, remove. */
    private static void pickPhoto(GuestBookPostActivity post, int position) {
        post.findViewById(R.id.action_bar_photo).performClick();
        // The photo dialog's view is a GridView of actions, so an item click at position picks
        // one.
        shadowOf((GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(position);
    }

    private static View row(TLListLayout list, String content) {
        for (int i = 0; i < list.getData().size(); i++) {
            if (text(TestServer.row(list, i), R.id.content).equals(content)) {
                return TestServer.row(list, i);
            }
        }
        // A missing row fails the test and names the content it looked for.
        throw new AssertionError("no row " + content);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
