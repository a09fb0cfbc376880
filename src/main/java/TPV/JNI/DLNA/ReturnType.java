/*
 * Two-valued status; native codes map by position, 0 to OK and 1 to FAIL.
 */
package TPV.JNI.DLNA;

public enum ReturnType {
	OK,
	FAIL
}
