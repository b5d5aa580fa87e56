/*
 * RelativeLayout whose height always equals its width. onMeasure passes the width spec as the
 * height spec too, so a child given width 200 is laid out in a 200 by 200 box. The constructors
 * only forward to the platform's.
 */
package drarino.moment.text.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

class SquareLayout extends RelativeLayout {
	public SquareLayout(Context context) {
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The four-argument super constructor exists only from API 21 on.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SquareLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with the width spec for both dimensions to stay square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
