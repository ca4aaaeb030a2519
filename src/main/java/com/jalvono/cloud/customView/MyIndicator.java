/*
 * Draws a horizontal track with a rounded slider that follows a ViewPager's scrolling. The track
 * width is the display width minus the left and right margins, not the view's measured width, and
 * it is divided evenly by the page count. setViewPager installs PageListener, whose onPageScrolled
 * feeds the position, pixel offset, page count and pager width into the four-argument init and
 * then invalidates. onDraw then places the slider from those values.
 */
package com.jalvono.cloud.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.jalvono.cloud.R;

public class MyIndicator extends View {

	private ViewPager mViewPager;
	public ViewPager.OnPageChangeListener delegatePageListener;

	/*
	 * ViewPager的宽度
	 */
	private float viewPagerWidth = 1;
	/*
	 * 当前ViewPager的Index值
	 */
	private int CurrentIndex = 0;
	/*
	 * ViewPager的Page的Count值
	 */
	private int ChildCount = 1;
	/*
	 * 矩形条的间隔的宽度
	 */
	private float IntervalWidth = 0;
	/*
	 * 指示条的宽度
	 */
	private float IndicatorWidth = 1;
	/*
	 * 指示条的高度
	 */
	private float IndicatorHeight = 12;

	private float SliderWidth = 0;
	private float SliderHeight = 16;
	/*
	 * 指示条的偏移量
	 */
	private float OffsetWidth = 0;
	/*
	 * 指示条的颜色
	 */
	private int IndicatorColor = Color.GRAY;
	/*
	 * ViewPager的BackGround的颜色
	 */
	private int BackGroundColor = Color.BLACK;

	private int SliderColor = Color.WHITE;

	private Paint IndicatorPaint;
	private Paint SliderPaint;

	private Paint mBluePaint;
	private int mWidth;
	private int mHeight;

	// 条的左右两端留有空间
	private float Margin_Left = 0;
	private float Margin_Right = 0;

	private Context mContext;

	public MyIndicator(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MyIndicator(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		mContext = context;

		TypedArray typedArray = mContext.obtainStyledAttributes(attributeSet,
				R.styleable.MyIndicator, 0, 0);

		SliderColor = typedArray.getColor(3, Color.WHITE);
		IndicatorColor = typedArray.getColor(2, Color.GRAY);
		BackGroundColor = typedArray.getColor(4, Color.BLACK);
		ChildCount = typedArray.getInt(1, 0);
		CurrentIndex = typedArray.getInt(0, 0);
		Margin_Left = typedArray.getInt(5, 0);
		Margin_Right = typedArray.getInt(6, 0);
		typedArray.recycle();

		// init() runs last because it subtracts the margins just read from the display width and
		// colors the paints from the attributes.
		init();
	}

	public MyIndicator(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);

		mContext = context;

		TypedArray typedArray = mContext.obtainStyledAttributes(attributeSet,
				R.styleable.MyIndicator, 0, 0);

		SliderColor = typedArray.getColor(3, Color.WHITE);
		IndicatorColor = typedArray.getColor(2, Color.GRAY);
		BackGroundColor = typedArray.getColor(4, Color.BLACK);
		ChildCount = typedArray.getInt(1, 0);
		CurrentIndex = typedArray.getInt(0, 0);
		Margin_Left = typedArray.getInt(5, 0);
		Margin_Right = typedArray.getInt(6, 0);
		typedArray.recycle();

		init();
	}

	private void init() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		// Example: a 1080 px display with margins of 20 and 20 gives 1040.
		IndicatorWidth = dm.widthPixels - Margin_Right - Margin_Left;
		IndicatorPaint = new Paint();
		SliderPaint = new Paint();

		mBluePaint = new Paint();

		SliderPaint.setColor(SliderColor);
		IndicatorPaint.setColor(IndicatorColor);
		mBluePaint.setColor(Color.BLUE);

		setBackgroundColor(BackGroundColor);
	}

	/**
	 * The adapter is required because onPageScrolled asks it for the page count on every scroll;
	 * setOnPageChangeListener replaces any listener already on the pager.
	 */
	public boolean setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		if (mViewPager.getAdapter() == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}
		mViewPager.setOnPageChangeListener(pageListener);
		return true;
	}

	public void init(float WidthPixels, float pixels, int count,
			int currentIndex) {
		OffsetWidth = pixels;
		ChildCount = count;
		viewPagerWidth = WidthPixels;
		CurrentIndex = currentIndex;

		// Example: 1040 over 4 pages gives 260 each. A count of 0 gives float infinity rather than
		// an exception.
		SliderWidth = IndicatorWidth / ChildCount;

		IntervalWidth = IndicatorWidth / ChildCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The track spans y 3 to 14 (12 + (16 - 12) / 2), which lies inside the 16 px height of
		// the slider.
		canvas.drawRect(Margin_Left, 3, Margin_Left + IndicatorWidth, IndicatorHeight
				+ (SliderHeight - IndicatorHeight) / 2, IndicatorPaint);

		RectF rectf = new RectF();
		// Example: 4 pages over 1040 px with margin 20, on page 1 and half scrolled (540 of a 1080
		// px pager): left is 20 + 260 * (1 + 0.5) = 410.
		rectf.left = Margin_Left
				+ IntervalWidth
				* (CurrentIndex + OffsetWidth
						/ viewPagerWidth);
		rectf.top = 0;
		// Same example: 260 * (1 + 1 + 0.5) = 650, plus Margin_Left.
		rectf.right = IntervalWidth
				* (CurrentIndex + 1 + OffsetWidth
						/ viewPagerWidth) + Margin_Left;
		rectf.bottom = SliderHeight;

		// Corners are rounded with a 6 px radius on both axes.
		canvas.drawRoundRect(rectf, 6, 6, SliderPaint);

	}

	/**
	 * UNSPECIFIED takes the default, AT_MOST takes the smaller of limit and default, and EXACTLY
	 * takes the given size; for example, AT_MOST 300 with a default of 500 gives 300.
	 */
	private int getMeasurement(int measureSpec, int defaultSize) {

		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			result = defaultSize;
			break;
		case MeasureSpec.AT_MOST:
			result = Math.min(specSize, defaultSize);
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		}

		return result;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The defaults of 500 by 16 apply when the parent leaves room; 16 matches the slider
		// height.
		int desireWidth = 500;
		int desireHeight = 16;

		int width = getMeasurement(widthMeasureSpec, desireWidth);
		int height = getMeasurement(heightMeasureSpec, desireHeight);

		setMeasuredDimension(width, height);
	}

	private final PageListener pageListener = new PageListener();

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		/**
		 * Runs on each scroll frame; positionOffsetPixels over the pager width gives the fraction
		 * of the way to the next page. The selection and state callbacks are left empty, so only
		 * this callback moves the slider.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
			init(mViewPager.getWidth(), positionOffsetPixels, mViewPager
					.getAdapter().getCount(), position);
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {

		}

	}
}
