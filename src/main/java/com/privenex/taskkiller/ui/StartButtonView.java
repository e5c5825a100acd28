/*
 * Draws a square, circular start button by painting it into offscreen bitmaps and copying them to
 * the screen in onDraw. Geometry is kept in a unit square (0 to 1) and scaled by the view width
 * when painted, so onMeasure forces width and height to be equal. onSizeChanged sizes the rects,
 * allocates the bitmaps and paints them. After that, each state, touch or progress change repaints
 * the dynamic bitmap under mDrawMutex and requests a redraw, posting through a Handler when the
 * change may come from another thread. A press that starts and ends inside the inner circle is
 * reported to the single listener stored by setOnClickListener.
 */
package com.privenex.taskkiller.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taskkiller.R;

public class StartButtonView extends View
{
	String TAG = StartButtonView.class.getSimpleName();
	
	/**
	 * State values held in mState: off, on, and busy while a task runs. Busy blocks new presses
	 * and draws the icon in gray.
	 */
	static public int STATE_OFF = 0;
	static public int STATE_ON = 1;
	static public int STATE_PROCESS = 2;


	
	static public int TYPE_POWER = 0;
	static public int TYPE_PLAY = 1;
	

	
	
	private boolean mIsVisible = true;
	
    // this is the view's width and height, in pixel	
	int mWidth = -1;
	int mHeight = -1;
	
	int mHCenter = -1;
	int mVCenter = -1;
	
	// the current state
	private volatile int mState = 0;
	
	/**
	 * Fraction of the ring to fill, expected to be 0 to 1. drawProgress turns it into 360 *
	 * mProgress degrees, so 0.25 sweeps a quarter turn.
	 */
	private float mProgress = 0f;
	private boolean mIsProgressing;
	private boolean mIsPressed = false;
	
	/**
	 * Lock shared by regenerateDynamicBG, regenerateBackground and drawBackground, so a bitmap is
	 * never copied to the screen while it is being repainted, for example when updateProgress runs
	 * on a worker thread.
	 */
	private Object mDrawMutex = new Object();
	
	private int mOnIconResID;
	private int mOffIconResID;
	
	private int mShadowColor;
	private int mGlowColor;
	private int mProgressColor;
	private int mProgressTrackBgColor;
	
	private int mInnerBtnBgStartColor;
	private int mInnerBtnBgEndColor;
	private int mInnerDipBgStartColor;
	private int mInnerDipBgEndColor;
	
	
	
	/**
	 * Icon decoded and scaled again on each dynamic redraw; the previous one is recycled first.
	 */
	Bitmap mPowerButtonBitmap = null;

	
	/* views */
	
	private RectF viewRect;
	private Paint backgroundPaint;
	
	/* progress */
	
	RectF mProgressRect;
	Paint mProgressPaint;
	
	/**
	 * Unit-square rect of the ring. initDrawingTools sets it to 0.05..0.95 with the default
	 * padding, and initSizes derives every other rect from it.
	 */
	RectF mProgressTrackRect;
    Paint mProgressTrackPaint;
    
    Paint mProgressThumbPaint;

	
	
	/* dynamic background */
	Handler mUiHandler;
	
	Paint mInnerRimOverlapPaint;
    
    RectF mInnerBtnRect;
    Paint mInnerBtnPaint;
    
    Paint mInnerBtnShadowPaint;
    RectF mInnerBtnShadowRect;
    
    Paint mInnerDipPaint;
	RectF mInnerDipRect;
    
	
	/* The background is generated on rare occasions, when the screen is resized */

	Bitmap mBackground;
	Canvas mBackgroundCanvas;
	/**
	 * Repainted whenever the state, the press or the progress changes, while mBackground is only
	 * cleared on resize. Both have the view's full pixel size.
	 */
	Bitmap mDynamicBG;
	Canvas mDynamicBGCanvas;
	
	/* Power button */
	Paint mPowerButtonPaint;
	Paint mDropShadowPaint;

		
	/**
	 * Stroke width of the ring and the progress arc in unit-square terms; the scaled canvas turns
	 * it into pixels.
	 */
	float mProgressTrackSize;
	
	float mOuterRimSize;
	
	float mShadowBigSize;
	float mShadowBigSizeFactor = 0.25f;
	
	float mShadowSmallSize;
	float mShadowSmallSizeFactor = 0.05f;
	
	/**
	 * Gap between the view edge and the ring on each side, as a fraction of the width.
	 */
	float mPadding = 0.05f;
	
	boolean mEnableShadow = false;
	
	
	private Context mContext;
	
	/**
	 * Colors are loaded before init because initDrawingTools copies the progress and track colors
	 * into the paints when it creates them.
	 */
	public StartButtonView(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
        
        mContext = context;
        
        loadDefaultValues();
        parseAttrs(attrs);
        init();
    }
	
	public StartButtonView(Context context)
	{	
		super(context);

		mContext = context;

        loadDefaultValues();
        init();
	}
	
	void parseAttrs(AttributeSet attrs)
	{
    }
 
	void init()
	{
		mIsProgressing = false;
		
		// A no-argument Handler binds to the Looper of the constructing thread. setState and
		// invalidateOnUi post their work there.
		mUiHandler = new Handler();
		
		initDrawingTools();
	}
	
	private void loadDefaultValues()
	{
		mOnIconResID = 0;
		mOffIconResID = 0;
		
		mShadowColor = ResHelper.getResColor(mContext, R.color.taf_startButton_dropShadow_bc);
		mGlowColor = ResHelper.getResColor(mContext, R.color.taf_startButton_glow_bc);
		
		mProgressTrackBgColor = ResHelper.getResColor(mContext, R.color.taf_startButton_progressTrack_bc);
		mProgressColor = ResHelper.getResColor(mContext, R.color.taf_startButton_progress_bc);
		
		mInnerBtnBgStartColor =  ResHelper.getResColor(mContext, R.color.taf_startButton_innerBtn_bc_start);	
		mInnerBtnBgEndColor =  ResHelper.getResColor(mContext, R.color.taf_startButton_innerBtn_bc_end);	
		mInnerDipBgStartColor =  ResHelper.getResColor(mContext, R.color.taf_startButton_innerDip_bc_start);	
		mInnerDipBgEndColor =  ResHelper.getResColor(mContext, R.color.taf_startButton_innerDip_bc_end);	
		
		
	}
	
	/**
	 * Rebuilds every paint and rect, so progress and track colors set by the setters take effect.
	 * The inner rects come back empty until initSizes runs on the next size change.
	 */
	public void setup()
	{
		initDrawingTools();
	}
	
	
	private void setProgressTrackBgColor(int color)
	{
		mProgressTrackBgColor = color;
	}
	
	public void setDropShadowColor(int color)
	{
		mShadowColor = color;
	}
	
	/**
	 * The power icon is only drawn when both the on and off icon ids are nonzero.
	 */
	public void setOnIcon(int resId)
	{
		mOnIconResID = resId;
	}
	
	public void setOffIcon(int resId)
	{
		mOffIconResID = resId;
	}
	
	public void setProgressColor(int color)
	{
		mProgressColor = color;
	}
	/**
	 * drawInnerBtn reads these at each redraw, so no setup call is needed for them.
	 */
	public void setInnerBtnBgColors(int startColor, int endColor)
	{
		mInnerBtnBgStartColor = startColor;
		mInnerBtnBgEndColor = endColor;
	}
	
	public void setInnerDipBgColors(int startColor, int endColor)
	{
		mInnerDipBgStartColor = startColor;
		mInnerDipBgEndColor = endColor;	
	}

	public void enableShadow(boolean value)
	{
		mEnableShadow = value;
	}
	
	
	
	
	/**
	 * Order matters when this is called on the handler's thread: the redraw posted by switchBusy
	 * runs after this method returns, so it already sees mIsProgressing true and draws the track
	 * and thumb at zero progress.
	 */
	public void startProgress()
	{
		switchBusy();
		mProgress = 0;
		mIsProgressing = true;
	}
	
	/**
	 * Stores the value without repainting; the next dynamic redraw picks it up.
	 */
	public void setProgress(float progress)
	{
		mProgress = progress;
	}
	
		
    /**
     * Unlike setState, this repaints the dynamic bitmap on the calling thread under the lock and
     * only posts the invalidate.
     */
    public void updateProgress(float progress) 
    {
    	mProgress = progress;
    	
    	regenerateDynamicBG();
    	invalidateOnUi();
    }
    
    /**
     * Clears the progress first so the redraw posted by the state switch hides the ring and thumb.
     * True ends in the on state, false in the off state.
     */
    public void finishProgress(boolean state)
    {
    	mProgress = 0;
    	mIsProgressing = false;
    	if (state)
    	{
    		switchOn();
    	}
    	else
    	{
    		switchOff();
    	}
    }
    
    public void switchOn()
    {
    	setState(STATE_ON);

    }
    
    public void switchOff()
    {
    	setState(STATE_OFF);
    	
    }
    
    public void switchBusy()
    {
    	setState(STATE_PROCESS);
    	
    }
    
    public boolean isOn()
    {
    	return mState == STATE_ON;	
    }
   
    
    public boolean isOff()
    {
    	return mState == STATE_OFF;
    	
    }
	
    
    /**
     * Maps true to on and false to off; this overload cannot set the busy state.
     */
    public void setState(boolean state)
    {
    	if (state)
    	{
    		setState(STATE_ON);
    	}
    	else
    	{
    		setState(STATE_OFF);
    	}
    }
	
    public int getState()
    {
    	return mState;
    }
    
    
    /**
     * Overrides View's listener storage, so clicks come only from onTouchUp through onClickAction.
     * It holds one listener, and a later call replaces it.
     */
    private View.OnClickListener mOnClickListener;
	@Override
	public void setOnClickListener(View.OnClickListener listener)
	{
		mOnClickListener = listener;
	}
	
	public void notifyOnClickListeners(View view)
	{
		if (mOnClickListener != null)
		{
			mOnClickListener.onClick(view);
		}
	}

	@Override
    protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
    }
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Returning true for every action keeps the rest of the gesture coming to this view.
		// ACTION_MOVE is ignored, so a finger that drags out and back in still clicks if it is
		// released inside.
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				onTouchDown(ev.getX(), ev.getY());
			break;
			case MotionEvent.ACTION_UP:
				onTouchUp(ev.getX(), ev.getY());
			break;

			
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				onCancelTouch();
			break;
		}
		
		return true;
	}
	
	/**
	 * Presses are ignored while busy or outside the inner circle, so the button does not sink in
	 * those cases.
	 */
	private void onTouchDown(float x, float y)
	{
		if (getState() != STATE_PROCESS)
		{
			if (isTouchIn(x, y))
			{
				mIsPressed = true;
				regenerateDynamicBG();
				invalidate();

			}
		}
	}
	
	/**
	 * Fires only for a press that began inside. The repaint that restores the raised look happens
	 * before the listener runs.
	 */
	private void onTouchUp(float x, float y)
	{
		if (mIsPressed)
		{
			mIsPressed = false;
			regenerateDynamicBG();
			invalidate();
			
			if (isTouchIn(x, y))
			{
				onClickAction();
			}
		}
	}
	
	
	private void onCancelTouch()
	{
		mIsPressed = false;
		regenerateDynamicBG();
		invalidate();
	}
	
	public void onClickAction()
	{
		notifyOnClickListeners(this);
	}
	
	/**
	 * Hit test against the inner button circle in pixels, where rect values are unit fractions
	 * multiplied by the width. On a 200 px view the inner rect is 0.14..0.86, giving center (100,
	 * 100) and radius 72 px. A point exactly on the edge counts as outside.
	 */
	private boolean isTouchIn(float x, float y)
	{

		float centerX, centerY, radius;
		
		centerX = mWidth * mInnerBtnRect.centerX();
		centerY = mHeight * mInnerBtnRect.centerY();
		
		radius = mWidth * mInnerBtnRect.width() / 2;
		
		if (Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2) < Math.pow(radius, 2))
		{
			return true;
		}
		
		return false;
		
	}
	
	
	private void invalidateOnUi()
	{
		mUiHandler.post(new Runnable()
		{
			public void run()
			{
				invalidate();
			}
		});
	}
	
	
	/**
	 * mState changes at once, and volatile makes the change visible to other threads. The repaint
	 * runs later on the handler's thread, and updateDynamicBG then posts a separate invalidate.
	 */
	private void setState(final int state)
	{
		mState = state;	
		mUiHandler.post(new Runnable()
		{
			public void run()
			{
				updateDynamicBG();
			}
		});
	}
	
	
	/**
	 * Returns quietly before the first size change, when no bitmaps exist yet.
	 */
	private void updateDynamicBG()
	{
		if (!isBackgroundReady()){
			return;
		}
		
		regenerateDynamicBG();
		
		invalidateOnUi();
	}

	
	/**
	 * Only copies the prepared bitmaps; all painting happens in the regenerate methods.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{

		drawBackground(canvas);
		
	}
	
	  

	/*
	 * Initialize the paint objects
	 */
	private void initDrawingTools()
	{

		// progress
		mProgressRect = new RectF();
		mProgressPaint = new Paint();
		mProgressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mProgressPaint.setDither(true);
		mProgressPaint.setColor(mProgressColor);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		
		mProgressThumbPaint = new Paint();
		mProgressThumbPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mProgressThumbPaint.setDither(true);
		mProgressThumbPaint.setColor(mProgressColor);
		mProgressThumbPaint.setStyle(Paint.Style.FILL);
		
		// Power button
		mPowerButtonPaint  = new Paint();
		mPowerButtonPaint.setFilterBitmap(true);
		
		// power button shadow
		mDropShadowPaint  = new Paint();
		mDropShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mDropShadowPaint.setDither(true);
        mDropShadowPaint.setStyle(Paint.Style.FILL);	
		
		

        
        // outer rim
		mProgressTrackRect = new RectF();
        mProgressTrackPaint = new Paint();
        mProgressTrackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mProgressTrackPaint.setDither(true);
        mProgressTrackPaint.setStyle(Paint.Style.STROKE);
        mProgressTrackPaint.setColor(mProgressTrackBgColor);
        
        
        // inner rim
		mInnerRimOverlapPaint = new Paint();
		mInnerRimOverlapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mInnerRimOverlapPaint.setDither(true);
		mInnerRimOverlapPaint.setColor(Color.rgb(61, 61, 61));
		mInnerRimOverlapPaint.setStyle(Paint.Style.FILL);
        
		// inner button drop shadow

        
        mInnerBtnShadowRect = new RectF();
        mInnerBtnShadowPaint = new Paint();
        mInnerBtnShadowPaint = new Paint();
        mInnerBtnShadowPaint = new Paint();
        mInnerBtnShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mInnerBtnShadowPaint.setDither(true);
        mInnerBtnShadowPaint.setStyle(Paint.Style.FILL);
        
        // the inner button gradient background
        
        mInnerBtnRect = new RectF();
        mInnerBtnPaint = new Paint();
        mInnerBtnPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mInnerBtnPaint.setDither(true);
        mInnerBtnPaint.setStyle(Paint.Style.FILL);
        


		mInnerDipRect = new RectF();
        mInnerDipPaint = new Paint();
        mInnerDipPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mInnerDipPaint.setDither(true);
        mInnerDipPaint.setStyle(Paint.Style.FILL);
        
        
        // main view
        backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
		backgroundPaint.setDither(true);		

		
		// All geometry lives in a unit square, so one canvas scale by the width maps it to pixels.
		mProgressTrackRect = new RectF(mPadding, mPadding, 1f - mPadding, 1f - mPadding);


		
		// With padding 0.05 the ring is 0.9 wide, so the rim is 0.09 and the stroke 0.03. On a 200
		// px view that is an 18 px rim and a 6 px stroke.
		mOuterRimSize = mProgressTrackRect.width() * 0.1f;
		mProgressTrackSize = mOuterRimSize / 3f;
		
	}
	
	/*
	 * The background layers can be drawn once the view has a size
	 * and both bitmaps exist.
	 */
	private boolean isBackgroundReady()
	{
		// onMeasure sets the width and height; only initBackground sets the bitmaps, on a size
		// change.
		if (mWidth > 0 && mHeight > 0 &&
			mBackground != null && 
		    mDynamicBG != null)
		{
			return true;
		}
		
		return false;
	}
	
	private void initBackground()
	{				
		// Before Honeycomb, bitmap pixels were kept outside the Java heap, so the old bitmaps are
		// recycled explicitly before new ones replace them.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			if (mBackground != null)
			{
				mBackground.recycle();
			}
			
			if (mDynamicBG != null)
			{
				mDynamicBG.recycle();
			}
		}
		
		// Two ARGB_8888 layers of the full view size at 4 bytes per pixel, which is 160,000 bytes
		// each at 200 by 200.
		mBackground = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mBackgroundCanvas = new Canvas(mBackground);
		
		mDynamicBG = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mDynamicBGCanvas = new Canvas(mDynamicBG);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		
		// unspecified dimensions fall back to 100 pixels
		int width = (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) ? widthSize : 100;
		int height = (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY) ? heightSize : 100;
		
		// The view is always square, using the smaller side, so the unit-square geometry scales
		// evenly. For example, EXACTLY 300 by AT_MOST 200 gives 200 by 200.
		int size = Math.min(width, height);
		
		setMeasuredDimension(size, size);
		
		if(size > 0)
		{
			mIsVisible = true;
		}
		else
		{
			mIsVisible = false;
		}
		
		viewRect = new RectF(0, 0,  size, size);
	
		// Set here so isBackgroundReady sees a size before onSizeChanged; initSizes sets them
		// again from the measured size.
		mWidth = size;
		mHeight = size;
	}
	
    private int chooseDimension(int mode, int size) 
    {
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) 
        {
            return size;
        } 
        else 
        { // (mode == MeasureSpec.UNSPECIFIED)
            return getPreferredSize();
        }
    }
    
 
    private int getPreferredSize() 
    {	
    	return DisplayHelper.dpToPx(mContext, 100);
    	
    }
    
    
	/*
	 * The components that are part of static background.
	 */
	private void regenerateBackground()
	{	

		synchronized(mDrawMutex)
		{
			// Clears to fully transparent so nothing from the previous size remains.
			mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			
			float scale = (float) getWidth();
			mBackgroundCanvas.save();
			mBackgroundCanvas.scale(scale, scale);
			
			mBackgroundCanvas.restore();
		}
	}
	
	
	/*
	 * Regenerate the dynamic component of the background.
	 */
	private void regenerateDynamicBG()
	{

		synchronized(mDrawMutex)
		{
			if (!isBackgroundReady())
			{
				LogHelper.logw(TAG, "Background is not ready");
				return;
			}
				
			// CLEAR mode wipes the previous frame; without it, a state change would paint over the
			// old layers.
			mDynamicBGCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	
			float scale = mWidth;
			
			// The shadow is drawn before the scale because it computes its own pixel coordinates.
			drawInnerBtnShadow(mDynamicBGCanvas);
			
			mDynamicBGCanvas.save();
			mDynamicBGCanvas.scale(scale, scale);
			
			// The track is drawn only while progressing. The arc in drawProgress is still drawn
			// afterwards but sweeps 0 degrees when mProgress is 0.
			if (mIsProgressing)
			{
				drawProgressTrack(mDynamicBGCanvas);
			}
			drawInnerBtn(mDynamicBGCanvas); 
			drawProgress(mDynamicBGCanvas);
			
			// Restore before the icon, because the icon is sized and placed in pixels.
			mDynamicBGCanvas.restore();
			
			drawPowerButton(mDynamicBGCanvas);
	

		}
	}



	
	private void drawProgress(Canvas canvas)
	{
		
		// Starts at -90 degrees, the top, and sweeps clockwise, so 0.25 gives a quarter arc ending
		// at three o'clock.
		float progressDegree = 360 * mProgress;
		canvas.drawArc(mProgressTrackRect, -90, progressDegree, false, mProgressPaint);
		
		if (mIsProgressing)
		{
			float radius = (float)mProgressTrackRect.width() / 2f;
			float size = mProgressTrackSize * 1.5f;
			PointF point = new PointF();
			// The thumb sits on the ring's centerline at the arc's end: radius 0.45 and progress
			// 0.25 give (0.95, 0.5). Its radius of 0.03 * 1.5 = 0.045 is 9 px on a 200 px view.
			point.x = (float) (radius*Math.sin(mProgress * 2f * Math.PI)) + 0.5f;
			point.y = 0.5f - (float) (radius*Math.cos(mProgress * 2f * Math.PI));
			
			
			
			canvas.drawCircle(point.x, point.y, size, mProgressThumbPaint);
		}
	}
	
	private void drawProgressTrack(Canvas canvas)
	{

		float progressDegree = 0;
		// A full 360-degree circle in the track color, drawn under the progress arc.
		canvas.drawArc(mProgressTrackRect, progressDegree, 360, false, mProgressTrackPaint);	
		
		float outterRimSizeInPixel = mWidth * mProgressTrackSize;
	}

	private void drawInnerBtnShadow(Canvas canvas)
	{
		int color = mShadowColor;
	
		// No drop shadow while pressed or progressing, so the button looks sunk in.
		if (mIsPressed || mIsProgressing)
		{
			return;
		}

		RectF ovalRect = new RectF();
		// Pixel coordinates, since the canvas is not scaled yet. The shadow rect reaches 0.0225 of
		// the width below the button and 0.0045 above it.
		ovalRect.set(mWidth * mInnerBtnShadowRect.left, 
				     mHeight * mInnerBtnShadowRect.top,
				     mWidth * mInnerBtnShadowRect.right, 
				     mHeight * mInnerBtnShadowRect.bottom);
		
		// Both gradient stops use the shadow color, so the fill is a single color and the blur
		// gives the soft edge.
		mInnerBtnShadowPaint.setShader(new RadialGradient(0.5f, 0.5f, ovalRect.height()/2, 
				new int[] { color, color }, new float[] { .5f, 1f }, Shader.TileMode.CLAMP));
		
		// Blur radius in pixels: 200 * 0.0225 = 4.5, which truncates to 4.
		int shadowSize = (int)(mWidth * mShadowBigSize);
		
		mInnerBtnShadowPaint.setMaskFilter(new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.NORMAL));			
		canvas.drawOval(ovalRect, mInnerBtnShadowPaint);
	}
	
	
	/**
	 * Both gradients run top to bottom in unit coordinates to match the scaled canvas. The dip is
	 * drawn after the button so it lies on top.
	 */
	private void drawInnerBtn(Canvas canvas)
	{
		
		// inner button background	 
		mInnerBtnPaint.setShader(new LinearGradient (0.5f, 0, 0.5f, 1f, 
				new int[] {mInnerBtnBgStartColor, mInnerBtnBgEndColor},
				new float[] {0f, 1f}, Shader.TileMode.CLAMP));
        
		
		// Inner dip background
		mInnerDipPaint.setShader(new LinearGradient (0.5f, 0, 0.5f, 1f, 
				new int[] {mInnerDipBgStartColor, mInnerDipBgEndColor},
				new float[] {0f, 1f}, Shader.TileMode.CLAMP));

		// Copies leave the stored rects unchanged while the pressed inset is applied.
		RectF oval = new RectF(mInnerBtnRect);
		RectF dipOval = new RectF(mInnerDipRect);
		if (mIsPressed)
		{
			// The pressed look shrinks both ovals by 0.01 per side, which is 2 px on a 200 px
			// view.
			float offset = 0.01f;
			oval.top += offset;
			oval.bottom -= offset;
			oval.left += offset;
			oval.right -= offset;
			
			dipOval.top += offset;
			dipOval.bottom -= offset;
			dipOval.left += offset;
			dipOval.right -= offset;
		}
		canvas.drawOval(oval, mInnerBtnPaint);		
		canvas.drawOval(dipOval, mInnerDipPaint);
	}
	

	private void drawPowerButton(Canvas canvas)
	{
		if (mOnIconResID == 0 || mOffIconResID == 0)
			return;
		
		// A new bitmap is decoded on every dynamic redraw, so the old one is released first.
		if (mPowerButtonBitmap != null)
		{
			ViewHelper.recycleBitmap(mPowerButtonBitmap);
		}
		
		Resources resources = getContext().getResources();
	    if (resources != null)
	    {
	    	// The off icon is used for both the off and the busy states.
	    	if (mState == StartButtonView.STATE_ON)
	    	{
	    		mPowerButtonBitmap = BitmapFactory.decodeResource(resources, mOnIconResID);
	    	}
	    	else
	    	{
	    		mPowerButtonBitmap = BitmapFactory.decodeResource(resources, mOffIconResID);
	    	}
	    }
	    
	    // The icon is a fifth of the width and centered: 200 px gives size 40 and offset 100 - 20
	    // = 80, used for both axes since the view is square.
	    int size = mWidth / 5;
		float offset = mHeight / 2 - size / 2;
		
		mPowerButtonBitmap = scaleBitmap(mPowerButtonBitmap, size, size);

		// Grayscale applies only in the busy state. It is removed after drawing so the shared
		// paint draws in color on the next redraw.
		if (mState == StartButtonView.STATE_PROCESS)
		{
			addGrayscaleFilter(mPowerButtonPaint);
		}	
			
		canvas.drawBitmap(mPowerButtonBitmap, offset, offset, mPowerButtonPaint);	
		
		if (mState == StartButtonView.STATE_PROCESS)
		{
			removeGrayscaleFilter(mPowerButtonPaint);
		}

	}
	
	void addGrayscaleFilter(Paint paint)
	{
		ColorMatrix ma = new ColorMatrix();
		// Saturation 0 turns every color into its gray level.
		ma.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(ma));
	}
	
	void removeGrayscaleFilter(Paint paint)
	{
		paint.setColorFilter(null);
	}
	
    /*
     * When the view changes its size we need to "recycle" old resources
     * and store the new values
     * 
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{

		// Order matters: sizes first, then bitmaps of the new size, then the two layers painted
		// into them.
		initSizes();
		
		initBackground();

		regenerateBackground();
		regenerateDynamicBG();	

		
	}
	

	
	protected void initSizes()
	{
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		
		mHCenter = mWidth / 2;
		mVCenter = mHeight / 2;
		
		// Stroke widths are unit values that the scaled canvas turns into pixels.
		mProgressPaint.setStrokeWidth(mProgressTrackSize);
		mProgressTrackPaint.setStrokeWidth(mProgressTrackSize);
		
		float outerRimSize = mOuterRimSize;
		mShadowBigSize = mOuterRimSize * mShadowBigSizeFactor;
		mShadowSmallSize = mOuterRimSize * mShadowSmallSizeFactor;
		
		// The inner button sits inside the ring by the rim size, from 0.05 + 0.09 = 0.14 to 0.86.
		mInnerBtnRect.set(mProgressTrackRect.left + outerRimSize, 
				mProgressTrackRect.top + outerRimSize,
				mProgressTrackRect.right - outerRimSize,
				mProgressTrackRect.bottom - outerRimSize);
		
		// The shadow rect extends slightly above and further below the button, so the shadow shows
		// mostly at the bottom.
		mInnerBtnShadowRect.set(mInnerBtnRect.left, 
				mInnerBtnRect.top - mShadowSmallSize,
				mInnerBtnRect.right,
				mInnerBtnRect.bottom  + mShadowBigSize);
		
		float dipSizeFactor = 0.20f;
		// The dip is inset by 20% of the button height: 0.72 * 0.2 = 0.144, giving 0.284 to 0.716.
		float dipSize =  mInnerBtnRect.height() * dipSizeFactor;
		
		mInnerDipRect.set(mInnerBtnRect.left + dipSize, 
				mInnerBtnRect.top + dipSize,
				mInnerBtnRect.right - dipSize,
				mInnerBtnRect.bottom - dipSize);
		
		
		
	}
	

	/*
	 * Combines all layers
	 */
	private void drawBackground(Canvas canvas)
	{
		// Before the first size change there is nothing to copy, so only a warning is logged.
		if (mBackground == null || mDynamicBG == null)
		{
			LogHelper.logw(TAG, "Background not created");
		} 
		else
		{
			synchronized(mDrawMutex)
			{
				// Static layer first, dynamic layer on top. Both are copied under the lock, so a
				// worker-thread update cannot repaint them mid-copy.
				canvas.drawBitmap(mBackground, 0, 0, backgroundPaint);
				canvas.drawBitmap(mDynamicBG, 0, 0, backgroundPaint);
				
			}

		}
	}

	
	public Bitmap scaleBitmap(Bitmap bitmap, int requiredWidth, int requiredHeight)
	{
		// Nonpositive targets return the input as it is. Otherwise a new bitmap is returned and
		// the input is not recycled here.
		if (requiredWidth <= 0 || requiredHeight <= 0)
			return bitmap;
		
		Bitmap bdest = Bitmap.createBitmap(requiredWidth, requiredHeight, Bitmap.Config.ARGB_8888);	
		
        // Each axis gets its own factor, so the aspect ratio is not kept. A 128 by 64 icon scaled
        // to 40 by 40 uses 0.3125 and 0.625.
        float scaleX = (float)requiredWidth / (float)bitmap.getWidth();
        float scaleY = (float)requiredHeight / (float)bitmap.getHeight();

	    Matrix m = new Matrix();
	    m.setScale(scaleX, scaleY, 0, 0);
	    
	    
	    Canvas canvas = new Canvas(bdest);
	    canvas.setMatrix(m);
	    // Filtering smooths the downscaled icon.
	    canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
	    
	    return bdest;
	}
}
