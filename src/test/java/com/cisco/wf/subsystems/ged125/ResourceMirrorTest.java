package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.ged125.io.Ged125InitServiceCtrlConf;
import com.cisco.ged125.io.Ged125InitServiceCtrlData;
import com.cisco.ged125.io.Ged125InitServiceCtrlEnd;
import com.cisco.ged125.io.Ged125InitServiceCtrlService;
import com.cisco.ged125.io.Ged125InitServiceCtrlTrkgrp;
import com.cisco.ged125.io.Ged125InitServiceCtrlVRU;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125RegisterVariables;
import com.cisco.ged125.io.Ged125ServiceStatus;
import com.cisco.ged125.io.Ged125TrkgrpStatus;
import com.cisco.ged125.io.Ged125TrunkStatus;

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
 * The engine's port groups and applications mirrored into the provider as trunks and services,
 * and kept current as channels and applications change. The tests run in name order on one start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResourceMirrorTest {
    private static HostLauncher host;

    @BeforeClass
    public static void start() throws Exception {
        host = LoopbackPeer.startHost("applications=postrouting,translation,nosessions",
            "application.nosessions.id=3", "application.nosessions.type=TranslationRouting",
            "application.nosessions.max.sessions=0", "application.nosessions.default.script=Default.aef");
    }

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
    public void a_channelsAreIdleTrunksAndApplicationsServices() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.send("OPEN_REQ invokeid=1 versionnumber=6 idletimeout=30000");
            peer.expect(Ged125OpenConf.class);
            peer.expect(Ged125RegisterVariables.class);
            peer.send("INIT_SERVICE_CTRL_REQ dialogueid=0 sendseqno=0 invokeid=2");
            peer.expect(Ged125InitServiceCtrlConf.class);
            peer.expect(Ged125InitServiceCtrlData.class);
            Ged125InitServiceCtrlTrkgrp group = peer.expect(Ged125InitServiceCtrlTrkgrp.class);
            assertEquals(1, group.trunkGroupId);
            assertEquals(Arrays.asList(new Ged125TrunkStatus(1, 4), new Ged125TrunkStatus(2, 4),
                new Ged125TrunkStatus(3, 4), new Ged125TrunkStatus(4, 4)), list(group.trunks()));
            int[] ids = {-1, 1, 2, 3};
            boolean[] available = {true, true, true, false};  // no sessions: unavailable
            for (int i = 0; i < ids.length; i++) {
                Ged125InitServiceCtrlService service = peer.expect(Ged125InitServiceCtrlService.class);
                assertEquals(ids[i], service.serviceId);
                assertEquals(available[i], service.availableNow);
            }
            peer.expect(Ged125InitServiceCtrlVRU.class);
            peer.expect(Ged125InitServiceCtrlEnd.class);
        }
    }

    @Test
    public void b_channelOutOfServiceAndBackIsReported() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.initServiceControl();
            host.command("outofservice 1 3");
            Ged125TrkgrpStatus inService = peer.expect(Ged125TrkgrpStatus.class);
            assertTrue(inService.inService);
            assertEquals(Arrays.asList(1, 2, 4), list(inService.trunkNumbers()));
            Ged125TrkgrpStatus outOfService = peer.expect(Ged125TrkgrpStatus.class);
            assertFalse(outOfService.inService);
            assertEquals(Arrays.asList(3), list(outOfService.trunkNumbers()));
            assertEquals(1, SubsystemGED125.instance().provider.getTrunkGroup(1).getTrunk(3).getStatus());

            host.command("inservice 1 3");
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
            host.command("reload application translation");
            assertService(peer.expect(Ged125ServiceStatus.class), 2, false);
            assertService(peer.expect(Ged125ServiceStatus.class), 5, true);
            assertNull(SubsystemGED125.instance().provider.getService(2));
        }
    }
}
