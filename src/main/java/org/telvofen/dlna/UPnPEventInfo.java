package org.telvofen.dlna;

/**
 * One event from a device's AVTransport, RenderingControl or ContentDirectory; nothing reads its
 * values.
 */
public class UPnPEventInfo {
}
