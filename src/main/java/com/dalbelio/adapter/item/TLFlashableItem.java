/*
 * Base for list items whose row can flash: it wraps the subclass layout inside row_flashable,
 * inflating it into the content holder and passing lookup and binding on to the subclass
 * getViewElement and makeView. startAnimation shows the overlay view and fades it out over
 * FADE_OUT_DURATION ms, passing each animation callback on to an optional listener and hiding the
 * overlay at the end. The overlay comes from the element stored by makeViewToAdapter, so
 * startAnimation needs the item bound first.
 */
package com.dalbelio.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.dalbelio.R;
import com.dalbelio.utils.AnimationUtil;

public abstract class TLFlashableItem extends TLItem implements Animation.AnimationListener {

	/**
	 * Milliseconds the overlay takes to fade out.
	 */
	private static final int FADE_OUT_DURATION = 1000;

	public TLFlashableItem(Context context) {
		super(context);
	}

	public class FlashViewElement implements ViewElement {
		public View animationView;
		public RelativeLayout contentHolder;
		public View innerView;
		public ViewElement childViewElement;
	}

	/**
	 * One params object, filling the holder in both directions, used for every row this item
	 * builds.
	 */
	private RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.FILL_PARENT);
	
	/**
	 * Wrapper element of the row this item was last bound to; set in makeViewToAdapter.
	 */
	private FlashViewElement element;

	@Override
	public int getLayoutIdToAdapter() {
		return R.layout.row_flashable;
	}

	@Override
	public ViewElement getViewElementToAdapter(int position, View rowView) {
		FlashViewElement viewElement = new FlashViewElement();
		viewElement.animationView = rowView.findViewById(R.id.flashable_image);
		viewElement.contentHolder = (RelativeLayout) rowView
				.findViewById(R.id.flashable_content);
		// Inflated with no parent; the layout params are given when it is added to the holder.
		viewElement.innerView = LayoutInflater.from(getContext()).inflate(
				getLayoutId(), null);
		viewElement.contentHolder.addView(viewElement.innerView,
				contentParams);

		// The subclass element is stored inside the wrapper so makeViewToAdapter can pass it back
		// to makeView.
		viewElement.childViewElement = getViewElement(position,
				viewElement.innerView);
		return viewElement;
	}

	@Override
	public View makeViewToAdapter(int position, View rowView,
			ViewElement viewElement) {
		element = (FlashViewElement) viewElement;
		// makeView's return value is not used; the wrapper row is what the adapter gets.
		makeView(position, element.innerView,
				element.childViewElement);
		return rowView;
	}

	public void startAnimation() {
		startAnimation(null);
	}

	private Animation.AnimationListener listener;
	/** The overlay that fades; the item may be bound to another row before the fade ends. */
	private View animatedView;

	public void startAnimation(Animation.AnimationListener listener) {
		// Replaced on each start; null means callbacks are not passed on.
		this.listener = listener;
		// Captured now instead of read from element when the fade ends.
		animatedView = element.animationView;
		element.animationView.setVisibility(View.VISIBLE);
		Animation fadeOutAnimation = AnimationUtil
				.fadeOutAnimation(FADE_OUT_DURATION);
		fadeOutAnimation.setAnimationListener(this);
		element.animationView.startAnimation(fadeOutAnimation);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (listener != null) {
			listener.onAnimationStart(animation);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The overlay is visible only during the fade and is hidden when it ends.
		animatedView.setVisibility(View.GONE);

		if (listener != null) {
			listener.onAnimationEnd(animation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		if (listener != null) {
			listener.onAnimationRepeat(animation);
		}
	}

}
