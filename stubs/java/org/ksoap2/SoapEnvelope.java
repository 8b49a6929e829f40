// Stand-in for ksoap2's SoapEnvelope: reads a SOAP 1.1 envelope (Header skipped, Body's first element, Fault) with XmlPullParser.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {
	public static final int VER11 = 110;
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public String encodingStyle;
	public int version;

	public SoapEnvelope(int version) {
		// Only stored: parse always expects the SOAP 1.1 namespace, whereas ksoap2 picks it by
		// version.
		this.version = version;
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
				&& "Header".equals(parser.getName())) {
			// Header children are skipped, whereas ksoap2 reads them into headerIn.
			skip(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		parser.nextTag();
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			return;
		}
		if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
			String faultstring = null;
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if ("faultstring".equals(parser.getName())) {
					faultstring = parser.nextText();
				} else {
					skip(parser);
				}
			}
			bodyIn = new SoapFault(faultstring);
		} else {
			parseBody(parser);
		}
	}

	/** Reads the first Body element; the parser is on its start tag. */
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		skip(parser);
	}

	/** Moves from a start tag to its matching end tag. */
	protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
	}
}
