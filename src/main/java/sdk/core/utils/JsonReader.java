/*
 * Fetches a URL and parses its whole body as one JSON object. readJsonFromUrl opens the connection
 * with five-second connect and read timeouts, decodes the stream as UTF-8, gathers it through
 * readAll, and logs the elapsed time and character count either way.
 */
package sdk.core.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {

	private static String readAll(Reader rd) throws IOException {
		StringBuilder sb = new StringBuilder();
		int cp;
		while ((cp = rd.read()) != -1) {
			sb.append((char) cp);
		}
		return sb.toString();
	}

	public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
		long begin = System.currentTimeMillis();
		String jsonText = "";
		
		
		URLConnection conn = new URL(url.toString()).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		
		InputStream is = conn.getInputStream();

		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
		
			jsonText = readAll(rd);
			return new JSONObject(jsonText);
		} finally {
			// Runs whether parsing succeeds or throws; if reading fails, the logged size is 0
			// because jsonText keeps its empty start value.
			is.close();
			long end = System.currentTimeMillis();
			long time = end - begin;
			double seconds = time / 1000.0;
			LoggerHandler.getInstance().info("Web service execute completed.Fetched data in:" + time + "ms (" + seconds + "s). Size: " + jsonText.length() + "chars.");
		}
	}
	
}
