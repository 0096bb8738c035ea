package emp.HellFire.Cmobs;

/**
 * A checked error that carries a numeric code, so callers can tell the failed step apart (for
 * example 491 for a reached spawn limit, 370 for an unknown mob type).
 */
public class CountedError extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	/**
	 * Private, so that instances come only from createWithId.
	 */
	private CountedError(int errorCode) {
		// The message carries the code too, so a logged stack trace shows it.
		super("Error Code: " + errorCode);
		this.errorCode = errorCode;
	}

	public static CountedError createWithId(int errorCode) {
		return new CountedError(errorCode);
	}

	public int getErrorCode() {
		return errorCode;
	}

}
