/*
 * Starts a host with one group of channels 1, 2 and 3 and three applications, the last allowed no
 * sessions, then initialises service control and reads the answers in their fixed order. CONF and
 * DATA come first, then one TRKGRP for group 1 whose trunks all carry status 4, then one SERVICE
 * per id with its availability, then VRU and END. Every expect consumes exactly one message, so a
 * message that is missing or out of order fails the test.
 */
package standin;

import static org.junit.Assert.assertEquals;

import com.cisco.ged125.io.Ged125InitServiceCtrlConf;
import com.cisco.ged125.io.Ged125InitServiceCtrlData;
import com.cisco.ged125.io.Ged125InitServiceCtrlEnd;
import com.cisco.ged125.io.Ged125InitServiceCtrlService;
import com.cisco.ged125.io.Ged125InitServiceCtrlTrkgrp;
import com.cisco.ged125.io.Ged125InitServiceCtrlVRU;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125RegisterVariables;
import com.cisco.ged125.io.Ged125TrunkStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The launcher mirrors its configured groups and applications to the peer's service control:
 * each channel an idle trunk, each application a service, available only with sessions.
 */
public class HostLauncherTest {
    @Test
    public void initServiceControlReportsConfiguredGroupsAndServices() throws Exception {
        // These override stubs/host.properties. postrouting and translation take their rows from
        // that file, while nosessions gets id 3, the TranslationRouting type and a maximum of 0
        // sessions here.
        LoopbackPeer.startHost("group.1.channels=1,2,3", "applications=postrouting,translation,nosessions",
            "application.nosessions.id=3", "application.nosessions.type=TranslationRouting",
            "application.nosessions.max.sessions=0", "application.nosessions.default.script=Default.aef");
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.send("OPEN_REQ invokeid=1 versionnumber=6 idletimeout=30000");
            peer.expect(Ged125OpenConf.class);
            peer.expect(Ged125RegisterVariables.class);
            peer.send("INIT_SERVICE_CTRL_REQ dialogueid=0 sendseqno=0 invokeid=2");
            peer.expect(Ged125InitServiceCtrlConf.class);
            peer.expect(Ged125InitServiceCtrlData.class);
            Ged125InitServiceCtrlTrkgrp group = peer.expect(Ged125InitServiceCtrlTrkgrp.class);
            assertEquals(1, group.trunkGroupId);
            List<Object> trunks = new ArrayList<>();
            // trunks() yields an iterator, so it is copied into a list to compare with equals.
            group.trunks().forEachRemaining(trunks::add);
            // Channel n becomes trunk n, with status 4 for each of the three channels.
            assertEquals(Arrays.asList(new Ged125TrunkStatus(1, 4), new Ged125TrunkStatus(2, 4),
                new Ged125TrunkStatus(3, 4)), trunks);
            // -1 comes before the configured ids. 1 and 2 must come from the rows in the shipped
            // file, since only nosessions' id is overridden.
            int[] ids = {-1, 1, 2, 3};
            // Only the application with max.sessions=0 is reported unavailable.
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
}
