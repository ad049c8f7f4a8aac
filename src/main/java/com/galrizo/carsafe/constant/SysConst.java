/*
 * Holds app-wide constants: key strings for request and response JSON, key strings for stored
 * settings, page sizes, integer codes that tag network requests, update file names and a storage
 * directory. Nearly every field is a compile-time constant whose literal is copied into callers;
 * only SEG_SOFTWARE_PATH and the non-final OVERDUE_INFO_PAGESIZE are read from the class at run
 * time. Integer codes are not unique: values 10 through 13 appear both among the first command
 * codes and among the CAR_ action codes.
 */
package com.galrizo.carsafe.constant;

import android.os.Environment;

public class SysConst {

	public final static String SEND_LOGIN_NAME = "loginName";
	
	public final static String SEND_LOGIN_PWD = "password";
	
	public final static String SEND_RECEVE_TEAM_ID = "teamid";
	
	/**
	 * The string value is the JSON key, and it can differ from the constant name:
	 * SEND_RECEVE_CURRENT_PAGE holds curPageNo.
	 */
	public final static String SEND_RECEVE_CURRENT_PAGE = "curPageNo";
	
	public final static String SEND_RECEVE_PAGE_SIZE = "pageSize";
	
	/**
	 * These page sizes are independent literals; HISPAGESHOWSIZE (250) is not derived from
	 * HISPAGESIZE (150), so changing one leaves the others as they are.
	 */
	public final static int PREVENTOIN_PAGE_SIZE = 100;
	
	public final static int HISPAGESIZE = 150;
	
	public final static int HISPAGESHOWSIZE = 250;
	
	public final static String SEND_RECEVE_SORTS_INFO = "sortInfos";
	
	public final static String SEND_RECEVE_CAR_ID = "vehicleid";
	
	public final static String RECEVE_TEAMS = "teams";
	
	public final static String RECEVE_TEAM_NAME = "team";
	
	public final static String RECEVE_TEAM_CAR_NUMBER = "vehicleCount";
	
	public final static String RECEVE_TEAM_CONTACT_NAME = "contact";
	
	public final static String RECEVE_TEAM_CONTACT_TELEPHONE = "telephone";
	
	public final static String RECEVE_MEMBER = "member";
	
	public final static String RECEVE_MEMBER_NAME = "memberName";
	
	public final static String RECEVE_PAGE_COUNT = "pageCount";
	
	public final static String RECEVE_ROW_COUNT = "rowsCount";
	
	public final static String RECEIVE_UNIT_ARRAY = "unit";
	
	public final static String RECEIVE_UNIT_IS_STOP_SERVER = "callLetter";
	
	public final static String RECEIVE_UNIT_CALL_LETTER = "callLetter";
	
	public final static String RECEIVE_UNIT_IS_ONLINE = "isOnline";
	
	public final static String RECEIVE_UNIT_ID = "unitid";
	
	public final static String RECEIVE_DRIVER = "drivers";
	
	public final static String RECEIVE_DRIVER_ID = "driverid";
	
	public final static String RECEIVE_DRIVER_NAME = "dname";
	
	public final static String RECEIVE_EDITTIME = "edittime";
	
	public final static String RECEIVE_IS_DELETED = "isdeleted";
	
	public final static String RECEVE_USER_TYPE = "type";
	
	public final static String RECEVE_USER_ADMID = "adminerid";
	
	public final static String RECEVE_USER_CUSTOMID = "customerid";
	
	public final static String RECEVE_USER_TEAMID = "teamid";
	
	public final static String RECEVE_USER_CORPID = "corpid";
	
	/**
	 * 排序标记
	 */
	public final static String RECEVE_FLAG = "flag";
	
	/**
	 * 账号
	 */
	public final static String RECEVE_LOGIN_NAME = "loginName";
	
	/**
	 * 车牌
	 */
	public final static String RECEIVE_CAR_NUMBER_PLATE = "numberPlate";
	
	/**
	 * 车列表
	 */
	public final static String RECEVE_CAR_ARRAY = "data";
	
	public final static String SESSION_ID = "sessionId";
	
	public final static String P_LOGIN_NAME = "LOGIN_NAME";
	
	public final static String P_PASSWORD = "PASSWORD";
	
	/**
	 * The string value, not the constant name, is the key, and several differ: this one holds
	 * CONNECTION_SUCESS and P_SMS_NUMBER holds SMSNO. Anything saved under a key is found only by
	 * that exact string, so changing a value loses access to earlier entries.
	 */
	public final static String P_LAST_CONNECTION_SUCESS = "CONNECTION_SUCESS";
	
	public final static String P_IS_AUTO_LOGIN = "AUTO_LOGIN";
	
	public final static String P_I_FIRST_LOGIN = "FIRST_LOGIN";
	/**
	 * 刷新间隔
	 */
	public final static String P_REFRESH_INTERVALE = "REMIND_REFRESH_INTERVALE";
	
	public final static String P_PREVENTION_SHOW_COMFIRM = "PDSHOW";
	
	public final static String  P_SMS_NUMBER = "SMSNO";
	
	public final static String  P_SMS_COMFIRM = "SMSSHOW";
	
	/**
	 * 提示账号信息显示
	 */
	public final static String P_REMAND_USER_INFO = "REMIND_USER_INFO";
	/**
	 * 提示账号登陆日期
	 */
	public final static String P_REMAND_USER_LOGIN_DATE = "REMIND_USER_LOGIN_DATE";
	/**
	 * 提醒账号名称
	 */
	public final static String P_REMAND_LOGIN_NAME = "REMIND_NAME";
	/**
	 * 提醒账号密码
	 */
	public final static String P_REMAND_LOGIN_PWD = "REMIND_PWD";
	
	
	public final static String PREFENCE_SAVE = "PREFERENCE";
	
	public final static String P_IS_PUSHMESSAGE = "IS_PUSH_MESSAGE";
	
	
	
	/**
	 *激活相关 命令
	 */
	public final static int ACTIVE_VERIFY_COMMAND = 1;
	
	/**
	 * Codes run 1 through 13 without gaps up to MODIFY_CARINFO_COMMAND; values 10 to 13 are also
	 * used by the CAR_ action codes below.
	 */
	public static final int ACTIVE_UNIQUE_COMMAND = 2;
	
	public static final int ACTIVE_USERPROFILE_REGISTER_COMMAND = 3;
	
	public static final int MODIFY_USERPROFILE_COMMAND = 4;
	
	
	/**
	 *设置相关 命令
	 */
	public static final int SETTING_ALARMDOG_QUERY = 5;
	
	public static final int SETTING_PREVENTION_QUERY = 6;
	
	public static final int SETTING_GET_PREVILEGE_QUERY = 7;
	
	public static final int SETTING_HAND_SHACK_QUERY = 8;
	/**
	 * 报警小助手确认查询
	 */
	public static final int SETTING_ALRAM_CONFIRM_QUERY = 9;
	/**
	 * 后台同步报警消息请求
	 */
	public static final int BUCKGROUND_SYNCRONYZ_PREVENTION_CONFIRM = 10;
	public static final int SETTING_PRIVILEGE_SWITCH__QUERY = 11;
	/**
	 * 电子栅栏创建查询
	 */
	public static final int SETTING_FENCE_CREATION_QUERY = 12;
	public static final int MODIFY_CARINFO_COMMAND = 13;
	
	/**
	 * 车辆数据查询命令
	 */
	public static final String TEMP_UPDATE_SAVENAME = "tempcarsafeNew.apk";
	public static final String UPDATE_SAVENAME = "carsafeNew.apk";
	/**
	 * Values 10 to 13 in this group repeat BUCKGROUND_SYNCRONYZ_PREVENTION_CONFIRM,
	 * SETTING_PRIVILEGE_SWITCH__QUERY, SETTING_FENCE_CREATION_QUERY and MODIFY_CARINFO_COMMAND, so
	 * a bare int cannot tell the groups apart.
	 */
	public static final int CAR_DATA_ACTION = 10;
	
	public static final int CAR_HISTROTY_STEP_ACTION = 13;
	
	public static final int CAR_HISTROY_ACTION = 11;
	
	public static final int CAR_COMMADE_ACTION = 12;
	
	/**
	 * 201 lies outside the 1 to 26 run used by the other action codes.
	 */
	public static final int CAR_REAL_MONIT_ACTION = 201;
	
 
	
	/**
	 * Not a compile-time constant: it calls Environment.getExternalStorageDirectory() once, when
	 * SysConst is initialized, and keeps that result. The trailing slash lets a file name be
	 * appended directly, so SEG_SOFTWARE_PATH + UPDATE_SAVENAME ends in /carsafe/carsafeNew.apk.
	 */
	public static final String SEG_SOFTWARE_PATH = Environment.getExternalStorageDirectory()+"/carsafe/";
	public static final String GROUP_TEXT = "group_id";
	public static final String CHILD_TEXT1 = "child_text1";
	public static final String CHILD_TEXT2 = "child_text2";
	/**
	 * 分享
	 */
	public static final int LOCUS_SHARE_ACTION = 14;
	/**
	 * 历史轨迹查询
	 */
	public static final int LOCUS_QUERY_ACTION_MY = 15;
	
	/**
	 * Codes 14 to 26 continue after 13 with no gaps and repeat no earlier value.
	 */
	public static final int LOCUS_UPDATE_ACTION = 16;
	
	public static final int LOCUS_DELETE_ACTION = 17;
	
	public static final int LOCUS_SHARELIST_QUERY_ACTION = 18;
	/**
	 * 好友轨迹查询
	 */
	public static final int LOCUS_QUERY_ACTION_Fri = 19;
	/**
	 * 手机号码找回密码
	 */
	public static final int PWDFIND_BY_PHONE = 20;
	/**
	 * 获取验证码
	 */
	public static final int PWDFIND_GET_AUTHCODE = 21;
	/**
	 * 邮箱号码找回密码
	 */
	public static final int PWDFIND_BY_EMAIL = 22;
	/**
	 * 超速、超区域、疲劳驾驶查询
	 */
	public static final int REPORT_RATE = 23;
	
	public static final int REPORT_DISTANCE = 24;
	/**
	 * 报警小助手历史查询
	 */
	public static final int VERIVI_ALARM_COMMAND = 25;
	/*
	 * 业务到期
	 */
	public static final int OVERDUE_INFO_LIST = 26;
	
	/*
	 * 业务到期分页
	 */
	public static int OVERDUE_INFO_PAGESIZE = 20;
	
	
}
