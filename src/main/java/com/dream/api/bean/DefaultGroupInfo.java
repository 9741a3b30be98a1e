package com.dream.api.bean;

/**
 * Default (TX) group or contact: its id and name.
 */
public class DefaultGroupInfo {
    public String id;
    public String name;

    public DefaultGroupInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
