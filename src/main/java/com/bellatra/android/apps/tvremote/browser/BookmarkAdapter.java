/*
 * Binds the bookmark list to rows, each showing an icon, a label and a delete button. A row shows
 * its stored icon bytes decoded as a bitmap, or a default icon when there are none, and its text,
 * or its URL when the text is null. The delete button shows only while
 * BookmarkActivity.mIsDeleteState is set; clicking it deletes by URL through the adapter's own
 * BookmarkDataBase and rereads the list. The activity replaces the data with setDataList and then
 * calls notifyDataSetChanged itself.
 */
package com.bellatra.android.apps.tvremote.browser;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.R;

import java.util.ArrayList;

public class BookmarkAdapter extends BaseAdapter {

    private ArrayList<AddrInfo> mAddrList;
    private LayoutInflater mLayoutInflater;
    /**
     * Separate instance from the activity's, used only by the delete buttons on the rows.
     */
    private BookmarkDataBase mBookmarkDataBase;

    public BookmarkAdapter(Context context, ArrayList<AddrInfo> addrsList) {
        mAddrList = addrsList;
        mLayoutInflater = LayoutInflater.from(context);
        mBookmarkDataBase = new BookmarkDataBase(context);
    }

    @Override
    public int getCount() {
        return mAddrList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final int position = pos;
        View v = convertView;
        // A recycled row may be passed in, so every view setting below is applied again for each
        // position.
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.bookmark_list, null);
        }

        ImageView iconIv = (ImageView) v.findViewById(R.id.bm_favor_icon);

        byte[] picData = mAddrList.get(pos).getmAddrIcon();
        if (null != picData && picData.length != 0) {
            iconIv.setImageBitmap(BitmapFactory.decodeByteArray(picData, 0,
                    picData.length));
        } else {
            iconIv.setImageResource(R.drawable.default_icon);
        }

        TextView textView = (TextView) v.findViewById(R.id.bm_item_text);
        String addText = mAddrList.get(pos).getmAddrText();
        if (addText != null) {
            textView.setText(mAddrList.get(pos).getmAddrText());
        } else {
            textView.setText(mAddrList.get(pos).getmAddrUrl());
        }
        Button deleteBtn = (Button) v.findViewById(R.id.bm_item_delete);
        if (BookmarkActivity.mIsDeleteState) {
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
        }
        // Tags the row with its URL so BookmarkActivity.onItemClick can delete by that URL in
        // delete mode.
        v.setTag(R.id.child_url, mAddrList.get(position).getmAddrUrl());
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBookmarkDataBase.delete(mAddrList.get(pos).getmAddrUrl());
                mAddrList = mBookmarkDataBase.getAllAddrs();
                BookmarkAdapter.this.notifyDataSetChanged();
            }
        });
        return v;
    }

    /**
     * Only swaps the list reference; callers redraw afterwards.
     */
    public void setDataList(ArrayList<AddrInfo> addrs) {
        mAddrList = addrs;
    }
}
