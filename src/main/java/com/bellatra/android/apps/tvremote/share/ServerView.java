/*
 * A collapsible server picker that shows the selected DLNA device in one header row and drops down
 * a list of the other devices below it. mData is the shared state: index 0 is always the current
 * server, shown in the header, and the adapter lists entries 1 to n-1. updateData merges each new
 * device list into mData while keeping the previous order, and serverExpand and serverPickUp open
 * and close the panel by animating mRootView's height between one row and a computed number of
 * rows. isSearch decides whether an extra searching row is counted and shown, or whether a
 * no-server message appears when the list is empty. ServerInterface callbacks report user picks,
 * automatic changes of the current server, expand and collapse, and refresh requests.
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

public class ServerView extends RelativeLayout implements View.OnClickListener{
    /**
     * Callbacks fired by this view: onServerSelectedByUser from a list item click,
     * onServerAutoChanged from updateData when the head device's udn changes, onServerListExpanded
     * from serverExpand, onServerListPickUp whenever the panel closes, and refreshServer from a
     * tap on the no-server message.
     */
    public interface ServerInterface{
		public void onServerSelectedByUser(DlnaDeviceInfo newServer);
		public void onServerAutoChanged(DlnaDeviceInfo newServer);
		public void onServerListExpanded();
		public void onServerListPickUp();
		public void refreshServer();
    };
    
	private static final String TAG = "ServerView";
	/**
	 * Caps the number of rows used when computing the expanded height. For example, 10 devices
	 * while searching gives (7 + 1) rows, and the ListView scrolls to show the rest.
	 */
	private static final int MAX_SERVER_SHOW = 7;
	
    private ListView mServersListView = null;
    /**
     * Index 0 is the selected server shown in the header row; every other entry is shown by
     * ServerAdapter at its list position plus one.
     */
    private List<DlnaDeviceInfo> mData = new ArrayList<DlnaDeviceInfo>();
    private ServerAdapter mAdapter = null;
    /**
     * Pixel height of one row. It is read from a dimension resource here but overwritten in
     * multiScreenSupport, and every collapsed or expanded height is a multiple of it.
     */
    private int SERVERS_ROW_HEIGHT;
    
    private boolean isExpand = false;
    private ImageView mBtn = null;
    private RelativeLayout mServerView = null;
    private LinearLayout mServerSearch = null;
    private TextView mSelectedServerName = null;
    private ImageView mSelectedServerIcon = null;
    /**
     * True while discovery is running. It starts true to match the searching row made visible in
     * the constructor. When it is set, the expanded panel gets one extra row, and a single device
     * can still be expanded.
     */
    private boolean isSearch = true;
    private RelativeLayout mSelectedServer = null;
    private TextView mNoServer = null;
    private RelativeLayout mRootView = null;
	/**
	 * udn of the head device before and after the latest updateData; comparing the two decides
	 * whether onServerAutoChanged fires.
	 */
	private String mPreDeviceId = null;
	private String mCurrentDeviceId = null;
	private DropAnimation mAnim = null;
	
	private View mLine;
    private ImageView mBg;
    private FrameLayout mBgFrame;
    private TextView mSearchTxt;
    private TextView mServerTitle;
    
    private ServerInterface mListener;

    public ServerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout into this view, so the findViewById calls below find its children.
        inflater.inflate(R.layout.server_view, this);

        SERVERS_ROW_HEIGHT = (int) getContext().getResources().getDimension(
                R.dimen.server_row_height);

        mBtn = (ImageView) findViewById(R.id.server_btn);
        mServerView = (RelativeLayout) findViewById(R.id.server_view);
        mServerSearch = (LinearLayout) findViewById(R.id.server_search);
        mNoServer = (TextView)findViewById(R.id.no_server);
        mSelectedServerName = (TextView)findViewById(R.id.itemtext);
        mSelectedServerIcon = (ImageView)findViewById(R.id.itemicon);
        mSelectedServer = (RelativeLayout) findViewById(R.id.select_server);
        mSelectedServer.setOnClickListener(this);
        
        mLine = (View)findViewById(R.id.line);
        mBg = (ImageView)findViewById(R.id.server_bg);
        mBgFrame = (FrameLayout)findViewById(R.id.bgFrame);
        mServersListView = (ListView) findViewById(R.id.server_list);

        mAdapter = new ServerAdapter(context);
        mServersListView.setAdapter(mAdapter);
        mServersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // List positions are offset by one because the adapter skips index 0. Clicking
                // position 2 swaps mData[3] with mData[0], so the old selection takes the clicked
                // slot. mCurrentDeviceId is updated so that the next updateData, which keeps this
                // order, sees no change and does not report an automatic switch.
                if (isExpand) {
                    mSelectedServerName.setText(mData.get(position + 1).Name);
                    DlnaDeviceInfo info = mData.get(0);
                    mData.set(0, mData.get(position + 1));
                    mData.set(position + 1, info);
                    mCurrentDeviceId = mData.get(0).udn;
                    mAdapter.notifyDataSetChanged();
                    // Collapses before notifying the listener; serverPickUp reports
                    // onServerListPickUp first.
                    serverPickUp();
                    if(mListener!=null){
                    	mListener.onServerSelectedByUser(mData.get(0));
                    }
                }
            }
        });
        mSearchTxt = (TextView)findViewById(R.id.server_search_txt);
        mServerTitle = (TextView)findViewById(R.id.server_text);
        mBtn.setOnClickListener(this);
        mRootView = (RelativeLayout)findViewById(R.id.server_root);
        // Initial state matches isSearch being true with an empty mData: only the searching row is
        // visible.
        mServerView.setVisibility(View.GONE);
        mServerSearch.setVisibility(View.VISIBLE);
        mNoServer.setVisibility(View.GONE);
        mNoServer.setOnClickListener(this);
        multiScreenSupport();
    }
    
    /**
     * Resizes each child for the current screen. Vertical sizes go through constType.getYValue,
     * horizontal sizes through getXValue, and text sizes are set in pixels from getTextSize. It
     * must run after every view above is found, because it casts and rewrites their layout params.
     */
    private void multiScreenSupport(){
    	SERVERS_ROW_HEIGHT = constType.getYValue(192);//192
    	RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mServerSearch.getLayoutParams();
    	rlp.height = SERVERS_ROW_HEIGHT;
    	mServerSearch.setLayoutParams(rlp);
    	mSearchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));//48
    	
    	rlp = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
    	rlp.height = SERVERS_ROW_HEIGHT;
    	mRootView.setLayoutParams(rlp);
    	
    	rlp = (RelativeLayout.LayoutParams) mBgFrame.getLayoutParams();
    	rlp.height = constType.getYValue(1920);//1920
    	mBgFrame.setLayoutParams(rlp);
    	
    	FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mBg.getLayoutParams();
    	flp.height = constType.getYValue(1920);//1920
    	mBg.setLayoutParams(flp);
    	
    	rlp = (RelativeLayout.LayoutParams) mNoServer.getLayoutParams();
    	rlp.height = SERVERS_ROW_HEIGHT;
    	mNoServer.setLayoutParams(rlp);
    	mNoServer.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));//48
    	
    	rlp = (RelativeLayout.LayoutParams) mBtn.getLayoutParams();
    	rlp.width = constType.getYValue(64);//64
    	rlp.height = constType.getYValue(64);//64
    	rlp.rightMargin = constType.getXValue(64);//64
    	rlp.topMargin = constType.getYValue(64);//64
    	mBtn.setLayoutParams(rlp);
    	
    	rlp = (RelativeLayout.LayoutParams) mServerTitle.getLayoutParams();
    	rlp.width = constType.getXValue(184);//184
    	rlp.height = SERVERS_ROW_HEIGHT;
    	rlp.leftMargin = constType.getXValue(64);//64
    	mServerTitle.setLayoutParams(rlp);
    	mServerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));//48
    	
    	rlp = (RelativeLayout.LayoutParams) mServersListView.getLayoutParams();
    	rlp.width = constType.getXValue(732);//732
    	rlp.leftMargin = constType.getXValue(36);//36
    	mServersListView.setLayoutParams(rlp);
    	
    	rlp = (RelativeLayout.LayoutParams) mSelectedServer.getLayoutParams();
    	rlp.width = constType.getXValue(732);//732
    	rlp.height = SERVERS_ROW_HEIGHT;
    	rlp.leftMargin = constType.getXValue(36);//36
    	mSelectedServer.setLayoutParams(rlp);
    	
    	rlp = (RelativeLayout.LayoutParams) mSelectedServerIcon.getLayoutParams();
    	rlp.width = constType.getYValue(56);//56
    	rlp.height = constType.getYValue(56);//56
    	mSelectedServerIcon.setLayoutParams(rlp);
    	
    	rlp = (RelativeLayout.LayoutParams) mSelectedServerName.getLayoutParams();
    	rlp.width = constType.getXValue(620);//620
    	rlp.leftMargin = constType.getXValue(28);//28
    	rlp.rightMargin = constType.getXValue(92);//92
    	mSelectedServerName.setLayoutParams(rlp);
    	mSelectedServerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));//48
    }
    
    /**
     * Moves the background image up by a scaled 184 when not full and puts it back at top margin 0
     * when full.
     */
    public void setFullBg(boolean isFull){
    	FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) mBg.getLayoutParams();
    	if(isFull){
    		rlp.topMargin = 0;
    	}
    	else{
    		rlp.topMargin = -constType.getYValue(184);//-184
    	}
    	mBg.setLayoutParams(rlp);
    }
    
    public void setListener(ServerInterface listener) {
		mListener = listener;
	}
    
    /**
     * Returns the head of mData, or null when there are no devices.
     */
    public DlnaDeviceInfo getCurrentServer(){
    	return mData!=null && !mData.isEmpty()?mData.get(0):null;
    }

    /**
     * Only swaps the arrow image and shows or hides the divider line; the isExpand flag is left to
     * the callers.
     */
    private void setExpandState(boolean isExpand) {
        if (isExpand) {
            mBtn.setImageResource(R.drawable.arrow_on);
            mLine.setVisibility(View.VISIBLE);
        } else {
            mBtn.setImageResource(R.drawable.arrow_under);
            mLine.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses at once, without animation, by clearing any running animation and setting the root
     * height to one row. onServerListPickUp is sent even if the panel was already closed. With no
     * devices, either the searching row or the no-server message is shown, depending on isSearch.
     */
    public void resetToDefault() {
    	Log.w(TAG, "resetToDefault****************************************");
        isExpand = false;
        if(mData.isEmpty()){
        	if(isSearch){
        		mServerSearch.setVisibility(View.VISIBLE);
        		mNoServer.setVisibility(View.GONE);
        	}
        	else{
        		mServerSearch.setVisibility(View.GONE);
        		mNoServer.setVisibility(View.VISIBLE);
        	}
        	mServerView.setVisibility(View.GONE);
        }else{
        	// When not searching and only one device exists, there is nothing to drop down, so the
        	// arrow is hidden instead of reset.
        	if(!isSearch && mData.size() == 1){
        		mBtn.setVisibility(View.GONE);
        	}else{
        		mBtn.setVisibility(View.VISIBLE);
        		setExpandState(false);		
        	}
        	mServerSearch.setVisibility(View.GONE);
        	mNoServer.setVisibility(View.GONE);
        	mServerView.setVisibility(View.VISIBLE);
        	mServersListView.setVisibility(View.GONE);
        }
        if(mListener!=null){
        	mListener.onServerListPickUp();
        }
        mRootView.clearAnimation();
        mRootView.getLayoutParams().height = SERVERS_ROW_HEIGHT;
        mRootView.requestLayout();
        Log.i(TAG, "mRootView=======================:"+mRootView.getHeight()+","+isExpand);
    }

	public void serverExpand() {
		// Opens only when collapsed, with at least one device, and with either more than one
		// device or an active search, so there is something below the header. The target height
		// counts the header, the list rows and, if searching, the search row: 3 devices while
		// searching gives 4 rows, 3 devices without searching gives 3 rows, and 9 devices while
		// searching is capped at 8 rows.
		if (!isExpand && mData != null && !mData.isEmpty() && (mData.size() != 1 || isSearch)) {
			if(mListener!=null){
				mListener.onServerListExpanded();
			}
			mServerSearch.setVisibility(isSearch?View.VISIBLE:View.GONE);
			isExpand = true;
			setExpandState(true);
			mNoServer.setVisibility(View.GONE);
			// The list is shown only when there are devices other than the head.
			mServersListView.setVisibility(mData.size()>1?View.VISIBLE:View.GONE);
			mServerView.setVisibility(View.VISIBLE);
			int desH = 0;
			if (isSearch) {
				desH = mData.size() > MAX_SERVER_SHOW? (MAX_SERVER_SHOW + 1)
						* SERVERS_ROW_HEIGHT:(mData.size() + 1)* SERVERS_ROW_HEIGHT;
			} else {
				desH = mData.size() > MAX_SERVER_SHOW ? MAX_SERVER_SHOW* SERVERS_ROW_HEIGHT:mData.size()* SERVERS_ROW_HEIGHT;
			}
			mRootView.clearAnimation();
			// Starts from the current height, so an animation that was cut off continues from
			// where it stopped.
			mAnim = new DropAnimation(mRootView, mRootView.getHeight(),desH);
			mRootView.setAnimation(mAnim);
		}
	}

	/**
	 * Uses the same guard as serverExpand, in reverse, and animates back to a single row.
	 */
	public void serverPickUp() {
		if (isExpand && mData != null && !mData.isEmpty()
				&& (mData.size() != 1 || isSearch)) {
			if(mListener!=null){
				mListener.onServerListPickUp();
			}
			isExpand = false;
			setExpandState(false);
			mServersListView.setVisibility(View.GONE);
			mServerSearch.setVisibility(View.GONE);
			mRootView.clearAnimation();
			mAnim = new DropAnimation(mRootView, mRootView.getHeight(),SERVERS_ROW_HEIGHT);
			mRootView.setAnimation(mAnim);
		}
	}
    
    public boolean isExpanding(){
    	return isExpand;
    }
    
    /**
     * Acts only when the state actually changes. Entering search while expanded shows the search
     * row and grows the panel to one row per device plus the search row.
     */
    public void setSearch(boolean bSearch){
    	Log.w(TAG, "setSearch:"+bSearch);
    	if(isSearch!=bSearch){
    		isSearch = bSearch;
    		if(isSearch){//update to searching state
    			if(isExpand){
    				mServerSearch.setVisibility(View.VISIBLE);
    				Log.w(TAG, "setSearch  DropAnimation==================================");
    				mRootView.clearAnimation();
    				mAnim = new DropAnimation(mRootView, mRootView.getHeight(),(mData.size()+1)*SERVERS_ROW_HEIGHT);
					mRootView.setAnimation(mAnim);
    			}else if(mData!=null && !mData.isEmpty()){
    				mServerView.setVisibility(View.VISIBLE);
    				mServerSearch.setVisibility(View.GONE);
    				mNoServer.setVisibility(View.GONE);
    				mBtn.setVisibility(View.VISIBLE);
    				setExpandState(false);
    			}else{
    				mServerView.setVisibility(View.GONE);
    				mServerSearch.setVisibility(View.VISIBLE);
    				mNoServer.setVisibility(View.GONE);
    			}
    		}else{//update to normal state
    			// Leaving search while expanded shrinks the panel by the search row. For example,
    			// one device at 2 rows animates to 1 row, and its arrow and list are hidden
    			// because nothing remains to pick.
    			if(mData!=null && !mData.isEmpty()){
    				if(isExpand){
    					if(mRootView.getHeight()>SERVERS_ROW_HEIGHT){
    						mRootView.clearAnimation();
    						mAnim = new DropAnimation(mRootView, mRootView.getHeight(),mRootView.getHeight()-SERVERS_ROW_HEIGHT);
							mRootView.setAnimation(mAnim);
    					}
    					if(mData.size()==1){
        					mBtn.setVisibility(View.GONE);
            		    	setExpandState(false);
            		    	mServersListView.setVisibility(View.GONE);
        				}else{
        					mServersListView.setVisibility(View.VISIBLE);	
        				}
    				}else{
    					mBtn.setVisibility(mData.size()==1?View.GONE:View.VISIBLE);
    					mServersListView.setVisibility(View.GONE);
    				}
    				mServerSearch.setVisibility(View.GONE);
    				mNoServer.setVisibility(View.GONE);
    				mServerView.setVisibility(View.VISIBLE);
    				Log.d(TAG, "setSearch mRootView*************************:"+mRootView.getHeight());
        		}else{
    				mServerView.setVisibility(View.GONE);
    				mServerSearch.setVisibility(View.GONE);
    				mNoServer.setVisibility(View.VISIBLE);
        		}
    		}
    	}
    }

    
    /**
     * Merges the new list into mData. Devices already known keep their old relative order, and new
     * ones follow in the order they arrived. For example, old [A,B,C] and new [C,D,A] gives
     * [A,C,D], so the head stays A and no change is reported. If new is [C,D], the head becomes C
     * and onServerAutoChanged(C) fires.
     */
    public void updateData(List<DlnaDeviceInfo> data) {
    	Log.w(TAG, "updateData****************************************");
    	mPreDeviceId = mCurrentDeviceId;
        if (data != null && !data.isEmpty()) {
        	int length = mData==null?0:mData.size();
        	List<DlnaDeviceInfo> same = new ArrayList<DlnaDeviceInfo>();
        	List<DlnaDeviceInfo> diff = new ArrayList<DlnaDeviceInfo>();
        	int i;
        	// diff starts as a copy of the incoming list, and matched devices are removed from it,
        	// so only unseen devices remain.
        	for(i=0;i<data.size();i++){
        		diff.add(data.get(i));
        	}
        	int j;
        	for(i=0;i<length;i++){
        		for(j=0;j<data.size();j++){
            		// Devices are matched by udn. A matched device without an icon inherits the
            		// icon of the previous entry.
            		if(data.get(j).udn.equals(mData.get(i).udn)){
            			if(data.get(j).icon==null){
            				data.get(j).icon = mData.get(i).icon;
            			}
            			same.add(data.get(j));
            			diff.remove(data.get(j));
            			break;
            		}
            	}
        	}
        	Log.i(TAG, "same:"+same.size()+",diff:"+diff.size()+",new:"+data.size());
        	same.addAll(diff);
            mData.clear();
            mData.addAll(same);
            mCurrentDeviceId = mData.get(0).udn;
            mAdapter.notifyDataSetChanged();
            mSelectedServerName.setText(mData.get(0).Name);
            // While collapsed, the header shows the new head and the root snaps to one row without
            // animation.
            if(!isExpand){
            	mServerView.setVisibility(View.VISIBLE);
            	mServerSearch.setVisibility(View.GONE);
            	mNoServer.setVisibility(View.GONE);
            	mServersListView.setVisibility(View.GONE);
            	if(!isSearch && mData.size() == 1){
            		mBtn.setVisibility(View.GONE);
            	}else{
            		mBtn.setVisibility(View.VISIBLE);
            		setExpandState(false);		
            	}
            	mRootView.getLayoutParams().height = SERVERS_ROW_HEIGHT;
            	mRootView.requestLayout();
            }else{
            	// A single device without a search leaves nothing to list, so the panel closes its
            	// flags and reports pick-up; the animation below then targets size times row,
            	// which is one row.
            	if(mData.size() == 1 && !isSearch){
                	isExpand = false;
                	mServerSearch.setVisibility(View.GONE);
                	mServersListView.setVisibility(View.GONE);
                	if(mListener!=null){
                		mListener.onServerListPickUp();
                	}
                	mBtn.setVisibility(View.GONE);
    		    	setExpandState(false);
                }else{
                	mServerSearch.setVisibility(isSearch?View.VISIBLE:View.GONE);
                	mServersListView.setVisibility(View.VISIBLE);
                }
                mNoServer.setVisibility(View.GONE);
                mServerView.setVisibility(View.VISIBLE);
            	// The same height rule as serverExpand; the literals 7 and 8 mirror
            	// MAX_SERVER_SHOW and MAX_SERVER_SHOW + 1.
            	int desH = 0;
        		if (isSearch) {
        			desH = (mData.size() + 1)* SERVERS_ROW_HEIGHT;
        			if(mData.size()>7){
        				desH = 8*SERVERS_ROW_HEIGHT;
        			}
        		} else {
        			desH = mData.size()* SERVERS_ROW_HEIGHT;
        			if(mData.size()>7){
        				desH = 7*SERVERS_ROW_HEIGHT;
        			}
        		}
        		Log.d(TAG, "updateData  DropAnimation*************************************"+desH+","+SERVERS_ROW_HEIGHT+","+isExpand);
        		mRootView.clearAnimation();
				mAnim = new DropAnimation(mRootView, mRootView.getHeight(),desH);
				mRootView.setAnimation(mAnim);
            }
        } else {
            // An empty or null list clears the selection; if the panel was open, it animates back
            // to one row and reports pick-up.
            mData.clear();
            mCurrentDeviceId = null;
            mAdapter.notifyDataSetChanged();
            if(isSearch){
            	mServerSearch.setVisibility(View.VISIBLE);
            	mNoServer.setVisibility(View.GONE);
            }
            else{
            	mServerSearch.setVisibility(View.GONE);
            	mNoServer.setVisibility(View.VISIBLE);
            }
            mServerView.setVisibility(View.GONE);
            
            if(isExpand){
            	isExpand = false;
            	if(mListener!=null){
            		mListener.onServerListPickUp();
            	}
				mRootView.clearAnimation();
				mAnim = new DropAnimation(mRootView, mRootView.getHeight(),SERVERS_ROW_HEIGHT);
				mRootView.setAnimation(mAnim);
            }
        }
        Log.i(TAG, "preId:"+mPreDeviceId+"\ncurrentId:"+mCurrentDeviceId);
        // Reports a change only when the head udn differs before and after the update. Both null
        // means the list stayed empty. Going from an id to null reports a null device, and going
        // from null to an id reports the new head.
        if(mPreDeviceId!=null && mCurrentDeviceId!=null && mPreDeviceId.equals(mCurrentDeviceId)){
        	
        }
        else if(mPreDeviceId==null && mCurrentDeviceId==null){
        	
        }else{
        	if(mListener!=null){
        		DlnaDeviceInfo info = null;
        		if (mData != null && !mData.isEmpty()) {
        			info = mData.get(0);
        		}
        		mListener.onServerAutoChanged(info);
        	}
        }
    }

    @Override
    public void onClick(View v) {
        // The header row and the arrow both toggle between expand and collapse.
        if(v==mSelectedServer){
        	if(isExpand){
        		serverPickUp();
        	}else{
        		serverExpand();
        	}
        }else if(v==mBtn){
        	if(!isExpand){
        		serverExpand();
        	}else{
        		serverPickUp();
        	}
        }else if(v==mServerSearch){
        	serverPickUp();
        }else if(v==mNoServer){
        	// Sets isSearch directly rather than through setSearch, shows the searching row, and
        	// asks the listener to rediscover servers.
        	isSearch = true;
        	mNoServer.setVisibility(View.GONE);
        	mServerSearch.setVisibility(View.VISIBLE);
        	if(mListener!=null){
        		mListener.refreshServer();
        	}
        }
    }

    /**
     * Lists every device except the head, which sits in the header row. getCount is size minus
     * one, or 0 when there are fewer than two devices, so ListView never asks for a view in the
     * case where getView would return null.
     */
    public class ServerAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ServerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData != null && mData.size() > 1 ? mData.size() - 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if(mData!=null && mData.size()>1){
            	if(convertView == null){
                    // New rows are sized once when inflated; recycled rows keep their sizes and
                    // only get their name text updated.
                    convertView = mInflater.inflate(R.layout.share_server_item, null);
                    holder = new ViewHolder();
                    holder.name = (TextView)convertView.findViewById(R.id.itemtext);
                    holder.icon = (ImageView)convertView.findViewById(R.id.itemicon);
                    convertView.setTag(holder);
                    multiScreenSupport(convertView);
            	}else{
                    holder = (ViewHolder)convertView.getTag();
            	}
                // Position is shifted by one to skip the head device in mData.
                holder.name.setText(mData.get(position + 1).Name);
                view = convertView;
            }
    		return view;
        }
        
        /**
         * Gives each list row the same SERVERS_ROW_HEIGHT used in the expanded-height math, so the
         * list fits exactly into the animated height. The icon and name sizes copy those of the
         * header row.
         */
        private void multiScreenSupport(View v){
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(
            		AbsListView.LayoutParams.MATCH_PARENT,
            		SERVERS_ROW_HEIGHT);
            v.setLayoutParams(p);
            TextView name = (TextView)v.findViewById(R.id.itemtext);//620
        	ImageView icon = (ImageView)v.findViewById(R.id.itemicon);//56
        	
        	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        	lp.width = constType.getYValue(56);//56
        	lp.height = constType.getYValue(56);//56
        	icon.setLayoutParams(lp);
        	
        	lp = (RelativeLayout.LayoutParams) name.getLayoutParams();
        	lp.width = constType.getXValue(620);//620
        	lp.leftMargin = constType.getXValue(28);//28
        	lp.rightMargin = constType.getXValue(92);//92
        	name.setLayoutParams(lp);
        	name.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));//48
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView name;
        ImageView icon;
    }
}
