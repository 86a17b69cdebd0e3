/*
 * Builds focusable popups from a layout resource. The Builder gathers the layout, size, animation,
 * outside-touch flag and binder. create() inflates the layout, wraps it in a CommonPopupWindow and
 * hands the inflated view to the binder before returning. Settings are read only inside create(),
 * so each must be set before it is called.
 */
package com.torderia.common.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow built from a layout; the builder hands the inflated view to a ViewInterface once,
 * so the caller can bind it.
 */
public class CommonPopupWindow extends PopupWindow {

	/**
	 * Passes true as focusable, so the popup takes focus and key input, which lets fields inside
	 * it receive typing.
	 */
	public CommonPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height, true);
	}

	public interface ViewInterface {
		void getChildView(View view, int layoutResId);
	}

	public static class Builder {
		private final Context context;
		private int layoutResId;
		private int width;
		private int height;
		private int animationStyle;
		private ViewInterface viewInterface;
		private boolean outsideTouchable;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setView(int layoutResId) {
			this.layoutResId = layoutResId;
			return this;
		}

		public Builder setWidthAndHeight(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public Builder setAnimationStyle(int animationStyle) {
			this.animationStyle = animationStyle;
			return this;
		}

		public Builder setViewOnclickListener(ViewInterface viewInterface) {
			this.viewInterface = viewInterface;
			return this;
		}

		/**
		 * When true, a touch outside the popup closes it.
		 */
		public Builder setOutsideTouchable(boolean outsideTouchable) {
			this.outsideTouchable = outsideTouchable;
			return this;
		}

		public CommonPopupWindow create() {
			// Inflating with a null parent drops the layout root's own layout_ attributes. The
			// size comes only from setWidthAndHeight, and any unset field stays 0.
			View view = LayoutInflater.from(context).inflate(layoutResId, null);
			CommonPopupWindow popupWindow = new CommonPopupWindow(view, width, height);
			// An animation style of 0, the value when it is never set, turns window animations
			// off.
			popupWindow.setAnimationStyle(animationStyle);
			popupWindow.setOutsideTouchable(outsideTouchable);
			if (outsideTouchable) {
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			if (viewInterface != null) {
				viewInterface.getChildView(view, layoutResId);
			}
			return popupWindow;
		}
	}
}
