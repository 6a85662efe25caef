/*
 * Holds a total count plus one MessageCount per terminal, each with separate user and terminal
 * counts.
 */
package com.gardenor.location.bean.result;

import java.util.List;

public class GetPushNotificationResult
{
	public int totalcount;
	public List<MessageCount> terminallist;

	public static class MessageCount
	{
		public String terminalid;
		public int usercount;
		public int terminalcount;
	}
}
