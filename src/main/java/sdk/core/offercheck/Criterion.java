/*
 * Names the spam criteria under which each evaluation test reports its possibility.
 */
package sdk.core.offercheck;

public enum Criterion {
	SMALL_NUMBER_OF_CHARACTERS, URL_ADDRESS, GOOGLE_PLAY, REDIRECTION_COUNT, SITE_CONTENT_ERRORS
}
