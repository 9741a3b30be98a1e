/*
 * Lists device model names as string constants; as interface fields they are implicitly public,
 * static and final. The same values appear as literals in the LimitDevice annotations of the
 * manager interfaces, so changing a value here does not change those lists.
 */
package com.dream.api.constant;

public interface Device {
    public static final String PDC760 = "PDC760";
    public static final String PNC370SE = "PNC370SE";
    public static final String POC868 = "POC868";
    public static final String PNC380 = "PNC380";
    /**
     * Values can differ from constant names, as here, where the value holds a space.
     */
    public static final String P50Pro = "HYT-P50 Pro";
    public static final String PNC380S = "PNC380S";
    public static final String PNC380L = "PNC380L";
    public static final String PNC380D = "PNC380D";
    public static final String MNC360 = "MNC360";
    public static final String PNC360S = "PNC360S";
    public static final String RPC360S = "RPC 360s";
    public static final String PNC550 = "PNC550";
    public static final String PDC550 = "PDC550";
    public static final String PNC560 = "PNC560";
    public static final String PNC460 = "PNC460";
    public static final String ST500R = "ST-500R";
    public static final String ST400R = "ST-400R";
    public static final String TR5POC = "TR5POC";
    public static final String POC5 = "POC5";
    public static final String RT580 = "RT-580";
    public static final String P50 = "HYT-P50";
    public static final String PNC660 = "PNC660";
    public static final String PDM680 = "PDM680";
    public static final String PTC680 = "PTC680";
    public static final String PTC760 = "PTC760";
    public static final String PDC680 = "PDC680";
    /**
     * The value is only "380", which the annotations list as its own entry.
     */
    public static final String PNC380INDONE = "380";
    public static final String P60PLUS = "HYT-P60";
    public static final String P50Temp = "P50_PRO";
}
