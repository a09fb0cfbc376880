/*
 * Callback with one method that receives a DLNAPropertyEvent describing a service change.
 */
package TPV.JNI.DLNA;

public interface DLNAServiceChangeListener
{
	void onDLNAServiceChange(DLNAPropertyEvent event);
}
