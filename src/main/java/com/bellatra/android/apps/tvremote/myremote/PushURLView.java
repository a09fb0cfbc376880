/*
 * Embeds a small browser in a layout: an address field, a web view, go/stop buttons, a bookmark
 * button and a push panel that slides over the page. Typed text is turned into a URL and loaded by
 * loadUrl. Two web clients keep the progress bar, the buttons, the address field and the current
 * URL, title and icon in step with the page. Long-pressing the page reveals the push panel. Its
 * push button posts a message to mHandler, which gives the address to the ResourceShareInterface
 * callback and then shows the touchpad. Touchpad taps either hide it again or ask the callback to
 * pull a URL.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.browser.BookmarkActivity;

import java.io.ByteArrayOutputStream;

public class PushURLView  extends  LinearLayout
    implements View.OnTouchListener, View.OnLongClickListener, View.OnClickListener {
    private static String TAG = "PushURLView";
    /**
     * Bundle keys under which saveState stores the current page for BookmarkActivity.
     */
    public final static String CURR_URL = "current_url";
    public final static String CURR_TITLE = "current_title";
    public final static String CURR_ICON = "current_icon";
    /**
     * Message code posted by the push button and handled by mHandler.
     */
    private final static int MSG_URL = 1000;
    /**
     * Request code for the bookmark screen; its result goes to the hosting activity's
     * onActivityResult, not to this view.
     */
    public final static int BOOKMARK_ACTIVITY = 3;

    private Bundle mSavedState;
    private Button mBookmark = null;
    private ImageButton mRefresh = null;
    private ImageButton mStop = null;
    private Button mPushURL = null;
    private ImageButton mDismissPush = null;
    private ImageButton mShowTouchPad = null;
    private Context mParent = null;
    private ProgressBar mProgressBar = null;
    private EditText mAddress = null;
    /**
     * Icon, title and URL of the current page, filled in by the web clients and bundled by
     * saveState.
     */
    private Bitmap mCurFavorIcon = null;
    private String mCurWebTitle = null;
    private WebView mWebView = null;
    private LinearLayout mEmptyView = null;
    private LinearLayout mWebContentView = null;
    private String mCurWebUrl = null;
    private LinearLayout mPushURLLayout = null;
    /**
     * Receives push, pull and touchpad events. It stays null until setCallBack is called, and
     * while it is null those events only change the local UI.
     */
    private ResourceShareInterface mCallBack = null;
    private LinearLayout mTouchpad = null;
    private ImageView mPullURL = null;
    private ImageView mBtnTap = null;

	@SuppressLint("SetJavaScriptEnabled")
    public PushURLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mParent = context;
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout with this view as its parent, so findViewById on this view reaches
        // the inflated children.
        View v1 = inflater.inflate(R.layout.resource_share_online, this);

        mBookmark = (Button)v1.findViewById(R.id.bookmark_icon);
        mRefresh = (ImageButton)v1.findViewById(R.id.go);
        mStop = (ImageButton)v1.findViewById(R.id.stop);
        mPushURL = (Button)v1.findViewById(R.id.push_url_btn);
        mDismissPush = (ImageButton)v1.findViewById(R.id.dismiss_push_icon);
		mShowTouchPad = (ImageButton)v1.findViewById(R.id.show_touchpad);

        // All six buttons share onTouch, which dispatches on the view id.
        mBookmark.setOnTouchListener(this);
        mRefresh.setOnTouchListener(this);
        mStop.setOnTouchListener(this);
        mPushURL.setOnTouchListener(this);
        mShowTouchPad.setOnTouchListener(this);
        mDismissPush.setOnTouchListener(this);

        mProgressBar = (ProgressBar)this.findViewById(R.id.progress);

        mAddress = (EditText)v1.findViewById(R.id.address);

        // An empty address field is given a default search-site address, so pressing go has
        // something to load.
        if (mAddress.getText().toString().equals("")) {
            mAddress.setText("http://www.baidu.com/");
        }

        mWebContentView = (LinearLayout)v1.findViewById(R.id.web_content);
        mEmptyView = (LinearLayout)v1.findViewById(R.id.empty_url);
        mEmptyView.setVisibility(View.VISIBLE);
		mPushURLLayout = (LinearLayout)v1.findViewById(R.id.push_url_layout);

        mWebView = (WebView)v1.findViewById(R.id.web_view);
        mWebView.setWebChromeClient(new MyRemoteWebChromeClient());
        mWebView.setOnLongClickListener(this);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Opens the favicon database in the app-private "icons" directory; onReceivedIcon then
        // supplies the icon that saveState bundles.
        WebIconDatabase.getInstance().open(mParent.getDir("icons", 
                                                           Context.MODE_PRIVATE).getPath());
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean retVal = false;

        // Only the release of a touch triggers an action; other actions return false, so the
        // view's own touch handling still runs.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            switch(v.getId()) {
            case R.id.bookmark_icon:
            {
                Intent intent = new Intent();
                // saveState must run first because it rebuilds mSavedState. The bundle stays empty
                // unless the page's URL, title and icon are all known.
                saveState();
                intent.putExtras(mSavedState);
                intent.setClass(mParent,BookmarkActivity.class);
                ((Activity) mParent).startActivityForResult(intent, BOOKMARK_ACTIVITY);
                retVal = true;
            }
            break;

            case R.id.go:
            {
                loadUrl();
                retVal = true;
            }
            break;

            case R.id.stop:
            {
                mWebView.stopLoading();
                retVal = true;
            }
            break;

            case R.id.push_url_btn:
            {
				Log.i(TAG, "PushURLView: push_url_btn,onTouch action up");
				// The push is posted to mHandler instead of running inline, so the callback runs
				// after this touch event has finished, on the handler's looper.
				Message msg = new Message();
				msg.what = MSG_URL;
				mHandler.sendMessage(msg);
                mPushURLLayout.setVisibility(View.GONE);
                retVal = true;
            }
            break;

			case R.id.show_touchpad:
			{
				//show touch pad on the screen
				showTouchpad();
                mPushURLLayout.setVisibility(View.GONE);
                retVal = true;
			}
			break;

            case R.id.dismiss_push_icon:
                mPushURLLayout.setVisibility(View.GONE);
                retVal = true;
                break;

            default:
                break;
            }
        }
        return retVal;
    }

    private void loadUrl() {
        mEmptyView.setVisibility(View.GONE);
        mWebContentView.setVisibility(View.VISIBLE);
        String url = mAddress.getText().toString();
        if (url != null) {
            // Both clients are installed again on every load. The view client is first set here,
            // so button toggling and in-view link handling start with the first load.
            mWebView.setWebChromeClient(new MyRemoteWebChromeClient());
            mWebView.setWebViewClient(new MyRemoteWebViewClient());

            if (URLUtil.isNetworkUrl(url)) {
                mWebView.loadUrl(url);
                mCurWebUrl = url;
            }
            else if (url.startsWith("www.")) {
                url = "http://" + url + "/";
                mWebView.loadUrl(url);
                mCurWebUrl = url;
            }
            else {
                // anything else is sent to the search engine
                url = "http://www.baidu.com/s?wd=" + Uri.encode(url);
                mWebView.loadUrl(url);
                mCurWebUrl = url;
            }
            // The field is overwritten with the URL actually loaded, so a later push sends the
            // rewritten address.
            mAddress.setText(url);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean retVal = false;
        // Returning true consumes the long press, so the web view's own long-press handling does
        // not also run.
        if (v.getId() == R.id.web_view) {
            mPushURLLayout.setVisibility(View.VISIBLE);
            retVal = true;
        }
        return retVal;
    }

    private void saveState() {
        mSavedState = new Bundle();
        Log.i(TAG, "mCurWebUrl = " + mCurWebUrl + " mCurWebTitle = "
                     + mCurWebTitle + " icon is null = " + (mCurFavorIcon==null));
        // Title and icon arrive asynchronously through the chrome client; until both have arrived
        // the bundle stays empty.
        if (mCurWebUrl != null
            && mCurWebTitle != null
            && mCurFavorIcon != null) {
            mSavedState.putString(CURR_URL, mCurWebUrl);
            mSavedState.putString(CURR_TITLE, mCurWebTitle);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The icon is stored as full-quality JPEG bytes because the bundle carries it as a
            // byte array under CURR_ICON.
            mCurFavorIcon.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bitmapByte = baos.toByteArray();
            mSavedState.putByteArray(CURR_ICON,bitmapByte);
        }
        Log.i(TAG, "mCurWebUrl = " +
			mSavedState.getString(CURR_URL) + " mCurWebTitle = "
               + mSavedState.getString(CURR_TITLE));
    }

    private class MyRemoteWebChromeClient extends WebChromeClient {
        @Override
    public void onProgressChanged(WebView view, int newProgress) {
            // While loading, the bar shows the percentage over a transparent address background;
            // at 100 the bar hides and the normal input background returns.
            if (newProgress < 100) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
                mAddress.setBackgroundResource(R.color.transparent);
            }
            else {
                mProgressBar.setVisibility(View.INVISIBLE);
                mAddress.setBackgroundResource(R.drawable.input_normal);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            Log.i(TAG, "PushURLView: onReceivedIcon");
            mCurFavorIcon = icon;
            super.onReceivedIcon(view,icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.i(TAG, "PushURLView: onReceivedTitle");
            mCurWebTitle = title;
            super.onReceivedTitle(view, title);
        }
    }

    private class MyRemoteWebViewClient extends WebViewClient {
        @Override
    public void onPageStarted(WebView view, String url, Bitmap isValidUrl) {
            // Stop and refresh share a slot: only stop is shown while a page loads, and only
            // refresh once it has finished.
            mStop.setEnabled(true);
            mStop.setVisibility(View.VISIBLE);
            mRefresh.setEnabled(false);
            mRefresh.setVisibility(View.INVISIBLE);
            super.onPageStarted(view, url, isValidUrl);
        }

        @Override
    public void onPageFinished(WebView view, String url) {
            mRefresh.setEnabled(true);
            mRefresh.setVisibility(View.VISIBLE);
            mStop.setEnabled(false);
            mStop.setVisibility(View.INVISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            mAddress.setText(url);
            mCurWebUrl = url;
            return true;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView,int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When the view is hidden, loading stops and the push panel collapses; the null check
        // skips this if the views are not yet assigned.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
			Log.i(TAG, "push URL View on Visibility Changed");
            if (mWebView != null  && mPushURLLayout != null) {
                mWebView.stopLoading();
                mPushURLLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setCallBack(ResourceShareInterface delegate)
    {
        mCallBack = delegate;
    }

	/**
	 * Bound to the looper of the thread that constructs the view. Returning false lets Handler's
	 * default handleMessage run as well, which adds nothing here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_URL:
					{
						// Without a callback the push only hides the panel; the touchpad appears
						// only after the address has been handed to the callback.
						if (mCallBack != null) {
							mCallBack.didPushURL(
                                mAddress.getText().toString());
							showTouchpad();
						}
					}
					break;
				default:
					break;
			}
			return false;
		}
	});

	private void showTouchpad() {
		// Views are looked up once and cached, while click listeners are attached again on every
		// call.
		if (mTouchpad == null) {
			mTouchpad = (LinearLayout)findViewById(R.id.c2_touchpad); 
		}
		
        if(mTouchpad != null  && mPullURL == null) {
            mPullURL =(ImageView)mTouchpad.findViewById(R.id.c2_tap_pull_url);
        }
        if(mTouchpad != null  && mBtnTap == null) {
            mBtnTap = (ImageView)mTouchpad.findViewById(R.id.c2_touchpad_tap);
        }
        if(mBtnTap != null) {
            mBtnTap.setOnClickListener(this);
        }
        if(mPullURL != null) {
            mPullURL.setVisibility(View.VISIBLE);
            mPullURL.setOnClickListener(this);
        }
		// Slides the touchpad in and makes it visible, then passes it to the callback.
		Animation translate_down = AnimationUtils.loadAnimation(
		mParent, R.anim.translate_down_animation);
		mTouchpad.startAnimation(translate_down);
		mTouchpad.setVisibility(View.VISIBLE);
        if(mCallBack != null) {
            mCallBack.didShowTouchpad(mTouchpad);
        }
	}

	private void hideTouchPad() {
		// Looks up the touchpad if needed, then slides it out and leaves it invisible rather than
		// gone.
		if (mTouchpad == null) {
			mTouchpad = (LinearLayout)findViewById(R.id.c2_touchpad); 
		}
		Animation translate_up = AnimationUtils.loadAnimation(
			mParent, R.anim.translate_up_animation);
		mTouchpad.startAnimation(translate_up);
		mTouchpad.setVisibility(View.INVISIBLE);
	}

    @Override
    public void onClick(View v) {
		switch(v.getId()) {
			// Tapping the touchpad hides it; the pull icon asks the callback for a URL, whose
			// reply may arrive through reLoadWithURL.
			case R.id.c2_touchpad_tap:	
				hideTouchPad();
				break;
            case R.id.c2_tap_pull_url:  
                if(mCallBack != null) {
                    mCallBack.didPullURL();
                }
                break;
			default:
				break;
		}
    }

    /**
     * Hides the touchpad and loads the URL exactly as given, without loadUrl's rewriting;
     * mCurWebUrl is not changed here.
     */
    public void reLoadWithURL(String url) {
        hideTouchPad();
        if (mWebView != null && mAddress != null) {
            mAddress.setText(url);
            mWebView.loadUrl(url);
        }
    }
}
