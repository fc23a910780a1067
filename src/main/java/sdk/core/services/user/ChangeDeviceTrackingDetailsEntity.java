package sdk.core.services.user;

/**
 * Request details of the changeDeviceTracking call. No field of it is set or read anywhere, so it sends no parameter.
 */
public class ChangeDeviceTrackingDetailsEntity {

}
