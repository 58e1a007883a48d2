/*
 * Startup hook that writes a zero under a fixed reporter key, reads the client config's pttl
 * without using it, and returns false.
 */
package com.meldelix.wfframework.listing;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.reserved.ReservedStub;
import com.meldelix.wfframework.model.ClientConfig;

/*
 * Framework start-up entry point.
 */
public final class Bootstrap extends ReservedStub {

    /**
     * @return always false.
     */
    public static boolean initialize() {
        ServiceLocator.getReporter().putLong("iQQHBDAMwCbfWiHN", 0L);

        ClientConfig.getPttl();

        return false;
    }
}
