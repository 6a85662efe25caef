/*
 * Holds one terminal entry in a user's list and passes all four of its fields between Android
 * components as a Parcelable.
 */
package com.gardenor.location.bean.result;

import android.os.Parcel;
import android.os.Parcelable;

public class TerminalListResult implements Parcelable
{
	public int isowner;
	public int msgCount;
	public String terminalid;
	public String userterminalid;

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * isowner is written first and msgCount last, although msgCount is declared second.
	 * createFromParcel reads in this exact order, so both methods must be edited together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(isowner);
		dest.writeString(terminalid);
		dest.writeString(userterminalid);
		dest.writeInt(msgCount);

	}

	public static final Parcelable.Creator<TerminalListResult> CREATOR = new Parcelable.Creator<TerminalListResult>()
	{
		public TerminalListResult createFromParcel(Parcel source)
		{
			TerminalListResult result = new TerminalListResult();
			result.isowner = source.readInt();
			result.terminalid = source.readString();
			result.userterminalid = source.readString();
			result.msgCount = source.readInt();
			return result;
		}

		public TerminalListResult[] newArray(int size)
		{
			return null;
		}
	};
}
