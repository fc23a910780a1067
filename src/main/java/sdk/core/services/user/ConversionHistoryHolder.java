package sdk.core.services.user;

import java.util.List;

/**
 * ConversionHistoryHolder
 * 
 * This Class holds history conversion entries.
 * 
 */
public class ConversionHistoryHolder {

	/**
	 * This stays null until the setter is called; the list is stored by reference, so later
	 * changes by the caller show through.
	 */
	private List<ConversionHistoryEntry> listConversionHistoryEntries;

	/**
	 * getter listConversionHistoryEntries
	 * 
	 * @return List<ConversionHistoryEntry> 
	 */
	public List<ConversionHistoryEntry> getListConversionHistoryEntries() {
		return listConversionHistoryEntries;
	}

	/**
	 * setter listConversionHistoryEntries
	 * 
	 * @param List<ConversionHistoryEntry>
	 */
	public void setListConversionHistoryEntries(List<ConversionHistoryEntry> listConversionHistoryEntries) {
		this.listConversionHistoryEntries = listConversionHistoryEntries;
	}

}
