/*
 * A SeekBar that draws a text label centred on its thumb. The display mode comes from the XML
 * attribute, and only the two-argument constructor reads it. The mode picks the thumb drawable and
 * the track height applied in init. dispatchDraw then paints custom text if one is set,
 * "progress+5 s" in time mode, or the bare progress otherwise. In none mode it paints no label.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.bellatra.android.apps.tvremote.R;

import java.lang.reflect.Field;

public class TextSeekBar extends SeekBar {

    private static final String TAG = "TextSeekBar";
    private String mThumbTxt;
    private Paint paint ;
    private Drawable thumb;
    
    private Rect mTxtBounds = new Rect();
    
    /**
     * Chooses thumb, track height and label; stays NORMAL_MODE unless the XML attribute sets it.
     */
    private int mMode = 0;
    private static final int NORMAL_MODE = 0;
    private static final int TIME_MODE = 1;
    private static final int NONE_MODE = 2;
    
    public TextSeekBar(Context context) {
        super(context);
        init(context);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Obtain all the styleable attributes from the XML file.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextSeekBar);
        try {
            // the first styleable attribute holds the display mode
            mMode = arr.getInteger(0, NORMAL_MODE);
        }
        finally {
            // We're done with the attribute array.
            arr.recycle();
        }
        // Called after mMode is read so the thumb and height match the mode.
        init(context);
    }

    public TextSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Sets up the label paint, then picks the thumb and track height by mode, scales the thumb,
     * and sizes padding and offset from the scaled thumb width.
     */
    private void init(Context context) {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.main_text_color_inverse));
        paint.setTextSize(constType.getTextSize(36));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        int height = 0;
        if(mMode == NONE_MODE) {
            thumb = getResources().getDrawable(R.drawable.progressbut);
            height = constType.getYValue(8);
        } else if(mMode == TIME_MODE) {
            thumb = getResources().getDrawable(R.drawable.button3_time);
            height = constType.getYValue(4);
        } else {
            thumb = getResources().getDrawable(R.drawable.button3_volume);
            height = constType.getYValue(6);
        }
        // Scaling comes before the intrinsic sizes are read below, so padding and offset follow
        // the scaled thumb.
        thumb = constType.zoomDrawable(thumb);
        
        Log.i(TAG,"==============thumb w:" + thumb.getIntrinsicWidth() 
                + " ,h:" + thumb.getIntrinsicHeight() + " ,h/2:" + thumb.getIntrinsicHeight()/2);
        setThumb(thumb);
        
        // force the track height through ProgressBar's private fields
        try {
            // The track height is written into ProgressBar's private fields by reflection; if they
            // cannot be reached, the exception is logged and the bar keeps its default height.
            Field maxHeightFfield = ProgressBar.class.getDeclaredField("mMaxHeight");
            maxHeightFfield.setAccessible(true);
            maxHeightFfield.setInt(this, height);
            Field minHeightFfield = ProgressBar.class.getDeclaredField("mMinHeight");
            minHeightFfield.setAccessible(true);
            minHeightFfield.setInt(this, height);
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
        // Half the thumb width of padding on each side keeps the thumb inside the view at progress
        // 0 and at max.
        setPadding(thumb.getIntrinsicWidth()/2, 0, thumb.getIntrinsicWidth()/2, 0);
        setThumbOffset(thumb.getIntrinsicWidth()/2);
    }

    public void setThumbTextColor(int color) {
        paint.setColor(color);
    }

    
    public void setThumbTextSize(int size) {
        paint.setTextSize(size);
    }

    
    /**
     * Overrides the progress-based label until it is set back to null.
     */
    public void setThumbText(String txt) {
        mThumbTxt = txt;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);

    }

    @Override
    public void setThumbOffset(int thumbOffset) {
        super.setThumbOffset(thumbOffset);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // None mode shows a bare thumb with no label.
        if(mMode==NONE_MODE) return;
        if (thumb != null) {
            Rect tb = thumb.getBounds();
            if (tb == null) return;
            Log.v(TAG, "tb "+tb);
            String txt;
            if (mThumbTxt != null) {
                txt = mThumbTxt;
            }else if (mMode == TIME_MODE) {
                // Matches the 5..30 s range in MainSetupActivity, e.g. progress 5 is drawn as
                // "10s".
                txt = "" + (getProgress() + 5) + "s";
            } else {
                txt = "" + getProgress();
            }
            if (txt!=null) {
                paint.getTextBounds(txt, 0, txt.length(), mTxtBounds);
                Log.v(TAG, "txb "+mTxtBounds);
                int x = tb.centerX();
                Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
                // baseline that centers the text vertically in the thumb
                int baseline = tb.top + (tb.bottom - tb.top - fmi.bottom + fmi.top) / 2 - fmi.top;
                int y = (int) (tb.centerY() + (thumb.getIntrinsicHeight() - constType.getTextSize(36)));
                Log.v(TAG, "x="+x+" y="+y);
                canvas.drawText(txt, x, baseline, paint);
            }
        }
    }

}
