// Stand-in for ksoap2's HttpTransportSE: the app never calls it (it posts its own XML), so call() is not supported.
package org.ksoap2.transport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
	public boolean debug;
	protected String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		throw new UnsupportedOperationException("HttpTransportSE.call is not supported");
	}
}
