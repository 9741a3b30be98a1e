package com.dream.api.infc;

public interface SideKeyManager {
    public void addSideKeyListener(SideKeyListener listener);

    public void removeSideKeyListener(SideKeyListener listener);
}
