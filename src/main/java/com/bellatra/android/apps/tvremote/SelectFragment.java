/*
 * Builds the control-pad screen, choosing its inner layout from the TV phase set before the view
 * is created. setPhase must run before onCreateView, or onCreateView returns null and the fragment
 * shows nothing. onCreateView inflates fragment_select and fills its ViewStub with the layout for
 * that phase. For the newer phases it then walks the select_view subtree through
 * multiScreenSupport to convert button sizes, margins and text sizes. onAttach casts the hosting
 * activity to ISelectFragment, so the activity must implement that interface.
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
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.myremote.constType;
import com.bellatra.android.apps.tvremote.widget.KeyCodeButton;

public class SelectFragment extends Fragment {
    private static final String TAG = "SelectFragment";
    /**
     * Set from the host activity in onAttach; the interface has no methods, so nothing is called
     * on it.
     */
    private ISelectFragment mListener;
    /**
     * Stays null until setPhase is called, and onCreateView treats null as "no view".
     */
    private EbonyUIActivity.XMIC_TV_PHASE mPhase;

    public SelectFragment() {
    }

    /**
     * Takes effect only when onCreateView next runs; the view already built keeps its layout.
     */
    public void setPhase(EbonyUIActivity.XMIC_TV_PHASE phase) {
        mPhase = phase;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "----------------------------------onCreateView");
        View mView = null;
        // With no phase there is no layout to pick, so no view is returned.
        if (mPhase == null) {
            return null;
        }
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mView = inflater.inflate(R.layout.fragment_select, container,
                false);
        // A ViewStub can be inflated only once, so every case below sets the layout and inflates
        // exactly once.
        ViewStub stub = (ViewStub) mView.findViewById(R.id.stub);

        Log.i(this.getTag(), "-------------------------current phase:" + mPhase);
        // Pick the control pad layout matching the TV phase
        switch (mPhase) {
            // These phases, down to XMIC_PHASE_1_6550, use the older pads and skip
            // multiScreenSupport, so their sizes stay as inflated.
            case XMIC_PHASE_1:
            case XMIC_PHASE_2_X730:
            case XMIC_PHASE_2_653X:
                stub.setLayoutResource(R.layout.ebony_controlpad1);
                stub.inflate();
                break;
            case XMIC_PHASE_3:
            	stub.setLayoutResource(R.layout.ebony_controlpad1_8830);
                stub.inflate();
                break;
            case XMIC_PHASE_3_9340:
            	stub.setLayoutResource(R.layout.ebony_controlpad1_9341);
                stub.inflate();
                break;
            case XMIC_PHASE_3_PDL:
            case XMIC_PHASE_3_6000:
            case XMIC_PHASE_3_5840:
            	stub.setLayoutResource(R.layout.ebony_controlpad1_pdl960);
                stub.inflate();
                break;
            case XMIC_PHASE_3_6640:
            	stub.setLayoutResource(R.layout.ebony_controlpad1_6640);
                stub.inflate();
                break;
            case XMIC_PHASE_3_6540:
            	stub.setLayoutResource(R.layout.ebony_controlpad1_6540);
                stub.inflate();
                break;
            // Reuses the 9341 pad that XMIC_PHASE_3_9340 also uses.
            case XMIC_PHASE_3_PDL660:
            	stub.setLayoutResource(R.layout.ebony_controlpad1_9341);
                stub.inflate();
                break;
            case XMIC_PHASE_1_6940:
            	stub.setLayoutResource(R.layout.ebony_controlpad1_6940);
                stub.inflate();
                break;
            case XMIC_PHASE_1_6550:
            	stub.setLayoutResource(R.layout.ebony_controlpad1_6550);
                stub.inflate();
                break;
            // From here on each case looks up select_view in the inflated layout; if it is
            // missing, vg is null and multiScreenSupport does nothing, since null fails every
            // instanceof test.
            case XMIC_PHASE_2K15_6560:{
            	stub.setLayoutResource(R.layout.ebony_select_6506);
                stub.inflate();
                ViewGroup vg = (ViewGroup)mView.findViewById(R.id.select_view);
                multiScreenSupport(vg);
                break;
            }
            case XMIC_PHASE_2K16_hotel_v310:
            case XMIC_PHASE_2K16_hotel_v510: {
            	stub.setLayoutResource(R.layout.ebony_2k16_hotel);
                stub.inflate();
                ViewGroup vg = (ViewGroup)mView.findViewById(R.id.select_view);
                multiScreenSupport(vg);
                break;
            }
            case XMIC_PHASE_2K15_6650:
            case XMIC_PHASE_2K15_5701:
            case XMIC_PHASE_2K15_6701:
            case XMIC_PHASE_2K16_v551:{
                stub.setLayoutResource(R.layout.ebony_select_6650);
                stub.inflate();
                ViewGroup vg = (ViewGroup)mView.findViewById(R.id.select_view);
                multiScreenSupport(vg);
                break;
            }
            case XMIC_PHASE_2K16_6721:
            case XMIC_PHASE_2K16_53X1:{
            	stub.setLayoutResource(R.layout.ebony_2k15_haisi_v310);
                stub.inflate();
                ViewGroup vg = (ViewGroup)mView.findViewById(R.id.select_view);
                multiScreenSupport(vg);
                break;
            }
            case XMIC_PHASE_2K16_6701hk:{
            	stub.setLayoutResource(R.layout.ebony_select_hk6701);
                stub.inflate();
                ViewGroup vg = (ViewGroup)mView.findViewById(R.id.select_view);
                multiScreenSupport(vg);
                break;
            }
            case XMIC_PHASE_2K15_hk901:
            case XMIC_PHASE_2K15_tw9950: {
            	stub.setLayoutResource(R.layout.ebony_select_tw7101);
                stub.inflate();
                ViewGroup vg = (ViewGroup)mView.findViewById(R.id.select_view);
                multiScreenSupport(vg);
                break;
            }
            // Any phase not listed above gets the generic 2K15 select layout, also converted.
            default:
            	stub.setLayoutResource(R.layout.ebony_2k15_select);
                stub.inflate();
                ViewGroup vg = (ViewGroup)mView.findViewById(R.id.select_view);
                multiScreenSupport(vg);
                break;
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "----------------------------------onDestroyView");
    }

    // Scales button sizes and text sizes of the view tree to the current screen
    private void multiScreenSupport(View v) {
        // Recurses depth-first; only leaf views are changed, and a group's own layout params are
        // left as they are.
        if (v instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) v;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View child = vp.getChildAt(i);
                multiScreenSupport(child);
            }
        } else if (v instanceof Button || v instanceof KeyCodeButton) {
            // Only children of a RelativeLayout are changed, since the cast to
            // RelativeLayout.LayoutParams holds only there. Width, height and the vertical margins
            // all go through getYValue, while the left and right margins are left unchanged.
            if (v.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v
                        .getLayoutParams();
                rlp.width = constType.getYValue(rlp.width);
                rlp.height = constType.getYValue(rlp.height);
                rlp.bottomMargin = constType
                        .getYValue(rlp.bottomMargin);
                rlp.topMargin = constType
                        .getYValue(rlp.topMargin);
                // Reassigning the params requests a new layout pass, so the converted sizes take
                // effect.
                v.setLayoutParams(rlp);
            }
        }  else if (v instanceof TextView) {
            TextView txt = (TextView) v;
            // getTextSize returns pixels, truncated here to int; the result is applied in
            // COMPLEX_UNIT_PX so it is not scaled by density a second time.
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize((int)txt.getTextSize()));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the activity does not implement ISelectFragment.
        mListener = (ISelectFragment) activity;
        super.onAttach(activity);
    }

    /**
     * Has no methods; it only marks which activities may host this fragment.
     */
    public interface ISelectFragment {
    }
}
