/*
 * Host stand-in (test scope): Robolectric has no WebView provider, so WebIconDatabase.getInstance()
 * fails under it. This shadow hands out an icon database that keeps nothing; a page's icon still
 * reaches the app through WebChromeClient.onReceivedIcon.
 */
package standin.shadows;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
  @Implementation
  protected static WebIconDatabase getInstance() {
    return new WebIconDatabase() {
      public void open(String path) {}
      public void close() {}
      public void removeAllIcons() {}
      public void requestIconForPageUrl(String url, IconListener listener) {}
      public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {}
      public void retainIconForPageUrl(String url) {}
      public void releaseIconForPageUrl(String url) {}
    };
  }
}
