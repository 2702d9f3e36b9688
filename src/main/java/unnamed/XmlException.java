/*
 * An exception whose message combines an optional text, source position and cause, and whose
 * printStackTrace also prints the cause's trace.
 */
package unnamed;

public final class XmlException extends Exception
{
	public Throwable cause;

	/**
	 * Each present part adds its own trailing space except the cause: "bad tag" alone gives "bad
	 * tag ".
	 */
	public XmlException
	( String message // may be null
	, SourcePosition position // may be null
	, Throwable cause // may be null
	)
	{ super((message == null ? "" : message + " ") +
		((position == null) ? "" : ("(position:" + position.describe() + ") ")) +
		((cause == null) ? "" :  ("caused by: " + cause)))
	; this.cause = cause
	;}

   // override
	public final void printStackTrace()
	{ if (this.cause == null)
			super.printStackTrace();
		else
			synchronized (System.err)
			{ System.err.println(super.getMessage() + "; nested exception is:")
			; cause.printStackTrace()
		;}
	;}
;}
