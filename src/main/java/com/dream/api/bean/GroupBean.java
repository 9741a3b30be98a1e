package com.dream.api.bean;

/**
 * Answer of the call permission checks: whether the call is allowed and the number (group) it
 * concerns.
 */
public class GroupBean {
    public boolean allowed;
    public String num;

    public GroupBean(boolean allowed, String num) {
        this.allowed = allowed;
        this.num = num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }
}
