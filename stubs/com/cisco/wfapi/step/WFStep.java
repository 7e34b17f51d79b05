/* Stand-in for the host engine's class com.cisco.wfapi.step.WFStep, written from the project's calls. */
package com.cisco.wfapi.step;

/** A step of a workflow. */
public class WFStep {
}
