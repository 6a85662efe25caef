/*
 * Plain data holder for what is read back for one terminal: its name and id plus four lists of
 * event entries, each list typed by its own nested class. Every nested class carries a time
 * string, and every class overrides toString so a whole result, lists included, prints on one line
 * for logging.
 */
package com.gardenor.location.bean.result;

import java.util.List;

/**校验终端读取后的返回结果*/
public class TerminalReadResult {
/**终端名称*/
public String userterminalname;
	/**终端ID*/
	public String terminalid;
	/**终端是否充电相关消息*/
	public List<IsChager> ischager;
	/**电量低时消息相关内容*/
	public List<IsLowbat> islowbat;
	/**电子围栏被监护人相关消息*/
	public List<PushFencing> pushfencing;
	/**SOS求救消息相关*/
	public List<Sosmsg> sosmsg;

	@Override
	public String toString() {
		// Each list is joined in through List.toString, which calls every entry's own toString; a
		// null list prints as null.
		return "TerminalReadResult [userterminalname=" + userterminalname
				+ ", terminalid=" + terminalid + ", ischager=" + ischager
				+ ", islowbat=" + islowbat + ", pushfencing=" + pushfencing
				+ ", sosmsg=" + sosmsg + "]";
	}

	public static class IsChager {
		public boolean ischager;
		public String time;

		@Override
		public String toString() {
			return "IsChager [ischager=" + ischager + ", time=" + time + "]";
		}
	}

	public static class IsLowbat {
		public boolean islowbat;
		public String time;
		@Override
		public String toString() {
			return "IsLowbat [islowbat=" + islowbat + ", time=" + time + "]";
		}
	}
	
	public static class PushFencing{
		/**
		 * Position values are kept as int, and PushFencing and Sosmsg both use the same origilng
		 * and origilat pair.
		 */
		public int origilng;
		public int origilat;
		public String  fencingid;
		public String fencingname;
		public int notice;
		public String pushdesc;
		public String time;
		@Override
		public String toString() {
			return "PushFencing [origilng=" + origilng + ", origilat="
					+ origilat + ", fencingid=" + fencingid + ", fencingname="
					+ fencingname + ", notice=" + notice + ", pushdesc="
					+ pushdesc + ", time=" + time + "]";
		}
		
	}
	
	public static class Sosmsg{
		public int origilng;
		public int origilat;
		public String pushdesc;
		public String time;
		@Override
		public String toString() {
			return "Sosmsg [origilng=" + origilng + ", origilat=" + origilat
					+ ", pushdesc=" + pushdesc + ", time=" + time + "]";
		}
	}
}
