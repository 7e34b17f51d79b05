/* Stand-in for the host engine's class com.cisco.channel.GroupEvent, written from the project's calls. */
package com.cisco.channel;

public class GroupEvent {
    private final Group group;

    public GroupEvent(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public String toString() {
        return "GroupEvent[" + group + "]";
    }
}
