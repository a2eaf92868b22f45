// Stand-in for the IronSource mediation SDK (not served by the registry): the error that a
// failed load or show reports, a code and a message.
package com.ironsource.mediationsdk.logger;

/**
 * An error reported to an ad listener.
 */
public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
