/*
 * Shows an information menu whose entries open help pages inside one WebView, and lets back return
 * from a page to the menu. onCreate inflates the menu into the info container and sets up the
 * WebView. It then fills the static infoList by SAX-parsing the raw information resource through
 * InformationItemHandler. Each page entry's click handler passes its label text to getUrl, which
 * finds the item with that exact title and returns its asset URL, and the WebView then replaces
 * the menu in the container. infoList is static so InfoStartActivity can resolve its own labels
 * through getUrl, which needs onCreate here to have run first.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class InfoActivity extends Activity {

	private ViewGroup menuLayout;
	private ViewGroup infoLayout;
	/**
	 * Static so the static getUrl can serve InfoStartActivity too; it is reassigned on each
	 * onCreate.
	 */
	private static List<InformationItem> infoList;
	private WebView infoWebView;
	
   
    private LinearLayout info_start = null;
    private LinearLayout info_splyShare = null;
    private TextView info_splyShare_txt = null;
    private LinearLayout info_ctrl = null;
    private TextView info_ctrl_txt = null;
    private LinearLayout info_support = null;
    private TextView info_support_txt = null;
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature must come before setContentView or the platform throws; the custom
		// title layout is applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.info);
		
		infoList = new ArrayList<InformationItem>();
		
		//info_menu顶部导航条
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_info);
        
        //info_menu。实现xml到view的转换
        menuLayout = (ViewGroup) LayoutInflater
                .from(this).inflate(R.layout.info_menu, null); 
        
        info_start = (LinearLayout) menuLayout
                .findViewById(R.id.info_start);
        info_splyShare = (LinearLayout) menuLayout
                .findViewById(R.id.info_splShare);
        info_support = (LinearLayout) menuLayout
                .findViewById(R.id.info_support);
        info_ctrl = (LinearLayout) menuLayout
                .findViewById(R.id.info_ctl);
        info_splyShare_txt = (TextView) menuLayout
                .findViewById(R.id.info_splShare_txt);
        info_ctrl_txt = (TextView) menuLayout
                .findViewById(R.id.info_ctl_txt);
        info_support_txt = (TextView) menuLayout
                .findViewById(R.id.info_support_txt);   
        
        // Built in code, so it has no parent until a page entry puts it into infoLayout.
        infoWebView = new WebView(this); 
        infoWebView.getSettings().setJavaScriptEnabled(true);
        // Color 0 is fully transparent, so the layout background shows behind pages.
        infoWebView.setBackgroundColor(0);
        
        //Sets the value of a Layout and Rendering tuning flag
        int density = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
        infoWebView.setVerticalScrollBarEnabled(true);
        infoWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);        
        // Maps density to default zoom: 120 dpi gives CLOSE, 160 gives MEDIUM and 240 gives FAR;
        // any other value, such as 320, keeps the MEDIUM set above.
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
        
        // The menu and the WebView take turns as this container's only child; the back handlers
        // tell which is showing from the WebView's parent.
        infoLayout = (ViewGroup)findViewById(R.id.info);
        infoLayout.addView(menuLayout);
        
        //解析xml文件
        try {        	
        	// parserXML catches its own exceptions, so infoList gets its return value as is: a
        	// full list, a partial one if parsing stopped midway, or null if no parser could be
        	// made.
        	infoList = parserXML();   	
	     } catch (Exception e) {
	            e.printStackTrace();
	     }
      
        
        info_start.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(InfoActivity.this, InfoStartActivity.class);
                startActivity(intent);
            }
        });        
        
        info_splyShare.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {            	
              // The label text is the lookup key and must equal an item's title exactly; with no
              // match getUrl returns null.
              String tmp = getUrl((String)info_splyShare_txt.getText());         
               infoWebView.getSettings().setDefaultTextEncodingName("gbk");
               infoWebView.loadUrl(tmp);
               // Detaching first keeps addView from throwing if the WebView still has a parent;
               // removeAllViews then takes the menu out.
               ViewGroup viewParent = (ViewGroup)infoWebView.getParent();
               if( viewParent != null ){  
                   viewParent.removeView(infoWebView);  
                  }
                infoLayout.removeAllViews();
                infoLayout.addView(infoWebView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);               
            }
        });
               
        info_ctrl.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {            	
            	// Same swap as the share entry, keyed by this label; the logs show the label and
            	// the URL it resolved to.
            	String tmp = getUrl((String)info_ctrl_txt.getText());
            	Log.i("info_ctrl", "(String)info_ctrl_txt.getText()==="+(String)info_ctrl_txt.getText());
            	Log.i("info_ctrl", "String url==="+tmp);
                infoWebView.getSettings().setDefaultTextEncodingName("gbk");
                infoWebView.loadUrl(tmp);
                ViewGroup viewParent = (ViewGroup)infoWebView.getParent();
                if( viewParent != null ){  
                    viewParent.removeView(infoWebView);  
                   }
                 infoLayout.removeAllViews();
                 infoLayout.addView(infoWebView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);               
            }
        }); 
          
        info_support.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	
              String tmp = getUrl((String)info_support_txt.getText());            	
                 
              infoWebView.getSettings().setDefaultTextEncodingName("gbk");
              infoWebView.loadUrl(tmp);
                
                
               ViewGroup viewParent = (ViewGroup) infoWebView.getParent();
               if (viewParent != null) {
                  viewParent.removeView(infoWebView);                 
                  
                }
                infoLayout.removeAllViews();
                infoLayout.addView(infoWebView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);            
                
            }
        });              
        
	}
	  
    //监听Back键
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
    boolean handled = false;
    switch (keycode) {
        case KeyEvent.KEYCODE_BACK:
            //判断当前显示的是具体实现界面还是目录主界面，主界面则返回main界面
           if (infoWebView.getParent() == infoLayout) {
               infoLayout.removeView(infoWebView);
               // The container is already empty here; escapeFromParent guards addView in case the
               // menu has another parent.
               escapeFromParent(menuLayout);
               infoLayout.addView(menuLayout);//返回INFO主界面
            } else {            	
          //主界面按返回键退出
            	onStop();
                finish();
            }
            break;
       
        default:
           // Other keys get the default handling, but its result is dropped and false is returned.
           super.onKeyDown(keycode, event);
           break;

    }
    return handled;
}

	/**
	 * Same toggle as the back key; the View parameter fits a layout click-handler signature and is
	 * not read.
	 */
	public void infoBackPressed(View view){

		if(infoWebView.getParent()==infoLayout)
		{
	            infoLayout.removeView(infoWebView);
	            escapeFromParent(menuLayout); 
	            infoLayout.addView(menuLayout);//返回INFO主界面
	        }else{

	        onStop();
	        finish();
		}

	}//结束info返回到Main
	
	/**
	 * InformationItemHandler appends one InformationItem per item element to the list created
	 * here, and that same list is returned.
	 */
	private List<InformationItem>parserXML()
    {
        // Remains null if creating the parser or reader throws, because the list is made only
        // after both succeed.
        List<InformationItem> InfoItems = null;
        
        SAXParserFactory spf = SAXParserFactory.newInstance();

        SAXParser saxParser;

        try {
            saxParser = spf.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            
            InfoItems = new ArrayList<InformationItem>();

            InformationItemHandler itemHandler = new InformationItemHandler(InfoItems);
            xmlReader.setContentHandler(itemHandler);

            InputSource is = new InputSource(getResources().openRawResource(R.raw.information));
            xmlReader.parse(is);
        }  catch (NullPointerException e) {
            Log.e("Error", "parserXML");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.i("Error", "parserXML");
        }
        
        return InfoItems;
    }
	
	/**
	 * Scans infoList in order and returns the URL of the first item whose title equals t exactly;
	 * a null t or no match gives null. For t equal to the second item's title, the loop stops at i
	 * = 1. infoList must be non-null, so InfoActivity.onCreate has to have run.
	 */
	public static String getUrl(String t)
    {
        Log.w("InfoActivity", "title = " + t);
        if (t!=null){
                 for(int i=0;i<infoList.size();i++){
                 Log.w("InfoActivity", "input title = " + t + " infoList title = " + InfoActivity.infoList.get(i).getTitle());
                if (t.equals(InfoActivity.infoList.get(i).getTitle()))
                  {
                    return InfoActivity.infoList.get(i).getUrl();
                  }
            }
            
        }
        return null;
    }	
	
	/**
	 * Detaches a view from its parent so another container can take it, since addView throws
	 * IllegalStateException for a child that already has one; a null view is ignored.
	 */
	public static void escapeFromParent(View view) {
        if (view != null) {
            // Escape From Parent View
            ViewGroup viewParent = (ViewGroup)view.getParent();
            if( viewParent != null ) {
                viewParent.removeView(view);
            }
        }
    }
	
}
