package org.telvofen.dlna;

/**
 * A renderer transform setting: the same pair as UPnPFeature, slot 0 the friendly name and slot 1
 * the key.
 */
public class UPnPTransformSetting extends UPnPFeature {
}
