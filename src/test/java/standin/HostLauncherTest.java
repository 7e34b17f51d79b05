package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.ged125.io.Ged125InitServiceCtrlConf;
import com.cisco.ged125.io.Ged125InitServiceCtrlData;
import com.cisco.ged125.io.Ged125InitServiceCtrlEnd;
import com.cisco.ged125.io.Ged125InitServiceCtrlService;
import com.cisco.ged125.io.Ged125InitServiceCtrlTrkgrp;
import com.cisco.ged125.io.Ged125InitServiceCtrlVRU;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125RegisterVariables;

import org.junit.Test;

/** The launcher mirrors its configured groups and applications to the peer's service control. */
public class HostLauncherTest {
    @Test
    public void initServiceControlReportsConfiguredGroupsAndServices() throws Exception {
        LoopbackPeer.startHost("group.1.channels=1,2,3");
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.send("OPEN_REQ invokeid=1 versionnumber=6 idletimeout=30000");
            peer.expect(Ged125OpenConf.class);
            peer.expect(Ged125RegisterVariables.class);
            peer.send("INIT_SERVICE_CTRL_REQ dialogueid=0 sendseqno=0 invokeid=2");
            peer.expect(Ged125InitServiceCtrlConf.class);
            peer.expect(Ged125InitServiceCtrlData.class);
            Ged125InitServiceCtrlTrkgrp group = peer.expect(Ged125InitServiceCtrlTrkgrp.class);
            assertEquals(1, group.trunkGroupId);
            assertTrue(group.toString(), group.toString().contains("trunkCount=3"));
            assertEquals(-1, peer.expect(Ged125InitServiceCtrlService.class).serviceId);
            assertEquals(1, peer.expect(Ged125InitServiceCtrlService.class).serviceId);
            assertEquals(2, peer.expect(Ged125InitServiceCtrlService.class).serviceId);
            peer.expect(Ged125InitServiceCtrlVRU.class);
            peer.expect(Ged125InitServiceCtrlEnd.class);
        }
    }
}
