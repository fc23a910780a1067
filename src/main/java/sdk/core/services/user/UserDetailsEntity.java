/*
 * Keeps a user's profile, credentials and device identifiers in one mutable bean used in both
 * directions, so an instance filled from a response can be changed and sent again. It holds no
 * logic: each getter returns the last value set, strings start as null and ints as 0.
 */
package sdk.core.services.user;

import java.util.Date;

/**
 * A user's details: sent as the request of the user calls (each String field that is set and each
 * non-zero int field is a query parameter; the registration time is never sent) and filled from the
 * "userData" of their responses.
 */
public class UserDetailsEntity {

	private String email;
	/**
	 * Held as plain text; like every other string here it is returned exactly as set, with no
	 * trimming or checks.
	 */
	private String password;
	private String phoneNumber;
	private String phoneNumberExt;
	private String countryCode;
	private String fullName;
	private String gender;
	private String ageRange;
	/**
	 * A string, not a boolean, so callers must agree on its text values; nothing here parses it.
	 */
	private String overEighteen;
	private String secretQuestion;
	private String securityAnswer;
	private String locale;
	private String deviceId;
	private String phoneId;
	private String mac;
	/**
	 * mac and idfa are opaque strings here; no format is checked before they are sent.
	 */
	private String idfa;
	private String systemInfo;
	private String miscData;
	/**
	 * Ints start at 0, so 0 marks an id or count that was never set; by the request rule above, a
	 * real value of 0 can never be sent.
	 */
	private int id;
	/**
	 * altabelUserId and realmId are ints separate from id; nothing here relates them.
	 */
	private int altabelUserId;
	private int realmId;
	/**
	 * A count filled from responses; nothing here increments it, and as an int a value of 0 is not
	 * sent back.
	 */
	private int numberOfSuccessfulInvitations;
	/**
	 * java.util.Date is mutable and the getter and setter pass the same object in and out, so
	 * changing a returned Date changes this entity too; null until set.
	 */
	private Date registrationTime;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumberExt() {
		return phoneNumberExt;
	}

	public void setPhoneNumberExt(String phoneNumberExt) {
		this.phoneNumberExt = phoneNumberExt;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAgeRange() {
		return ageRange;
	}

	public void setAgeRange(String ageRange) {
		this.ageRange = ageRange;
	}

	public String getOverEighteen() {
		return overEighteen;
	}

	public void setOverEighteen(String overEighteen) {
		this.overEighteen = overEighteen;
	}

	public String getSecretQuestion() {
		return secretQuestion;
	}

	public void setSecretQuestion(String secretQuestion) {
		this.secretQuestion = secretQuestion;
	}

	public String getSecurityAnswer() {
		return securityAnswer;
	}

	public void setSecurityAnswer(String securityAnswer) {
		this.securityAnswer = securityAnswer;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public String getSystemInfo() {
		return systemInfo;
	}

	public void setSystemInfo(String systemInfo) {
		this.systemInfo = systemInfo;
	}

	public String getMiscData() {
		return miscData;
	}

	public void setMiscData(String miscData) {
		this.miscData = miscData;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAltabelUserId() {
		return altabelUserId;
	}

	public void setAltabelUserId(int altabelUserId) {
		this.altabelUserId = altabelUserId;
	}

	public int getRealmId() {
		return realmId;
	}

	public void setRealmId(int realmId) {
		this.realmId = realmId;
	}

	public int getNumberOfSuccessfulInvitations() {
		return numberOfSuccessfulInvitations;
	}

	public void setNumberOfSuccessfulInvitations(int numberOfSuccessfulInvitations) {
		this.numberOfSuccessfulInvitations = numberOfSuccessfulInvitations;
	}

	public Date getRegistrationTime() {
		return registrationTime;
	}

	public void setRegistrationTime(Date registrationTime) {
		this.registrationTime = registrationTime;
	}

}
