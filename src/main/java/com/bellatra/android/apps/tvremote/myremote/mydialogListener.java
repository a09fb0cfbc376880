/*
 * Callbacks for mydialog's set, negative and reset buttons, plus a text-change hook.
 */
package com.bellatra.android.apps.tvremote.myremote;

public interface mydialogListener {
    public void onSetbtnClick();
    public void onNegative_btnClick();
    public void onReset_btnClick();
    public void edit_txt_btn_txtchange();
}
