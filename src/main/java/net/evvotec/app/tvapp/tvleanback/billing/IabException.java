/*
 * Carries an IabResult as a checked exception: the result's message becomes the exception message,
 * and the result itself stays retrievable.
 */
package net.evvotec.app.tvapp.tvleanback.billing;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    /**
     * The other three constructors all end here, so the message and mResult always come from the
     * same result.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
