package com.dream.api.infc;

public interface WidgetKeyListener {
    public void widgetKeyStatus(int keyCode);
}
