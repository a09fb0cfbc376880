/*
 * Builds the remote-control screen and rescales its layout for the device's screen through
 * constType. onCreateView inflates the layout only after setPhase has supplied a phase. It sets
 * fixed margins and sizes on a few containers, then runs the recursive multiScreenSupport over the
 * bars, which adjusts sizes, margins, padding and text size of the leaf widgets. It also wires the
 * ScrollLayout to the hosting activity, and setTouchState and setToScreen forward to that layout
 * once the view exists.
 */
package com.bellatra.android.apps.tvremote;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.myremote.constType;
import com.bellatra.android.apps.tvremote.widget.KeyCodeButton;

public class RemoteControlFragment extends Fragment {
	private static final String TAG = "RemoteControlFragment";
	private IRemoteControlFragment mListener;
	private EbonyUIActivity.XMIC_TV_PHASE mPhase;
	private ScrollLayout mScrollLayout;

	public interface IRemoteControlFragment {
	}

	public void setPhase(EbonyUIActivity.XMIC_TV_PHASE phase) {
		this.mPhase = phase;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "----------------------------------onCreateView");
		// Without a phase from setPhase the fragment supplies no view at all, so setPhase has to
		// run before the fragment is shown.
		if (mPhase == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.fragment_remote_control, container,
				false);
		/* 调用多分辨率 */

		LinearLayout rc1 = (LinearLayout) view.findViewById(R.id.rc1);

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rc1
				.getLayoutParams();

		// All four margins of rc1 use the horizontal scaling, including top and bottom.
		rlp.leftMargin = constType.getXValue(112);
		rlp.rightMargin = constType.getXValue(112);
		rlp.topMargin = constType.getXValue(112);
		rlp.bottomMargin = constType.getXValue(112);

		rc1.setLayoutParams(rlp);

		multiScreenSupport(rc1);

		LinearLayout rc2 = (LinearLayout) view.findViewById(R.id.topBar);

		LinearLayout numView = (LinearLayout) view.findViewById(R.id.numView);
		// numView is scaled by constType's own multiScreenSupport, while rc1, rc2 and sensorBar
		// use the private version below.
		constType.multiScreenSupport(numView);

		multiScreenSupport(rc2);

		RelativeLayout mouseArea = (RelativeLayout) view
				.findViewById(R.id.mouseArea);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mouseArea
				.getLayoutParams();

		lp.leftMargin = constType.getXValue(112);
		lp.rightMargin = constType.getXValue(112);
		lp.topMargin = constType.getXValue(112);
		// The bottom margin here starts from 37 units rather than 112, leaving the mouse area a
		// smaller gap at the bottom.
		lp.bottomMargin = constType.getXValue(37);

		mouseArea.setLayoutParams(lp);

		LinearLayout sensorBar = (LinearLayout) view
				.findViewById(R.id.sensorBar);
		multiScreenSupport(sensorBar);

		ImageView ok = (ImageView) view.findViewById(R.id.rc3_ok);
		RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) ok
				.getLayoutParams();
		// Width and height both come from getXValue of the same input, so the OK image stays
		// square.
		rlp1.width = constType.getXValue(88);
		rlp1.height = constType.getXValue(88);

		ok.setLayoutParams(rlp1);

		mScrollLayout = (ScrollLayout) view
				.findViewById(R.id.ScrollLayoutTest);
		if (mScrollLayout != null) {
			// The cast requires the host to be an EbonyUIActivity; any other activity fails here
			// with a ClassCastException.
			mScrollLayout.setmUImain((EbonyUIActivity) getActivity());
			mScrollLayout.settouchmdoe(true);
			mScrollLayout.setToScreen(0);// 跳转到第一屏
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "----------------------------------onDestroyView");
	}

	public void setTouchState(boolean touchState) {
		Log.i(TAG, "                            setTouchState:" + touchState);
		// mScrollLayout is only assigned in onCreateView, so this method and setToScreen rely on
		// the view having been created with a ScrollLayoutTest child.
		mScrollLayout.settouchmdoe(touchState);
	}

	public void setToScreen(int index) {
		mScrollLayout.setToScreen(index);
	}

	/**
	 * Walks the view tree depth first. Groups only recurse into their children, and the listed
	 * widget types get sizes, margins and text rescaled according to their parent's layout type.
	 * Any remaining TextView only gets its text size rescaled. Widths, heights, left and right
	 * margins use getXValue; top and bottom margins use getYValue.
	 */
	private void multiScreenSupport(View v) {
		Log.i(TAG, "                         multiScreenSupport");
		/* 调用多分辨率 */
		if (v instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) v;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View child = vp.getChildAt(i);
				multiScreenSupport(child);
			}
		} else if (v instanceof Button || v instanceof KeyCodeButton
				|| v instanceof ImageView || v instanceof ProgressBar) {

			// Only LinearLayout and RelativeLayout parents are handled; a listed widget under any
			// other parent, including a Button, is left unchanged because the TextView branch is
			// never reached for it.
			if (v.getParent() instanceof LinearLayout) {
				LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) v
						.getLayoutParams();
				Log.i(TAG, "set layout params w:" + rlp.width + " ,h:"
						+ rlp.height + " ," + "top:" + rlp.topMargin + " ,left:"
						+ rlp.leftMargin + " ,bottom:" + rlp.bottomMargin
						+ " ,right:" + rlp.rightMargin);
				rlp.width = constType.getXValue(rlp.width);
				rlp.height = constType.getXValue(rlp.height);

				rlp.bottomMargin = constType.getYValue(rlp.bottomMargin);
				rlp.topMargin = constType.getYValue(rlp.topMargin);
				rlp.leftMargin = constType.getXValue(rlp.leftMargin);
				rlp.rightMargin = constType.getXValue(rlp.rightMargin);

				Log.i(TAG, "set layout params w:" + rlp.width + " ,h:"
						+ rlp.height + " ," + "top:" + rlp.topMargin + " ,left:"
						+ rlp.leftMargin + " ,bottom:" + rlp.bottomMargin
						+ " ,right:" + rlp.rightMargin);

				v.setLayoutParams(rlp);

				// Padding is rescaled only for children of a LinearLayout; the RelativeLayout
				// branch below leaves padding as it is.
				v.setPadding(constType.getXValue(v.getPaddingLeft()),
						constType.getYValue(v.getPaddingTop()),
						constType.getXValue(v.getPaddingRight()),
						constType.getYValue(v.getPaddingBottom()));

				if (v instanceof Button) {
					Button btn = (Button) v;
					Log.w(TAG, "                set button text size:" + btn.getTextSize());
					// getTextSize returns pixels, so the value is truncated to an int (24.6
					// becomes 24), rescaled, and set back in pixel units so it is not converted
					// from sp a second time.
					btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							constType.getTextSize((int) btn.getTextSize()));
					Log.w(TAG, "                22 set button text size:" + btn.getTextSize());
				}
			} else if (v.getParent() instanceof RelativeLayout) {

				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v
						.getLayoutParams();
				Log.i(TAG, "set layout params w:" + rlp.width + " ,h:"
						+ rlp.height + " ," + "top:" + rlp.topMargin + " ,left:"
						+ rlp.leftMargin + " ,bottom:" + rlp.bottomMargin
						+ " ,right:" + rlp.rightMargin);
				rlp.width = constType.getXValue(rlp.width);
				rlp.height = constType.getXValue(rlp.height);

				rlp.bottomMargin = constType.getYValue(rlp.bottomMargin);
				rlp.topMargin = constType.getYValue(rlp.topMargin);
				rlp.leftMargin = constType.getXValue(rlp.leftMargin);
				rlp.rightMargin = constType.getXValue(rlp.rightMargin);

				Log.i(TAG, "set layout params w:" + rlp.width + " ,h:"
						+ rlp.height + " ," + "top:" + rlp.topMargin + " ,left:"
						+ rlp.leftMargin + " ,bottom:" + rlp.bottomMargin
						+ " ,right:" + rlp.rightMargin);

				v.setLayoutParams(rlp);

				if (v instanceof Button) {
					Button btn = (Button) v;
					Log.w(TAG, "         eee       set button text size:" + btn.getTextSize());
					btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							constType.getTextSize((int) btn.getTextSize()));
					Log.w(TAG, "          ddd      set button text size:" + btn.getTextSize());
				}
			}
		} else if (v instanceof TextView) {
			TextView txt = (TextView) v;
			// Reached for plain text views such as labels, with the same pixel round trip as for
			// buttons.
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					constType.getTextSize((int) txt.getTextSize()));
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

}
