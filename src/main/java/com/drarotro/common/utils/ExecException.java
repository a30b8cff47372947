package com.drarotro.common.utils;

/**
 * An exception that can be used when calls to external applications execution (like CommandExecutor) return errors
 * Contains in addition standard out and err messages, return values, etc. from the called process
 * 
 *
 */
public final class ExecException extends Exception {

    private static final long serialVersionUID = 1L;
    /**
     * Constructors without process data set err and out to "" and exitValue to 0, so an exit value
     * of 0 alone does not mean the process succeeded.
     */
    private final String err;
    private final String out;
    private final int exitValue;

    /**
     * Constructs a new exception with null as its detail message.
     * The cause is not initialized, and may subsequently be initialized by a call to Throwable.initCause(Throwable).
     */
    public ExecException() {
        super();
        err = "";
        out = "";
        exitValue = 0;

    }

    /**
     * Constructs a new exception with the specified detail message.
     * The cause is not initialized, and may subsequently be initialized by a call to Throwable.initCause(Throwable).
     *
     * @param message
     *            the detail message. The detail message is saved for later retrieval by the getMessage() method.
     */
    public ExecException(String message) {
        super(message);
        err = "";
        out = "";
        exitValue = 0;
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * Note that the detail message associated with cause is not automatically incorporated into this exception's detail message.
     *
     * @param message
     *            the detail message (which is saved for later retrieval by the getMessage() method).
     * @param cause
     *            the cause (which is saved for later retrieval by the getCause() method). (A null value is permitted, and
     *            indicates that the cause is nonexistent or unknown.)
     *
     */
    public ExecException(String message, Throwable cause) {
        super(message, cause);
        err = "";
        out = "";
        exitValue = 0;

    }

    /**
     * Constructs a new exception with the specified cause and a detail message of (cause==null ? null : cause.toString()) (which
     * typically contains the class and detail message of cause). This constructor is useful for exceptions that are little more
     * than wrappers for other throwables (for example, PrivilegedActionException).
     *
     * @param cause
     *            the cause (which is saved for later retrieval by the getCause() method). (A null value is permitted, and
     *            indicates that the cause is nonexistent or unknown.)
     *
     */
    public ExecException(Throwable cause) {
        super(cause);
        err = "";
        out = "";
        exitValue = 0;
    }

    /**
     * Constructs a new exception with the specified detail message, cause, suppression enabled or disabled, and writable stack
     * trace enabled or disabled.
     *
     * @param message
     *            the detail message.
     * @param cause
     *            the cause. (A {@code null} value is permitted, and indicates that the cause is nonexistent or unknown.)
     * @param enableSuppression
     *            whether or not suppression is enabled or disabled
     * @param writableStackTrace
     *            whether or not the stack trace should be writable
     *
     */
    protected ExecException(String message, Throwable cause,
            boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
        err = "";
        out = "";
        exitValue = 0;
    }

    /**
     * Constructs a new exception with the specified parameters
     *
     * @param err
     *            the text returned by the called process as its std err
     * @param out
     *            the text returned by the called process as its std out
     * @param exitValue
     *            the exit value returned by the called process
     */
    public ExecException(String err, String out, int exitValue) {
        // The detail message stays null here; the process data is reachable only through the
        // getters.
        super();
        this.err = err;
        this.out = out;
        this.exitValue = exitValue;
    }

    /**
     * Constructs a new exception with the specified parameters
     *
     * @param message
     *            the detail message. The detail message is saved for later retrieval by the getMessage() method.
     * @param err
     *            the text returned by the called process as its std err
     * @param out
     *            the text returned by the called process as its std out
     * @param exitValue
     *            the exit value returned by the called process
     */
    public ExecException(String message, String err, String out, int exitValue) {
        super(message);
        // err and out are stored as given, so they are null only when null was passed to one of
        // the two process constructors.
        this.err = err;
        this.out = out;
        this.exitValue = exitValue;
    }

    /**
     * @return the text returned by the called process as its std err
     */
    public String getErr() {
        return err;
    }

    /**
     * @return the text returned by the called process as its std out
     */
    public String getOut() {
        return out;
    }

    /**
     * @return the exit value returned by the called process
     */
    public int getExitValue() {
        return exitValue;
    }
}
