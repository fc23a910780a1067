package sdk.core.services.user;

/**
 * IsUserRegisteredWithDeviceDetailsEntity
 * 
 * Use this class to save user/phone details that needed for checking if the user is registered in the system.
 * responsible for storing the automatic checking of identity  
 * 
 */
public class IsUserRegisteredWithDeviceDetailsEntity {

	/**
	 * This is a plain holder with no validation. Any field may be null, and each is sent to the
	 * service exactly as set.
	 */
	private String deviceId;
	private String phoneId;
	/**
	 * Values are stored as given, with no format check on the MAC or any other field.
	 */
	private String mac;
	private String systemInfo;
	private String miscData;
	private String androidDeviceToken;
	private String applicationName;

	/**
	 * getter deviceId
	 * 
	 * unique phone DB ID
	 * 
	 * @return String
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * setter deviceId
	 * 
	 * unique phone DB ID
	 * 
	 * @param String
	 *          deviceId
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * getter phoneId
	 * 
	 * public phone ID
	 * 
	 * @return String
	 */
	public String getPhoneId() {
		return phoneId;
	}

	/**
	 * setter phoneId
	 * 
	 * public phone ID
	 * 
	 * @param String
	 *          phoneId
	 */
	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	/**
	 * getter mac
	 * 
	 * @return String MAC
	 */
	public String getMac() {
		return mac;
	}

	/**
	 * setter mac
	 * 
	 * @param String
	 *          MAC
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * getter systemInfo
	 * 
	 * @return String systemInfo(OS)
	 */
	public String getSystemInfo() {
		return systemInfo;
	}

	/**
	 * setter systemInfo
	 * 
	 * @param String
	 *          systemInfo(OS)
	 */
	public void setSystemInfo(String systemInfo) {
		this.systemInfo = systemInfo;
	}

	/**
	 * getter miscData
	 * 
	 * @return String miscData
	 */
	public String getMiscData() {
		return miscData;
	}

	/**
	 * setter miscData
	 * 
	 * @param String
	 *          miscData
	 */
	public void setMiscData(String miscData) {
		this.miscData = miscData;
	}

	/**
	 * getter androidDeviceToken
	 * 
	 * @return String androidDeviceToken
	 */
	public String getAndroidDeviceToken() {
		return androidDeviceToken;
	}

	/**
	 * setter androidDeviceToken
	 * 
	 * @param String androidDeviceToken
	 */
	public void setAndroidDeviceToken(String androidDeviceToken) {
		this.androidDeviceToken = androidDeviceToken;
	}

	/**
	 * getter applicationName
	 * 
	 * @return String applicationName
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * 
	 * setter applicationName
	 * 
	 * @param String applicationName
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

}
