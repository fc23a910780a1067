package sdk.core.services.video;

/**
 * Request details of the registerVideoAdClick call. No field of it is set or read anywhere, so it sends no parameter.
 */
public class RegisterVideoAdClickDetailsEntity {

}
