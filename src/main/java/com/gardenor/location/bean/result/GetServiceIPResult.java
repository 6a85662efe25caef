package com.gardenor.location.bean.result;

public class GetServiceIPResult
{
	/** 代码 0 执行成功 1 无效的key 2 这个手机号不是家人 3 终端ID无效 4 数据库错误 5 会话很久没有用过了 */
	public int code;
	/** code不为0的时候，描述代码意思 */
	public String desc;
	public Result result;

	public static class Result
	{
		/**
		 * The address is held as a string and the port as an int.
		 */
		public String ip;
		public int port;
	}
}
