package net.taldatec.transaction;

/**
 * Failure of a transaction. The code tells the kind (11 not found, 14 invalid input, 8 SQL
 * failure, ...); message may be replaced by the thrower and is what getMessage returns.
 */
public class TransactException extends Exception {
	private static final long serialVersionUID = 1L;
	private int code;
	public String message;

	public TransactException(int code, String message) {
		this(code, message, null);
	}

	public TransactException(int code, Throwable cause) {
		this(code, null, cause);
	}

	public TransactException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
		this.message = message;
	}

	public TransactException(String message, Throwable cause) {
		this(0, message, cause);
	}

	public TransactException(Throwable cause, String message) {
		this(0, message, cause);
	}

	public TransactException(Throwable cause) {
		this(0, null, cause);
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		if (message != null) {
			return message;
		}
		return getCause() != null ? getCause().toString() : null;
	}
}
