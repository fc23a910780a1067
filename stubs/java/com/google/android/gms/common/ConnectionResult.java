// Stand-in for Google Play Services' com.google.android.gms.common.ConnectionResult (not served by any
// reachable registry): only the status code the project compares against.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
