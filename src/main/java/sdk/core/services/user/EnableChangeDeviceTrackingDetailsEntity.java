package sdk.core.services.user;

/**
 * Request details of the enableChangeDeviceTracking call. No field of it is set or read anywhere, so it sends no parameter.
 */
public class EnableChangeDeviceTrackingDetailsEntity {

}
