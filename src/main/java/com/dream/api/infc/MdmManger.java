package com.dream.api.infc;

public interface MdmManger {
    public String getPocConfigInfo();

    public boolean setPocConfigInfo(String configInfo);
}
