/*
 * Turns integer result codes into Chinese messages for the user. There are four separate tables:
 * login results, activation results, SN validation results, and vehicle alarm or state types. Each
 * method is a stateless switch. Codes with no case fall through to a default message. The same
 * number can mean different things in different tables, so a caller must choose the method that
 * matches the action whose code it holds.
 */
package com.galrizo.carsafe.tool;

public class PromptUtil {
	/**
	 * Code 5 shares the default case, so 5 and any code not listed, such as 6, give the
	 * network-error text.
	 */
	public static String promptFlag(int flag) {
		String prompt = "";
		switch (flag) {
		case 0:
			prompt = ("成功");
			break;
		case 1:
			prompt = ("未登录或登录超时");
			break;
		case 2:
			prompt = ("用户名或密码错误");
			break;
		case 3:
			prompt = ("用户被锁定");
			break;
		case 4:
			prompt = ("验证码错误");
			break;
		case -1:
			prompt = ("系统内部错误");
			break;
		case 5:
		default:
			prompt = ("网络出错，检查手机网络");
			break;
		}
		return prompt;
	}
	
	/**
	 * Codes 3 and 4 return the same not-logged-in text. Every code from -2 to 11 has its own case,
	 * so only values outside that range, such as 12 or -3, reach the default.
	 */
	public static String activeActionPrompt(int flag) {
		String prompt = "";
		switch (flag) {
		case 0:
			prompt = ("激活成功");
			break;
		case 1:
			prompt = ("用户已激活");
			break;
		case 2:
			prompt = ("用户名或密码错误");
			break;
		case 3:
			prompt = ("未登录或登录超时");
			break;
		case 4:
			prompt = ("未登录或登录超时");
			break;
		case 5:
			prompt = ("用户名不存在");
			break;
		case 6:
			prompt = ("车辆已绑定");
			break;
		case 7:
			prompt = ("sn号不存在");
			break;
		case 8:
			prompt = ("sn号码或初始密码错误");
			break;
		case 9:
			prompt = ("用户资料填写不完整");
			break;
		case 10:
			prompt = ("开始时间必须小于结束时间");
			break;
		case 11:
			prompt = ("您在使用模拟账户，修改的信息将不会保存");
			break;
			
		case -1:
			prompt = ("系统内部错误");
			break;
		case -2:
			prompt = ("网络不给力啊,请重新提交");
			break;
		default:
			prompt = ("网络出错，检查手机网络");
			break;
		}
		return prompt;
	}
	
	/**
	 * Codes here do not match activeActionPrompt. For example, 1 means not logged in here but
	 * already activated there, and already activated is 9 here.
	 */
	public static String valideSNPrompt(int flag) {
		String prompt = "";
		switch (flag) {
		case 0:
			prompt = ("激活成功");
			break;
		case 1:
			prompt = ("未登录或登录超时");
			break;
		case 2:
			prompt = ("用户名或密码错误");
			break;
		case 3:
			prompt = ("用户被锁定");
			break;
		case 4:
			prompt = ("验证码错误");
			break;
		case 5:
			prompt = ("邮件验证失败");
			break;
		case 6:
			prompt = ("数据不完整");
			break;
		case 7:
			prompt = ("用户不存在");
			break;
		case 8:
			prompt = ("车台sn号码不存在");
			break;
		case 9:
			prompt = ("用户已激活");
			break;
		case 10:
			prompt = ("激活密码与sn号码不匹配");
			break;
		case 11:
			prompt = ("登录名、邮箱地址或手机号码不唯一或信息不完整");
			break;
		case -1:
			prompt = ("系统内部错误");
			break;
		case -2:
			prompt = ("网络不给力啊,请重新提交");
			break;
		default:
			prompt = ("网络出错，检查手机网络");
			break;
		}
		return prompt;
	}
	
	/**
	 * Several codes return the same text: 1 and 13 give the theft alarm, and 3 and 15 give
	 * overspeed. Code 17, 0 and any negative value are not listed, so they get the no-alarm
	 * default.
	 */
	public static String statePrompt(int type) {
		String stateString = "";
		switch (type) {
		case 1:
			stateString = ("盗警");
			break;
		case 2:
			stateString = ("劫警");
			break;
		case 3:
			stateString = ("超速报警");
			break;
		case 4:
			stateString = ("禁止驶入越界报警");
			break;
		case 5:
			stateString = ("禁止驶出越界报警");
			break;
		case 6:
			stateString = ("ACC关");
			break;
		case 7:
			stateString = ("主机由后备电池供电");
			break;
		case 8:
			stateString = ("电瓶被拆除");
			break;
		case 9:
			stateString = ("ACC开");
			break;
		case 10:
			stateString = ("车辆处于断油电状态");
			break;
		case 11:
			stateString = ("电瓶被拆除报警");
			break;
		case 12:
			stateString = ("发动机");
			break;
		case 13:
			stateString = ("盗警");
			break;
		case 14:
			stateString = ("劫警(紧急按钮)");
			break;
		case 15:
			stateString = ("超速报警");
			break;
		case 16:
			stateString = "非法点火";
			break;
		case 18:
			stateString = ("出围栏报警");
			break;
		default:
			stateString = ("无警情");
			break;
		}
		return stateString;
	}
	
}
