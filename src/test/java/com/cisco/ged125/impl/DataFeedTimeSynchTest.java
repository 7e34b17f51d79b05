/*
 * Starts a host with the event data feed and time synch both off and opens a session over a
 * loopback peer. open() sends OPEN_REQ and reads both OPEN_CONF and REGISTER_VARIABLES, so the
 * next expect starts at the first reply to the test's own requests. The first test checks the
 * failure statuses; the second switches both properties on and signals the change before it opens
 * a session.
 */
package com.cisco.ged125.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.config.HostConfiguration;
import com.cisco.crs.icm.ICMSubsystemConfig;
import com.cisco.ged125.io.Ged125FailureConf;
import com.cisco.ged125.io.Ged125HeartbeatConf;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125RegisterVariables;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.LoopbackPeer;

/** INIT_DATA_REQ and TIME_SYNCH_REQ are ignored when their facility is on and refused when off; POLL is refused. */
public class DataFeedTimeSynchTest {
    @BeforeClass
    public static void start() throws Exception {
        LoopbackPeer.startHost("icm.event.datafeed=false", "icm.time.sync=false");
    }

    private static Ged125OpenConf open(LoopbackPeer peer) throws Exception {
        peer.send("OPEN_REQ invokeid=1 versionnumber=6 idletimeout=30000");
        Ged125OpenConf conf = peer.expect(Ged125OpenConf.class);
        peer.expect(Ged125RegisterVariables.class);
        return conf;
    }

    @Test
    public void refusedWhenDisabledPollAlways() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            open(peer);
            peer.send("INIT_DATA_REQ invokeid=2");
            Ged125FailureConf fc = peer.expect(Ged125FailureConf.class);
            assertEquals(2, fc.invokeId);
            assertEquals(6, fc.status);
            peer.send("TIME_SYNCH_REQ invokeid=3 vrutimelag=0");
            assertEquals(9, peer.expect(Ged125FailureConf.class).status);
            peer.send("POLL_VRU_STATUS_REQ invokeid=4");
            assertEquals(7, peer.expect(Ged125FailureConf.class).status);
        }
    }

    @Test
    public void ignoredWhenEnabled() throws Exception {
        HostConfiguration.properties().setProperty("icm.event.datafeed", "true");
        HostConfiguration.properties().setProperty("icm.time.sync", "true");
        ICMSubsystemConfig.modified(); // the engine reports the changed ICM subsystem row
        try (LoopbackPeer peer = new LoopbackPeer()) {
            Ged125OpenConf conf = open(peer);
            // OPEN_CONF reports both facilities on, which shows the change was taken up before the
            // session opened.
            assertTrue(conf.useEventFeed && conf.useTimeSynch);
            peer.send("INIT_DATA_REQ invokeid=2");
            peer.send("TIME_SYNCH_REQ invokeid=3 vrutimelag=0");
            // Neither ignored request gets an answer, so the next message is the heartbeat confirm
            // for invoke id 4; a failure confirm coming first would break this expect.
            peer.send("HEARTBEAT_REQ invokeid=4");
            assertEquals(4, peer.expect(Ged125HeartbeatConf.class).invokeId);
        } finally {
            // Puts both properties back and signals again, so later tests on this shared host see
            // them off.
            HostConfiguration.properties().setProperty("icm.event.datafeed", "false");
            HostConfiguration.properties().setProperty("icm.time.sync", "false");
            ICMSubsystemConfig.modified();
        }
    }
}
