/*
 * Full-screen picture viewer that reads the playing list, current file, album bitmap and slideshow
 * flag from the shared SimplyShareData object and writes navigation choices back to it. Next and
 * previous wrap around the list, update the counter and title, reset the image to a placeholder,
 * then record a PrePlay action and start the web fetch task. While an earlier action is still
 * pending, they show the wait dialog instead. The back row hides this view and shows the folder
 * views through folderRootView's static fields. setfolderRootView must be called before the wait
 * dialog can be shown.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.R;

public class PictureDisplayView extends RelativeLayout implements
		View.OnClickListener {
	private final String TAG = "PictureDisplayView";

	private ImageView displayView = null;
	private TextView displayBack = null;
	private LinearLayout backToPrevious = null;
	private ImageButton previousBtn = null;
	private ImageButton nextBtn = null;
	private ImageButton playPauseBtn = null;
	private TextView pictureNumber = null;  
	private TextView pictureName = null;
	SimplyShareData mData;
	private folderRootView mfolderRootView = null;

	public PictureDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mData = SimplyShareData.getInstance(getContext()
				.getApplicationContext());
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates into this RelativeLayout itself, so the findViewById calls below find the
		// inflated children.
		inflater.inflate(R.layout.slideshow_view, this);

		displayView = (ImageView) findViewById(R.id.preview_image);
		// mBackImg is the field declared further down. It starts hidden, and setBackTitle chooses
		// between it and the back text.
		mBackImg = (ImageView) findViewById(R.id.back_image);
		mBackImg.setVisibility(View.GONE);
		
		pictureNumber = (TextView) findViewById(R.id.picture_numer);
		displayBack = (TextView) findViewById(R.id.back_text);
		backToPrevious = (LinearLayout) findViewById(R.id.back_to_content);
		pictureName = (TextView) findViewById(R.id.picture_name);
		
		backToPrevious.setOnClickListener(this);
		
		nextBtn = (ImageButton) findViewById(R.id.button_next);
		previousBtn = (ImageButton) findViewById(R.id.button_prev);
		playPauseBtn = (ImageButton) findViewById(R.id.button_play_pause);
		
		nextBtn.setOnClickListener(this);
		previousBtn.setOnClickListener(this);
		playPauseBtn.setOnClickListener(this);
		

	
	}

	/**
	 * Example: with five files and playingFile at index 2, the counter reads "3 of 5". A file
	 * missing from the list gives index -1 and "0 of 5". Unlike setPlayFileInfo, this keeps the
	 * cached album bitmap and syncs the play button.
	 */
	void prepareShow() {
		setBackTitle();
		int pos = mData.playingList.indexOf(mData.playingFile);
		pictureNumber.setText(String.valueOf(pos + 1) + " of "
				+ mData.playingList.size());
		String fileTitle = mData.playingFile.getTitle();
		pictureName.setText(fileTitle);
		setAlbumImg(mData.albumDrawble);
		setPlayState(mData.photoNeedContinutePlay);
	}

	private void setBackTitle() {
		// A null or empty directory list shows the back icon. Otherwise the back text shows the
		// title of the last entry.
		if (mData.directoryList == null || mData.directoryList.size() == 0) {
			displayBack.setVisibility(View.GONE);
			mBackImg.setVisibility(View.VISIBLE);
		} else {
			mBackImg.setVisibility(View.GONE);
			displayBack.setText(mData.directoryList.get(
					mData.directoryList.size() - 1).getTitle());
			displayBack.setVisibility(View.VISIBLE);
		}
	}
	void setPlayState(boolean play) {
		if (play) {
			// Level 1 while the slideshow is on, level 0 while it is off.
			playPauseBtn.setImageLevel(1);
		} else {
			playPauseBtn.setImageLevel(0);
		}
	}

	
	void setPlayFileInfo() {
		int pos = mData.playingList.indexOf(mData.playingFile);
		pictureNumber.setText(String.valueOf(pos + 1) + " of "
				+ mData.playingList.size());
		String fileTitle = mData.playingFile.getTitle();
		pictureName.setText(fileTitle);
		// Drops the cached bitmap, so setAlbumImg(null) shows the default photo background.
		mData.albumDrawble =null;
		setAlbumImg(null);
	}

	void setAlbumImg(Bitmap img) {
		if (img != null) {
			displayView.setImageBitmap(img);
		} else {
			// Falls back to the bundled default photo background when no bitmap is given.
			DeviceImage tmp = new DeviceImage();
			displayView.setImageBitmap(tmp.readLocalBitmap(getContext(),
					R.drawable.default_photo_background));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backToPrevious) {
			this.setVisibility(GONE);
			// Restores the folder views through folderRootView's static fields, not through
			// mfolderRootView.
			folderRootView.mFolderViewFrame.setVisibility(View.VISIBLE);
			folderRootView.mNowPlayingButton.setVisibility(View.VISIBLE);
			folderRootView.mFolderRootView.setVisibility(View.VISIBLE);
			folderRootView.mFirstNowPlayingButton.setVisibility(View.VISIBLE);
			mData.needShowNowPlaying = true;
		} else if (v == nextBtn) {
			// While an earlier navigation is still pending, a tap only shows the wait dialog.
			if (mData.haveNewPlayAction) {
				mfolderRootView.showWaitDialog();
				return;
				}
				if(mData.photoNeedContinutePlay){
					mData.continutePhotoPlay();
				}
				playNext();
		} else if (v == previousBtn){
			
			if (mData.haveNewPlayAction) {
				mfolderRootView.showWaitDialog();
				return;
				}
				if(mData.photoNeedContinutePlay){
					mData.continutePhotoPlay();
				}
				int pos = mData.playingList.indexOf(mData.playingFile);
				// Wraps backward: index 0, or -1 for a missing file, goes to the last item.
				// Example: size 4 and pos 0 gives pos 3.
				if (pos <= 0) {
					pos = mData.playingList.size()-1;
				} else {
					pos--;
				}
				mData.playingFile = mData.playingList.get(pos);
				setPlayFileInfo();
				mData.haveNewPlayAction = true;
				mData.playAction = SimplyShareData.PlayActionEnum.PrePlay;
				mData.startGetPictureFromWebTask();	
		}else if (v == playPauseBtn) {
			// Toggles the slideshow. Turning it on shows the next picture at once and then starts
			// continuous play.
			mData.photoNeedContinutePlay = !mData.photoNeedContinutePlay;
			setPlayState(mData.photoNeedContinutePlay);
			if (mData.photoNeedContinutePlay) {
				playNext();
				mData.continutePhotoPlay();
			}else{
				mData.stopContinutePhotoPlay();
			}
			
		}
	}
	private void playNext(){// 播放下一项，到末尾后回到第一项
		Log.d(TAG, "**************************************** picture playNext *************************************");
		int pos = mData.playingList.indexOf(mData.playingFile);
		// Wraps forward: with size 4, pos 3 becomes 0, and pos -1 (file not in the list) also
		// becomes 0.
		if (pos == mData.playingList.size()-1) {
			pos = 0;
		} else {
			pos++;
		}
		mData.playingFile = mData.playingList.get(pos);
		setPlayFileInfo();
		// haveNewPlayAction stays true here, so the next and previous guards show the wait dialog
		// until it is false again.
		mData.haveNewPlayAction = true;
		mData.playAction = SimplyShareData.PlayActionEnum.PrePlay;
		mData.startGetPictureFromWebTask();		
	}
	
	
	 private ImageView mBackImg;
	public void setfolderRootView(folderRootView  _folderRootView){
		// A null argument is ignored and any earlier view is kept.
		if (_folderRootView!=null){
		   
			   mfolderRootView = _folderRootView;			   
		  }
	}
	
	
	
	
}
