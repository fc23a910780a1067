/*
 * Referral channels; getReferralLink adds a type parameter for every channel except EMAIL.
 */
package sdk.core.services.invitation;

public enum ReferralType {
	FB,
	EMAIL,
	LINE,
	WHATSAPP
}
