/*
 * Holds one recorded track point and parcels its position fields in a fixed order. The pre and
 * next fields let points be linked to other LocusResult objects.
 */
package com.gardenor.location.bean.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps2d.model.LatLng;

public class LocusResult implements Parcelable
{
	public int origilat;
	public int origilng;
	public int baidulat;
	public int baidulng;
	public float speed;
	public int direction;
	public String dateTime;
	public int positionmethod;
	public int positiontype;
	public int movetype;
	public int battery;
	public int satellitecount;
	/**
	 * Starts at 361 and is not parcelled, so a copy made by CREATOR gets 361 again whatever the
	 * original held.
	 */
	public float rotate = 361;
	public int accuracy;
	// 地址信息
	public String address;
	public LatLng latlng;
	//高德数据
	public int googlelat,googlelng;

	/**
	 * Not parcelled, so a rebuilt copy has pre and next set to null and isFirst false. The links
	 * must be set again after unparcelling.
	 */
	public LocusResult pre, next;

	public boolean isFirst;

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The order differs from LocationResult's, with address first and positiontype before
	 * positionmethod. createFromParcel reads in exactly this order, so the two methods must change
	 * together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(address);
		dest.writeInt(baidulat);
		dest.writeInt(baidulng);
		dest.writeInt(battery);
		dest.writeString(dateTime);
		dest.writeInt(direction);
		dest.writeInt(origilat);
		dest.writeInt(origilng);
		dest.writeInt(positiontype);
		dest.writeInt(positionmethod);
		dest.writeInt(satellitecount);
		dest.writeFloat(speed);
		dest.writeInt(movetype);
		dest.writeInt(accuracy);
		dest.writeInt(googlelat);
		dest.writeInt(googlelng);
	}

	public static final Parcelable.Creator<LocusResult> CREATOR = new Parcelable.Creator<LocusResult>()
	{
		public LocusResult createFromParcel(Parcel source)
		{
			LocusResult result = new LocusResult();
			result.address = source.readString();
			result.baidulat = source.readInt();
			result.baidulng = source.readInt();
			result.battery = source.readInt();
			result.dateTime = source.readString();
			result.direction = source.readInt();
			result.origilat = source.readInt();
			result.origilng = source.readInt();
			result.positiontype = source.readInt();
			result.positionmethod = source.readInt();
			result.satellitecount = source.readInt();
			result.speed = source.readFloat();
			result.movetype = source.readInt();
			result.accuracy = source.readInt();
			result.googlelat = source.readInt();
			result.googlelng = source.readInt();
			return result;
		}

		public LocusResult[] newArray(int size)
		{
			return null;
		}
	};
}
