package com.bellatra.android.apps.tvremote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.R;

/**
 * Label whose text size follows its height: app:persize is the part of the height the text takes
 * (none keeps the given size).
 */
public class SmartText extends TextView {

  private final float persize;

  public SmartText(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartText_config);
    persize = a.getFloat(R.styleable.SmartText_config_persize, 0);
    a.recycle();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (persize > 0) {
      setTextSize(TypedValue.COMPLEX_UNIT_PX, h * persize);
    }
  }
}
