/*
 * Collects text in an EditText and forwards it to the TV through the commands object from
 * BaseActivity. Text is sent when the send button is tapped or when the keyboard reports its Done
 * action. When the launching intent lacks a true "input_support" extra, the editor and send button
 * are hidden and a not-supported view is shown instead. A Delete key press on an empty field
 * becomes a backspace command for the TV rather than a local edit.
 */
package com.bellatra.android.apps.tvremote;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.myremote.constType;
import com.bellatra.android.apps.tvremote.util.Action;

public class InputActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "InputActivity";
	private ImageButton mBack;
	private EditText mEdit;
	private Button mConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input);

		// Defaults to false, so an intent without this extra always ends up on the not-supported
		// screen.
		boolean isInputSupport = getIntent().getBooleanExtra("input_support",
				false);

		View v = (View) findViewById(R.id.inputView);
		mBack = (ImageButton) findViewById(R.id.title_back);
		mEdit = (EditText) findViewById(R.id.edit);

		mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the Done action sends; any other action returns false so the editor's
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					sendText();
					handled = true;
				}
				return handled;
			}
		});

		mConfirm = (Button) findViewById(R.id.send);
		mConfirm.setOnClickListener(this);

		mEdit.setPadding(constType.getXValue(64), 0, constType.getXValue(64), 0);
		mBack.setPadding(0, constType.getXValue(60), 0, constType.getXValue(60));
		mBack.setOnClickListener(this);

		constType.multiScreenSupport(v);

		if (!isInputSupport) {
			mEdit.setVisibility(View.GONE);
			mConfirm.setVisibility(View.GONE);
			View view = findViewById(R.id.input_not_support);
			view.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		super.initconnect();
	}

	private void sendText() {
		Log.i(TAG, "                 sendText");
		getCommands().string(mEdit.getText().toString());
		// Clearing the field afterwards lets the next Delete press reach the empty-field branch in
		// dispatchKeyEvent.
		mEdit.setText("");
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			onBackPressed();
		} else if (v == mConfirm) {
			sendText();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.i(TAG, "                 dispatchKeyEvent");
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DEL: {
				Log.d(TAG, "                 dispatchKeyEvent 1");
				String editString = mEdit.getText().toString();
				// The key is consumed and sent to the TV only when nothing is left to delete
				// locally; otherwise it falls through so the EditText removes a character itself.
				if (editString.equals("")) { // 删除按钮
					Log.d(TAG, "                 dispatchKeyEvent 2");
					Action.BACKSPACE.execute(commands);
					return true;
				}
			}
				break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
