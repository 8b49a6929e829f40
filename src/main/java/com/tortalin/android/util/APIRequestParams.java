/*
 * Adds the shared query parameters to an APIRequest and returns that same request: "mid" with the
 * member number when StringUtil accepts it, "country" lowercased, and "bid" with the device id
 * from DeviceUtil.
 */
package com.tortalin.android.util;

import android.content.Context;

import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.stepsdk.android.api.APIRequest;

public class APIRequestParams {
	public static APIRequest addDefaultParams(Context c, APIRequest req) {
		String memberNo = CapitastarConfig.getMemberNo(c);		// for <member> only
		
		if(StringUtil.checkStringForNullEmpty(memberNo)){
			req.addParam("mid", memberNo);	  // <member_id> account no
		}
		String country = CapitastarConst.getCapitastarCountryString();
		req.addParam("country", country.toLowerCase());   // country code
		
		String deviceId = DeviceUtil.getDeviceId(c);
		req.addParam("bid", deviceId);
		return req;
	}
}
