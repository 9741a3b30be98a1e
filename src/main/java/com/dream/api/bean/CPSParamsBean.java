/*
 * Groups configuration parameter IDs with their default values as paired int and String constants
 * in two nested classes. Each setting has an _ID constant followed by a matching _Default
 * constant. The defaults are stored as strings such as "0" and "1".
 */
package com.dream.api.bean;

public class CPSParamsBean {

	// PocParameterSetting
	public class PocParameterSetting {
		/**
		 * The IDs in this group are not contiguous; 6169 belongs to Speaker_Alias_ID and 6188 and
		 * 6189 come last.
		 */
		public static final int Enterprise_Organizational_Structure_ID = 6170; // 企业组织结构
		public static final String Enterprise_Organizational_Structure_Default = "1"; // 企业组织结构
		public static final int Speaker_Alias_ID = 6169;
		public static final String Speaker_Alias_Default = "1";
		public static final int Encryption_ID = 6171; // 加密
		public static final String Encryption_Default = "1"; // 加密
		public static final int Alternate_Server_URL_And_Port_ID = 6172;//备用服务器地址和端口
		public static final String Alternate_Server_URL_And_Port_Default = "0";//备用服务器地址和端口
		public static final int Web_Address_And_Port_Of_Main_Server_ID = 6173;//主服务器的Web地址和端口
		public static final String Web_Address_And_Port_Of_Main_Server_Default = "0";//主服务器的Web地址和端口
		public static final int Wide_And_Narrow_Same_Number_Function_ID = 6188;//宽窄带相同编号功能
		public static final String Wide_And_Narrow_Same_Number_Function_Default = "0";//宽窄带相同编号功能
		public static final int Switch_Knobs_In_The_Same_Group_ID = 6189;//旋钮在组内切换
		public static final String Switch_Knobs_In_The_Same_Group_Default = "0";//旋钮在组内切换
	}

	// ENSRoIPConnect
	public class ENSRoIPConnect {
		/**
		 * Can be read as CPSParamsBean.ENSRoIPConnect.BT_Monopolize_Gategory_ID without any
		 * instance. The nested class is not static, but these fields are compile-time constants.
		 */
		public static final int BT_Monopolize_Gategory_ID = 6161;
		public static final String BT_Monopolize_Gategory_Default = "0";
	}
}
