/*
 * Loads a country list from a raw XML resource once, in the constructor, and indexes each entry
 * three ways: by ISO code to a Country, and by English or native name to its ISO code. A parse or
 * read error is logged and leaves the maps holding only what was added before it, so lookups for
 * the rest return null.
 */
package com.client.sdk.android.ui.settings;

import android.content.Context;

import com.client.sdk.android.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an XML file with countries list.
 *
 */
public class Countries {
	private final Logger log = LoggerFactory.getLogger(Countries.class);
	List<XmlParseHelper.Country> countries = null;
	/**
	 * The getters return these maps themselves, so any change a caller makes shows up in every
	 * later lookup.
	 */
	private HashMap<String, Country> sCountriesMap = new HashMap<String, Country>();
	private HashMap<String, String> sCountriesNameToIsoMap = new HashMap<String, String>();	
	private HashMap<String, String> sCountriesNameNativeToIsoMap = new HashMap<String, String>();
	
	public Countries(Context context) {

		try {

			InputStream is = context.getResources().openRawResource(R.raw.countries);
			// Entries are added in file order, and a repeated ISO code or name overwrites the
			// earlier entry in that map, so the last one wins.
			List<XmlParseHelper.Country> countries = new XmlParseHelper().parse(is);
			for (XmlParseHelper.Country country : countries) {
				addCountry(country.englishName, country.localizedName, country.ISOcode);
			}
			
		} catch (XmlPullParserException e) {
			log.error("Country parser exception", e);
		} catch (IOException e) {
			log.error("Country parser IO exception", e);
		}
		
	}

    /**
     * Adds a country to the lookup maps
     */        
    private void addCountry(String nameEnglish, String nameNative, String isoCode) {
    	// All three maps are written together, so every ISO code found through a name map also has
    	// an entry in the country map.
    	sCountriesMap.put(isoCode, new Country(nameEnglish, nameNative, isoCode));
    	sCountriesNameToIsoMap.put(nameEnglish, isoCode);
    	sCountriesNameNativeToIsoMap.put(nameNative, isoCode);
    }
    
    public HashMap<String, Country> getCountriesMap() {
    	return sCountriesMap;
    }
    
    public HashMap<String, String> getNameToIsoMap() {
    	return sCountriesNameToIsoMap;
    }
    
    public HashMap<String, String> getNameNativeToIsoMap() {
    	return sCountriesNameNativeToIsoMap;
    }
    
    /**
     * Returns country ISOCode for it's English name
     * @param pCountryName
     * @return countryIsoCode
     */    
    public String getIsoCodeByName(String pCountryName) {
    	return sCountriesNameToIsoMap.get(pCountryName);
    }
    
    /**
     * Returns country ISOCode for it's Localized name
     * @param pCountryName
     * @return countryIsoCode
     */
    public String getIsoCodeByNativeName(String pCountryName) {
    	return sCountriesNameNativeToIsoMap.get(pCountryName);
    }
    
    /**
     * Retrieves a Country object by its ISO code.
     * @param pIsoCode
     * @return country
     */
    public Country getCountry(String pIsoCode) {
    	return sCountriesMap.get(pIsoCode);
    }	

    /**
     * Contains all information for a specific country. 
     */    
    public class Country {
        private String nameEnglish;
        private String nameNative;
        private String isoCode;

        /**
         * Private, so Country objects are created only by the enclosing Countries while loading;
         * as an inner class, each one holds a reference to that Countries instance.
         */
        private Country(String nameEnglish, String nameNative, String isoCode) {
            this.nameEnglish = nameEnglish;
            this.nameNative = nameNative;
            this.isoCode = isoCode;
        }

        public String getNameNative() {
            return nameNative;
        }    
        
        public String getNameEnglish() {
            return nameEnglish;
        }
        
        public String getIsoCode() {
            return isoCode;
        }    
    }	
}
