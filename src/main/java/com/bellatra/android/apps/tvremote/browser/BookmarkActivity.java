/*
 * Shows the saved bookmarks in a list and lets the user add one, delete one or pick one. onCreate
 * reads the current page's URL, title and icon from the launching intent; when no URL arrives, the
 * add button asks the user to type an address instead of confirming the page title. Text typed in
 * either add dialog reaches mayAddUrlToBookmark through WebTitleWatcher, which fills mInputUrl or
 * mWebTitleEdited. Each add or delete rereads the full list from BookmarkDataBase and pushes it
 * into the adapter. The static mIsDeleteState flag is shared with BookmarkAdapter, which reads it
 * to show or hide the delete button on each row; picking a row outside delete mode returns its URL
 * as the activity result.
 */
package com.bellatra.android.apps.tvremote.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.bellatra.android.apps.tvremote.R;

import java.util.ArrayList;

public class BookmarkActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Extra key under which the chosen bookmark URL is returned to the caller through setResult.
     */
    public static final String BOOKMARK_SELECT_URL = "selectUrl";
    private static final String LOG_TAG = "BookmarkActivity";
    private ImageButton mBmAddBtn;
    private ImageButton mBmDelBtn;
    private Button mBmHomeBtn;
    private ListView mUrlLv;
    private BookmarkAdapter mBookmarkAdapter;
    private BookmarkDataBase mBookmarkDataBase;
    private ArrayList<AddrInfo> mAddrsList;
    /**
     * Static so BookmarkAdapter.getView can read it directly, which also means the value outlives
     * one instance of this activity.
     */
    public static boolean mIsDeleteState = false;
    private String mLoadedWebUrl;
    private String mLoadedWebTitle;
    private byte[] mLoadedWebIconByte;
    /**
     * Title typed in the add dialog; it stays null until the user edits the field, and then
     * mayAddUrlToBookmark falls back to mLoadedWebTitle.
     */
    private String mWebTitleEdited;
    /**
     * True when no page URL was passed in, which switches the add button to the typed-address
     * dialog.
     */
    private boolean mNeedInput = false;
    /**
     * Address typed in the input dialog, kept current by WebTitleWatcher on every edit.
     */
    private String mInputUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset because the static flag may still be set from an earlier instance.
        mIsDeleteState = false;
        Bundle bundle = getIntent().getExtras();
        Log.i(LOG_TAG, "BookmarkActivity:onCreate");
        if (bundle != null) {
            mLoadedWebUrl = bundle.getString("current_url");
            mLoadedWebTitle = bundle.getString("current_title");
            mLoadedWebIconByte = bundle.getByteArray("current_icon");
            Log.i(LOG_TAG, "weburl = " + mLoadedWebUrl + " webtitle = "
                    + mLoadedWebTitle);

        }
        // A missing extras bundle leaves mLoadedWebUrl null, so both a missing URL and an empty
        // URL turn on input mode.
        if (mLoadedWebUrl == null || mLoadedWebUrl.equals("")) {
            mNeedInput = true;
        }

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bookmark_page);
        setupViews();

        // set adapter to bookmark list
        mBookmarkDataBase = new BookmarkDataBase(this);
        // get data from database
        mAddrsList = mBookmarkDataBase.getAllAddrs();
        // set data to adapter
        mBookmarkAdapter = new BookmarkAdapter(this, mAddrsList);
        mUrlLv.setAdapter(mBookmarkAdapter);
        Log.i(LOG_TAG, "bookmark activity: oncreate");
    }

    private void setupViews() {
        mBmAddBtn = (ImageButton) findViewById(R.id.bm_add);
        mBmAddBtn.setOnClickListener(this);

        mBmDelBtn = (ImageButton) findViewById(R.id.bm_delete);
        mBmDelBtn.setOnClickListener(this);

        mBmHomeBtn = (Button) findViewById(R.id.bm_home);
        mBmHomeBtn.setOnClickListener(this);

        mUrlLv = (ListView) findViewById(R.id.url_list_view);
        mUrlLv.setOnItemClickListener(this);
    }

    /* implement OnClickListener */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
        case R.id.bm_add:
            if (mNeedInput) {
                showInputWebDialog();
            } else {
                showAddBmDialog();
            }
            break;
        case R.id.bm_delete:
            // Toggles delete mode and mirrors it on the button's selected state; the refresh makes
            // every row re-run getView so its delete button appears or disappears.
            mIsDeleteState = !mIsDeleteState;
            mBmDelBtn.setSelected(mIsDeleteState);
            mBookmarkAdapter.notifyDataSetChanged();
            break;
        case R.id.bm_home:
            bmBackPressed();
            break;
        }
    }

    private void showInputWebDialog() {
        // Opening an add dialog first leaves delete mode, so the list is back to normal rows while
        // the dialog is open.
        if (mIsDeleteState) {
            mIsDeleteState = !mIsDeleteState;
            mBmDelBtn.setSelected(mIsDeleteState);
            mBookmarkAdapter.notifyDataSetChanged();
        }
        LayoutInflater layoutInflater = LayoutInflater
                .from(getBaseContext());
        View inputWebView = layoutInflater.inflate(R.layout.input_web_dialog,
                null);

        // Only the positive button commits the bookmark; the negative button's empty handler just
        // lets the dialog close.
        Dialog addBmDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.input_addr_to_favor)
                .setView(inputWebView)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mayAddUrlToBookmark();
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).create();

        final EditText webAddrEd = (EditText) inputWebView
                .findViewById(R.id.web_addr_et);
        // Because mNeedInput is true here, the watcher copies each edit into mInputUrl; the read
        // on the next line only captures the field's starting text.
        webAddrEd.addTextChangedListener(new WebTitleWatcher());
        mInputUrl = webAddrEd.getEditableText().toString();
        addBmDialog.show();
    }

    private void showAddBmDialog() {
        if (mIsDeleteState) {
            mIsDeleteState = !mIsDeleteState;
            mBmDelBtn.setSelected(mIsDeleteState);
            mBookmarkAdapter.notifyDataSetChanged();
        }
        LayoutInflater layoutInflater = LayoutInflater
                .from(getBaseContext());
        View addFavorView = layoutInflater.inflate(R.layout.add_favor_dialog,
                null);

        Dialog addBmDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_new_url_to_bookmark)
                .setView(addFavorView)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mayAddUrlToBookmark();
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).create();

        final EditText webTitleEd = (EditText) addFavorView
                .findViewById(R.id.web_title_et);
        // The title field is pre-filled before the watcher is attached, so this initial text does
        // not set mWebTitleEdited.
        webTitleEd.setText(mLoadedWebTitle);
        webTitleEd.addTextChangedListener(new WebTitleWatcher());
        // Stores the field's text back; a null page title comes back as an empty string, because
        // TextView shows null as empty text.
        mLoadedWebTitle = webTitleEd.getEditableText().toString();
        addBmDialog.show();

    }

    private void bmBackPressed() {
        // Shared exit path for the home button and the back key.
        onStop();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by bmBackPressed and is then still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            bmBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds a bookmark from the dialog values, rereading the stored list first so the duplicate
     * check sees current data. Duplicates are matched on display text, not on URL. In page mode a
     * matching title shows a toast and stops; in input mode a matching typed address is skipped
     * without a message. A null or empty typed address adds nothing.
     */
    private void mayAddUrlToBookmark() {
        boolean is_url_exist = false;
        mAddrsList = mBookmarkDataBase.getAllAddrs();
        String willAddWebTitle = null;
        // Example: a page titled "News" with no edits is saved as "News"; if the user changed the
        // text to "Daily", then "Daily" is saved.
        if (mWebTitleEdited == null) {
            willAddWebTitle = mLoadedWebTitle;
        } else {
            willAddWebTitle = mWebTitleEdited;
        }
        if (!mNeedInput) {
            for (AddrInfo ai : mAddrsList) {
                if (ai.getmAddrText().equals(willAddWebTitle)) {
                    Toast.makeText(this, R.string.url_already_exist,
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
            AddrInfo addrInfo = new AddrInfo();
            addrInfo.setmAddrText(willAddWebTitle);
            addrInfo.setmAddrUrl(mLoadedWebUrl);
            addrInfo.setmAddrIcon(mLoadedWebIconByte);
            mBookmarkDataBase.insert(addrInfo);
            // Reread after the insert so the adapter gets exactly what the database now returns,
            // then the list is redrawn.
            mAddrsList = mBookmarkDataBase.getAllAddrs();
            mBookmarkAdapter.setDataList(mAddrsList);
            mBookmarkAdapter.notifyDataSetChanged();
        } else {
            if (mInputUrl == null || mInputUrl.equals("")) {
                return;
            } else {
                for (AddrInfo ai : mAddrsList) {
                    if (ai.getmAddrText().equals(mInputUrl)) {
                        is_url_exist = true;
                        break;
                    }
                }
                if (!is_url_exist) {
                    // A typed address serves as both the URL and the display text and gets no
                    // icon, so the adapter shows the default icon for it.
                    AddrInfo addrInfo = new AddrInfo();
                    addrInfo.setmAddrUrl(mInputUrl);
                    addrInfo.setmAddrText(mInputUrl);
                    mBookmarkDataBase.insert(addrInfo);
                    mAddrsList = mBookmarkDataBase.getAllAddrs();
                    mBookmarkAdapter.setDataList(mAddrsList);
                    mBookmarkAdapter.notifyDataSetChanged();
                }
            }

        }

    }

    /**
     * Shared by both add dialogs. mNeedInput, fixed in onCreate, decides which field receives the
     * text, so each dialog's edits land where mayAddUrlToBookmark reads them in that mode.
     */
    class WebTitleWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (mNeedInput) {
                mInputUrl = s.toString();
            } else {
                mWebTitleEdited = s.toString();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /* implement OnItemClickListener */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Log.d(LOG_TAG, "onItemClick position=" + position + "isDeleteState"
                + mIsDeleteState);
        // Reread before use, so the position is looked up in the current stored list.
        mAddrsList = mBookmarkDataBase.getAllAddrs();
        if (mIsDeleteState) {
            // In delete mode the row's URL comes from the tag that BookmarkAdapter.getView set,
            // and the bookmark stored under that URL is removed.
            String addrUrl = (String) view.getTag(R.id.child_url);
            mBookmarkDataBase.delete(addrUrl);
            mAddrsList = mBookmarkDataBase.getAllAddrs();
            mBookmarkAdapter.setDataList(mAddrsList);
            mBookmarkAdapter.notifyDataSetChanged();
        } else {
            // A position past the end of the reread list makes the click do nothing.
            if (position < mAddrsList.size()) {
                String addrUrl = mAddrsList.get(position).getmAddrUrl();
                Log.d(LOG_TAG, "addrUrl = " + addrUrl);
                // result the webaddr to browser
                Intent i = new Intent();
                i.putExtra(BOOKMARK_SELECT_URL, addrUrl);
                // RESULT_OK with the URL extra hands the choice back to the activity that started
                // this one, which then closes.
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }
}
