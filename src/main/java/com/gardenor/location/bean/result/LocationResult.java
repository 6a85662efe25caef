/*
 * Holds one terminal's latest position report and passes it between Android components as a
 * Parcelable. equals and hashCode depend only on terminalid, so results compare as equal per
 * terminal. writeToParcel and CREATOR move every field except latlng, in one shared order.
 */
package com.gardenor.location.bean.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps2d.model.LatLng;

public class LocationResult implements Parcelable
{
	public int posupdate;
	public int satellitecount;
	public int origilat;
	public int origilng;
	public int baidulat;
	public int baidulng;
	public float speed;
	public int direction;
	public int status;
	public String datetime;
	public int positionmethod;
	public int positiontype;
	public int movetype;
	public int battery;
	public String terminalid;
	public String curdatetime;
	public int accuracy;

	public int googlelat;
	public int googlelng;
	// 地址信息
	public String address;
	/**
	 * Not written to the parcel, so a copy rebuilt by CREATOR has latlng set to null.
	 */
	public LatLng latlng;

	/**
	 * Two reports for the same terminalid are equal whatever their coordinates or time. Two null
	 * terminalids are also equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof LocationResult)
		{
			String other = ((LocationResult) o).terminalid;
			return terminalid == null ? other == null : terminalid.equals(other);
		}
		return false;
	}

	/**
	 * Kept consistent with equals by hashing terminalid alone, and it returns 0 when terminalid is
	 * null. As a result, a HashSet keeps one report per terminal.
	 */
	@Override
	public int hashCode()
	{
		return terminalid == null ? 0 : terminalid.hashCode();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The write order here must match the read order in createFromParcel exactly, because Parcel
	 * values are read back by position. A new field has to be added to both methods at the same
	 * point.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(baidulat);
		dest.writeInt(baidulng);
		dest.writeInt(battery);
		dest.writeString(curdatetime);
		dest.writeString(datetime);
		dest.writeInt(direction);
		dest.writeInt(movetype);
		dest.writeInt(origilat);
		dest.writeInt(origilng);
		dest.writeInt(positionmethod);
		dest.writeInt(positiontype);
		dest.writeInt(posupdate);
		dest.writeInt(satellitecount);
		dest.writeFloat(speed);
		dest.writeInt(status);
		dest.writeString(terminalid);
		dest.writeString(address);
		dest.writeInt(accuracy);
		dest.writeInt(googlelat);
		dest.writeInt(googlelng);
	}

	public static final Parcelable.Creator<LocationResult> CREATOR = new Parcelable.Creator<LocationResult>()
	{
		public LocationResult createFromParcel(Parcel source)
		{
			LocationResult result = new LocationResult();
			result.baidulat = source.readInt();
			result.baidulng = source.readInt();
			result.battery = source.readInt();
			result.curdatetime = source.readString();
			result.datetime = source.readString();
			result.direction = source.readInt();
			result.movetype = source.readInt();
			result.origilat = source.readInt();
			result.origilng = source.readInt();
			result.positionmethod = source.readInt();
			result.positiontype = source.readInt();
			result.posupdate = source.readInt();
			result.satellitecount = source.readInt();
			result.speed = source.readFloat();
			result.status = source.readInt();
			result.terminalid = source.readString();
			result.address = source.readString();
			result.accuracy = source.readInt();
			result.googlelat = source.readInt();
			result.googlelng = source.readInt();
			return result;
		}

		public LocationResult[] newArray(int size)
		{
			return null;
		}
	};

}
