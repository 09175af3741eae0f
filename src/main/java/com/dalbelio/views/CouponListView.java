package com.dalbelio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.dalbelio.R;
import com.dalbelio.adapter.item.CouponItem;
import com.dalbelio.adapter.item.TLItem;
import com.dalbelio.badge.BadgeManager;
import com.dalbelio.coupon.CouponManager;
import com.dalbelio.record.CouponRecords;
import com.dalbelio.request.Requestable;
import com.dalbelio.utils.CouponSession;
import com.dalbelio.utils.TLUtility;

/**
 * The user's coupons that are not used yet, each with a badge while it is new. reload fetches the
 * coupon feed; reloadWithoutRequest redraws from the stored coupons.
 */
public class CouponListView extends TLListLayout implements Requestable {

    /**
     * The only tag this view sends; setData ignores every other tag.
     */
    private static final int TAG_RELOAD = 0;

    public interface OnReloadedListener {
        void onReloaded(CouponListView view);
    }

    private OnReloadedListener reloadedListener;

    public CouponListView(Context context) {
        this(context, null);
    }

    public CouponListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnReloadedListener(OnReloadedListener listener) {
        this.reloadedListener = listener;
    }

    public void reload() {
        CouponManager.getInstance(getContext()).loadCoupon(this, TAG_RELOAD);
    }

    /**
     * Rebuilds the rows from the stored coupons, leaving out the used ones, with badges as
     * BadgeManager has them now.
     */
    public void reloadWithoutRequest() {
        BadgeManager badgeManager = BadgeManager.getInstance(getContext().getApplicationContext());
        // Rows are rebuilt from nothing each time, so coupons that were used or dropped from the
        // feed disappear.
        clear();
        for (CouponRecords.Entry entry : new CouponSession(getContext()).getEntries()) {
            CouponItem item = new CouponItem(getContext(), "" + entry.id, entry.title,
                    entry.description, entry.imageURL);
            // The badge count is 1 or 0: it marks a new coupon rather than counting anything.
            item.badgeCount = badgeManager.isComponentHasBadge("coupon", entry.id) ? 1 : 0;
            addItem(item);
        }
        notifyDataSetChanged();
    }

    public TLItem getItemById(String id) {
        return getListView().getItemById(id);
    }

    @Override
    public void setData(int tag, Object data) {
        if (tag == TAG_RELOAD) {
            // The rows are then drawn from CouponSession, not from data itself.
            CouponManager.getInstance(getContext()).setCoupons((CouponRecords) data);
            reloadWithoutRequest();
            // The listener hears only of successful loads; setException does not call it.
            if (reloadedListener != null) {
                reloadedListener.onReloaded(this);
            }
        }
    }

    /**
     * A failed load still shows the coupons stored before.
     */
    @Override
    public void setException(int tag, Exception e) {
        Log.w("MPLOG", "coupon feed failed", e);
        TLUtility.showToast(getContext(), R.string.request_failed);
        reloadWithoutRequest();
    }

}
