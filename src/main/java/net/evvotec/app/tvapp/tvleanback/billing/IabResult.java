package net.evvotec.app.tvapp.tvleanback.billing;

/**
 * Outcome of a billing operation: the response code and its message text.
 */
public class IabResult {
    /**
     * Package-visible; only the message has a getter.
     */
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}
