// Stand-in for ksoap2's SoapSerializationEnvelope: turns the Body's element tree into SoapObject / SoapPrimitive values.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The Fault as SoapFault, null for an empty response element, its only child, or a Vector of
	 * its children.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject response = (SoapObject) bodyIn;
		if (response.getPropertyCount() == 0) {
			return null;
		} else if (response.getPropertyCount() == 1) {
			return response.getProperty(0);
		}
		Vector<Object> result = new Vector<Object>();
		for (int i = 0; i < response.getPropertyCount(); i++) {
			result.add(response.getProperty(i));
		}
		return result;
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
		readChildren(parser, body);
		bodyIn = body;
	}

	/** Adds the child elements as properties; returns the element's text if it has no child element. */
	private String readChildren(XmlPullParser parser, SoapObject object)
			throws IOException, XmlPullParserException {
		String text = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				object.addProperty(parser.getName(), read(parser));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text = text == null ? parser.getText() : text + parser.getText();
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		return object.getPropertyCount() == 0 ? text : null;
	}

	/** An element with children or no content becomes SoapObject "anyType", one with text a SoapPrimitive, xsi:nil null. */
	private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		if ("true".equals(parser.getAttributeValue(XSI, "nil"))) {
			skip(parser);
			return null;
		}
		SoapObject object = new SoapObject(XSD, "anyType");
		String text = readChildren(parser, object);
		return text == null ? object : new SoapPrimitive(XSD, "string", text);
	}
}
