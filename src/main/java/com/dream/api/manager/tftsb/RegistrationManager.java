package com.dream.api.manager.tftsb;

import java.util.List;

public interface RegistrationManager {

    /**
     * TMO_MODE holds the intent extra key "result", not a mode value.
     */
    String ACTION_TFTSB_T_REGISTRATION = "com.dream.action.tftsb_t_registration";
    String ACTION_TFTSB_T_TMO_MODE = "com.dream.action.tftsb_t_tmo_mode";
    String TMO_MODE = "result";

    /**
     * 自动切换MNI
     * 注册失败后是否启用自动切换MNI
     * 1-是
     * 0-否
     *
     * @param mni              0-主MNI 1-冗余MNI
     * @param isChangeWhenFail 注册失败后是否启用自动切换MNI
     * @return 参考 {@see CommonCallback}
     */
    int setTftsbTMNIAutoSwitch(int mni, int isChangeWhenFail);

    int getTftsbTAutoSwitchMNI();

    /**
     * Takes the same 0 or 1 MNI index that getTftsbMNIselected reports.
     */
    void setTftsbMNIselect(int mniSelect);

    /**
     * 获取当前MNI 取值0，1
     *
     * @return 参考 {@see CommonCallback}
     */
    int getTftsbMNIselected();

    /**
     * 获取MNI列表
     */
    List getTftsbMNIList();

    /**
     * 查询注册状态
     *
     * @return 参考{@see RegistrationStatus}
     */
    int getTftsbTRegistrationState();

    /**
     * 监听注册状态变化通知
     *
     * @param registrationStatus 注册状态监听
     */
    void registerListener(TftsbRegistrationManagerListener registrationStatus);

    int getTftsbTQueryTMOMode();

    void unregisterListener(TftsbRegistrationManagerListener registrationStatusListener);

    int getTftsbQueryTSI();
}
