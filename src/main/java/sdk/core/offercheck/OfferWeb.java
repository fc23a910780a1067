/*
 * Carries what was crawled from one offer address: the starting address, the chain of addresses
 * visited, the page content and the response headers, which the evaluation tests read.
 */
package sdk.core.offercheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfferWeb {
	private String baseAddress;
	private List<String> redirectionList;
	private String siteContent;
	/**
	 * Maps each header name to its values; the Google Play test looks up the P3P and Set-Cookie
	 * keys here.
	 */
	private Map<String, List<String>> headersList;

	/**
	 * Construct new offer web that includes all information crawled from the
	 * website address.
	 */
	public OfferWeb() {
		// Only the redirection list is created here; base address, content and headers stay null
		// until set, and tests that read the list's last entry need at least one address in it.
		redirectionList = new ArrayList<String>();
	}

	public String getBaseAddress() {
		return baseAddress;
	}

	public void setBaseAddress(String baseAddress) {
		this.baseAddress = baseAddress;
	}

	public List<String> getRedirectionList() {
		return redirectionList;
	}

	public void setRedirectionList(List<String> redirectionList) {
		this.redirectionList = redirectionList;
	}

	public String getSiteContent() {
		return siteContent;
	}

	public void setSiteContent(String siteContent) {
		this.siteContent = siteContent;
	}

	public Map<String, List<String>> getHeadersList() {
		return headersList;
	}

	public void setHeadersList(Map<String, List<String>> headersList) {
		this.headersList = headersList;
	}

}
