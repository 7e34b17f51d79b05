/* Stand-in for the host engine's class com.cisco.channel.Group, written from the project's calls. */
package com.cisco.channel;

import com.cisco.call.CallControlChannel;
import com.cisco.config.HostConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A group of channels. The groups are the CTI port groups of the host configuration, read on first
 * use: key "groups" lists the group ids (the trunk group ids), "group.N.channels" the channel ids
 * (trunk numbers) of group N, each a CallControlChannel. The group tells its listeners when its
 * channels' states take it in service, partially in service or out of service.
 */
public class Group {
    private static final int OUT_OF_SERVICE = 0;
    private static final int PARTIAL_SERVICE = 1;
    private static final int IN_SERVICE = 2;

    private static final List<GroupAdapter> listeners = new CopyOnWriteArrayList<>();
    private static Map<Integer, Group> groups;

    private final int id;
    private final Class channelClass;
    private final Map<Integer, Channel> channels = new TreeMap<>();
    private int service = IN_SERVICE;

    private Group(int id, Class channelClass) {
        this.id = id;
        this.channelClass = channelClass;
    }

    private static synchronized Map<Integer, Group> groups() {
        if (groups == null) {
            groups = new TreeMap<>();
            for (String g : HostConfiguration.list("groups")) {
                Group group = new Group(Integer.parseInt(g), CallControlChannel.class);
                for (String c : HostConfiguration.list("group." + g + ".channels")) {
                    int id = Integer.parseInt(c);
                    group.channels.put(id, new CallControlChannel(group, id));
                }
                groups.put(group.id, group);
            }
        }
        return groups;
    }

    public static void addAllGroupListener(GroupAdapter listener) {
        listeners.add(listener);
    }

    /** The group of that id whose channels are of the given class, or null. */
    public static Group getGroup(Class channelClass, int id) {
        Group group = groups().get(id);
        return group != null && channelClass.isAssignableFrom(group.channelClass) ? group : null;
    }

    public static Iterator getGroups(Class channelClass) {
        List<Group> list = new ArrayList<>();
        for (Group group : groups().values()) {
            if (channelClass.isAssignableFrom(group.channelClass)) {
                list.add(group);
            }
        }
        return list.iterator();
    }

    public Class getChannelClass() {
        return channelClass;
    }

    public int getId() {
        return id;
    }

    public synchronized Channel getChannel(int id) {
        return channels.get(id);
    }

    public synchronized Iterator getChannels() {
        return new ArrayList<>(channels.values()).iterator();
    }

    /** Called by a channel of this group after its state changed. */
    void channelChanged() {
        int now;
        synchronized (this) {
            int up = 0;
            for (Channel ch : channels.values()) {
                if (!(ch.getState() instanceof Channel.OutOfService || ch.getState() instanceof Channel.Disposed)) {
                    up++;
                }
            }
            now = up == 0 ? OUT_OF_SERVICE : up < channels.size() ? PARTIAL_SERVICE : IN_SERVICE;
            if (now == service) {
                return;
            }
            service = now;
        }
        GroupEvent event = new GroupEvent(this);
        for (GroupAdapter l : listeners) {
            try {
                if (now == IN_SERVICE) {
                    l.groupInService(event);
                } else if (now == PARTIAL_SERVICE) {
                    l.groupPartialService(event);
                } else {
                    l.groupOutOfService(event);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public String toString() {
        return "Group[id=" + id + "," + channelClass.getSimpleName() + ","
                + (service == IN_SERVICE ? "IN_SERVICE" : service == PARTIAL_SERVICE ? "PARTIAL_SERVICE" : "OUT_OF_SERVICE") + "]";
    }
}
