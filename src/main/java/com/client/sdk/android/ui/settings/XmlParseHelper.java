/*
 * Reads a country list from XML into Country objects using a pull parser. Both parse methods turn
 * off namespace processing, move to the first tag, hand off to readCountries, and close their
 * source in a finally block. readCountries requires a data-set root and reads each record element;
 * readCountry fills the english, localized and iso values. Any other element is skipped together
 * with its whole subtree. A value whose element is missing stays null, and an element with no text
 * yields "".
 */
package com.client.sdk.android.ui.settings;

import android.content.res.XmlResourceParser;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParseHelper {

    //We don't use namespaces
    private static final String rootTag = "data-set";
    private static final String recordTag = "record";
    private static final String englishTag = "english";
    private static final String localizedTag = "localized";
    private static final String isoTag = "iso";

    //The main parsing function
    public List<Country> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new InputStreamReader(in, "UTF-8"));
            // Moves to the first start tag, past whitespace. readCountries then throws if that tag
            // is not data-set.
            parser.nextTag();
            return readCountries(parser);
        } finally {
            // Closes the stream even when parsing throws.
            in.close();
        }
    }

    public List<Country> parse(XmlResourceParser xmlResourceParser) throws XmlPullParserException, IOException {
        try {
            xmlResourceParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlResourceParser.nextTag();
            return readCountries(xmlResourceParser);
        } finally {
            // Closes the resource parser whether parsing succeeds or fails.
            xmlResourceParser.close();
        }
    }

    //Parses data-set
    private List<Country> readCountries(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Country> entries = new ArrayList<Country>();

        parser.require(XmlPullParser.START_TAG, null, rootTag);
        // Stops at the first END_TAG at this level, which is the closing data-set. Nested elements
        // are consumed in full by readCountry or skip, and the continue passes over text events.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Starts by looking for the record tag
            if (parser.getName().equals(recordTag)) {
                entries.add(readCountry(parser));
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    //Parses countries
    private Country readCountry(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, recordTag);
        String englishName = null;
        String localizedName = null;
        String ISOcode = null;
        // Same loop pattern as readCountries; it ends at the record's own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(englishTag)) {
                englishName = readEnglishName(parser);
            } else if (name.equals(localizedTag)) {
                localizedName = readLocalizedName(parser);
            } else if (name.equals(isoTag)) {
                ISOcode = readISOcode(parser);
            } else {
                skip(parser);
            }
        }
        // For example, a record containing only an iso element gives englishName and localizedName
        // as null.
        return new Country(englishName, localizedName, ISOcode);
    }


    // Extracts values for the different tags
    private String readEnglishName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, englishTag);
        // readText leaves the parser on the end tag, and the next require checks that it is the
        // matching one.
        String localizedName = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, englishTag);
        return localizedName;
    }

    private String readLocalizedName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, localizedTag);
        String localizedName = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, localizedTag);
        return localizedName;
    }

    private String readISOcode(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, isoTag);
        String ISOcode = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, isoTag);
        return ISOcode;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // When the element has text, it is read and the parser moves to the end tag. When the
        // element is empty, next() has already returned END_TAG, so the result stays "". For
        // example, an empty iso element yields "".
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    //Skips tags that we aren't interested in
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth starts at 1 for the current start tag and rises on each nested start and falls on
        // each end. The loop stops once the matching end tag is consumed. For example, with a
        // inside b nested in a: start b gives 2, end b gives 1, end a gives 0.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    //Entity class
    public static class Country {
        public final String englishName;
        public final String localizedName;
        public final String ISOcode;

        /**
         * The constructor is private, so only this helper can create a Country.
         */
        private Country(String englishName, String localizedName, String ISOcode) {
            this.englishName = englishName;
            this.localizedName = localizedName;
            this.ISOcode = ISOcode;
        }
    }
}
