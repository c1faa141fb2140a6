package com.quanotra.community;

import org.junit.runner.notification.RunListener;

import standin.StandIn;

/**
 * Starts the backend stand-in once for the whole test run, outside Robolectric's sandbox.
 */
public class StandInListener extends RunListener {

    public StandInListener() throws Exception {
        StandIn.start();
    }
}
