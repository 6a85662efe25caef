/*
 * Holds one silence period with the same fields UpdateSilenceParams sends, and passes all five of
 * them between Android components as a Parcelable.
 */
package com.gardenor.location.bean.result;

import android.os.Parcel;
import android.os.Parcelable;

public class QuerySilenceResult implements Parcelable
{
	public String silenceid;
	public String begintime;
	public String endtime;
	public int isopen;
	public int week;

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes all five fields, two ints after three strings. createFromParcel reads them back in
	 * this same order, so a change to one side must be made on the other.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(silenceid);
		dest.writeString(begintime);
		dest.writeString(endtime);
		dest.writeInt(isopen);
		dest.writeInt(week);

	}

	public static final Parcelable.Creator<QuerySilenceResult> CREATOR = new Parcelable.Creator<QuerySilenceResult>()
	{
		public QuerySilenceResult createFromParcel(Parcel source)
		{
			QuerySilenceResult result = new QuerySilenceResult();
			result.silenceid = source.readString();
			result.begintime = source.readString();
			result.endtime = source.readString();
			result.isopen = source.readInt();
			result.week = source.readInt();
			return result;
		}

		public QuerySilenceResult[] newArray(int size)
		{
			return null;
		}
	};

}
