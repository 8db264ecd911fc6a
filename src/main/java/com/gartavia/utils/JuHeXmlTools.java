package com.gartavia.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads settings from the XML files in assets, written as
 * {@code <config><item name="key">value</item>...</config>}.
 */
public class JuHeXmlTools {

    private static final String TAG = "JuHeXmlTools";

    /**
     * The trimmed text of the item named key in the asset file, or "" when the file or the item is
     * missing or can't be read.
     */
    public static String readXmlMsg(Context context, String assetName, String key) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())
                        && key.equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText().trim();
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "read " + assetName + " failed", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return "";
    }
}
