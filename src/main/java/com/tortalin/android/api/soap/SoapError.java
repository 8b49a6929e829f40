/*
 * Turns service error codes into thrown exceptions with localized text. switchError handles result
 * codes from a SOAP response and HTTPerror handles HTTP status codes. Both always end by throwing
 * and never return normally. Messages come from the app's string resources through the given
 * Context, except that some SOAP cases prefer a "message" property sent by the server. The two
 * methods take their arguments in different orders: (code, response, context) versus (context,
 * code).
 */
package com.tortalin.android.api.soap;

import android.content.Context;

import com.pritarel.capitastar.china.R;

import org.ksoap2.serialization.SoapObject;

public class SoapError {
	
	/**
	 * Codes 0 to 7 each map to a fixed resource text, with codes 3 and 5 first checking the
	 * response for a "message" property. Any other code, including negatives, uses the server
	 * message or falls back to the generic header text. For example, code 3 with message "Card
	 * blocked" throws Exception("Card blocked"), and code 3 without it throws the
	 * error_soap_error3 text.
	 */
	public static void switchError(int errorCode, SoapObject response, Context context) throws Exception {
		String error = null;
		switch (errorCode) {
		// Codes 0, 1, 2, 4, 6 and 7 never read response, so a null response only works for these
		// codes; 3, 5 and the default call hasProperty on it and would fail with a
		// NullPointerException.
		case 0:
			throw new Exception(context.getString(R.string.error_membernotexist));
		case 1:
			throw new Exception(context.getString(R.string.error_soap_error1));
		case 2:
			throw new Exception(context.getString(R.string.error_soap_error2));
		case 3:
			if(response.hasProperty("message")) {
				error = response.getPropertyAsString("message");
				throw new Exception(error);
			} else 
				throw new Exception(context.getString(R.string.error_soap_error3));
		case 4:
			throw new Exception(context.getString(R.string.error_soap_error4));
		case 5:
			if(response.hasProperty("message")) {
				error = response.getPropertyAsString("message");
				throw new Exception(error);
			} else 
				throw new Exception(context.getString(R.string.error_soap_error5));
		case 6:
			throw new Exception(context.getString(R.string.error_soap_error6));
		case 7:
			throw new Exception(context.getString(R.string.error_soap_error7));
		default:
			// Here the message is assigned rather than thrown at once, so both branches share the
			// single throw below.
			if(response.hasProperty("message")) {
				error = response.getPropertyAsString("message");
			} else
				error = context.getString(R.string.error_generic_header);
			throw new Exception(error);
		}
	}

	/**
	 * Builds the message as the error_http_error prefix followed directly by the code's own text,
	 * with no separator added here. Only 400–417 and 500–505 have their own text. For example, 404
	 * throws the prefix plus error_http_404, while 418 or 200 falls to the default and throws only
	 * the generic header.
	 */
	public static void HTTPerror(Context context, int errorCode) throws Exception {
		switch (errorCode) {
		case 400:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_400));
		case 401:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_401));
		case 403:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_403));
		case 404:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_404));
		case 405:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_405));
		case 406:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_406));
		case 407:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_407));
		case 408:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_408));
		case 409:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_409));
		case 410:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_410));
		case 411:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_411));
		case 412:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_412));
		case 413:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_413));
		case 414:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_414));
		case 415:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_415));
		case 416:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_416));
		case 417:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_417));
		case 500:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_500));
		case 501:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_501));
		case 502:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_502));
		case 503:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_503));
		case 504:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_504));
		case 505:
			throw new Exception(context.getString(R.string.error_http_error) + context.getString(R.string.error_http_505));
		default:
			throw new Exception(context.getString(R.string.error_generic_header));
		}
	}
}
