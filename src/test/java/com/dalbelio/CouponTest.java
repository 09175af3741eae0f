/*
 * Follows one coupon through a single test as a logged-in user. The test checks its row in the
 * list, opens it (which clears its badge), then answers the use dialog first with the button that
 * keeps the coupon and then with the one that uses it. It then checks the sync post, passes the
 * screen's result back to the list, and reloads. The list screen and the coupon screen are joined
 * by hand: the intent the list starts is used to build the coupon screen, and that screen's result
 * is fed back with receiveResult.
 */
package com.dalbelio;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelio.badge.BadgeManager;
import com.dalbelio.component.CouponActivity;
import com.dalbelio.component.CouponItemActivity;
import com.dalbelio.managers.UserManager;
import com.dalbelio.utils.CouponSession;
import com.dalbelio.views.CouponListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Using a coupon, from the list through the coupon screen and back. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @Test
    public void usingACouponSyncsItAndTakesItOffTheList() throws Exception {
        MPApplication app = (MPApplication) RuntimeEnvironment.getApplication();
        TestServer.loadAppData(app);
        // The list is opened as a logged-in user, and the sync post later carries that user's use.
        UserManager.getInstance(app).login("token-user-10001");

        ActivityController<CouponActivity> list = TestServer.open("coupon", null);
        CouponListView view = list.get().findViewById(R.id.coupon_list);
        TestServer.waitFor(() -> view.getData().size() == 2);
        // Child 1 is the second row, the coupon later synced as used with id 2.
        View row = view.getListView().getChildAt(1);
        ImageView image = row.findViewById(R.id.image);
        // The image arrives after the row is bound, so the test waits until a decoded bitmap of
        // the given width is set.
        TestServer.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48);
        assertEquals("10% off", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.badge).getVisibility());

        // Tapping the row starts the coupon screen for a result, and that screen is built from the
        // very intent the list sent.
        shadowOf(view.getListView()).performItemClick(1);
        IntentForResult open = shadowOf(list.get()).getNextStartedActivityForResult();
        CouponItemActivity item = Robolectric.buildActivity(CouponItemActivity.class, open.intent).setup().get();
        assertEquals("10% off any cake, once.", ((TextView) item.findViewById(R.id.text)).getText().toString());
        // Opening the coupon alone clears its badge.
        assertFalse(BadgeManager.getInstance(app).isComponentHasBadge("coupon", 2));

        // The positive button is the cancel one; the negative button uses the coupon.
        item.findViewById(R.id.coupon_item_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling records no use.
        assertTrue(new CouponSession(app).getUsedCoupons().isEmpty());
        item.findViewById(R.id.coupon_item_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Using the coupon finishes the screen with RESULT_OK, and the sync request it posts names
        // coupon 2 as used.
        TestServer.waitFor(item::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
        assertTrue(TestServer.kept("posted/coupon_sync").endsWith("{\"used\":[2]}]"));

        // The list is paused, given the result, then resumed, as when returning from another
        // screen.
        list.pause();
        shadowOf(list.get()).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(item).getResultIntent());
        list.resume();
        assertEquals(app.getString(R.string.use_coupon_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only coupon 1 is left once the used one is taken off.
        assertEquals("1", view.getItem(0).id);
        assertEquals(1, view.getData().size());

        // A fresh feed still lists coupon 2; it stays off the list as used.
        boolean[] reloaded = {false};
        // A one-element array lets the lambda set a flag that the enclosing test reads.
        view.setOnReloadedListener(v -> reloaded[0] = true);
        view.reload();
        TestServer.waitFor(() -> reloaded[0]);
        assertEquals(1, view.getData().size());
    }
}
