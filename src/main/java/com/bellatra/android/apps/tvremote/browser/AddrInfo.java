/*
 * Plain holder for one bookmark entry, with a display text, a URL and optional icon bytes. Paired
 * accessors store and return each field as given, with no checks.
 */
package com.bellatra.android.apps.tvremote.browser;

public class AddrInfo {

    private String mAddrText;
    private String mAddrUrl;
    private byte[] mAddrIcon;

    public void setmAddrText(String text) {
        mAddrText = text;

    }

    public String getmAddrText() {
        return mAddrText;
    }

    public void setmAddrUrl(String url) {
        mAddrUrl = url;
    }

    public String getmAddrUrl() {
        return mAddrUrl;

    }

    public void setmAddrIcon(byte[] iconByte) {
        mAddrIcon = iconByte;

    }

    public byte[] getmAddrIcon() {
        return mAddrIcon;
    }
}
