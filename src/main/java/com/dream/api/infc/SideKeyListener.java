package com.dream.api.infc;

public interface SideKeyListener {
    public void unsolKeyStatus(int keyCode, int keyOperation);
}
