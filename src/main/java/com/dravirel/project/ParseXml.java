package com.dravirel.project;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the pay platform tag from plat.xml in assets.
 */
public class ParseXml {

	public static final String PLAT_FILE = "plat.xml";

	/**
	 * success with the text of the plat element ("" when it is empty or absent), fail when the
	 * file can't be read.
	 */
	public static void getPlat(Context context, httpListener listener) {
		String plat = "";
		try {
			InputStream in = context.getAssets().open(PLAT_FILE);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("plat")) {
					plat = parser.nextText().trim();
				}
			}
			in.close();
		} catch (Exception e) {
			listener.fail(e.toString());
			return;
		}
		listener.success(plat);
	}
}
