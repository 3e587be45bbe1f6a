/*
 * Holds one Activity in a static field that the whole app can reach.
 */
package ixledor.luftraveler.lxm.util;

import android.app.Activity;

public class Config {
    /**
     * activity
     */
    public static Activity mActivity;
}
