package standin.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.telvofen.dms.UPnPInit;

/**
 * Stand-in code (not the product's): the start of the native library JNIDMS behind
 * org.telvofen.dms.UPnPInit, as a Robolectric shadow. The local media server needs no stack of its
 * own here (see ShadowUPnPMediaServer); the address the app passes is not used, the shared UPnP
 * helper's setting (upnp.address) is.
 */
@Implements(UPnPInit.class)
public class ShadowDmsInit {

    @Implementation
    protected boolean Init_UPnP(String host, int port) {
        return true;
    }

    @Implementation
    protected void Deinit_UPnP() {
    }
}
