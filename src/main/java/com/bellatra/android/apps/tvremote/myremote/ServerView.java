package com.bellatra.android.apps.tvremote.myremote;

import TPV.JNI.DLNA.Device;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerView extends RelativeLayout implements View.OnClickListener{
	private final static String TAG = "ServerView";
	//the listView
	private ListView mServersListView = null;
	//listView's data
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	//adapter
	private serverAdapter mAdapter = null;
	//identify whether the listview is expand or not
	private boolean isExpand = false;
	//button to notify listview is hide and user can click it to expand listview
    private ImageView mBtn = null;
    private RelativeLayout mServerView = null;
    //search progress area
    private LinearLayout mServerSearch = null;
    //selected server from server list
    private TextView mSelectedServerName = null;
    //selected server from server list 's icon
    private ImageView mSelectedServerIcon = null;
    //Identify is discovering or not finished discovering
    private boolean isSearch = true;
    //selected server area, click to expand or collapse the list
    private LinearLayout mSelectedServer = null;
    //tips that no server existed
    private TextView mNoServer = null;
    //children controls root view.
    private RelativeLayout mRootView = null;
    //maximum number of server rows shown at once.
    private final int MAX_SERVER_SHOW = 7;
    // height of a single server row
    private int SERVERS_ROW_HEIGHT ;
    private DropAnimation anim = null;
    private RenderView mRender = null;
	SimplyShareData mSimplyShareData = null;
	private String mPreDeviceId = null;
	private String mCurrentDeviceId = null;
	private folderRootView mFolderRootView = null;
    //holder for a server row's views
    class ViewHolder{
        TextView name;
        ImageView icon;
    }
    public ServerView(Context context,AttributeSet attrs) {
    	super(context, attrs);
    	mSimplyShareData = SimplyShareData.getInstance(getContext().getApplicationContext());
    	LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.servers, this);
        //get the default height
        SERVERS_ROW_HEIGHT = (int)getContext().getResources().getDimension(R.dimen.server_row_height);
        Log.i(TAG, "servers_row_height ="+SERVERS_ROW_HEIGHT);
        mBtn = (ImageView)findViewById(R.id.server_btn);
        mServerView = (RelativeLayout)findViewById(R.id.server_view);
        mServerSearch = (LinearLayout)findViewById(R.id.server_search);
        mNoServer = (TextView)findViewById(R.id.no_server);
        mSelectedServerName = (TextView)findViewById(R.id.itemtext);
        mSelectedServerIcon = (ImageView)findViewById(R.id.itemicon);
        mSelectedServer = (LinearLayout)findViewById(R.id.select_server);
        //whether listview expand or not, a user can click this area to open or close listview.
        mSelectedServer.setOnClickListener(this);
		mServersListView = (ListView)findViewById(R.id.server_list);	
		//the list only shows items 2~N, the first one is the selected server shown above.
		mAdapter = new serverAdapter(context);
		mServersListView.setAdapter(mAdapter);
    	mServersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//ignore clicks while the list is collapsed
				if(isExpand)
				{
					// The list rows show mData from index 1, so list position p is mData entry
					// p+1; entry 0 is the selected server shown in the header.
					mSelectedServerName.setText((String)mData.get(position+1).get("name"));
			        mSelectedServerIcon.setImageBitmap((Bitmap)mData.get(position+1).get("icon"));
					//swap the clicked server with the first one
			        Map<String, Object> temp = mData.get(0);
			        mData.set(0,mData.get(position+1));
			        mData.set(position+1, temp);
			        // serverData is swapped at the same indices so it stays in the same order as
			        // mData; this relies on both lists having had the same order before the click.
			        Map<String, Object> temp2 = mSimplyShareData.serverData.get(0);
			        mSimplyShareData.serverData.set(0,mSimplyShareData.serverData.get(position+1) );
			        mSimplyShareData.serverData.set(position+1, temp2);
                    // The current id is updated before collapsing, so it already names the newly
                    // selected server.
                    mCurrentDeviceId = (String)mData.get(0).get("id");
					mAdapter.notifyDataSetChanged();
					serverPickUp();	
			        mSimplyShareData.selectedServer = (Device)mData.get(0).get("device");
                    if(mFolderRootView!=null)
                        mFolderRootView.serverChangedByUser();//notify the folder view that the server changed
				}
			}
    	});
    	mBtn.setOnClickListener(this);
        mRootView = (RelativeLayout)findViewById(R.id.server_root);
        mServerView.setVisibility(View.GONE);
        mServerSearch.setVisibility(View.VISIBLE);
        mNoServer.setVisibility(View.GONE);
        //mNoServer Clicked event handler.
        mNoServer.setOnClickListener(this);
	}
    /**
     * A null argument is ignored, so an existing folder view can't be cleared this way.
     */
    public void setFolderRootView(folderRootView v)
    {
        if(v!=null)
        {
            mFolderRootView = v;
        }
    }

	/**
	 * Returns null when no server is known; otherwise entry 0, the selected server.
	 */
	public Device getCurrentServer(){
		if(mData ==null || mData.size()==0)
			return null;
		return (Device)mData.get(0).get("device");
	}
	
	//collapse the list and restore the default layout.
	public void resetToDefault(){
		Log.w(TAG, "resetToDefault****************************************");
		isExpand = false;		
		//conditions:
		//1,no server: show serverSearch while searching, otherwise NoServer; hide serverView;
		//2,only one server and not searching: hide mBtn;
		//3,otherwise: hide serverSearch and the list, show serverView
		if(mData.size() == 0){
			if(isSearch){
				mServerSearch.setVisibility(View.VISIBLE);
				mNoServer.setVisibility(View.GONE);
			}else{
				mServerSearch.setVisibility(View.GONE);
				mNoServer.setVisibility(View.VISIBLE);				
			}
			mServerView.setVisibility(View.GONE);
		}else{
			if(!isSearch && mData.size()==1)
				mBtn.setVisibility(View.GONE);
			else
				mBtn.setVisibility(View.VISIBLE);
			mServerSearch.setVisibility(View.GONE);
			mNoServer.setVisibility(View.GONE);	
			mServerView.setVisibility(View.VISIBLE);
			mServersListView.setVisibility(View.GONE);			
		}
		// Clearing the animation first keeps a running DropAnimation from overriding the fixed
		// one-row height set here.
		SimplyShareView.mTransParentView.setVisibility(View.GONE);
		//server list anim
		mRootView.clearAnimation();
		mRootView.getLayoutParams().height = SERVERS_ROW_HEIGHT;   
		mRootView.requestLayout();			
		Log.i(TAG, "mRootView=======================:"+mRootView.getHeight()+","+isExpand);
	}
	 //expand the server list
    public void serverExpand(){
		// The refresh is requested even when the list does not expand.
		mSimplyShareData.refreshDevice(false);
		//collapse the render list before expanding the server list
		if(isExpand == false && mData !=null && mData.size()!=0 && (mData.size()!= 1||isSearch)){
			if(mRender!=null)mRender.renderPickUp();
			
			SimplyShareView.mTransParentView.setVisibility(View.VISIBLE);
			mServerSearch.setVisibility(isSearch?View.VISIBLE:View.GONE);
			isExpand = true;
			mBtn.setVisibility(View.GONE);			
			mNoServer.setVisibility(View.GONE);
			mServersListView.setVisibility((mData.size() > 1)?	View.VISIBLE:View.GONE);
			mServerView.setVisibility(View.VISIBLE);	
			// Searching adds one row for the progress area. For example, 3 servers give 4 rows,
			// and 10 servers are capped at MAX_SERVER_SHOW+1 = 8 rows. When not searching, 3
			// servers give 3 rows and the cap is 7.
			int desH = 0;
			if(isSearch)
			{
				desH = (mData.size()+1)*SERVERS_ROW_HEIGHT;
				if(mData.size()>MAX_SERVER_SHOW)
					desH = SERVERS_ROW_HEIGHT*(MAX_SERVER_SHOW+1);
			}
			else
			{
				desH = (mData.size())*SERVERS_ROW_HEIGHT;
				if(mData.size()>MAX_SERVER_SHOW)
					desH = SERVERS_ROW_HEIGHT*(MAX_SERVER_SHOW);
			}
			mRootView.clearAnimation();
			// The animation starts from the current height, so an interrupted animation continues
			// from where it stopped.
			anim = new DropAnimation(mRootView,mRootView.getHeight(),desH);
			mRootView.setAnimation(anim);
		}
    }
    public void setRelativeRender(RenderView render){
    	mRender = render;
    }
    
    //collapse the server list
    public void serverPickUp(){
    	// Any expanded list with at least one server can be collapsed here.
    	if(isExpand == true && mData !=null && mData.size()!=0){
			SimplyShareView.mTransParentView.setVisibility(View.GONE);
			
	    	isExpand = false;
	    	mBtn.setVisibility((!isSearch && mData.size()==1)?View.GONE:View.VISIBLE);
	    	mServersListView.setVisibility(View.GONE);
	    	mServerSearch.setVisibility(View.GONE);
	        mRootView.clearAnimation();
	        //shrink back to a single row.
			anim = new DropAnimation(mRootView,mRootView.getHeight(),SERVERS_ROW_HEIGHT);
			mRootView.setAnimation(anim);
    	}
    }
    public boolean isExpanding(){
    	return isExpand;
    }

    //update the layout when searching for servers starts or stops
    public void setSearch(boolean bSearch){
		Log.w(TAG, "setSearch:"+bSearch);
    	// Repeated calls with an unchanged flag do nothing.
    	if(isSearch!=bSearch){
    		isSearch = bSearch;
    		if(bSearch){
    			if(isExpand){
    				mServerSearch.setVisibility(View.VISIBLE);
       				Log.w(TAG, "setSearch  DropAnimation==================================");
    	            mRootView.clearAnimation();
    				// The target is one row per server plus the progress row. Unlike serverExpand,
    				// no MAX_SERVER_SHOW cap is applied here.
    				anim = new DropAnimation(mRootView,mRootView.getHeight(),(mData.size()+1)*SERVERS_ROW_HEIGHT);
    				mRootView.setAnimation(anim);
    			}else{
    				if(mData ==null || mData.size()==0){
    					mServerView.setVisibility(View.GONE);
    					mServerSearch.setVisibility(View.VISIBLE);
    					mNoServer.setVisibility(View.GONE);
    				}else{
    					mServerView.setVisibility(View.VISIBLE);
    					mServerSearch.setVisibility(View.GONE);
    					mNoServer.setVisibility(View.GONE);
    					mBtn.setVisibility(View.VISIBLE);
    				}
    			}
    		}else{
    			if(mData ==null || mData.size()==0){
					mServerView.setVisibility(View.GONE);
					mServerSearch.setVisibility(View.GONE);
					mNoServer.setVisibility(View.VISIBLE);
    			}else{
    				if(isExpand){
    					//when search finished, drop the search row from the list height.
		            	if(mRootView.getHeight()>SERVERS_ROW_HEIGHT){
	    			        mRootView.clearAnimation();
							anim = new DropAnimation(mRootView,mRootView.getHeight(),mRootView.getHeight()-SERVERS_ROW_HEIGHT);
			    			mRootView.setAnimation(anim);  
		            	}
						mBtn.setVisibility(View.GONE);
						if(mData.size()==1)
							mServersListView.setVisibility(View.GONE);
						else mServersListView.setVisibility(View.VISIBLE);
    				}else{
    					// A single server with no search running has nothing to expand, so the
    					// button is hidden.
    					mBtn.setVisibility((mData.size()==1)?View.GONE:View.VISIBLE);
    	    			mServersListView.setVisibility(View.GONE);
    				}
        			mServerSearch.setVisibility(View.GONE);
    				mNoServer.setVisibility(View.GONE);
    				mServerView.setVisibility(View.VISIBLE);
    				Log.d(TAG, "setSearch mRootView*************************:"+mRootView.getHeight());
    			}
    		}
    	}
    }
	/**
	 * Mirrors the shared selected device's id, or null when none is selected.
	 */
	void setCurrentServer(){
		if(mSimplyShareData.selectedServer==null)
			mCurrentDeviceId = null;
		else mCurrentDeviceId = mSimplyShareData.selectedServer.deviceInfo().getID();
	}
    //this function should be called when data is changed outside.
    public void updateData(List<Map<String, Object>> data){
		Log.w(TAG, "updateData****************************************");
		// Keeps the id selected before this update.
		mPreDeviceId = mCurrentDeviceId;
    	// Empty or null input clears the list and collapses to one row, then returns.
    	if(data == null || data.size()==0)
    	{
    		mData.clear();
			mCurrentDeviceId = null;
			mAdapter.notifyDataSetChanged();
			if(isSearch)
			{
				mServerSearch.setVisibility(View.VISIBLE);
				mNoServer.setVisibility(View.GONE);				
			}
			else
			{
				mServerSearch.setVisibility(View.GONE);
				mNoServer.setVisibility(View.VISIBLE);
			}
    		mServerView.setVisibility(View.GONE);
			 if(isExpand){
				isExpand = false;
				SimplyShareView.mTransParentView.setVisibility(View.GONE);
		        mRootView.clearAnimation();
				anim = new DropAnimation(mRootView,mRootView.getHeight(),SERVERS_ROW_HEIGHT);
				mRootView.setAnimation(anim);
			}    		
    		return;
    	}
		//we can't directly replace mData with data(new discovered data) because we should remain the selected item as first unmoved.
		int nLen = (mData == null)?0:mData.size();
		List<Map<String, Object>> samelist = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> difflist = new ArrayList<Map<String, Object>>();
		for(int i=0;i<data.size();i++)
			difflist.add(data.get(i));		
		//keep the existing servers in their current order
		for(int i=0;i<nLen;i++){
			//find the same server in the new data
			for(int i2=0;i2<data.size();i2++)
			{
				// Servers are matched by their "id" value. Only the first match in data is used.
				if(data.get(i2).get("id").equals(mData.get(i).get("id"))){
					// A newly reported server without an icon keeps the icon it had before.
					if(data.get(i2).get("icon")==null)
						data.get(i2).put("icon", mData.get(i).get("icon"));
					samelist.add(data.get(i2));
					//remove same item.
					difflist.remove(data.get(i2));
					break;
				}
			}	
		}
		
		//this log to show which devices have been added.
		Log.i(TAG, "same:"+samelist.size()+",diff:"+difflist.size()+",new:"+data.size());
		//existing servers first, new ones after.
		samelist.addAll(difflist);	
		
		//update mData(so adapter data),default show first one,others below,notice changes 
		mData.clear();
		mData.addAll(samelist);
		// At least one entry exists here, because empty input returned earlier.
		mCurrentDeviceId = (String)mData.get(0).get("id");
		mAdapter.notifyDataSetChanged();
		mSelectedServerName.setText((String)mData.get(0).get("name"));
        mSelectedServerIcon.setImageBitmap((Bitmap) mData.get(0).get("icon"));
		// When collapsed, the height is set to one row directly, without animation.
		if(isExpand==false){
			mServerView.setVisibility(View.VISIBLE);
			mServerSearch.setVisibility(View.GONE);
			mNoServer.setVisibility(View.GONE);
			mServersListView.setVisibility(View.GONE);
			mBtn.setVisibility((isSearch!=true && mData.size()==1)?View.GONE:View.VISIBLE);
	        //server list anim
	        mRootView.getLayoutParams().height = SERVERS_ROW_HEIGHT;   
	        mRootView.requestLayout();
	        return;
		}else{
			// When expanded with one server and no search running, the list collapses. The
			// animation below then targets one row.
			if(mData.size()==1 && isSearch==false){
				isExpand = false;
				mServerSearch.setVisibility(View.GONE);
				mServersListView.setVisibility(View.GONE);
    			SimplyShareView.mTransParentView.setVisibility(View.GONE);
			}else{
				mServerSearch.setVisibility(isSearch?View.VISIBLE:View.GONE);
				mServersListView.setVisibility(View.VISIBLE);
			}
			mBtn.setVisibility(View.GONE);
			mNoServer.setVisibility(View.GONE);
			mServerView.setVisibility(View.VISIBLE);
		}
		
        int desH = 0;
		// Same row arithmetic as in serverExpand.
		if(isSearch)
		{
			desH = (mData.size()+1)*SERVERS_ROW_HEIGHT;
			if(mData.size()>MAX_SERVER_SHOW)
				desH = SERVERS_ROW_HEIGHT*(MAX_SERVER_SHOW+1);
		}
		else
		{
			desH = (mData.size())*SERVERS_ROW_HEIGHT;
			if(mData.size()>MAX_SERVER_SHOW)
				desH = SERVERS_ROW_HEIGHT*(MAX_SERVER_SHOW);
		}		
        Log.d(TAG, "updateData  DropAnimation*************************************"+desH+","+SERVERS_ROW_HEIGHT+","+isExpand);
        mRootView.clearAnimation();
		anim = new DropAnimation(mRootView,mRootView.getHeight(),desH);
		mRootView.setAnimation(anim);
    }

	@Override
	public void onClick(View v) {
		if(v == mSelectedServer)
		{
			//click the currently selected server to expand view or hide view.
			if(isExpand)
				serverPickUp();
			else
				serverExpand();
		}
		else if(v==mBtn){
			if(isExpand==false)
				serverExpand();			
		}
		else if(v==mServerSearch){
			serverPickUp();
		}
		else if(v==mNoServer){
			// Restarts discovery from the no-server tip and shows the progress area.
			isSearch = true;
			mNoServer.setVisibility(View.GONE);
			mServerSearch.setVisibility(View.VISIBLE);
			mSimplyShareData.refreshDevice(true);
		}
	}
	
    public class serverAdapter extends BaseAdapter {
    	//local inflater
        private LayoutInflater mInflater;
        public serverAdapter(Context context){
        	mInflater = LayoutInflater.from(context);
        }
        
        //the basic method of BaseAdapter
        public int getCount() {
        	// Entry 0 is shown in the header, so 0 or 1 servers give an empty list. Otherwise the
        	// count is size-1.
        	if(mData == null || mData.size()<=1) return 0;
        	else
        	{
        		return mData.size()-1;
        	}
        }

        /**
         * The item click handler reads mData by position, so getItem and getItemId are not used
         * for it.
         */
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
        	// Layout rows are reused through the ViewHolder tag, so the views are looked up only
        	// once per inflated row.
        	if(mData == null || mData.size()<= 1) return null;
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.server_item, null);
            	holder=new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.itemtext);
                holder.icon = (ImageView) convertView.findViewById(R.id.itemicon);
                convertView.setTag(holder);
            } else {
                holder=(ViewHolder)convertView.getTag();
            }
            holder.name.setText((String)mData.get(position+1).get("name"));
            holder.icon.setImageBitmap((Bitmap) mData.get(position+1).get("icon"));
            return convertView;
        }
    }
}
