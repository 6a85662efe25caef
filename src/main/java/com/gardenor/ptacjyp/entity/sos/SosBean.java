package com.gardenor.ptacjyp.entity.sos;

import com.gardenor.location.bean.param.ContactInfo;

/**
 * One SOS (or monitor) number of the card, as querysos and querymonitornumber return it.
 */
public class SosBean extends ContactInfo {

	public String getPhonenumber() {
		return phonenumber;
	}

}
