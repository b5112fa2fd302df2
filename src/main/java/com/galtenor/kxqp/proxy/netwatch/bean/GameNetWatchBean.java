package com.galtenor.kxqp.proxy.netwatch.bean;

/**
 * The game that ReportNetDataService watches: its package, the node it runs through (host, port,
 * the line's priority), its download node and whether the dual channel carries it.
 */
public class GameNetWatchBean {
    private final String pkg;
    private String host;
    private String port;
    private final String downNodeId;
    private String nodePriority;
    private final boolean useDualChannel;

    public GameNetWatchBean(String pkg, String host, String port, String downNodeId, String nodePriority, boolean useDualChannel) {
        this.pkg = pkg;
        this.host = host;
        this.port = port;
        this.downNodeId = downNodeId;
        this.nodePriority = nodePriority;
        this.useDualChannel = useDualChannel;
    }

    public String getPkg() {
        return pkg;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getDownNodeId() {
        return downNodeId;
    }

    public String getNodePriority() {
        return nodePriority;
    }

    public void setNodePriority(String nodePriority) {
        this.nodePriority = nodePriority;
    }

    public boolean isUseDualChannel() {
        return useDualChannel;
    }
}
