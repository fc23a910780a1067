/*
 * Records one payout as plain fields: its id and related ids as ints, the offer's name and value,
 * and a status string. Nothing is validated; ints start at 0, offerValue at 0.0 and the strings at
 * null.
 */
package sdk.core.services.wallet;

/**
 * One payout taken from a wallet.
 */
public class WalletPayoutOfferHistory {

	private int id;
	private int ticketId;
	private int userId;
	private String offerName;
	private double offerValue;
	/**
	 * A free-text string, unlike the RespondCodes code of the result entities; compare it as text.
	 */
	private String status;
	private int networkId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTicketId() {
		return ticketId;
	}

	public void setTicketId(int ticketId) {
		this.ticketId = ticketId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getOfferName() {
		return offerName;
	}

	public void setOfferName(String offerName) {
		this.offerName = offerName;
	}

	public double getOfferValue() {
		return offerValue;
	}

	public void setOfferValue(double offerValue) {
		this.offerValue = offerValue;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getNetworkId() {
		return networkId;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

}
