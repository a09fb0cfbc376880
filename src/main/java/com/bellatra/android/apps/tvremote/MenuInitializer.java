/*
 * Lets a component add its own items to a menu and return one listener for their clicks.
 */
package com.bellatra.android.apps.tvremote;

import android.view.Menu;
import android.view.MenuItem;

public interface MenuInitializer {
  MenuItem.OnMenuItemClickListener addMenuItems(Menu menu);
}
