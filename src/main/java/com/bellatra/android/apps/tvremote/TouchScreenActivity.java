/*
 * Turns finger touches on a 3x3 grid band of the phone screen into multi-touch reports in a
 * 1920x1080 TV coordinate space and sends them through getCommands().sendMutilTouch. onCreate
 * reads the display size, and initGridData turns it into the band's bounds. The nested
 * TouchGridView draws that band and a corner marker, and onTouchEvent maps each pointer through
 * the same bounds. The mapping is rotated by the orientation that the four clock buttons pick.
 * Other buttons toggle the grid, slide the touchpad and control pad panels in or out, and switch
 * full screen, sending a null-array message where needed.
 */
package com.bellatra.android.apps.tvremote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellatra.android.apps.tvremote.protocol.ICommandSender;

public class TouchScreenActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = "TouchScreenActivity";
	private Button mBackBtn;
	private Button mSensorTweBtn;
	private Button mSensorThreeBtn;
	private Button mSensorSixBtn;
	private Button mSensorNineBtn;
	private Button mFullScreenBtn;
	private Button mExitFullScrBtn;
	
	private ImageView mShowPadBtn;
	private ImageView mHidePadBtn;
	private ImageView mShowC2Btn;
	private ImageView mHideC2Btn;
	
	/**
	 * Pointers past this count in one event are dropped, and it sizes the coordinate and id
	 * arrays.
	 */
	private final int MAX_TOUCHPOINTS = 10;
	private final int DEV_ORI_TWE = 0;
	private final int DEV_ORI_NINE = 1;
	private final int DEV_ORI_SIX = 2;
	private final int DEV_ORI_THREE = 3;
	private final int DEV_ORI_NUM = 4;
	//device orientation,default:0 :DEV_ORI_TWE
	private int mDevOri = 0;
	/**
	 * Target coordinate space: touches inside the band map x into 0..1920 and y into 0..1080.
	 */
	private final int TV_SCREEN_WIDTH = 1920;
	private final int TV_SCREEN_HEIGHT = 1080;
	
	private TouchGridView mGridView; 
	private Rect mBorderRect;
	private int mBorderLeft;
	private int mBorderRight;
	private int mBorderTop;
	private int mBorderBot;
	private Paint mBorderPaint;
	private Paint mGridPaint;
	private Paint mTextPaint;
	private int mTouchHeight;
	
	private int mFirstHorLine;
	private int mSecondHorLine;
	private int mFirstVerLine;
	private int mSecondVerLine;
	
	/**
	 * Kept across events, and each event writes only its first pointerCount slots, so later slots
	 * still hold values from earlier events.
	 */
	private Integer touchX[] = new Integer[MAX_TOUCHPOINTS];
	private Integer touchY[] = new Integer[MAX_TOUCHPOINTS];
	
	/**
	 * Stay -1 until onCreate reads the display metrics; initGridData and the touch mapping are
	 * derived from them, so both must run afterwards.
	 */
	private int mScreenWidth = -1;
	private int mScreenHeight = -1;
	
	private final int SHOW_GRID = 0;
	private final int DISMISS_GRID = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touch_screen_layout);

		// Built before the buttons and grid data because its constructor creates the paints, and
		// setOriBtnSelected at the end of onCreate invalidates it.
		mGridView = new TouchGridView(getBaseContext(),null);
		
		setupTouchScreenViews();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenHeight = dm.heightPixels;
		mScreenWidth = dm.widthPixels;
		// keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mScreenWidth,mScreenHeight);
		// Must follow the metrics read, since the band is derived from mScreenWidth and
		// mScreenHeight.
		initGridData();
		// Overlays the grid at full display size on top of the inflated layout.
		addContentView(mGridView,lp);
		// Runs last because it needs both the buttons from setupTouchScreenViews and the grid
		// view.
		setOriBtnSelected(mDevOri);

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		super.initconnect();
		
	}

	@Override
	public void onConnectionSuccessful(ICommandSender sender) {
		super.onConnectionSuccessful(sender);
		// Sends null arrays with action and count 0, the same message sent when leaving full
		// screen. Entering full screen or leaving the screen sends -1, -1 instead. It goes on the
		// connection that onResume asks for.
		getCommands().sendMutilTouch(null, null, null, 0, 0);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}
	
	private void setupTouchScreenViews(){
		
		mBackBtn = (Button)findViewById(R.id.sensor_back);
		mBackBtn.setOnClickListener(this);
		mSensorTweBtn = (Button)findViewById(R.id.sensor_twelve_clock);
		mSensorTweBtn.setOnClickListener(this);
		mSensorThreeBtn = (Button)findViewById(R.id.sensor_three_clock);
		mSensorThreeBtn.setOnClickListener(this);
		mSensorSixBtn = (Button)findViewById(R.id.sensor_six_clock);
		mSensorSixBtn.setOnClickListener(this);
		mSensorNineBtn = (Button)findViewById(R.id.sensor_nine_clock);
		mSensorNineBtn.setOnClickListener(this);
		mFullScreenBtn = (Button)findViewById(R.id.sensor_full_screen);
		mFullScreenBtn.setOnClickListener(this);
		mExitFullScrBtn = (Button)findViewById(R.id.sensor_exit_full);
		mExitFullScrBtn.setOnClickListener(this);
		
		mShowPadBtn = (ImageView)findViewById(R.id.touchpad_wipe_sensor);
		mShowPadBtn.setOnClickListener(this);
		mHidePadBtn = (ImageView)findViewById(R.id.c2_touchpad_tap_sensor);
		mHidePadBtn.setOnClickListener(this);
		mShowC2Btn = (ImageView)findViewById(R.id.c2_wipe_sensor);
		mShowC2Btn.setOnClickListener(this);
		mHideC2Btn = (ImageView)findViewById(R.id.c2_key_tap_sensor);
		mHideC2Btn.setOnClickListener(this);
		

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "onTouchEvent");
		int pointerCount = event.getPointerCount();
		// Events with more than ten pointers report only the first ten.
		if (pointerCount > MAX_TOUCHPOINTS) {
			pointerCount = MAX_TOUCHPOINTS;
		}
		// Fresh for each event, so ids past pointerCount stay null.
		Integer pointid[] = new Integer[MAX_TOUCHPOINTS];

		// getAction rather than getActionMasked, so for a secondary pointer going down or up the
		// pointer index bits stay in the value sent.
		int action = event.getAction();
		// setOriBtnSelected only stores 0..3; the modulo keeps the switch in range anyway.
		switch (mDevOri%DEV_ORI_NUM) {
		case DEV_ORI_TWE: {
			// Upright mapping: x scales across the full width and y is measured from the band top,
			// with truncating integer math. On a 1080x1920 screen the band spans 192..1536 (height
			// 1344), so a touch at (540, 864) gives (540*1920/1080, 672*1080/1344) = (960, 540).
			// Touches above or below the band give y outside 0..1080, since nothing clamps.
			for (int i = 0; i < pointerCount; i++) {
				pointid[i] = event.getPointerId(i);
				Log.i(TAG, "pointer id is " + pointid[i]);
				touchX[i] = (int) event.getX(i) * TV_SCREEN_WIDTH
						/ mScreenWidth;
				touchY[i] = (int) (event.getY(i) - mBorderTop)
						* TV_SCREEN_HEIGHT / mTouchHeight;
			}
		}
			break;
		case DEV_ORI_NINE: {
			// TV x follows screen y from the band top, and TV y grows as the finger moves left, so
			// the TV origin sits at the band's top-right corner, where onDraw puts the marker.
			// With the numbers above, (1080, 192) maps to (0, 0).
			for (int i = 0; i < pointerCount; i++) {
				pointid[i] = event.getPointerId(i);
				Log.i(TAG, "pointer id is " + pointid[i]);
				touchX[i] = (int) (event.getY(i) - mBorderTop)
						* TV_SCREEN_WIDTH / mTouchHeight;
				touchY[i] = (mScreenWidth - (int) event.getX(i))
						* TV_SCREEN_HEIGHT / mScreenWidth;
			}
		}
			break;
		case DEV_ORI_SIX: {
			// Upside-down mapping: both axes are mirrored, measured from the right edge and the
			// band bottom, so the origin is the bottom-right corner.
			for (int i = 0; i < pointerCount; i++) {
				pointid[i] = event.getPointerId(i);
				Log.i(TAG, "pointer id is " + pointid[i]);
				touchX[i] = (mScreenWidth - (int) event.getX(i))
						* TV_SCREEN_WIDTH / mScreenWidth;
				touchY[i] = (mBorderBot - (int) event.getY(i))
						* TV_SCREEN_HEIGHT / mTouchHeight;
			}
		}
			break;
		case DEV_ORI_THREE: {
			// TV x grows upward from the band bottom and TV y follows screen x, so the origin is
			// the bottom-left corner.
			for (int i = 0; i < pointerCount; i++) {
				pointid[i] = event.getPointerId(i);
				Log.i(TAG, "pointer id is " + pointid[i]);
				touchX[i] = (mBorderBot - (int) event.getY(i))
						* TV_SCREEN_WIDTH / mTouchHeight;
				touchY[i] = (int) event.getX(i) * TV_SCREEN_HEIGHT
						/ mScreenWidth;
			}
		}
			break;
		}
		Log.d(TAG, "before  getCommands().sendMutilTouch action code is " + action);
		// The shared touchX/touchY arrays go out with the count; slots past pointerCount carry
		// stale values.
		getCommands().sendMutilTouch(touchX,touchY, pointid, action, pointerCount);
		return true;
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		switch (viewId) {
		// The grid is shown whenever one of the panels is hidden here, and set GONE whenever one
		// is shown.
		case R.id.c2_touchpad_tap_sensor:
			mGridView.setVisibility(View.VISIBLE);
			hideTouchPadInSensor();
			break;
		case R.id.c2_key_tap_sensor:
			mGridView.setVisibility(View.VISIBLE);
			hideControlpadInSensor();
			break;
		case R.id.touchpad_wipe_sensor:
			mGridView.setVisibility(View.GONE);
			showTouchpadInSensor();
			break;
		case R.id.c2_wipe_sensor:
			mGridView.setVisibility(View.GONE);
			showControlpadSensor();
			break;
		case R.id.sensor_back: {
			// Sends the same -1 message as entering full screen before closing the screen.
			getCommands().sendMutilTouch(null, null, null,
					-1, -1);
			finish();
		}
			break;
		case R.id.sensor_twelve_clock:
			setOriBtnSelected(DEV_ORI_TWE);
			break;
		case R.id.sensor_three_clock:
			setOriBtnSelected(DEV_ORI_THREE);
			break;
		case R.id.sensor_six_clock:
			setOriBtnSelected(DEV_ORI_SIX);
			break;
		case R.id.sensor_nine_clock:
			setOriBtnSelected(DEV_ORI_NINE);
			break;
		case R.id.sensor_full_screen:
		{
			// Swaps the two full screen buttons so only the exit one is visible, and removes the
			// grid.
			mExitFullScrBtn.setVisibility(View.VISIBLE);
			mFullScreenBtn.setVisibility(View.INVISIBLE);
			mGridView.setVisibility(View.GONE);
			getCommands().sendMutilTouch(null, null, null, -1, -1);
		}
			break;
		case R.id.sensor_exit_full:
			mExitFullScrBtn.setVisibility(View.INVISIBLE);
			mFullScreenBtn.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.VISIBLE);
			getCommands().sendMutilTouch(null, null, null, 0, 0);
			break;
		}
	}
	
	private void showControlpadSensor()
	{
		((RelativeLayout) findViewById(R.id.c2_controlpad_sensor)).setVisibility(View.VISIBLE);
	}
	
	
	private void hideControlpadInSensor()
	{
		((RelativeLayout) findViewById(R.id.c2_controlpad_sensor)).setVisibility(View.GONE);
	}
	
	/**
	 * The slide-up animation is started on the panel, which is set GONE right after.
	 */
	private void hideTouchPadInSensor(){
		LinearLayout touchpad = (LinearLayout) findViewById(R.id.c2_touchpad_sensor);
        final Animation translate = AnimationUtils.loadAnimation(this,
                R.anim.translate_up_animation);
        touchpad.startAnimation(translate);
        touchpad.setVisibility(View.GONE);	
	}
	private void showTouchpadInSensor(){
		LinearLayout touchpad = (LinearLayout) findViewById(R.id.c2_touchpad_sensor);
		final Animation translate = AnimationUtils.loadAnimation(this,
                R.anim.translate_down_animation);

       touchpad.startAnimation(translate);
       touchpad.setVisibility(View.VISIBLE);
       // A new TouchHandler is built on the touchpad each time it is shown, with the command
       // sender from getCommands; no reference to it is kept here.
       new TouchHandler(touchpad, TouchHandler.Mode.POINTER_MULTITOUCH, getCommands());
	}

	/**
	 * Stores the orientation, clears all four clock buttons and selects the matching one; any
	 * other value leaves none selected. Invalidating the grid redraws the corner marker.
	 */
	private void setOriBtnSelected(int devOri) {
		mDevOri = devOri;
		mSensorTweBtn.setSelected(false);
		mSensorNineBtn.setSelected(false);
		mSensorSixBtn.setSelected(false);
		mSensorThreeBtn.setSelected(false);

		if (mDevOri == DEV_ORI_TWE) {
			mSensorTweBtn.setSelected(true);
		} else if (mDevOri == DEV_ORI_NINE) {
			mSensorNineBtn.setSelected(true);
		} else if (mDevOri == DEV_ORI_SIX) {
			mSensorSixBtn.setSelected(true);
		} else if (mDevOri == DEV_ORI_THREE) {
			mSensorThreeBtn.setSelected(true);
		}
		mGridView.invalidate();
	}

	/**
	 * Band runs from 1/10 to 8/10 of the display height across the full width, split in thirds.
	 * For 1080x1920: top 192, bottom 1536, horizontal lines at 640 and 1088, vertical lines at 360
	 * and 720, touch height 1344. All divisions truncate.
	 */
	private void initGridData() {
		mBorderLeft = 0;
		mBorderRight = mScreenWidth;
		mBorderTop = mScreenHeight/10;
		mBorderBot = mScreenHeight*8/10;
		mBorderRect = new Rect(mBorderLeft,mBorderTop,mBorderRight,mBorderBot);
		mFirstHorLine = (mBorderBot - mBorderTop) /3 + mBorderTop;
		mSecondHorLine = (mBorderBot - mBorderTop) *2/3+ mBorderTop;
		mFirstVerLine = (mBorderRight  - mBorderLeft) /3;
		mSecondVerLine = (mBorderRight  - mBorderLeft) *2/3;
		mTouchHeight = mBorderBot - mBorderTop;
	}
	/**
	 * Draws the band outline, grid lines and orientation marker, reading all geometry from the
	 * activity's fields that initGridData sets.
	 */
	class TouchGridView extends View{
		public TouchGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
			// The paints are activity fields; this constructor fills them, so it must run before
			// the first draw.
			mBorderPaint = new Paint();
			mBorderPaint.setAntiAlias(true);
			mBorderPaint.setARGB(255, 255, 0, 0);
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(6f);
			mGridPaint = new Paint();
			mGridPaint.setAntiAlias(true);
			mGridPaint.setARGB(255, 0, 255, 0);
			mGridPaint.setStyle(Paint.Style.STROKE);
			mGridPaint.setStrokeWidth(4f);
			mTextPaint = new Paint();       
			mTextPaint.setAntiAlias(true);   
			mTextPaint.setARGB(255, 255, 255, 255);     
			mTextPaint.setStyle(Paint.Style.STROKE); 
			mTextPaint.setStrokeWidth(8f);
			mTextPaint.setTextSize(60f);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			canvas.drawRect(mBorderRect,mBorderPaint);
			
			canvas.drawLine(mBorderLeft, mFirstHorLine, mBorderRight,mFirstHorLine,mGridPaint);
			canvas.drawLine(mBorderLeft, mSecondHorLine, mBorderRight,mSecondHorLine,mGridPaint);
			canvas.drawLine(mFirstVerLine,mBorderTop,mFirstVerLine, mBorderBot,mGridPaint);
			canvas.drawLine(mSecondVerLine,mBorderTop,mSecondVerLine, mBorderBot,mGridPaint);
			
			// A radius-10 circle inset 10 pixels marks the corner where onTouchEvent places the TV
			// origin (0, 0) for the current orientation.
			if(mDevOri == DEV_ORI_TWE){
				canvas.drawCircle(mBorderLeft+10, mBorderTop+10, 10f, mGridPaint);
			}else if(mDevOri == DEV_ORI_THREE){
				canvas.drawCircle(mBorderLeft+10, mBorderBot-10,10f,mGridPaint);
			}else if(mDevOri == DEV_ORI_SIX){
				canvas.drawCircle(mBorderRight-10,mBorderBot-10,10f,mGridPaint);
			}else if(mDevOri == DEV_ORI_NINE){
				canvas.drawCircle(mBorderRight-10,mBorderTop+10,10f,mGridPaint);
			}
			
		}
	
	}
	@Override
	public void onBackPressed() {
		// super finishes the activity first; the -1 message is sent afterwards, as the back button
		// also does.
		super.onBackPressed();
	      getCommands().sendMutilTouch(null, null, null,
			-1, -1);
	}
	
}
