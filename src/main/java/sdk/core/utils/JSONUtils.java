/*
 * Converts any object to a JSON string with a default Gson.
 */
package sdk.core.utils;

import com.google.gson.Gson;

public class JSONUtils {

	public static String serializeObjectToJson(Object object) {

		Gson g = new Gson();
		return g.toJson(object);

	}

}
