package com.dream.api.infc;

public interface WidgetKeyManager {
    public void addWidgetKeyListener(WidgetKeyListener listener);

    public void removeWidgetKeyListener(WidgetKeyListener listener);
}
