/*
 * A collapsible panel that shows the current render device in one row and, when expanded, the
 * other known devices plus an optional searching row. updateData merges each new device list into
 * mData, keeping known devices in their old order so that index 0, the current render, stays put
 * where it can. renderExpand, renderPickUp, setSearch and updateData animate the root height with
 * DropAnimation to a whole number of rows and call changeBgLocation so the background follows. The
 * flags isExpand and isSearch together decide which rows are visible. The listener hears of expand
 * and collapse, refresh requests, automatic current-render changes and user picks.
 */
package com.bellatra.android.apps.tvremote.share;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.myremote.constType;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the selected row, the arrow button and the no-render text,
 * all registered in the constructor.
 */
public class RenderView extends LinearLayout implements View.OnClickListener{
    private final static String TAG = "RenderView";
    
    private LinearLayout mRenderSearch;
    
    private RelativeLayout mRenderView;
    
    private TextView mSearchTxt;
    
    private TextView mRenderTitle;
    
    private ListView mRendersListView = null;
    
    /** Index 0 is the selected render; the list view shows the remaining entries. */
    private List<DlnaDeviceInfo> mData = new ArrayList<DlnaDeviceInfo>();
    
    private TextView mSelectedRenderName;
    private ImageView mSelectedRenderIcon;
    
    private RenderAdapter mAdapter = null;
    
    private RelativeLayout mSelectedRender;
    private View mLine;
    private ImageView mBg;
    
    private FrameLayout mBgFrame;
    
    private TextView mNoRender;
    
    private RelativeLayout mRootView;
    /**
     * Starts at 192 but is overwritten twice in the constructor: first from the dimension
     * resource, then by multiScreenSupport. The value from constType.getYValue(192) is the one
     * that holds. Every panel height in this class is a multiple of it.
     */
    private int RENDERS_ROW_HEIGHT = 192;
    
    private DropAnimation mAnim;
    /**
     * These hold the udn of the render at index 0 before and after updateData; comparing them
     * decides whether onRenderAutoChanged fires.
     */
    private String mPreDeviceId;
    private String mCurrentDeviceId;
    /**
     * The panel never grows beyond this many device rows. The list view is capped one row lower,
     * because the selected device has its own row above it.
     */
    private static final int MAX_RENDER_SHOW = 5;
    
    public RenderView(Context context,AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater inflater = 
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.render_view, this);
        RENDERS_ROW_HEIGHT = (int) getContext().getResources().getDimension(R.dimen.renderer_row_height);
        Log.v(TAG,"RenderView() ==>get RENDERS_ROW_HEIGHT is "+RENDERS_ROW_HEIGHT);
        // mBtn is declared further down with the other state fields.
        mBtn = (ImageView)findViewById(R.id.render_btn);
        mRootView = (RelativeLayout)findViewById(R.id.render_root);
        mRenderSearch = (LinearLayout)findViewById(R.id.render_search);
        mNoRender = (TextView)findViewById(R.id.no_render);
        mSelectedRenderName = (TextView)findViewById(R.id.itemtext);
        mSelectedRenderIcon = (ImageView)findViewById(R.id.render_item_icon);
        mSelectedRender = (RelativeLayout)findViewById(R.id.select_render);
        mSelectedRender.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        mLine = (View)findViewById(R.id.line);
        mBg = (ImageView)findViewById(R.id.render_bg);
        mBgFrame = (FrameLayout)findViewById(R.id.bgFrame);
        mRendersListView = (ListView)findViewById(R.id.render_list);
        mAdapter = new RenderAdapter(context);
        mRendersListView.setAdapter(mAdapter);
        // List position p maps to mData index p+1 because index 0 is shown in the selected row.
        // The clicked entry is swapped with index 0. For example, with [A,B,C], a tap on position
        // 1 gives [C,B,A], and C becomes current.
        mRendersListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Taps are ignored unless the panel is expanded.
                if(isExpand){
                    mSelectedRenderName.setText(mData.get(position+1).Name);
                    // Updating mCurrentDeviceId here means a later updateData that keeps C first
                    // sees no change, so onRenderAutoChanged does not fire for a pick the user
                    // made.
                    mCurrentDeviceId = mData.get(position+1).udn;
                    DlnaDeviceInfo tempInfo = mData.get(0);
                    mData.set(0, mData.get(position+1));
                    mData.set(position+1, tempInfo);
                    mAdapter.notifyDataSetChanged();
                    // renderPickUp already calls onRenderListPickUp, so the listener hears about
                    // the collapse before onRenderSelectedByUser.
                    renderPickUp();
                    if (mListener!=null) {
                        mListener.onRenderSelectedByUser(mData.get(0));
                    }
                }
            }
        });
        mSearchTxt = (TextView)findViewById(R.id.render_search_txt);
        mRenderTitle = (TextView)findViewById(R.id.render_text);
        mRenderView = (RelativeLayout)findViewById(R.id.render_view);
        // Starts with only the searching row visible, matching isSearch starting true and mData
        // starting empty.
        mRenderView.setVisibility(View.GONE);
        mRenderSearch.setVisibility(View.VISIBLE);
        mNoRender.setVisibility(View.GONE);
        mNoRender.setOnClickListener(this);
        // This must come after every findViewById above, since it rewrites those views' layout
        // params. The background is then placed for a one-row panel.
        multiScreenSupport();
        changeBgLocation(RENDERS_ROW_HEIGHT);
    }
    
    /**
     * Sizes every view through constType's getXValue, getYValue and getTextSize, from fixed design
     * values. Row-like views all get RENDERS_ROW_HEIGHT so that row counts match pixel heights.
     */
    private void multiScreenSupport(){
        RENDERS_ROW_HEIGHT = constType.getYValue(192);
        Log.v(TAG,"multiScreenSupport() ==>set RENDERS_ROW_HEIGHT to "+RENDERS_ROW_HEIGHT);
        // The casts rely on these views sitting in RelativeLayouts. mRootView is the exception: it
        // was inflated straight into this LinearLayout, so its params are LinearLayout params.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)mRenderSearch.getLayoutParams();
        rlp.height = RENDERS_ROW_HEIGHT;
        mRenderSearch.setLayoutParams(rlp);
        
        mSearchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
        
        rlp = (RelativeLayout.LayoutParams)mNoRender.getLayoutParams();
        rlp.height = RENDERS_ROW_HEIGHT;
        mNoRender.setLayoutParams(rlp);
        mNoRender.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
        
        rlp = (RelativeLayout.LayoutParams)mBtn.getLayoutParams();
        rlp.width = constType.getYValue(64);
        rlp.height = constType.getYValue(64);
        rlp.rightMargin = constType.getXValue(64);
        rlp.topMargin = constType.getYValue(64);
        mBtn.setLayoutParams(rlp);
        
        rlp = (RelativeLayout.LayoutParams)mRenderTitle.getLayoutParams();
        rlp.width = constType.getXValue(184);
        rlp.height = RENDERS_ROW_HEIGHT;
        rlp.leftMargin = constType.getXValue(64);
        mRenderTitle.setLayoutParams(rlp);
        mRenderTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
        rlp = (RelativeLayout.LayoutParams)mRendersListView.getLayoutParams();
        rlp.width = constType.getXValue(732);
        rlp.leftMargin = constType.getXValue(36);
        mRendersListView.setLayoutParams(rlp);
        rlp = (RelativeLayout.LayoutParams)mSelectedRender.getLayoutParams();
        rlp.width = constType.getXValue(732);
        rlp.height = RENDERS_ROW_HEIGHT;
        rlp.leftMargin = constType.getXValue(36);
        mSelectedRender.setLayoutParams(rlp);
        
        rlp = (RelativeLayout.LayoutParams)mSelectedRenderIcon.getLayoutParams();
        rlp.width = constType.getYValue(56);
        rlp.height = constType.getYValue(56);
        mSelectedRenderIcon.setLayoutParams(rlp);
        
        rlp = (RelativeLayout.LayoutParams)mSelectedRenderName.getLayoutParams();
        rlp.width = constType.getXValue(620);
        rlp.leftMargin = constType.getXValue(28);
        rlp.rightMargin = constType.getXValue(92);
        mSelectedRenderName.setLayoutParams(rlp );
        mSelectedRenderName.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
        
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mRootView.getLayoutParams();
        llp.height = RENDERS_ROW_HEIGHT;
        mRootView.setLayoutParams(llp);
        rlp = (RelativeLayout.LayoutParams)mBgFrame.getLayoutParams();
        // The background frame and image are both made getYValue(1920) tall. changeBgLocation then
        // slides the image within them by changing its top margin.
        rlp.height = constType.getYValue(1920);
        mBgFrame.setLayoutParams(rlp);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)mBg.getLayoutParams();
        flp.height = constType.getYValue(1920);
        mBg.setLayoutParams(flp);
    }
    
    /**
     * Cached in each row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder{
        ImageView icon;
        TextView name;
        TextView desp;
    }
    
    /**
     * Shows mData from index 1 onward, because index 0 is in the selected row.
     */
    public class RenderAdapter extends BaseAdapter{
        private LayoutInflater mInflater;

        public RenderAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // With 0 or 1 devices there are no list rows; for example, 3 devices give 2 rows.
            return mData==null || mData.size()<=1 ? 0 : mData.size()-1;
        }

        @Override
        public Object getItem(int position) {
            // The click handler reads mData by position directly, not through getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When there are fewer than two entries, getCount is 0, so this branch covers every
            // row the list asks for.
            if (mData!=null && mData.size()>1) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.share_render_item, null);
                    holder = new ViewHolder();
                    holder.name = (TextView) convertView.findViewById(R.id.itemtext);
                    holder.icon = (ImageView) convertView.findViewById(R.id.render_item_icon);
                    convertView.setTag(holder);
                    // Sizing is applied only when a row is first inflated. Recycled rows keep the
                    // params they were given then.
                    multiScreenSupport(convertView);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.name.setText(mData.get(position+1).Name);
                return convertView;
            }
            return null;
        }
        
        private void multiScreenSupport(View v){
            // Each row is exactly RENDERS_ROW_HEIGHT tall, so the list height set in renderExpand
            // (rows × row height) shows whole rows.
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    RENDERS_ROW_HEIGHT);
            v.setLayoutParams(p);
            TextView name = (TextView) v.findViewById(R.id.itemtext);
            ImageView icon = (ImageView) v.findViewById(R.id.render_item_icon);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)icon.getLayoutParams();
            rlp.width = constType.getYValue(56);
            rlp.height = constType.getYValue(56);
            icon.setLayoutParams(rlp);

            rlp = (RelativeLayout.LayoutParams)name.getLayoutParams();
            rlp.width = constType.getXValue(620);
            rlp.leftMargin = constType.getXValue(28);
            rlp.rightMargin = constType.getXValue(92);
            name.setLayoutParams(rlp);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
        }
    }

    private ImageView mBtn;
    private boolean isExpand = false;
    /**
     * When true, an extra searching row is shown while expanded, and the panel can expand even
     * with a single device.
     */
    private boolean isSearch = true;
    
    public interface RenderInterface{
        void onRenderListExpanded();
        void onRenderListPickUp();
        void refreshRender();
        void onRenderAutoChanged(DlnaDeviceInfo info);
        void onRenderSelectedByUser(DlnaDeviceInfo info);
    }
    
    private RenderInterface mListener;
    
    public void setListener(RenderInterface listener){
        mListener = listener;
    }
    
    /**
     * Returns the entry at index 0, or null when no devices are known.
     */
    public DlnaDeviceInfo getCurrentRender(){
        return mData!=null && !mData.isEmpty() ? mData.get(0):null;
    }
    
    /**
     * Swaps the arrow image and shows the divider line only while expanded.
     */
    private void setExpandState(boolean expand){
        if (expand) {
            mBtn.setImageResource(R.drawable.arrow_under);
            mLine.setVisibility(View.VISIBLE);
        }else {
            mBtn.setImageResource(R.drawable.arrow_on);
            mLine.setVisibility(View.GONE);
        }
    }
    
    public void renderExpand(){
        // Expands only if the panel is collapsed and has data. A single device with no searching
        // row is excluded, because there would be nothing to show below it.
        if (!isExpand && mData!=null && !mData.isEmpty() && !(!isSearch && mData.size()==1)) {
            if (mListener!=null) {
                mListener.onRenderListExpanded();
            }
            if (isSearch) {
                mRenderSearch.setVisibility(View.VISIBLE);
            }
            isExpand = true;
            setExpandState(true);
            mRenderSearch.setVisibility(isSearch ? View.VISIBLE : View.GONE);
            mNoRender.setVisibility(View.GONE);
            mRendersListView.setVisibility(mData.size()>1 ? View.VISIBLE : View.GONE);
            mRenderView.setVisibility(View.VISIBLE);
            int desH;
            // Beyond five devices, the list is held to four rows and scrolls.
            if (mData.size()>MAX_RENDER_SHOW) {
                mRendersListView.getLayoutParams().height = RENDERS_ROW_HEIGHT*(MAX_RENDER_SHOW-1);
            }
            // The target height counts the selected row, the list rows and, when searching, the
            // searching row. With a row height of 192 and 3 devices: searching gives 4×192=768,
            // not searching gives 576, and 7 devices while searching cap at 6×192=1152.
            if (isSearch) {
                desH = mData.size()>MAX_RENDER_SHOW ? RENDERS_ROW_HEIGHT*(MAX_RENDER_SHOW+1) : RENDERS_ROW_HEIGHT*(mData.size()+1);
            }else {
                desH = mData.size()>MAX_RENDER_SHOW ? RENDERS_ROW_HEIGHT*MAX_RENDER_SHOW : RENDERS_ROW_HEIGHT*(mData.size());
            }
            // Clears any running height animation before attaching a new one from the current
            // height.
            mRootView.clearAnimation();
            mAnim = new DropAnimation(mRootView,mRootView.getHeight(), desH);
            mRootView.setAnimation(mAnim);
            changeBgLocation(desH);
        }
    }
    
    /** Shifts the background image so that it matches the given panel height in rows. */
    private void changeBgLocation(int h){
        // index is the number of whole rows in h, found by integer division. If the row height
        // were 0, index stays 1 to avoid dividing by zero.
        int index = 1;
        if (RENDERS_ROW_HEIGHT !=0) {
            index = h/RENDERS_ROW_HEIGHT;
        }else {
            Log.e(TAG, "changeBgLocation() ==> RENDERS_ROW_HEIGHT is 0");
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mBg.getLayoutParams();
        // Uses the design value 192, not RENDERS_ROW_HEIGHT, because getYValue scales the result.
        // For example, one row gives a top margin of -getYValue(1728), and four rows give
        // -getYValue(1152).
        flp.topMargin = -constType.getYValue(1920-index*192);
        mBg.setLayoutParams(flp);
    }
    
    public void renderPickUp(){
        // Uses the same guard as renderExpand, but requires the panel to be expanded.
        if (isExpand && mData!=null && !mData.isEmpty() && !(!isSearch && mData.size()==1)) {
            if (mListener!=null) {
                mListener.onRenderListPickUp();
            }
            isExpand = false;
            setExpandState(false);
            // The list and searching row are hidden at once; only the selected row stays visible
            // while the height shrinks to one row.
            mRendersListView.setVisibility(View.GONE);
            mRenderSearch.setVisibility(View.GONE);
            mRootView.clearAnimation();
            mAnim = new DropAnimation(mRootView, mRootView.getHeight(),RENDERS_ROW_HEIGHT);
            mRootView.setAnimation(mAnim);
            changeBgLocation(RENDERS_ROW_HEIGHT);
        }
    }
    
    /**
     * Collapses without animation by setting the root height straight to one row.
     */
    public void resetToDefault(){
        Log.w(TAG, "resetToDefault****************************************");
        isExpand = false;
        // With no devices, the panel shows either the searching row or the no-render text,
        // depending on isSearch.
        if (mData.isEmpty()) {
            if (isSearch) {
                mRenderSearch.setVisibility(View.VISIBLE);
                mNoRender.setVisibility(View.GONE);
            }else {
                mRenderSearch.setVisibility(View.GONE);
                mNoRender.setVisibility(View.VISIBLE);
            }
            mRenderView.setVisibility(View.GONE);
        }else {
            // A single device with search off has nothing to expand into, so the arrow is hidden.
            if (!isSearch && mData.size()==1) {
                mBtn.setVisibility(View.GONE);
            }else {
                mBtn.setVisibility(View.VISIBLE);
                setExpandState(false);
            }
            mRenderSearch.setVisibility(View.GONE);
            mNoRender.setVisibility(View.GONE);
            mRenderView.setVisibility(View.VISIBLE);
            mRendersListView.setVisibility(View.GONE);
        }
        // The listener is told of a collapse even if the panel was already collapsed.
        if (mListener!=null) {
            mListener.onRenderListPickUp();
        }
        mRootView.clearAnimation();
        mRootView.getLayoutParams().height = RENDERS_ROW_HEIGHT;
        mRootView.requestLayout();
        changeBgLocation(RENDERS_ROW_HEIGHT);
    }

    public void setSearch(boolean isSearch){
        // Does nothing when the flag is unchanged.
        if (this.isSearch != isSearch) {
            this.isSearch = isSearch;
            mRootView.getHeight();
            if (isSearch) {
                if (isExpand) {
                    mRenderSearch.setVisibility(View.VISIBLE);
                    mRootView.clearAnimation();
                    // Grows by the searching row. For example, 3 devices give (3+1)×row height.
                    int desH = (mData.size()+1)*RENDERS_ROW_HEIGHT;
                    mAnim = new DropAnimation(mRootView, mRootView.getHeight(),desH);
                    mRootView.setAnimation(mAnim);
                    changeBgLocation(desH);
                }else {
                    if (mData!=null && !mData.isEmpty()) {
                        mRenderView.setVisibility(View.VISIBLE);
                        mRenderSearch.setVisibility(View.GONE);
                        mNoRender.setVisibility(View.GONE);
                        mBtn.setVisibility(View.VISIBLE);
                        setExpandState(false);
                    }else {
                        mRenderView.setVisibility(View.GONE);
                        mRenderSearch.setVisibility(View.VISIBLE);
                        mNoRender.setVisibility(View.GONE);
                    }

                }
            }else {
                if (mData!=null && !mData.isEmpty() ) {
                    // Leaving search while expanded drops one row, the searching row, but only
                    // when the panel is taller than one row.
                    if (isExpand && mRootView.getHeight()>RENDERS_ROW_HEIGHT) {
                        mRootView.clearAnimation();
                        int desH = mRootView.getHeight()-RENDERS_ROW_HEIGHT;
                        mAnim = new DropAnimation(mRootView, mRootView.getHeight(), desH);
                        mRootView.setAnimation(mAnim);
                        changeBgLocation(desH);
                    }
                    // A single device without search cannot expand, so the arrow is hidden and
                    // reset to its collapsed image.
                    if (mData.size()==1) {
                        mBtn.setVisibility(View.GONE);
                        setExpandState(false);
                    }
                    mRenderSearch.setVisibility(View.GONE);
                    Log.d(TAG, "setSearch mRootView*************************:"+mRootView.getHeight());
                }else {
                    mRenderView.setVisibility(View.GONE);
                    mRenderSearch.setVisibility(View.GONE);
                    mNoRender.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    public boolean isExpanding(){
        return isExpand;
    }

    public void updateData(List<DlnaDeviceInfo> data) {
        // The previous current id is saved before the merge, for the change check at the end.
        mPreDeviceId = mCurrentDeviceId;
        if (data!=null && !data.isEmpty()) {
            int len = mData==null ? 0:mData.size();
            Log.d(TAG, "updateData() ==> mData length = "+ len);
            // Devices already known keep their previous order; newly found ones are appended.
            List<DlnaDeviceInfo> sameData = new ArrayList<DlnaDeviceInfo>();
            List<DlnaDeviceInfo> diffData = new ArrayList<DlnaDeviceInfo>();
            // diffData starts as a copy of every incoming entry. Entries matched to a known device
            // are moved out of it below.
            for (int i=0; i<data.size(); i++) {
                diffData.add(data.get(i));
                Log.v(TAG, "updateData() ==> add diff "+data.get(i).Name);
            }
            // The outer loop follows the old mData order, so known devices keep their old
            // positions and only the first incoming match per old entry is taken. A matched entry
            // with no icon inherits the old one. For example, old [A,B] and new [C,B,A] give same
            // [A,B] and diff [C], so mData becomes [A,B,C].
            for (int i=0; i<len; i++) {
                for (int j=0; j<data.size(); j++) {
                    if (data.get(j).udn.equals(mData.get(i).udn)) {
                        if (data.get(j).icon==null) {
                            data.get(j).icon = mData.get(i).icon;
                        }
                        sameData.add(data.get(j));
                        Log.i(TAG, "updateData() ==> add same"+data.get(j).Name);
                        diffData.remove(data.get(j));
                        Log.v(TAG, "updateData() ==> diff remove "+data.get(j).Name);
                        break;
                    }
                }
            }
            Log.i(TAG, "same:"+sameData.size()+",diff:"+diffData.size()+",new:"+data.size());
            sameData.addAll(diffData);
            
            mData.clear();
            mData.addAll(sameData);
            // The current render is whatever is first after the merge; it is unchanged whenever
            // the old current device is still in the list.
            mCurrentDeviceId = mData.get(0).udn;
            Log.v(TAG, "updateData() ==> set mCurrentDeviceId:"+mCurrentDeviceId);
            mAdapter.notifyDataSetChanged();
            mSelectedRenderName.setText(mData.get(0).Name);
            // While collapsed, only the selected row shows, and the arrow follows the same
            // single-device rule as resetToDefault.
            if(!isExpand){
                mRenderView.setVisibility(View.VISIBLE);
                mRenderSearch.setVisibility(View.GONE);
                mNoRender.setVisibility(View.GONE);
                mRendersListView.setVisibility(View.GONE);
                if (!isSearch && mData.size()==1) {
                    mBtn.setVisibility(View.GONE);
                }else {
                    mBtn.setVisibility(View.VISIBLE);
                    setExpandState(false);
                }
            }else {
                // If the panel is expanded but now holds one device without search, it is forced
                // to the collapsed state. The animation below then shrinks it to one row.
                if (mData.size()==1 && !isSearch) {
                    isExpand = false;
                    mRenderSearch.setVisibility(View.GONE);
                    mRendersListView.setVisibility(View.GONE);
                    if (mListener!=null) {
                        mListener.onRenderListPickUp();
                    }
                    mBtn.setVisibility(View.GONE);
                    setExpandState(false);
                }else {
                    mRenderSearch.setVisibility(View.VISIBLE);
                    mRendersListView.setVisibility(View.VISIBLE);
                }
                mNoRender.setVisibility(View.GONE);
                mRenderView.setVisibility(View.VISIBLE);
                int desH;
                // Uses the same row formula as renderExpand: with a row height of 192, 4 devices
                // while searching give 5×192=960, and more than five cap at 6 rows.
                if (isSearch) {
                    desH = RENDERS_ROW_HEIGHT * (mData.size()+1);
                    if(mData.size()>MAX_RENDER_SHOW){
                        desH = RENDERS_ROW_HEIGHT * (MAX_RENDER_SHOW+1);
                    }
                }else {
                    desH = RENDERS_ROW_HEIGHT * (mData.size());
                    if(mData.size()>MAX_RENDER_SHOW){
                        desH = RENDERS_ROW_HEIGHT * (MAX_RENDER_SHOW);
                    }
                }
                Log.d(TAG, "updateData  DropAnimation*************************************"+desH+","+RENDERS_ROW_HEIGHT+","+isExpand);
                mRootView.clearAnimation();
                mAnim = new DropAnimation(mRootView,mRootView.getHeight(), desH);
                mRootView.setAnimation(mAnim);
                changeBgLocation(desH);
            }
        }else {
            // An empty or null list clears everything. If the panel was expanded, it also animates
            // back to one row.
            mData.clear();
            mCurrentDeviceId = null;
            mAdapter.notifyDataSetChanged();
            if (isSearch) {
                mRenderSearch.setVisibility(View.VISIBLE);
                mNoRender.setVisibility(View.GONE);
            }else {
                mRenderSearch.setVisibility(View.GONE);
                mNoRender.setVisibility(View.VISIBLE);
            }
            mRenderView.setVisibility(View.GONE);
            if (isExpand) {
                isExpand = false;
                if (mListener!=null) {
                    mListener.onRenderListPickUp();
                }
                mRootView.clearAnimation();
                mAnim = new DropAnimation(mRootView, mRootView.getHeight(), RENDERS_ROW_HEIGHT);
                mRootView.setAnimation(mAnim);
                changeBgLocation(RENDERS_ROW_HEIGHT);
            }
        }
        Log.w(TAG, "preId:"+mPreDeviceId+"currentId:"+mCurrentDeviceId);

        // Notify only when the current render actually changed.
        if((mPreDeviceId != null && mCurrentDeviceId!=null && mPreDeviceId.equals(mCurrentDeviceId))
                || (mPreDeviceId == null && mCurrentDeviceId==null)){

        }else{
            if (mListener!=null) {
                DlnaDeviceInfo info = null;
                if (mData!=null && !mData.isEmpty()) {
                    info = mData.get(0);
                }
                mListener.onRenderAutoChanged(info);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The selected row and the arrow button both toggle between expanded and collapsed.
        if(v==mSelectedRender){
            if(isExpand){
                renderPickUp();
            }else{
                renderExpand();
            }
        }else if(v==mBtn){
            if(isExpand){
                renderPickUp();
            }else{
                renderExpand();
            }
        }else if(v==mRenderSearch){
            renderPickUp();
        }else if(v==mNoRender){
            // Tapping the no-render text sets isSearch directly, not through setSearch, shows the
            // searching row and asks the listener to refresh the device list.
            isSearch = true;
            mNoRender.setVisibility(View.GONE);
            mRenderSearch.setVisibility(View.VISIBLE);
            if(mListener!=null){
                mListener.refreshRender();
            }
        }
    }
}
