package com.dream.api.manager.ens;

public interface ChannelInfoListener {

    void HRCPP_ENS_T_Broadcast_ChannelInformation(String MyGroupList, int systemnumber, int CurrentChary, int FccChlist, int CccChlist, int TalkGroup, int TalkChlist);

    void HRCPP_MPT_Broadcast_ControlChannelInformation(int System, int Mew_System, int A_Chnl, int Re_Chnl);
}
