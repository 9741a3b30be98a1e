package com.dream.api.infc;

import com.dream.api.bean.DefaultGroupInfo;

public interface DefaultGroupInfoListener {
    public void onDefaultGroupInfo(DefaultGroupInfo info);
}
