/*
 * Holds app-wide constants and static helpers: intent action names, preference keys and their
 * defaults, UPnP class strings and the time placeholder. The scaling helpers convert sizes given
 * for a 1080x1920 design screen into pixels of the device's screen, for a single value, a whole
 * view tree or a drawable. Other helpers shuffle a copy of a browse list, normalize playback time
 * strings and convert them to and from milliseconds, and classify a browse element as music,
 * picture or video from its protocol info. Every member is static, and the class keeps no mutable
 * state.
 */
package com.bellatra.android.apps.tvremote.myremote;

import TPV.JNI.DLNA.BrowseListElement;
import TPV.JNI.DLNA.BrowseListElementRes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bellatra.android.apps.tvremote.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class constType {

    /**
     * Broadcast action names; each *_SUCCESS name pairs with the request name just above it.
     */
    public final static String LOCAL_SERVER_ACTION_END = "com.xmic.simplyShare.localServerActionEnd";

    public final static String START_DMS_BROACAST = "com.xmic.simplyShare.startDms";

    public final static String START_DMS_SUCCESS_BROACAST = "com.xmic.simplyShare.startDmsSuccess";

    public final static String STOP_DMS_BROACAST = "com.xmic.simplyShare.stopDms";

    public final static String STOP_DMS_SUCCESS_BROACAST = "com.xmic.simplyShare.stopDmsSuccess";

    public final static String ACTION_ERR_BROACAST = "com.xmic.simplyShare.actionErr";

    public final static String SET_LOCAL_SERVER_NAME_BROACAST = "com.xmic.simplyShare.setLocalServerName";

    public final static String SET_LOCAL_SERVER_NAME_SUCCESS_BROACAST = "com.xmic.simplyShare.setServerNameSuccess";

    public final static String KEY_SERVER_NAME = "ServerName";
    
    public final static String KEY_PICTURE_PLAY_INTERVAL = "PicturePlayInterval";

    public final static String KEY_DMS_STATE = "DmsState";

    public final static String DEFAULT_LOCAL_SERVER_NAME = "MyDevice";
    
    /**
     * The default of 10 lies inside the 5 to 30 range set by the two limits below.
     */
    public final static int DEFAULT_PICTURE_PLAY_INTERVAL = 10;
    
    public final static int MAX_PICTURE_PLAY_INTERVAL = 30;
    
    public final static int MIN_PICTURE_PLAY_INTERVAL = 5;

    public final static String PREFERENCE_FILE_NAME = "SimplyShare_info" ;

    public final static String UPNPCLASS_SERVER_CONTAINTER = "object.container";

    /**
     * The user container class begins with the server container class string.
     */
    public final static String UPNPCLASS_USER_CONTAINTER = "object.container.storageFolder";
    
    /**
     * Shown when a time is unknown. getFomatedTime returns it for null or unparsable input, and
     * converHHMMSSToMs turns it into 0.
     */
    public final static String DEFAULT_TIME_VALUE = "--:--:--";

    /** The screen the share screens' sizes are given for, in pixels. */
    private final static int DESIGN_WIDTH = 1080;

    private final static int DESIGN_HEIGHT = 1920;

    /** A width in design pixels, in this screen's pixels. */
    static public int getXValue(int x) {
        // Uses the whole display's metrics from system resources. The float cast avoids integer
        // division: on a 720-wide screen, 100 gives round(100 * 720 / 1080) = round(66.67) = 67.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        return Math.round(x * (float) width / DESIGN_WIDTH);
    }

    /** A height in design pixels, in this screen's pixels. */
    static public int getYValue(int y) {
        // On a 1280-tall screen, 300 gives round(300 * 1280 / 1920) = 200.
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return Math.round(y * (float) height / DESIGN_HEIGHT);
    }

    /** A text size in design pixels, in this screen's pixels (scaled as widths are). */
    static public int getTextSize(int size) {
        return getXValue(size);
    }

    /**
     * Scales a view and every view inside it from design pixels: each fixed width, height and
     * margin of their layout params.
     */
    static public void multiScreenSupport(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null) {
            // Only positive sizes are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 stay
            // as they are. Each call scales again, so a view tree must pass through here only
            // once.
            if (lp.width > 0) {
                lp.width = getXValue(lp.width);
            }
            if (lp.height > 0) {
                lp.height = getYValue(lp.height);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(getXValue(mlp.leftMargin), getYValue(mlp.topMargin),
                        getXValue(mlp.rightMargin), getYValue(mlp.bottomMargin));
            }
            // Setting the params back applies the new sizes to the view.
            v.setLayoutParams(lp);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Depth-first recursion covers every descendant, not only the direct children.
            for (int i = 0; i < group.getChildCount(); i++) {
                multiScreenSupport(group.getChildAt(i));
            }
        }
    }

    /**
     * The drawable drawn at its size scaled to this screen, both sides as widths, so it keeps its
     * shape.
     */
    static public Drawable zoomDrawable(Drawable drawable) {
        // The height also uses getXValue, which keeps the aspect ratio: on a 1440-wide screen,
        // 40x20 becomes 53x27. Math.max keeps both sides at least 1, since createBitmap needs
        // positive sizes and a drawable with no intrinsic size reports -1.
        int width = Math.max(1, getXValue(drawable.getIntrinsicWidth()));
        int height = Math.max(1, getXValue(drawable.getIntrinsicHeight()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /** A dialog that shows the message with an OK button that closes it. */
    static public Dialog getNormalDialog(Context context, String msg) {
        // A null click listener still closes the dialog when OK is pressed.
        return new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(R.string.ok, null).create();
    }

    static public List<BrowseListElement> getShuffleList(List<BrowseListElement> browseList) {
        // Null or empty input gives null, not an empty list.
        if (browseList == null || browseList.size() == 0) {
            return null ;
        }
        // Works on a copy, so the caller's list keeps its order.
        List<BrowseListElement> shuffleList = new ArrayList<BrowseListElement>() ;
        for (int i = 0; i < browseList.size(); i++) {
            shuffleList.add(browseList.get(i)) ;
        }
        
        if (shuffleList.size() == 1) {
            return shuffleList;
        }
        // Fisher-Yates from the end: step i picks d in [0, size - i) and swaps it into position
        // size - i - 1. With 3 items, position 2 is drawn from all three, position 1 from the
        // first two, and the last step swaps position 0 with itself.
        for (int i = 0; i < shuffleList.size(); i++) {
            Random random = new Random();
            int d = random.nextInt(shuffleList.size() - i);
            BrowseListElement element = shuffleList.get(d) ;
            shuffleList.set(d, shuffleList.get(shuffleList.size() - i - 1)) ;
            shuffleList.set(shuffleList.size() - i - 1, element) ;
            
            Log.w("constType", "shuffle list d = " + d);
        }
        return shuffleList ;
    }

    static public String getFomatedTime(String time) {
        if (time != null) {
            time = time.trim();
            // "NOT_IMPLEMENTED" becomes the placeholder, and the placeholder then fails the parse
            // below, so the result is the placeholder again.
            if (time.equals("NOT_IMPLEMENTED")) {
                time = DEFAULT_TIME_VALUE;
            } else {
                // Every '+' and '-' is removed and any fraction after '.' is dropped: "+1:2:3.45"
                // becomes "1:2:3".
                time = time.replace("+", "");
                time = time.replace("-", "");
                int index = time.indexOf(".");
                if (index != -1) {
                    time = time.substring(0, index);
                }
            }
            Log.w("constType", "time:" + time);
            // split drops trailing empty strings, so "--:--:--", which is "::" once the dashes are
            // gone, gives no fields and takes the first branch.
            String []timea = time.split(":");
            if (timea.length == 0) {
                time = DEFAULT_TIME_VALUE;
            } else if(timea.length == 1) {
                try {
                    int t = Integer.parseInt(timea[0]);
                    String second = t<10? "0" + t : String.valueOf(t);
                    time = "00"  +":"+"00" + ":" + second;
                } catch (Exception e) {
                    time = DEFAULT_TIME_VALUE;
                }
            } else if(timea.length == 2) {
                try {
                    int t1 = Integer.parseInt(timea[0]);
                    String minute = t1<10? "0" + t1 : String.valueOf(t1);
                    int t2 = Integer.parseInt(timea[1]);
                    String second = t2<10? "0" + t2 : String.valueOf(t2);
                    time = "00" + ":" + minute + ":" + second;
                } catch (Exception e) {
                    time = DEFAULT_TIME_VALUE;
                }
            } else {
                // Only the first three fields are used; any further ones are ignored. A field that
                // is not a number, including an empty one, gives the placeholder.
                try {
                    int t1 = Integer.parseInt(timea[0]);
                    String hour = t1<10? "0" + t1 : String.valueOf(t1);
                    int t2 = Integer.parseInt(timea[1]);
                    String minute = t2<10? "0" + t2 : String.valueOf(t2);
                    int t3 = Integer.parseInt(timea[2]);
                    String second = t3<10? "0" + t3 : String.valueOf(t3);
                    time =  hour + ":" + minute + ":" + second;
                } catch (Exception e) {
                    time = DEFAULT_TIME_VALUE;
                }
            }
        } else {
            time = DEFAULT_TIME_VALUE;
        }
        return time;
    }

    /**
     * Milliseconds of a time such as "01:02:03", "1:02:03.500" or "02:03". Null, "--:--:--" and any
     * other text that is no time give 0.
     */
    static public int converHHMMSSToMs(String time) {
        if (time == null) {
            return 0;
        }
        double seconds = 0;
        try {
            for (String field : time.trim().split(":")) {
                // Horner steps in base 60: "1:02:03.500" goes 1, then 62, then 3723.5 seconds,
                // giving 3723500 ms. Fields are not range-checked, so "90" gives 90000. An empty
                // string or "--" fails to parse and gives 0.
                seconds = seconds * 60 + Double.parseDouble(field);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return (int) Math.round(seconds * 1000);
    }

    /**
     * A time in milliseconds as "hh:mm:ss"; for example 3723500 gives "01:02:03".
     */
    static public String converMsToHHMMSS(int ms) {
        // Leftover milliseconds are dropped, and hours do not wrap at 24: 90000000 gives
        // "25:00:00".
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
    
    // 1 = music, 2 = picture, 3 = video, 0 = unknown
    static public int typeOfMedia(BrowseListElement f) {
        if (f == null) {
            return 0 ;
        }
        BrowseListElementRes [] resList = f.getRes() ;
        if (resList == null) {
            return 0 ;
        }
        String ptc = null;
        // Only the first resource with non-null protocol info is used.
        for (int i = 0; i < resList.length; i++) {
            ptc = resList[i].getProtocolinfo() ;
            if (ptc != null) {
                break ;
            }
        }
        if (ptc != null) {
            // Checked in order audio, image, video by substring, so the first match decides.
            if (ptc.contains("audio")) {
                return 1 ;
            } else if (ptc.contains("image")) {
                return 2 ;
            } else if (ptc.contains("video")) {
                return 3 ;
            } 
        }
        return 0 ;
    }
    
}
