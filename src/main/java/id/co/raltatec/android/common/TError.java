package id.co.raltatec.android.common;

/**
 * Common error codes. The numbers follow the Symbian error numbering the names come from: 0 is
 * success and every error is negative, so a number used in place of an HTTP status can never be
 * taken for a real one.
 */
public enum TError {
	KErrNone(0),
	KErrNotFound(-1),
	KErrGeneral(-2),
	KErrCancel(-3),
	KErrNotSupported(-5),
	KErrArgument(-6),
	KErrBadHandle(-8),
	KErrAlreadyExists(-11),
	KErrInUse(-14),
	KErrCompletion(-17),
	KErrNotReady(-18),
	KErrUnknown(-19),
	KErrCorrupt(-20),
	KErrAccessDenied(-21),
	KErrBadName(-28),
	KErrCouldNotConnect(-34),
	KErrBadDescriptor(-38),
	KErrAbort(-39),
	KErrCommsBreak(-48),
	KErrHostUnreach(-191);

	private final int iNumber;

	private TError(int aNumber) {
		iNumber = aNumber;
	}

	/**
	 * The error number, as sent and compared on the wire.
	 */
	public int Number() {
		return iNumber;
	}
}
