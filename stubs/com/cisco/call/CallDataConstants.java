/* Stand-in for the host engine's class com.cisco.call.CallDataConstants, written from the project's calls. */
package com.cisco.call;

public interface CallDataConstants {
}
