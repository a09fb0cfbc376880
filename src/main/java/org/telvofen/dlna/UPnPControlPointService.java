/*
 * Android bound service that exposes a DLNA control point to other components through the
 * IRemoteUPnPControlPointService binder interface. onCreate takes the shared ControlPointManager
 * instance, and onBind hands out one stub whose methods log and then forward each call to that
 * manager. While no manager is set, each method returns a fallback instead: null for arrays and
 * strings, true or false for status queries, 0, 1 or -1 for int results, or nothing at all.
 * Whether a forwarded call has any effect depends on the manager, for example on whether startDMC
 * has started it.
 */
package org.telvofen.dlna;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import org.telvofen.contentexplorer.dlna.IUPnPControlPointCallbacks;

public class UPnPControlPointService extends Service {
    private static final String TAG = "DLNA/UPnPCPtService";

    /**
     * Set only in onCreate; it starts as null, and every binder method checks it before
     * forwarding.
     */
    private ControlPointManager m_CPManager = null;

    /**
     * One stub instance is returned to every client that binds, so all clients share it and the
     * same manager.
     */
    private final IRemoteUPnPControlPointService.Stub mBinder = new IRemoteUPnPControlPointService.Stub() {

        @Override
        public void registerControlPointCallback(IUPnPControlPointCallbacks cb)
                throws RemoteException {
            Log.i(TAG, "registerControlPointCallback");
            if (m_CPManager != null) {
                m_CPManager.registerCECallBack(cb);
            }
        }

        // Takes no callback argument, so the caller cannot name which registration to remove; that
        // choice is left to the manager.
        @Override
        public void unregisterControlPointCallback() throws RemoteException {
            Log.i(TAG, "unregisterControlPointCallback");
            if (m_CPManager != null) {
                m_CPManager.unregisterCECallBack();
            }
        }

        @Override
        public boolean IsDlnaClosed() throws RemoteException {
            Log.i(TAG, "IsDlnaClosed");
            // With no manager, DLNA reports as closed (true), while IsDlnaStarted and
            // IsSearchOngoing report false, so the three queries agree on a stopped state.
            if (m_CPManager == null) {
                return true;
            }

            return m_CPManager.isDlnaClosed();
        }

        @Override
        public boolean IsDlnaStarted() throws RemoteException {
            Log.i(TAG, "IsDlnaStarted");
            if (m_CPManager == null) {
                return false;
            }
            return m_CPManager.isDlnaStarted();
        }

        @Override
        public boolean IsSearchOngoing() throws RemoteException {
            Log.i(TAG, "IsSearchOngoing");
            if (m_CPManager == null) {
                return false;
            }
            return m_CPManager.isSearchGoingOn();
        }

        @Override
        public void startDMC() throws RemoteException {
            Log.i(TAG, "startDMC");
            // startDMC and stopDMC only forward the call; with no manager they return silently, so
            // the caller cannot tell from the call whether anything started or stopped.
            if (m_CPManager != null) {
                m_CPManager.StartControlPointManager();
            }
        }

        @Override
        public void stopDMC() throws RemoteException {
            Log.i(TAG, "stopDMC");
            if (m_CPManager != null) {
                m_CPManager.StopControlPointManager();
            }
        }

        @Override
        public UPnPDeviceInfo[] search() throws RemoteException {
            Log.i(TAG, "search");
            // Stays null, not an empty array, when there is no manager; that case is printed to
            // standard output rather than logged under TAG.
            UPnPDeviceInfo[] infos =null;
            if (m_CPManager == null) {
                System.out.println("m_CPManager == null");
            } else {
                infos = m_CPManager.search();
            }
            return infos;
        }

        @Override
        public UPnPDeviceInfo[] getMediaServerList() throws RemoteException {
            Log.i(TAG, "Get Media Server List");
            if (m_CPManager == null)
                return null;
            return m_CPManager.getServerList();
        }

        @Override
        public UPnPDeviceInfo[] getRendererList() throws RemoteException {
            Log.i(TAG, "Get Media Renderer List");
            if (m_CPManager == null)
                return null;
            return m_CPManager.getRendererList();
        }

        @Override
        public UPnPAVObject[] browse(String udn, String objectID, int flag,
                String filter, int startingIndex, int requestedCount,
                String sortCriteria) throws RemoteException {
            Log.i(TAG, "Browse");

            // All browse parameters are logged and then passed on unchanged; paging by
            // startingIndex and requestedCount is handled by the manager.
            Log.i(TAG, "UDN = " + udn + "; ObjectID = "+objectID + "; Flag = " + flag + "; filter = " + filter + "; startIndex = " + startingIndex + "; requestedCount = " + requestedCount + "; sortCriteria = " + sortCriteria);
            if (m_CPManager == null)
                return null;
            else
                return m_CPManager.browse(udn, objectID, flag, filter, startingIndex, requestedCount, sortCriteria);
        }

        @Override
        public int setUrl(String udn, String url, String metaData)
                throws RemoteException {
            Log.i(TAG, "set url = " + url +" ; udn = " + udn);
            // metaData is accepted, but only udn and url reach the manager. The no-manager
            // fallback here is 0, unlike the 1 or -1 used by the transport and rendering methods
            // below.
            if (m_CPManager == null)
                return 0;
            return m_CPManager.setURL(udn, url);
        }

        @Override
        public int setUrl_byObject(String udn, UPnPAVObject hsmAVob)
                throws RemoteException {
            Log.i(TAG, "setUrl_byObject, set udn = " + udn);
            if (m_CPManager == null)
                return 0;
            return m_CPManager.setUrl_byObject(udn, hsmAVob);
        }

        @Override
        public String getProtocolInfo(String udn) throws RemoteException {
            Log.i(TAG, "getProtocolInfo IN, udn: " + udn);
            if (m_CPManager == null) {
                return null;
            } else {
                String protocolInfo = m_CPManager.getProtocolInfo(udn);
                Log.i(TAG, "getProtocolInfo OUT, protocolInfo: " + protocolInfo);
                return protocolInfo;
            }
        }

        @Override
        public void play(String udn, int instanceID, int playspeed)
                throws RemoteException {
            Log.i(TAG, "play, udn: " + udn + ", instanceID: " + instanceID + ", playspeed: " + playspeed);
            if (m_CPManager != null) {
                m_CPManager.play(udn, instanceID, playspeed);
            }
        }

        @Override
        public int pause(String udn, int instanceID) throws RemoteException {
            // Status convention shared by pause, stop, next and previous: 1 when there is no
            // manager, 0 once the call has been forwarded. The manager's outcome is not checked,
            // so 0 only means the request was passed on.
            int ret = 1;
            Log.i(TAG, "pause, udn: " + udn + ", instanceID: " + instanceID);
            if (m_CPManager != null) {
                m_CPManager.pause(udn, instanceID);
                ret = 0;
            }
            return ret;
        }

        @Override
        public int stop(String udn) throws RemoteException {
            int ret = 1;
            if (m_CPManager != null) {
                m_CPManager.stop(udn);
                ret = 0;
            }
            return ret;
        }

        @Override
        public int next(String udn) throws RemoteException {
            int ret = 1;
            if (m_CPManager != null) {
                m_CPManager.next(udn);
                ret = 0;
            }
            return ret;
        }

        @Override
        public int previous(String udn) throws RemoteException {
            int ret = 1;
            if (m_CPManager != null) {
                // previous is forwarded to the manager method named privous.
                m_CPManager.privous(udn);
                ret = 0;
            }
            return ret;
        }

        @Override
        public int seek(String udn, int instanceID, String Unit, int time)
                throws RemoteException {
            // seek, setMute and setVolume use -1 for the no-manager case instead of 1, and still
            // return 0 after forwarding.
            int ret = -1;
            Log.i(TAG, "seek, udn: " + udn + ", instanceID: " + instanceID + ", Unit: " + Unit + ",time: " + time);
            if (m_CPManager != null) {
                m_CPManager.seek(udn, instanceID, Unit, time);
                ret = 0;
            }
            return ret;
        }

        @Override
        public int setMute(String udn, boolean mute) throws RemoteException {
            int ret = -1;
            Log.i(TAG, "setMute IN, udn: " + udn + ", mute: " + mute);
            if (m_CPManager != null) {
                m_CPManager.setMute(udn, mute);
                ret = 0;
            }
            return ret;
        }

        @Override
        public boolean getMute(String udn) throws RemoteException {
            // false is also a real mute state, so a caller cannot tell "not muted" from "no
            // manager" by this result.
            boolean ret = false;
            Log.i(TAG, "getMute IN, udn: " + udn);
            if (m_CPManager != null) {
                ret = m_CPManager.getMute(udn);
                Log.i(TAG, "getMute OUT, mute: " + ret);
            }
            return ret;
        }

        @Override
        public int setVolume(String udn, int volume) throws RemoteException {
            int ret = -1;
            Log.i(TAG, "setVolume IN, udn: " + udn + ", volume: " + volume);
            if (m_CPManager != null) {
                m_CPManager.setVolume(udn, volume);
                ret = 0;
            }
            return ret;
        }

        @Override
        public int getVolume(String udn) throws RemoteException {
            // -1 without a manager; otherwise the manager's value is returned as is.
            int ret = -1;
            Log.i(TAG, "getVolume IN, udn: " + udn);
            if (m_CPManager != null) {
                ret = m_CPManager.getVolume(udn);
                Log.i(TAG, "getVolume OUT, volume: " + ret);
            }
            return ret;
        }

        @Override
        public String[] getMediaInfo(String udn) throws RemoteException {
            String[] mediaInfo = null;
            Log.i(TAG, "getMediaInfo IN, udn: " + udn);
            if (m_CPManager != null) {
                mediaInfo = m_CPManager.getMediaInfo(udn);
                // A null result is logged and passed through unchanged; otherwise each string is
                // logged on its own line.
                if (mediaInfo == null) {
                    Log.i(TAG, "getMediaInfo OUT, mediaInfo is null");
                } else {
                    for (String str : mediaInfo) {
                        Log.i(TAG, "getMediaInfo OUT, str: " + str);
                    }
                }
            }
            return mediaInfo;
        }

        @Override
        public UPnPAVObject[] getAVObject(String udn)
                throws RemoteException {
            Log.i(TAG, "getAVObject IN, udn: " + udn);
            if (m_CPManager == null) {
                return null;
            }
            // Offset is fixed at 0, so the manager is always asked for objects starting from the
            // first.
            int offSet = 0;

            return m_CPManager.getAVObject(udn, offSet);
        }

        @Override
        public String[] getPositionInfo(String udn) throws RemoteException {
            String[] positionInfo = null;
            Log.i(TAG, "getPositionInfo IN, udn: " + udn);
            if (m_CPManager != null) {
                positionInfo = m_CPManager.getPositionInfo(udn);
                if (positionInfo == null) {
                    Log.i(TAG, "getPositionInfo OUT, PositionInfo is null");
                } else {
                    for (String str : positionInfo) {
                        Log.i(TAG, "getPositionInfo OUT, str: " + str);
                    }
                }
            }
            return positionInfo;
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // Without this assignment every binder call would take the no-manager fallback path.
        m_CPManager = ControlPointManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return mBinder;
    }

}
