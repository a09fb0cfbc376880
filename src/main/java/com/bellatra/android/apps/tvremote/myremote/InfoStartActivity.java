/*
 * Shows a start-guide menu with two entries that open help pages in a WebView, and lets back
 * return from a page to the menu or close the screen. Page URLs come from InfoActivity.getUrl,
 * keyed by each entry's label text, so this screen depends on the list InfoActivity filled before
 * starting it. menuLayout and the WebView take turns as the only child of startLayout, and the
 * back handlers decide what to do by whether the menu is attached there.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.R;

public class InfoStartActivity extends Activity {
   
	/**
	 * Inflated once in onCreate and re-added on each return from a page, so its views and
	 * listeners persist.
	 */
	private ViewGroup menuLayout;
	private ViewGroup startLayout;
    private LinearLayout pre_btn = null;
    private LinearLayout start_tv_switch_btn = null;
    private TextView pre_txt = null;
    private TextView start_tv_switch_btn_txt = null;
   
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.info_start);        
    
        // 顶部导航条
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_info);

        // 获得当前手机的分辨率属性
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);

        menuLayout = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.info_start_menu, null);

        pre_btn = (LinearLayout) menuLayout
                .findViewById(R.id.pre);
        pre_txt = (TextView) menuLayout
                .findViewById(R.id.pre_txt);
        start_tv_switch_btn_txt = (TextView)menuLayout
                .findViewById(R.id.start_tv_switch_txt);
        
        start_tv_switch_btn = (LinearLayout) menuLayout
                .findViewById(R.id.start_tv_switch); 
        
        // Local and final so both click listeners can capture it; only those listeners attach it
        // to startLayout.
        final WebView infoWebView = new WebView(this); 
        infoWebView.getSettings().setJavaScriptEnabled(true);
        infoWebView.setBackgroundColor(0);
        infoWebView.setVerticalScrollBarEnabled(true);
        infoWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
      //Sets the value of a Layout and Rendering tuning flag
        int density = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
        
        startLayout = (ViewGroup)findViewById(R.id.start);
        startLayout.addView(menuLayout);
        
        // Same density-to-zoom mapping as InfoActivity: low gives CLOSE, medium MEDIUM, high FAR,
        // and anything else stays MEDIUM.
        switch (density) {
        case DisplayMetrics.DENSITY_LOW:
        	zoomDensity = ZoomDensity.CLOSE;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
        	zoomDensity = ZoomDensity.MEDIUM;
            break;
        case DisplayMetrics.DENSITY_HIGH:
        	zoomDensity  = ZoomDensity.FAR;
            break;
        }
        
        infoWebView.getSettings().setDefaultZoom(zoomDensity);         
       
        
        pre_btn.setOnClickListener(new OnClickListener() {     
            public void onClick(View v) {
            	// getUrl reads InfoActivity's static list, so this label must match an item title
            	// there, otherwise the URL is null.
            	String tmp = InfoActivity.getUrl((String)pre_txt.getText());
                infoWebView.getSettings().setDefaultTextEncodingName("gbk");
                infoWebView.loadUrl(tmp);
                ViewGroup viewParent = (ViewGroup)infoWebView.getParent();
                if( viewParent != null ){  
                    viewParent.removeView(infoWebView);  
                   }
                 // removeAllViews takes the menu out; the WebView was detached above, so addView
                 // does not throw.
                 startLayout.removeAllViews();
                 startLayout.addView(infoWebView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
                 
            }
        });


        start_tv_switch_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {           	
            	
                // Same lookup and swap as the previous entry, keyed by the switch entry's label.
                String tmp = InfoActivity.getUrl((String)start_tv_switch_btn_txt.getText());
                infoWebView.getSettings().setDefaultTextEncodingName("gbk");
                infoWebView.loadUrl(tmp);
                
                ViewGroup viewParent = (ViewGroup)infoWebView.getParent();
                if( viewParent != null ){  
                    viewParent.removeView(infoWebView);  
                   }
                 startLayout.removeAllViews();
                 startLayout.addView(infoWebView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);           	
            	
            }
        });

    }

    // 监听Back键，判断当否为返回键的按下。
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean handled = false;
        switch (keycode) {
        case KeyEvent.KEYCODE_BACK:
            // 判断当前显示的是具体实现界面还是目录主界面
            if (menuLayout.getParent() == startLayout) {            
		   //主界面按返回键退出
            	onStop();
                finish();
                
            } else {
                // 返回标题选择界面
                startLayout.removeAllViews();
                InfoActivity.escapeFromParent(menuLayout);
                startLayout.addView(menuLayout);
                
            }  
            // Back is consumed in both branches.
            handled =  true; 
            break;
        default:
            // Other keys get default handling, but false is returned whatever its result.
            super.onKeyDown(keycode, event);
            break;

        }
        return handled;
    }   
    
    /**
     * Same decision as the back key, shaped as a click handler; the View argument is not read.
     */
    public void infoBackPressed(View view){
    	if(menuLayout.getParent() == startLayout)
    	{
            onStop();
            finish();
            
        } else {
            // 返回标题选择界面
            startLayout.removeAllViews();
            InfoActivity.escapeFromParent(menuLayout);
            startLayout.addView(menuLayout);
            
        } 

            
    }

}
