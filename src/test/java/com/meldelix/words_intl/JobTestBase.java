package com.meldelix.words_intl;

import com.meldelix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * What the job tests share: the stand-in server that the app is pointed at before it starts (one per
 * test class, as each class runs in a JVM of its own), the stand-in's request count before each test,
 * and the app's process ended after it.
 */
public abstract class JobTestBase {
    protected static StubServer stub;
    /** The stand-in's requests before this test. */
    protected int mark;

    @BeforeClass
    public static void startServer() throws Exception {
        stub = AppDriver.startServer();
    }

    @Before
    public void markRequests() {
        mark = stub.received.size();
    }

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }
}
