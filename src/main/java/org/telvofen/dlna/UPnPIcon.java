package org.telvofen.dlna;

/**
 * An icon of a device, as GetIconList returns it; nothing reads its fields.
 */
public class UPnPIcon {
}
