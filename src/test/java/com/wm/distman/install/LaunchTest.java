package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J1, J2: the launcher's checks. */
public class LaunchTest {

    @Test
    public void checkJVMPrintsSuccessAndBits() throws Exception {
        ClientRun r = ClientRun.run(null, null, ClientRun.INSTALL, "-checkJVM");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.out.trim().matches("SUCCESS (32|64)"));
    }
}
