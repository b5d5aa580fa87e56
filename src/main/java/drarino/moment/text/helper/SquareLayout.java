package drarino.moment.text.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height follows the width constraint. For example, an exact 300px width
 * spec gives a 300x300 layout whatever height the parent offers.
 */
class SquareLayout extends RelativeLayout {
	public SquareLayout(Context paramContext) {
		super(paramContext);
	}

	public SquareLayout(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public SquareLayout(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	@TargetApi(21)
	public SquareLayout(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt1, int paramInt2) {
		super(paramContext, paramAttributeSet, paramInt1, paramInt2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with the width spec for both dimensions to stay square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
