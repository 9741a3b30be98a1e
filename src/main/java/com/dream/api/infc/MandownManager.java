package com.dream.api.infc;

import com.dream.api.bean.MandownConfigBean;

public interface MandownManager {
    public int isMandownEnabled();

    public void addMandownListener(MandownListener listener);

    public void removeMandownListener(MandownListener listener);

    public int startMandown(MandownConfigBean mandownConfig);

    public int resetMandown();

    public int stopMandown();

    public MandownConfigBean getMandownConfig();

    public int getMandownStatus();
}
