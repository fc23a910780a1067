/*
 * Carries the device identifiers of a getTargetedWall request as four independent strings, idfa,
 * gaid, ua and deviceType. None is required or checked here, so any combination may be set, and
 * each unset one stays null.
 */
package sdk.core.services.wall;

/**
 * Request details of the getTargetedWall call; each field that is set is sent as the query parameter of its name.
 */
public class CompositeWallDetailsEntity {

	private String idfa;
	private String gaid;
	private String ua;
	private String deviceType;

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public String getGaid() {
		return gaid;
	}

	public void setGaid(String gaid) {
		this.gaid = gaid;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

}
