package com.dream.api.infc;

import com.dream.api.bean.GroupInfoBean;

public interface GroupInfoChangeListener {
    public void onSwitchGroup(int type, GroupInfoBean info);
}
