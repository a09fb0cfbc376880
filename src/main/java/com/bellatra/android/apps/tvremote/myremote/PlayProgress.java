/*
 * Converts between a playback position and a percentage, using times written as three
 * colon-separated integer fields (hours:minutes:seconds). One constructor stores a position string
 * and the total, for getProgress. The other stores a percentage and the total, for getLeftTime and
 * getLeftTimeString. Calling a method meant for the other constructor finds the field still at its
 * default of -1 or null and returns early. Any time string that has the wrong shape or does not
 * parse yields -1 or null.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.util.Log;

public class PlayProgress {
	private static final String TAG = "PlayProgress";
	/**
	 * -1 means no percentage was given; getLeftTime and getLeftTimeString return early on it.
	 */
	private int mProgress = -1;
	private String mLeftTime = null;
	private String mTotalTime = null;

	public PlayProgress(int pro, String total) {
		mProgress = pro;
		mTotalTime = total;
	}

	public PlayProgress(String cur, String total) {
		mLeftTime = cur;
		mTotalTime = total;
	}

	/*
	 * Description: get progress by current time and total time
	 * @return: int 0-100, or -1 if the times can not be parsed
	 */
	public int getProgress() {
		int progress = -1;
		Log.w(TAG, "left:"+mLeftTime+",total:"+mTotalTime);
		if((mLeftTime == null) || (mTotalTime == null)){
			return progress;
		}

		String[] leftList = mLeftTime.split(":");
		String[] totalList = mTotalTime.split(":");
		// Both strings must split into exactly three parts, so "5:00" or any string without
		// exactly two colons is rejected.
		if ((leftList.length != 3) || (totalList.length != 3)) {
			return progress;
		}

		int[] left = new int[leftList.length];
		int[] total = new int[totalList.length];

		int i = 0;
		for (i = 0; i < leftList.length; i++) {
			try {
				left[i] = Integer.parseInt(leftList[i]);
			} catch (Exception e) {
				return progress;
			}
		}

		for(i = 0; i < totalList.length; i++) {
			try {
				total[i] = Integer.parseInt(totalList[i]);
			} catch (Exception e) {
				return progress;
			}
		}

		float leftTime = 0;
		float totalTime = 0;

		leftTime = left[0] * 3600 + left[1] * 60 + left[2];
		totalTime = total[0] * 3600 + total[1] * 60 + total[2];

		if (totalTime <= 0) {
			return progress;
		}

		// Example: position "00:30:00" and total "01:00:00" give 1800 / 3600 * 100 = 50; a
		// position past the total leaves the result at -1.
		if (leftTime <= totalTime) {
			progress = (int)(leftTime / (float)totalTime * 100);
		}

		return progress;
	}

	public String getLeftTimeString(){
		String leftTime = null;
		if((mProgress == -1) 
			|| (mTotalTime == null) 
			|| mTotalTime.equals("--:--:--")){
			return leftTime;
		}

		String[] totalList = mTotalTime.split(":");
		if (totalList.length != 3) {
			return leftTime;
		}

		int[] total = new int[totalList.length];

		for(int i = 0; i < totalList.length; i++) {
			try {
				total[i] = Integer.parseInt(totalList[i]);
			} catch (Exception e) {
				return leftTime;
			}
		}

		int totalTime = total[0] * 3600 + total[1] * 60 + total[2];
		// Example: total "01:00:00" with progress 25 gives 3600 * 25 / 100 = 900 seconds,
		// formatted below as "00:15:00"; integer division drops any fraction.
		int target = totalTime * mProgress /100;
		

		int hour = target/3600;
		int min = target%3600/60;
		int sec = target%3600%60;
		// Each field is zero-padded to two digits; hours are not wrapped, so 100 hours prints as
		// "100".
		if(hour < 10)
			leftTime = "0"+hour + ":";
		else
			leftTime = hour + ":";
		if(min < 10)
			leftTime = leftTime + "0"+min + ":";
		else
			leftTime = leftTime + min + ":";
		if(sec < 10)
			leftTime = leftTime + "0"+sec;
		else
			leftTime = leftTime + sec;
		return leftTime;
	}
	/*
	 * Description: get left time by progress
	 * @return: int left time seconds
	 */
	public int getLeftTime() {
		int leftTime = -1;
		Log.w(TAG, "total time:"+mTotalTime+",progress:"+mProgress);
		if((mProgress == -1) 
			|| (mTotalTime == null) 
			|| mTotalTime.equals("--:--:--")){
			return leftTime;
		}

		String[] totalList = mTotalTime.split(":");
		if (totalList.length != 3) {
			return leftTime;
		}

		int[] total = new int[totalList.length];

		for(int i = 0; i < totalList.length; i++) {
			try {
				total[i] = Integer.parseInt(totalList[i]);
			} catch (Exception e) {
				return leftTime;
			}
		}

		int totalTime = total[0] * 3600 + total[1] * 60 + total[2];
		// The result is the position reached at mProgress percent of the total, in seconds; for
		// example, 50 percent of "00:02:00" gives 60.
		leftTime = totalTime * mProgress /100;
		Log.w(TAG, "target time:"+leftTime);
		return leftTime;
	}
	

}
