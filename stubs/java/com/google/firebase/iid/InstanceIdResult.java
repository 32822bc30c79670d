// Stand-in for com.google.firebase.iid.InstanceIdResult (the result of
// FirebaseInstanceId.getInstanceId()), which is not served.
package com.google.firebase.iid;

/**
 * Lacks the real interface's getId().
 */
public interface InstanceIdResult {

    /** The device token that push messages are addressed to. */
    String getToken();
}
