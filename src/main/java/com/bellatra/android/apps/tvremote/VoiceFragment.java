/*
 * Shows the voice-input screen: either a not-supported message or a voice panel that switches
 * between a speaking animation and a waiting state. The host sets the phase and voice support
 * first; onCreateView returns null without a phase, and otherwise looks up the child views and
 * converts their sizes once through multiScreenSupport. onResume picks the panel from the support
 * flag and resets to waiting. After that, startVoice and setVoiceState move the started flag that
 * isVoiceStarted reports. Both of those methods use views found in onCreateView, so they work only
 * while the fragment's view exists.
 */
package com.bellatra.android.apps.tvremote;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.myremote.constType;
import com.bellatra.android.apps.tvremote.widget.KeyCodeButton;

public class VoiceFragment extends Fragment {
    private static final String TAG = "RemoteControlFragment";
    private RelativeLayout mVoiceView;
    private RelativeLayout mSpeakView;
    private RelativeLayout mWaitView;
    private TextView mNotSupport;
    private ImageView mAnimView;
    private TextView mWaitTxt;
    private ImageView mVoiceIcon;
    private EbonyUIActivity.XMIC_TV_PHASE mPhase;
    /**
     * Read only in onResume, so a change shows on the next resume.
     */
    private boolean mVoiceSupport;
    /**
     * True from startVoice until setVoiceState(false); onResume also clears it.
     */
    private boolean mVoiceStarted;

    public VoiceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "----------------------------------onCreateView");
        View mView = null;
        // Without a phase no view is built and the view fields stay unset.
        if (mPhase == null) {
            return null;
        }
        mView = inflater.inflate(R.layout.fragment_voice, container, false);
        mVoiceView = (RelativeLayout) mView.findViewById(R.id.voiceView);
        mNotSupport = (TextView) mView.findViewById(R.id.not_support);
        mSpeakView = (RelativeLayout) mView.findViewById(R.id.speakView);
        mWaitView = (RelativeLayout) mView.findViewById(R.id.waitView);
        mAnimView = (ImageView) mView.findViewById(R.id.c2_voice_animation);
        mWaitTxt = (TextView) mView.findViewById(R.id.waitTxt);
        mVoiceIcon = (ImageView)mView.findViewById(R.id.c2_voice_icon);
        // Runs once per freshly inflated view, so converted sizes are never converted again.
        multiScreenSupport(mView);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "----------------------------------onDestroyView");
    }

    public void startVoice() {
        // Shows the waiting text and disables the icon; setVoiceState(false) reverses both.
        mWaitTxt.setVisibility(View.VISIBLE);
        mVoiceIcon.setEnabled(false);
        mVoiceStarted = true;
    }

    public void setPhase(EbonyUIActivity.XMIC_TV_PHASE phase) {
        mPhase = phase;
    }

    public void setVoiceSupport(boolean isSupport) {
        mVoiceSupport = isSupport;
    }

    public boolean isVoiceStarted(){
        return mVoiceStarted;
    }

    public void setVoiceState(boolean isSpeak) {
        Log.i(TAG, "                        setVoiceState:"+isSpeak);
        // The drawable is set again on every call so the cast below always gets the voice_anim
        // AnimationDrawable.
        mAnimView.setImageResource(R.drawable.voice_anim);
        AnimationDrawable mAnimation = (AnimationDrawable) (mAnimView
                .getDrawable());
        if (isSpeak) {
            mSpeakView.setVisibility(View.VISIBLE);
            mWaitView.setVisibility(View.GONE);
            mAnimation.start();
        } else {
            mSpeakView.setVisibility(View.GONE);
            mWaitView.setVisibility(View.VISIBLE);
            mWaitTxt.setVisibility(View.GONE);
            mAnimation.stop();
            mVoiceIcon.setEnabled(true);
            mVoiceStarted = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVoiceSupport) {
            mNotSupport.setVisibility(View.GONE);
            mVoiceView.setVisibility(View.VISIBLE);
        } else {
            mNotSupport.setVisibility(View.VISIBLE);
            mVoiceView.setVisibility(View.GONE);
        }
        // Forces the waiting state so a session left running when the fragment was paused is not
        // shown as active.
        setVoiceState(false);
        mVoiceStarted = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // Scales view sizes, margins and text sizes of the view tree to the current screen
    private void multiScreenSupport(View v) {
        Log.i(TAG, "                         multiScreenSupport");
        if (v instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) v;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View child = vp.getChildAt(i);
                multiScreenSupport(child);
            }
        } else if (v instanceof Button || v instanceof KeyCodeButton
                || v instanceof ImageView || v instanceof ProgressBar) {
            if (v.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v
                        .getLayoutParams();
                Log.i(TAG, "set layout params w:" + rlp.width + " ,h:"
                        + rlp.height + " ,top:" + rlp.topMargin + " ,left:"
                        + rlp.leftMargin + " ,bottom:" + rlp.bottomMargin
                        + " ,right:" + rlp.rightMargin);
                rlp.width = constType.getXValue(rlp.width);
                rlp.height = constType.getXValue(rlp.height);
                rlp.bottomMargin = constType.getYValue(rlp.bottomMargin);
                rlp.topMargin = constType.getYValue(rlp.topMargin);
                rlp.leftMargin = constType.getXValue(rlp.leftMargin);
                rlp.rightMargin = constType.getXValue(rlp.rightMargin);
                Log.i(TAG, "set layout params w:" + rlp.width + " ,h:"
                        + rlp.height + " ,top:" + rlp.topMargin + " ,left:"
                        + rlp.leftMargin + " ,bottom:" + rlp.bottomMargin
                        + " ,right:" + rlp.rightMargin);
                v.setLayoutParams(rlp);
            }
        } else if (v instanceof TextView) {
            TextView txt = (TextView) v;
            // The pixel size is truncated to int, and the result is applied in COMPLEX_UNIT_PX so
            // density is not applied twice.
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType
                    .getTextSize((int) txt.getTextSize()));
            if (v.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v
                        .getLayoutParams();
                rlp.topMargin = constType.getYValue(rlp.topMargin);
                v.setLayoutParams(rlp);
            }
        }
    }
}
