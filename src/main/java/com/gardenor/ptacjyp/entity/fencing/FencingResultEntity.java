/*
 * Holds one fence record (description, id, name, type, notice value and relation id) and makes it
 * Parcelable so it can be passed between Android components. writeToParcel writes the six fields
 * in a fixed order, and CREATOR reads them back in that same order. Any field added, removed or
 * reordered must be changed in both places together. The getters, setters and toString only expose
 * the fields.
 */
package com.gardenor.ptacjyp.entity.fencing;

import android.os.Parcel;
import android.os.Parcelable;

public class FencingResultEntity implements Parcelable {

	private String fencingdesc;
	private String fencingid;
	private String fencingname;
	private int fencingtype;
	private int notice;
	private String relationId;

	public String toString() {
		return "FencingResultEntity [fencingdesc=" + fencingdesc
				+ ", fencingid=" + fencingid + ", fencingname=" + fencingname
				+ ", fencingtype=" + fencingtype + ", notice=" + notice
				+ ", relationId=" + relationId + "]";
	}

	public String getFencingdesc() {
		return fencingdesc;
	}

	public void setFencingdesc(String fencingdesc) {
		this.fencingdesc = fencingdesc;
	}

	public String getFencingid() {
		return fencingid;
	}

	public void setFencingid(String fencingid) {
		this.fencingid = fencingid;
	}

	public String getFencingname() {
		return fencingname;
	}

	public void setFencingname(String fencingname) {
		this.fencingname = fencingname;
	}

	public int getFencingtype() {
		return fencingtype;
	}

	public void setFencingtype(int fencingtype) {
		this.fencingtype = fencingtype;
	}

	public int getNotice() {
		return notice;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcle, int flags) {
		parcle.writeString(fencingdesc);
		parcle.writeString(fencingid);
		parcle.writeString(fencingname);
		parcle.writeInt(fencingtype);
		parcle.writeInt(notice);
		parcle.writeString(relationId);

	}

	/**
	 * Rebuilds an entity with the no-argument constructor and assigns the private fields directly,
	 * which the nested anonymous class is allowed to do.
	 */
	public static final Creator<FencingResultEntity> CREATOR = new Creator<FencingResultEntity>() {

		@Override
		public FencingResultEntity createFromParcel(Parcel source) {
			FencingResultEntity mResultEntity = new FencingResultEntity();
			mResultEntity.fencingdesc = source.readString() ;
			mResultEntity.fencingid = source.readString() ;
			mResultEntity.fencingname = source.readString() ;
			mResultEntity.fencingtype = source.readInt();
			mResultEntity.notice = source.readInt() ;
			mResultEntity.relationId = source.readString() ;
			return mResultEntity;
		}

		@Override
		public FencingResultEntity[] newArray(int size) {
			// Returns an array of nulls of the requested size for the Parcelable machinery to
			// fill.
			return new FencingResultEntity[size];
		}
	};

}
