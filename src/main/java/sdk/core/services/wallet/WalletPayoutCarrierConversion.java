/*
 * Pairs a carrier name with two amounts, resultAmount and restAmount, as plain doubles; nothing
 * here computes either one or checks that they add up to any balance.
 */
package sdk.core.services.wallet;

/**
 * How much of a wallet balance a carrier can pay out, and what is left over.
 */
public class WalletPayoutCarrierConversion {

	private String carrierName;
	/**
	 * Both amounts start at 0.0 when unset.
	 */
	private double resultAmount;
	private double restAmount;

	public String getCarrierName() {
		return carrierName;
	}

	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	public double getResultAmount() {
		return resultAmount;
	}

	public void setResultAmount(double resultAmount) {
		this.resultAmount = resultAmount;
	}

	public double getRestAmount() {
		return restAmount;
	}

	public void setRestAmount(double restAmount) {
		this.restAmount = restAmount;
	}

}
