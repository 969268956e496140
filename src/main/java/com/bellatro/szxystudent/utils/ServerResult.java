/*
 * Turns a server result code into a localised message from string resources and logs it, and also
 * tests whether a code means success. Codes are trimmed and compared exactly. '0' maps to the
 * server_tag text, each known six-digit code maps to its own string, and anything else maps to the
 * unknown-code text.
 */
package com.bellatro.szxystudent.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.bellatro.szxystudent.ui.R;

/**
 * 解析服务器返回结果类
 * 
 */
public class ServerResult {

	/**
	 * @param cxt
	 *            上下文全局变量
	 * @param serverResult
	 *            服务器返回结果error代码
	 * @return 返回结果的文字描述
	 */
	public static String getResult(Context cxt, String serverResult) {

		Resources resources = cxt.getResources();
		String tag = resources.getString(R.string.server_tag);
		// The unknown-code text is the default, and code '000002' keeps it because its branch
		// assigns nothing.
		String result = resources.getString(R.string.server_unknow_tag);

		// A null, empty or whitespace-only code gives server_null_tag instead.
		if (cxt != null && (serverResult != null)
				&& (!TextUtils.isEmpty(serverResult.trim()))) {
			serverResult = serverResult.trim();
			if (serverResult.trim().equals("0"))// 成功
			{
				// Success uses the same string as the log tag.
				result = resources.getString(R.string.server_tag);
			} else if (serverResult.trim().equals("000001"))// 未知错误
			{
				result = resources.getString(R.string.server_unknow_tag);
			} else if (serverResult.trim().equals("000002")) {

			} else if (serverResult.trim().equals("000003"))// 服务器请求超时
			{
				result = resources.getString(R.string.server_timeout_tag);
			} else if (serverResult.trim().equals("000004"))// 与服务器断开连接
			{
				result = resources
						.getString(R.string.server_netword_error_tag);
			} else if (serverResult.trim().equals("000005"))// 非法ip请求
			{
				result = resources.getString(R.string.server_illegal_ip_tag);
			} else if (serverResult.trim().equals("000006"))// 无效ip
			{
				result = resources.getString(R.string.server_invalid_ip_tag);
			} else if (serverResult.trim().equals("020001"))// 数据库错误
			{
				result = resources.getString(R.string.server_database_error);
			} else if (serverResult.trim().equals("020002"))// 数据库连接失败
			{
				result = resources
						.getString(R.string.server_database_connect_error);
			} else if (serverResult.trim().equals("020101"))// 数据不存在
			{
				result = resources
						.getString(R.string.server_data_nothingness);
			} else if (serverResult.trim().equals("060101"))// 接口不存在
			{
				result = resources
						.getString(R.string.server_interface_nothingess);
			} else if (serverResult.trim().equals("060102"))// 接口已废弃
			{
				result = resources
						.getString(R.string.server_interface_overdue);
			} else if (serverResult.trim().equals("060110"))// 无效参数
			{
				result = resources
						.getString(R.string.server_useless_params);
			} else if (serverResult.trim().equals("060111"))// 参数为空
			{
				result = resources.getString(R.string.server_null_params);
			} else if (serverResult.trim().equals("060112"))// 参数格式错误
			{
				result = resources
						.getString(R.string.server_params_format_error);
			} else if (serverResult.trim().equals("060113"))// 参数值错误
			{
				result = resources
						.getString(R.string.server_params_values_error);
			} else if (serverResult.trim().equals("060114"))// 参数长度越界
			{
				result = resources
						.getString(R.string.server_params_length_out_of_range);
			} else {
				// Codes that are not listed, such as '060115' or '1', fall back to the
				// unknown-code text.
				result = resources.getString(R.string.server_unknow_tag);
			}
		} else {
			result = resources.getString(R.string.server_null_tag);
		}
		// Every call logs the chosen message at verbose level.
		Log.v(tag, result);
		return result;
	}

	/**
	 * @param serverResult
	 *            服务器返回结果error代码
	 * @return 是否请求成功，若成功，则返回true，否则返回false
	 */
	public static boolean isRequestSuccess(String serverResult) {
		// Success means the trimmed code is exactly '0'. For example, ' 0 ' trims to '0' and
		// passes, '00' has length 2 and fails, and null fails.
		boolean rst = true;
		if (serverResult != null) {
			int len = serverResult.trim().length();
			if (len == 1) {
				if (serverResult.trim().equals("0"))// 成功
				{
					rst = true;
				} else {
					rst = false;
				}
			} else {
				rst = false;
			}
		} else {
			rst = false;
		}
		return rst;
	}
}
