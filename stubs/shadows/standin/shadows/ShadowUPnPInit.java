package standin.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.telvofen.dlna.UPnPInit;

/**
 * Stand-in code (not the product's): the start of the native library JNIUPnP behind
 * org.telvofen.dlna.UPnPInit, as a Robolectric shadow. The control point needs no stack of its
 * own here (see ShadowUPnPControlPoint); the address the app passes is not used, the shared UPnP
 * helper's setting (upnp.address) is.
 */
@Implements(UPnPInit.class)
public class ShadowUPnPInit {

    @Implementation
    protected boolean Init_UPnP(String ip, int port) {
        return true;
    }

    @Implementation
    protected void Deinit_UPnP() {
    }
}
