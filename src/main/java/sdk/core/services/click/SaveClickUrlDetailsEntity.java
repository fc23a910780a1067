package sdk.core.services.click;

/**
 * Request details of the saveClickUrl call. No field of it is set or read anywhere, so it sends no parameter.
 */
public class SaveClickUrlDetailsEntity {

}
