package com.gardenor.ptacjyp.entity.familynumber;

import com.gardenor.location.bean.param.ContactInfo;

/**
 * One family number of the card (idx 1 to 4, name, number), as queryfamily returns it.
 */
public class FamilyBean extends ContactInfo {

	public String toString() {
		return "FamilyBean [idx=" + idx + ", phonename=" + phonename + ", phonenumber=" + phonenumber + "]";
	}

	public String getPhonenumber() {
		return phonenumber;
	}

}
