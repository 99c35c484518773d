/*
 * Reports an ad call's outcome: an error code with message, or a success message.
 */
package com.sydedex.ads.callback;

public interface AdCallback {
    void onError(int errorCode, String msg);
    void onSuccess(String msg);
}
