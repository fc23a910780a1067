/*
 * Holds one name/value pair for a service query string, plus a flag saying whether its value may
 * be URL-encoded. Parameters order by name, so WebServiceUtils can build the query, and the text
 * it hashes, in a fixed order.
 */
package sdk.core.services;

/**
 * This is the web service parameter class.
 */
public class WebServiceParameter implements Comparable {
	/**
	 * Parameter name
	 */
	private String name;
	/**
	 * Parameter value
	 */
	private String value;
	/**
	 * The is the flag used to mark if this parameter will be encoded. 
	 */
	private boolean isEncoded;
	
	/**
	 * Returns the name of this parameter
	 * @return
	 */
	public String getName() {
		return name;
	}
	/**
	 * Sets the name of this parameter
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Return the value of this parameter
	 * @return
	 */
	public String getValue() {
		return value;
	}
	/**
	 * Sets the value of this parameter
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns whether this parameter will be Encoded.
	 * @return boolean
	 */
	public boolean isEncoded() {
		return isEncoded;
	}
	/**
	 * Set this parameter to be Encoded.
	 * @param isEncoded
	 */
	public void setEncoded(boolean isEncoded) {
		// The flag is read only when encoding is requested; getWebServiceParametersFromObject
		// always sets it to true.
		this.isEncoded = isEncoded;
	}

	/**
	 * The default WebServiceParameter constructor 
	 * @param name Parameter name
	 * @param value Parameter value
	 * @param isEncoded Parameter's value will be Encoded
	 */
	public WebServiceParameter(String name, String value, boolean isEncoded){
		this.name = name;
		this.value = value;
		this.isEncoded = isEncoded;
	}
	
	@Override
	/**
	 * Compare this parameter with another parameter.
	 * Or check if this parameter alphabetically follows the specified object.
	 */
	public int compareTo(Object another) {
		// Objects that are not WebServiceParameters compare as equal, and a null name on either
		// side throws NullPointerException during sorting.
		if (another instanceof WebServiceParameter) {
			WebServiceParameter another_parameter = (WebServiceParameter) another;
			// This is plain case-sensitive String order: "deviceType" sorts before "locale", and
			// any uppercase initial sorts before a lowercase one.
			return this.name.compareTo(another_parameter.name);
		}

		return 0;
	}
	@Override
	/**
	 * Returns the String representation of this WebServiceParameter object.
	 */
	public String toString() {
		return "WebServiceParameter [name=" + name + ", value=" + value
				+ ", isEncoded=" + isEncoded + "]";
	}


}
