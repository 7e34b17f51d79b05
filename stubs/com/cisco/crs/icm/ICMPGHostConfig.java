/* Stand-in for the host engine's class com.cisco.crs.icm.ICMPGHostConfig, written from the project's calls. */
package com.cisco.crs.icm;

import com.cisco.config.Config;
import com.cisco.config.HostConfiguration;

/** The addresses of the ICM PG sides A and B ("pg.a.address", "pg.b.address"). */
public class ICMPGHostConfig extends Config {
    private final String a = HostConfiguration.get("pg.a.address", "ALL");
    private final String b = HostConfiguration.get("pg.b.address", "");

    public static ICMPGHostConfig getICMPGHostConfig() {
        return new ICMPGHostConfig();
    }

    public String getPg_a_address() {
        return a;
    }

    public String getPg_b_address() {
        return b;
    }
}
