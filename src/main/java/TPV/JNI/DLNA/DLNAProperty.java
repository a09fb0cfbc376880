/*
 * Declares no fields, constructors or methods.
 */
package TPV.JNI.DLNA;

public class DLNAProperty {
}
