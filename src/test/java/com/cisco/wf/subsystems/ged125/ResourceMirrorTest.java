/*
 * Changes the engine's resources through host commands and checks both sides of the mirror: the
 * status messages the peer receives, and the provider's own trunk and service objects read through
 * SubsystemGED125.instance(). One host is shared and the methods run in name order, so each test
 * starts from the state the previous one left. The trunk taken out is put back, the unloaded
 * application is reloaded, and the translation service moves to id 5 before the backup and refresh
 * tests run.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.ged125.Provider;
import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125RequestInstruction;
import com.cisco.ged125.io.Ged125ServiceStatus;
import com.cisco.ged125.io.Ged125TrkgrpStatus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.HostLauncher;
import standin.LoopbackPeer;

/**
 * The engine's port groups and applications mirrored into the provider as trunks and services
 * (their initial report: standin.HostLauncherTest) are kept current as channels and applications
 * change. The tests run in name order on one start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResourceMirrorTest {
    private static HostLauncher host;

    @BeforeClass
    public static void start() throws Exception {
        host = LoopbackPeer.startHost();
    }

    /**
     * Copies an iterator's remaining elements into a list, so they can be compared with
     * Arrays.asList in a single assertion.
     */
    private static List<Object> list(Iterator i) {
        List<Object> list = new ArrayList<>();
        i.forEachRemaining(list::add);
        return list;
    }

    private static void assertService(Ged125ServiceStatus status, int id, boolean available) {
        assertEquals(id, status.serviceId);
        assertEquals(available, status.serviceAvailable);
    }

    @Test
    public void b_channelOutOfServiceAndBackIsReported() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.initServiceControl();
            // Taking trunk 3 of group 1 out reports the group twice: first the trunks still in
            // service, 1, 2 and 4, then the one taken out.
            host.command("outofservice 1 3");
            Ged125TrkgrpStatus inService = peer.expect(Ged125TrkgrpStatus.class);
            assertTrue(inService.inService);
            assertEquals(Arrays.asList(1, 2, 4), list(inService.trunkNumbers()));
            Ged125TrkgrpStatus outOfService = peer.expect(Ged125TrkgrpStatus.class);
            assertFalse(outOfService.inService);
            assertEquals(Arrays.asList(3), list(outOfService.trunkNumbers()));
            assertEquals(1, SubsystemGED125.instance().provider.getTrunkGroup(1).getTrunk(3).getStatus());

            host.command("inservice 1 3");
            // Putting the trunk back sends a single in-service report that lists all four trunks
            // again.
            assertEquals(Arrays.asList(1, 2, 3, 4), list(peer.expect(Ged125TrkgrpStatus.class).trunkNumbers()));
            assertEquals(4, SubsystemGED125.instance().provider.getTrunkGroup(1).getTrunk(3).getStatus());
        }
    }

    @Test
    public void c_unloadedApplicationLosesItsServiceAndLoadedOneGetsIt() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.initServiceControl();
            host.command("unload application translation");
            assertService(peer.expect(Ged125ServiceStatus.class), 2, false);
            // Unloading removes the service from the provider entirely; it is not just marked
            // unavailable.
            assertNull(SubsystemGED125.instance().provider.getService(2));
            host.command("reload application translation");
            assertService(peer.expect(Ged125ServiceStatus.class), 2, true);
        }
    }

    @Test
    public void d_applicationReloadedUnderNewIdMovesItsService() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.initServiceControl();
            LoopbackPeer.reconfigure("application.translation.id=5");
            // Reloading under a new id reports the old service unavailable and then the new one
            // available, in that order, and the old id is gone from the provider.
            host.command("reload application translation");
            assertService(peer.expect(Ged125ServiceStatus.class), 2, false);
            assertService(peer.expect(Ged125ServiceStatus.class), 5, true);
            assertNull(SubsystemGED125.instance().provider.getService(2));
        }
    }

    @Test
    public void e_statusPutOffOnABackupSideIsSentWhenTheLastCallEnds() throws Exception {
        // The provider is read before the try, so the finally block can restore primary mode even
        // if opening the peer fails.
        Provider provider = SubsystemGED125.instance().provider;
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.initServiceControl();
            int first = NewCallTest.contact(host.command("call translation"));
            int service = peer.expect(Ged125RequestInstruction.class).serviceId;
            // Two calls are held, so after the first hang-up a call is still up when the status is
            // due.
            int second = NewCallTest.contact(host.command("call translation"));
            peer.expect(Ged125RequestInstruction.class);
            // what the engine's cluster convergence does on a backup node
            provider.setPrimary(false);
            // notifyStatus is called while both calls are up. The loop below only requires that a
            // ServiceStatus arrives after both hang-ups, and it reads past any other messages
            // first.
            provider.getService(service).notifyStatus();
            host.command("hangup " + first);
            host.command("hangup " + second);
            Ged125Message msg;
            while (!((msg = peer.expect(Ged125Message.class)) instanceof Ged125ServiceStatus)) {
            }
            assertService((Ged125ServiceStatus) msg, service, false);
        } finally {
            // Primary mode is restored because the host, and its provider, are shared with the
            // test that follows.
            provider.setPrimary(true);
        }
    }

    @Test
    public void f_refreshDropsATrunkWhoseChannelLeftAndGoesOn() throws Exception {
        ByteArrayOutputStream log = LoopbackPeer.captureLog();
        // Trunk 0 is added to the provider with no engine channel behind it. The ICM reload must
        // drop it, keep the real trunk 4, and log no provider update failure.
        SubsystemGED125.instance().provider.getTrunkGroup(1).createTrunk(0);
        host.command("reload icm");
        assertNull(SubsystemGED125.instance().provider.getTrunkGroup(1).getTrunk(0));
        assertNotNull(SubsystemGED125.instance().provider.getTrunkGroup(1).getTrunk(4));
        assertFalse(log.toString(), log.toString().contains("UNABLE_UPDATE_ICM_PROVIDER"));
    }
}
