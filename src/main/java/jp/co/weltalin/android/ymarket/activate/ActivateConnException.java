/*
 * Checked exception whose error code accessor returns 0 in every case.
 */
package jp.co.weltalin.android.ymarket.activate;

public final class ActivateConnException extends Exception {
    public final int getErrorCode() {
        return 0;
    }
}
