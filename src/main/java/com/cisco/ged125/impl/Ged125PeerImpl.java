package com.cisco.ged125.impl;

import com.cisco.ged125.Ged125Peer;
import com.cisco.ged125.Provider;
import com.cisco.ged125.ProviderUnavailableException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.MultiLevelHashMap;
import com.cisco.util.MultiLevelMap;
import com.cisco.wf.subsystems.ged125.Constants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Implements the top-level service provider interface for the GED-125.
 * This class instantiates instances of ProviderImpl and
 * maintains them within a map.  Each time a service or engine
 * requests a provider, this class will return an existing
 * provider instance for the request.  Note that this implementation
 * treats requests for different ports but on the same host
 * as separate providers, and it will fail to detect multiple
 * provider requests that might refer to different host names but
 * identical IP addresses.
 *
 */

public class Ged125PeerImpl implements Ged125Peer, LogLevels, LogRealTimeFailures, Mnemonics, Constants {

    /**
     * The log object for this class.
     */
    private final Log log;

    /**
     * This map stores all provider instances associated with this
     * peer instance.  It is a two-level map, where the host name
     * is the first level and the port is the second level.
     */
    private final MultiLevelMap providers = new MultiLevelHashMap(5);

    /**
     * This set maintains a list of all service names known by this peer.
     * Note that service names correspond to provider host
     * names in this implementation.
     */
    private final Set services = new HashSet(5);

    /**
     * Constructs this peer instance.
     */
    public Ged125PeerImpl() {
        log = Log.getLog(TRACE_LIB_SUB_FACILITY_NAME);
    }

    public String getName() {
        return getClass().getName();
    }

    /**
     * Returns null, not an empty array, until the first provider has been created, so callers must
     * check for null.
     */
    public synchronized String[] getServices() {
        if (services.isEmpty())
            return null;
        String[] s = new String[services.size()];
        return (String[]) services.toArray(s);
    }

    public synchronized Provider getProvider(String providerString)
    throws ProviderUnavailableException {
        // The first ';'-separated token, the host name, is stored under the null key, which
        // HashMap allows; an empty string gives an empty map and a null name.
        Map parms = parseProviderString(providerString);
        String name = (String) parms.get(null);
        String num = (String) parms.get("port");
        // The port is mandatory. An empty provider string also ends here, logged with a null name.
        if (num == null) {
            log.log(INVALID_PROVIDER_PARM, new Object[]{"port", num, name});
            throw new ProviderUnavailableException("missing mandatory port parameter in provider string: " + providerString);
        }
        Integer port;
        try {
            // Parses decimal only. "port=" and a bare "port" both give "" and land in the catch.
            port = new Integer(num);
        } catch (NumberFormatException e) {
            log.log(INVALID_PROVIDER_PARM, new Object[]{"port", num, name, e});
            throw new ProviderUnavailableException("invalid port number: " + num, e);
        }
        // Keyed on the host string exactly as given plus the port. The method is synchronized so
        // two callers asking for the same pair share one instance.
        Provider p = (Provider) providers.get(name, port);
        if (p == null) {
            p = new ProviderImpl(name, port, providerString, parms, log);
            providers.put(name, port, p);
            // A set, so a host used with several ports is listed once.
            services.add(name);
        }
        return p;
    }

    // i.e. p1=value1;p2;p3=;p4=valuex
    // will result in map entries: {(null),p1=value1}; {p2=""}; {p3=""}; {p4=valuex}
    private static final Map parseProviderString(String providerString) {
        // StringTokenizer skips empty tokens: ";;" collapses, and ";port=5000" makes "port=5000"
        // the name with no port. "a=b=c" keeps value "b", "=x" gives key "x" with value "", and a
        // repeated key keeps its last value.
        StringTokenizer parser = new StringTokenizer(providerString, ";");
        Map parameters = new HashMap();
        if (parser.hasMoreTokens())
            parameters.put(null, parser.nextToken());
        while (parser.hasMoreTokens()) {
            StringTokenizer token = new StringTokenizer(parser.nextToken(), "=");
            if (token.hasMoreTokens()) {
                String key = token.nextToken();
                String value = "";
                if (token.hasMoreTokens())
                    value = token.nextToken();
                parameters.put(key, value);
            }
        }
        return parameters;
    } 
}
