/*
 * Checked exception carrying a DLNAExceptionType that names the failed operation and, when given,
 * the ReturnType2 code behind it.
 */
package TPV.JNI.DLNA;

public class DLNAException extends Exception
{
	private static final long serialVersionUID = -765352440352345899L;
	private DLNAExceptionType _type;
	private ReturnType2 _detailtype;
	
	/**
	 * detailType returns null for exceptions built with this constructor.
	 */
	public DLNAException(DLNAExceptionType type)
	{
		_type = type;
	}

	public DLNAException(DLNAExceptionType type, ReturnType2 ret)
	{
		_type = type;
		_detailtype = ret;
	}

	public DLNAExceptionType type()
	{
		return _type;
	}
	public ReturnType2 detailType()
	{
		return _detailtype;
	}
}
