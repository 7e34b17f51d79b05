/* Stand-in for the host engine's class com.cisco.wfapi.WFWorkflow, written from the project's calls. */
package com.cisco.wfapi;

import java.util.Collections;
import java.util.Iterator;

/** A loaded workflow: the stand-in's workflows have no steps (the script language isn't rebuilt). */
public class WFWorkflow {
    private final String name;
    private final WFContextDefinition privateDefinition;

    public WFWorkflow(String name, WFContextDefinition privateDefinition) {
        this.name = name;
        this.privateDefinition = privateDefinition;
    }

    public String getName() {
        return name;
    }

    /** The steps (WFStep): none. */
    public Iterator steps() {
        return Collections.emptyIterator();
    }

    public WFContextDefinition getContextDefinition() {
        return new WFContextDefinition(null);
    }

    public WFContextDefinition getContextDefinitionPrivate() {
        return privateDefinition;
    }

    public String toString() {
        return "WFWorkflow[" + name + "]";
    }
}
