/*
 * A drop-down that shows the selected renderer device in a header row and lets the user pick
 * another from a list. mData holds one map per renderer, and entry 0 is always the selected one;
 * the adapter lists only entries 1 onward. updateData merges each incoming list while keeping the
 * known order, and a list click swaps the chosen entry to the head of both mData and the shared
 * renderData, then closes the list. renderExpand, renderPickUp, setSearch and collapse animate the
 * height of mRootView through DropAnimation, between one row and a height computed from the entry
 * count and isSearch. isExpand and isSearch together decide which of the search row, the "no
 * render" text and the button are visible.
 */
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

public class RenderView extends LinearLayout implements View.OnClickListener {
	private final static String TAG = "RenderView";
	
	private ListView mRendersListView = null;
	/**
	 * Each map is keyed "id", "name", "desp", "icon" and "device"; index 0 feeds the header row
	 * and the rest feed the list, so every index into the list is offset by one.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private renderAdapter mAdapter = null;
	
	/**
	 * True while the list is open; it gates the open and close methods and list clicks.
	 */
	private boolean isExpand = false;
	private ImageView mBtn = null;
	
	private RelativeLayout mRootView = null;
	private LinearLayout mRenderSearch = null; 
	private TextView mSelectedRenderName = null;
	private TextView mSelectedRenderDesp = null;
	private ImageView mSelectedRenderIcon = null;
	/**
	 * When true, a search row takes one extra row of height in the open list, and an empty list
	 * shows the search row instead of the no-render text.
	 */
	private boolean isSearch = true;
	private LinearLayout mSelectedRender = null;
	private TextView mNoRender = null;
	/**
	 * Pixel height of one row, and the unit every target height below is measured in.
	 */
	private int RENDERS_ROW_HEIGHT;
	
	/**
	 * Above this count the open height stops growing and the list has to scroll.
	 */
	private final int MAX_RENDER_SHOW = 5;
	
	private RelativeLayout mRenderView = null;
	private ServerView mServer = null;
	
	/**
	 * Id selected before the latest updateData; here it is only logged.
	 */
	private String mPreDeviceId = null;
	private String mCurrentDeviceId = null;
	
	private folderRootView mFolderRootView = null;
	
	private DropAnimation mAnim = null;
	SimplyShareData mSimplyShareData = null;

	public RenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSimplyShareData = SimplyShareData.getInstance(getContext().getApplicationContext());
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.renders, this);
	
		RENDERS_ROW_HEIGHT = (int)getContext().getResources().getDimension(R.dimen.renderer_row_height);
		
		mBtn = (ImageView)findViewById(R.id.render_btn);
		mRootView = (RelativeLayout)findViewById(R.id.render_root);
		mRenderSearch = (LinearLayout)findViewById(R.id.render_search);
		mNoRender = (TextView)findViewById(R.id.no_render);
		mSelectedRenderName = (TextView)findViewById(R.id.render_item_name);
		mSelectedRenderDesp = (TextView)findViewById(R.id.render_item_desp);
		mSelectedRenderIcon = (ImageView)findViewById(R.id.render_item_icon);
		mSelectedRender = (LinearLayout)findViewById(R.id.select_render);
		mSelectedRender.setOnClickListener(this);
		
		mBtn.setOnClickListener(this);
		
		mRendersListView = (ListView)findViewById(R.id.render_list);
		
		mAdapter = new renderAdapter(context);
		mRendersListView.setAdapter(mAdapter);
		mRendersListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(isExpand) {
					// The list skips entry 0, so position + 1 is the mData index; tapping the
					// first list row (position 0) picks mData[1].
					mSelectedRenderName.setText((String)(mData.get(position + 1).get("name")));
					// Also writes the name into a static TextView held by PHILIPSActivity.
					PHILIPSActivity.mSelecedRenderName.setText((String)(mData.get(position + 1).get("name")));
					mSelectedRenderDesp.setText((String)(mData.get(position + 1).get("desp")));
					mSelectedRenderIcon.setImageBitmap((Bitmap)(mData.get(position + 1).get("icon")));
					
					// move the picked render to the head of the list
					Map<String, Object> map = mData.get(0);
					mData.set(0, mData.get(position + 1));
					mData.set(position + 1, map);
					
					// Applies the same swap to the shared renderData at the same indices, so that
					// list must be ordered like mData or the two will disagree.
					Map<String, Object> mapRender = mSimplyShareData.renderData.get(0);
					mSimplyShareData.renderData.set(0, mSimplyShareData.renderData.get(position + 1));
					mSimplyShareData.renderData.set(position + 1, mapRender);
					
					mCurrentDeviceId = (String)(mData.get(0).get("id"));
					
					mAdapter.notifyDataSetChanged();
					
					// isExpand is still true here, so renderPickUp's guard lets the close go
					// ahead.
					renderPickUp();
					
					mSimplyShareData.selectedRender = (Device)mData.get(0).get("device");
					
					if(mFolderRootView != null)
						mFolderRootView.renderChangedByUser();
				}			
			}
        });
        
        mRenderView = (RelativeLayout)findViewById(R.id.render_view);
        mRenderView.setVisibility(View.GONE);
        
        mRenderSearch.setVisibility(View.VISIBLE);
        mNoRender.setVisibility(View.GONE);
        mNoRender.setOnClickListener(this);
        
    }

	public Device getCurrentRender()
	{
		// Returns null when no renderer is known; otherwise the head entry is the current one.
		if(mData == null || mData.size() == 0)
			return null;
		return (Device)mData.get(0).get("device");
	}
	
	public void setRelativeServer(ServerView server) {
		mServer = server;
	}
	
	public void renderExpand() {
		// The device refresh runs before the guard, so it happens even when the list does not
		// open.
		mSimplyShareData.refreshDevice(false);
		// Does nothing when the list is already open, has no entries, or has a single renderer and
		// no search row, since then there is nothing to choose.
		if(isExpand || mData == null || mData.size() == 0 || 
				( mData.size() == 1 && !isSearch ) 
				)
			return;
		
		// Closes the server drop-down so that only one is open at a time.
		if(mServer != null)
			mServer.serverPickUp();
		
		// This overlay stays visible only while the list is open.
		SimplyShareView.mTransParentView.setVisibility(View.VISIBLE);
		isExpand = true;
		if(isSearch)
			mRenderSearch.setVisibility(View.VISIBLE);
		mBtn.setVisibility(View.GONE);
		
		mRenderSearch.setVisibility(isSearch ? View.VISIBLE : View.GONE);
		mNoRender.setVisibility(View.GONE);
		mRendersListView.setVisibility(mData.size() > 1 ? View.VISIBLE : View.GONE);
		mRenderView.setVisibility(View.VISIBLE);
		
		// With more than five entries the list shows four rows, which with the header and search
		// rows gives the capped height below.
		if(mData.size() > MAX_RENDER_SHOW)
			mRendersListView.getLayoutParams().height = RENDERS_ROW_HEIGHT * 4;
		// With a row height of 48 and 3 renderers the target is 192 with the search row (header, 2
		// list rows, search) or 144 without; with 8 renderers it is 288 or 240.
		int desH = isSearch ? (mData.size() > MAX_RENDER_SHOW ? RENDERS_ROW_HEIGHT * (MAX_RENDER_SHOW + 1) : RENDERS_ROW_HEIGHT * (mData.size() + 1)) 
							: (mData.size() > MAX_RENDER_SHOW ? RENDERS_ROW_HEIGHT * MAX_RENDER_SHOW : RENDERS_ROW_HEIGHT * mData.size());
		mRootView.clearAnimation();
		// Animates from the current height so that a run already in progress continues smoothly.
		mAnim = new DropAnimation(mRootView, mRootView.getHeight(), desH);
		mRootView.setAnimation(mAnim);
	}

	public void renderPickUp() {
		// Uses the same guard as renderExpand, so a single renderer with no search row is never
		// closed here.
		if(!isExpand || mData == null || mData.size() == 0 
				|| (mData.size() == 1 && !isSearch))
			return;
		
		SimplyShareView.mTransParentView.setVisibility(View.GONE);
		isExpand = false;
		mBtn.setVisibility(View.VISIBLE);
		mRendersListView.setVisibility(View.GONE);
		mRenderSearch.setVisibility(View.GONE);
		mRootView.clearAnimation();
		// Shrinks back to the single header row.
		mAnim = new DropAnimation(mRootView, mRootView.getHeight(), RENDERS_ROW_HEIGHT);
		mRootView.setAnimation(mAnim);
	}

	public void resetToDefault() {
		// Unlike the other methods, this snaps straight to the closed layout with no animation.
		Log.w(TAG, "resetToDefault****************************************");
		isExpand = false;
		if(mData.size() == 0) {
			if(isSearch) {
				mRenderSearch.setVisibility(View.VISIBLE);
				mNoRender.setVisibility(View.GONE);
			}
			else {
				mRenderSearch.setVisibility(View.GONE);
				mNoRender.setVisibility(View.VISIBLE);
			}
			mRenderView.setVisibility(View.GONE);
		} else {
			// The button is shown only when there is a second renderer or a search row to open
			// into.
			if(isSearch || mData.size() > 1 )
				mBtn.setVisibility(View.VISIBLE);
			else
				mBtn.setVisibility(View.GONE);
			
			mRenderSearch.setVisibility(View.GONE);
			mNoRender.setVisibility(View.GONE);
			mRenderView.setVisibility(View.VISIBLE);
			mRendersListView.setVisibility(View.GONE);
		}
		
		SimplyShareView.mTransParentView.setVisibility(View.GONE);
		mRootView.clearAnimation();
		// Sets the height directly because the animation was just cleared.
		mRootView.getLayoutParams().height = RENDERS_ROW_HEIGHT;
		mRootView.requestLayout();
		Log.i(TAG, "mRootView=======================:" + mRootView.getHeight() + "," +isExpand);
	}
	
	public void setSearch(boolean bSearch) {
		// Calls with an unchanged value do nothing.
		if(isSearch != bSearch) {
			isSearch = bSearch;
			if(isSearch) {
				if(isExpand) {
					mRenderSearch.setVisibility(View.VISIBLE);
					mRootView.clearAnimation();
					// Grows by one row for the new search row; this target is not capped by
					// MAX_RENDER_SHOW.
					mAnim = new DropAnimation(mRootView, mRootView.getHeight(), (mData.size() + 1) * RENDERS_ROW_HEIGHT);
					mRootView.setAnimation(mAnim);
				} else {
					if(mData == null || mData.size() == 0) {
						mRenderView.setVisibility(View.GONE);
						mRenderSearch.setVisibility(View.VISIBLE);
						mNoRender.setVisibility(View.GONE);
					}
					else {
						mRenderView.setVisibility(View.VISIBLE);
						mRenderSearch.setVisibility(View.GONE);
						mNoRender.setVisibility(View.GONE);
						mBtn.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if(mData == null || mData.size() == 0) {
					mRenderView.setVisibility(View.GONE);
					mRenderSearch.setVisibility(View.GONE);
					mNoRender.setVisibility(View.VISIBLE);
				} else {
					// Takes back the search row's height if the list is open.
					if(isExpand && mRootView.getHeight() > RENDERS_ROW_HEIGHT) {
						mRootView.clearAnimation();
						mAnim = new DropAnimation(mRootView, mRootView.getHeight(), mRootView.getHeight() - RENDERS_ROW_HEIGHT);
						mRootView.setAnimation(mAnim);
					}
					
					// One renderer and no search row leaves nothing to pick, so the list must
					// close; renderPickUp's guard would refuse this case, which is why collapse is
					// used.
					if(mData.size() == 1) {
						mBtn.setVisibility(View.GONE);
						if(isExpand)
							collapse();
					}
					
					mRenderSearch.setVisibility(View.GONE);
					Log.d(TAG, "setSearch mRootView*************************:" + mRootView.getHeight());
				}
			}
		}
	}
	
	public void setFolderRootView(folderRootView rootView) {
		// A null argument keeps the earlier folder view.
		if(rootView != null)
			mFolderRootView = rootView;
	}
	
	public boolean isExpanding() {
		return isExpand;
	}
	
	/**
	 * Closes the drop-down back to the selected row, whatever renderPickUp's guard says.
	 */
	private void collapse() {
		// Only clears the flag, overlay and height; the visibility of the button and list is left
		// to the caller.
		isExpand = false;
		SimplyShareView.mTransParentView.setVisibility(View.GONE);
		mRootView.clearAnimation();
		mAnim = new DropAnimation(mRootView, mRootView.getHeight(), RENDERS_ROW_HEIGHT);
		mRootView.setAnimation(mAnim);
	}
	
	void setCurrentRender(){
		// Syncs the current id from the shared selection, or null when nothing is selected.
		if(mSimplyShareData.selectedRender == null)
			mCurrentDeviceId = null;
		else
			mCurrentDeviceId = mSimplyShareData.selectedRender.deviceInfo().getID();
	}
	
	public void updateData(List<Map<String, Object>> data) {
		// Saves the old selection before the merge replaces mCurrentDeviceId.
		mPreDeviceId = mCurrentDeviceId;
		if(data != null && data.size() != 0) {
			int iOldDataCount = mData == null ? 0 : mData.size();
			List<Map<String, Object>> same = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> diff = new ArrayList<Map<String, Object>>();
			
			// diff starts as every incoming entry; matches are moved out of it into same.
			for(int iData = 0; iData < data.size(); iData++)
				diff.add(data.get(iData));
			
			// keep already known renders in their old order, new ones go to the end
			for(int static_i = 0; static_i < iOldDataCount; static_i++)
				for(int i = 0; i < data.size(); i++)
					if(data.get(i).get("id").equals(mData.get(static_i).get("id"))) {
						// Keeps the icon already loaded when the new entry has none; this writes
						// into the caller's map.
						if(data.get(i).get("icon") == null)
							data.get(i).put("icon", mData.get(static_i).get("icon"));
						same.add(data.get(i));
						diff.remove(data.get(i));
						break;
					}		
			
			Log.i(TAG, "same:" + same.size() + ",diff:" + diff.size() + ",new:" + data.size());
			// For old [A,B] and new [C,A], same is [A] and diff is [C], so mData becomes [A,C]; A
			// stays selected and B is dropped.
			same.addAll(diff);
			
			mData.clear();
			mData.addAll(same);
			
			// The head is the first previously known renderer still present, or the first new
			// entry when none of them remain.
			mCurrentDeviceId = (String)(mData.get(0).get("id"));
			
			mAdapter.notifyDataSetChanged();
			mSelectedRenderName.setText((String)(mData.get(0).get("name")));
			mSelectedRenderDesp.setText((String)(mData.get(0).get("desp")));
			mSelectedRenderIcon.setImageBitmap((Bitmap)(mData.get(0).get("icon")));
			
			if(!isExpand) {
				mRenderView.setVisibility(View.VISIBLE);
				mRenderSearch.setVisibility(View.GONE);
				mNoRender.setVisibility(View.GONE);
				mRendersListView.setVisibility(View.GONE);
				// The button is hidden only for a single renderer with no search row.
				mBtn.setVisibility( isSearch == false && mData.size() == 1 ? View.GONE : View.VISIBLE);
			} else {	
				// Marks the list closed; the animation below then targets one row because desH
				// works out to a single row height.
				if(mData.size() == 1 && isSearch == false) {
					isExpand = false;
					mRenderSearch.setVisibility(View.GONE);
					mRendersListView.setVisibility(View.GONE);
					SimplyShareView.mTransParentView.setVisibility(View.GONE);
				} else {
					mRenderSearch.setVisibility(isSearch ? View.VISIBLE : View.GONE);
					mRendersListView.setVisibility(View.VISIBLE);
				}
				
				mBtn.setVisibility(View.GONE);
				mNoRender.setVisibility(View.GONE);
				mRenderView.setVisibility(View.VISIBLE);
				// Same height formula as renderExpand.
				int desH = isSearch ? (mData.size() > MAX_RENDER_SHOW ? RENDERS_ROW_HEIGHT * (MAX_RENDER_SHOW + 1) : RENDERS_ROW_HEIGHT * (mData.size() + 1)) 
						: (mData.size() > MAX_RENDER_SHOW ? RENDERS_ROW_HEIGHT * MAX_RENDER_SHOW : RENDERS_ROW_HEIGHT * mData.size());
				Log.d(TAG, "updateData  DropAnimation*************************************" + desH + "," + RENDERS_ROW_HEIGHT + "," + isExpand);
				mRootView.clearAnimation();
				mAnim = new DropAnimation(mRootView, mRootView.getHeight(), desH);
				mRootView.setAnimation(mAnim);
			}
		} else {
			// A null or empty list clears everything and shows either the search row or the
			// no-render text.
			mData.clear();
			mCurrentDeviceId = null;
			mAdapter.notifyDataSetChanged();
			
			if(isSearch) {
				mRenderSearch.setVisibility(View.VISIBLE);
				mNoRender.setVisibility(View.GONE);
			}
			else {
				mRenderSearch.setVisibility(View.GONE);
				mNoRender.setVisibility(View.VISIBLE);
			}
			mRenderView.setVisibility(View.GONE);
			
			// Closes the drop-down if it was open, since there is nothing left to list.
			if(isExpand)
				collapse();
		}
		
		Log.w(TAG, "preId:" + mPreDeviceId + "currentId:" + mCurrentDeviceId);
	}
	
	public void onClick(View v) {
		// The header toggles the list, the button only opens it, the search row only closes it,
		// and the no-render text turns search on and asks for a device refresh.
		if(v == mSelectedRender) {
			if(isExpand)
				renderPickUp();
			else
				renderExpand();
		} else if(v == mBtn) {
			renderExpand();
		} else if(v == mRenderSearch){			
			renderPickUp();
		} else if(v == mNoRender) {
			isSearch = true;
			mNoRender.setVisibility(View.GONE);
			mRenderSearch.setVisibility(View.VISIBLE);
			mSimplyShareData.refreshDevice(true);
		}
	}
	
	// lists every render except the selected one at index 0
	public class renderAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public renderAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Equals mData.size() - 1, or 0 when there are fewer than two entries, because the
			// selected head is not listed.
			return (mData != null && mData.size() > 1) ? mData.size() - 1: 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = null;
			// Returns null when there is no second entry; getCount is 0 in that case, so the list
			// should not request a row.
			if(mData != null && mData.size() > 1) {
				ViewHolder holder = null;
				// The first time a row is used it is inflated and its child views are cached in a
				// tag; recycled rows reuse that tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.render_item, null);
					
					holder = new ViewHolder();
					holder.name = (TextView)convertView.findViewById(R.id.render_item_name);
					holder.desp = (TextView)convertView.findViewById(R.id.render_item_desp);
					holder.icon = (ImageView)convertView.findViewById(R.id.render_item_icon);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}

				// pos + 1 again skips the selected head entry.
				holder.name.setText((String)(mData.get(pos + 1).get("name")));
				holder.desp.setText((String)(mData.get(pos + 1).get("desp")));
				holder.icon.setImageBitmap((Bitmap)(mData.get(pos + 1).get("icon")));
				
				view = convertView;
			}
			
			return view;
		}
		
	}
	
	/**
	 * Holds one row's child views so they are not looked up on every bind.
	 */
	class ViewHolder{
		TextView name;
		TextView desp;
		ImageView icon;
	}
}
