/*
 * Holds a provider's settings: address, port, service id, version, worker thread count, timeout,
 * zkHosts, context path and a string map of free-form init parameters. It is filled through
 * setters and is the object ServiceProvider.init receives. Numeric fields stay 0 and strings stay
 * null until set.
 */
package com.taldabex.rpc.service;

import java.util.HashMap;
import java.util.Map;

public class ProviderConfig {
    private String serviceContextPath;
    private String ip;
    private String serviceId;
    private int port;
    private String version;
    private int workThreadsSize;
    private int timeOut;
    private String zkHosts;
    private Map<String, String> initParams;

    public ProviderConfig() {
        initParams = new HashMap<String, String>();
    }

    /**
     * Keeps the given map itself rather than a copy, so later changes to that map show through
     * getInitParam. Null falls back to an empty map, so lookups never hit a null map.
     */
    public ProviderConfig(Map<String, String> initParams) {
        if (initParams != null) {
            this.initParams = initParams;
        } else {
            this.initParams = new HashMap<String, String>();
        }
    }

    /**
     * Copies the current keys into a new array in the map's iteration order, which a HashMap does
     * not fix. An empty map gives an empty array.
     */
    public String[] getInitParamNames() {
        return this.initParams.keySet().toArray(new String[this.initParams.size()]);
    }

    /**
     * Returns null for a name that was never supplied.
     */
    public String getInitParam(String paramName) {
        return this.initParams.get(paramName);
    }

    public void setServiceContextPath(String serviceContextPath) {
        this.serviceContextPath = serviceContextPath;
    }

    public String getServiceContextPath() {
        return this.serviceContextPath;
    }


    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getWorkThreadsSize() {
        return workThreadsSize;
    }

    public void setWorkThreadsSize(int workThreadsSize) {
        this.workThreadsSize = workThreadsSize;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getZkHosts() {
        return zkHosts;
    }

    public void setZkHosts(String zkHosts) {
        this.zkHosts = zkHosts;
    }
}
