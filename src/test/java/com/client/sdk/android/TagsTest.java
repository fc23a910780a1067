/*
 * Checks the round trip of tag options through the client. The server defines the options, getTags
 * returns them in that order with nothing selected, setTags sends a selection, and a later getTags
 * together with the server's record confirm what was kept. A second test shows that a selection
 * naming a tag the server does not offer leaves the earlier selection in place.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.client.sdk.android.core.common.TagOption;

/** getTags (gettagoptions) and setTags (settags) through DonkyClient. */
public class TagsTest extends AppTestSupport {

	@Test
	public void theOptionsComeFromTheServerAndTheSelectionComesBack() throws Exception {
		// The options come back in the order they were set here.
		server.setTagOptions("news", "sport", "music");
		registerUser("ann", "Ann");

		Outcome outcome = new Outcome();
		client.getTags(outcome);
		List<TagOption> options = tags(outcome);
		assertEquals(Arrays.asList("news", "sport", "music"), values(options));
		for (TagOption option : options) {
			assertFalse(option.isSelected());
		}

		// Selects the second and third options: "sport" and "music".
		options.get(1).setSelected(true);
		options.get(2).setSelected(true);
		client.setTags(options);
		// asked for while the selection is on its way: answered after it
		outcome = new Outcome();
		client.getTags(outcome);
		assertEquals(Arrays.asList(false, true, true), selected(tags(outcome)));
		// The server records the selected values in option order.
		assertEquals(Arrays.asList("sport", "music"), server.selectedTags("ann"));
	}

	/** A tag the server does not offer is refused: the selection stays as it was. */
	@Test
	public void aTagTheServerDoesNotOfferIsRefused() throws Exception {
		server.setTagOptions("news", "sport");
		registerUser("ann", "Ann");
		// Selects "news" only; "sport" is left out and reads as unselected.
		client.setTags(Arrays.asList(new TagOption(true, "news")));
		Outcome outcome = new Outcome();
		client.getTags(outcome);
		assertEquals(Arrays.asList(true, false), selected(tags(outcome)));

		// This selection clears "news" and names "chess", which the server does not offer.
		client.setTags(Arrays.asList(new TagOption(false, "news"), new TagOption(true, "chess")));
		outcome = new Outcome();
		client.getTags(outcome);
		assertEquals(Arrays.asList(true, false), selected(tags(outcome)));
		assertEquals(Arrays.asList("news"), server.selectedTags("ann"));
	}

	@SuppressWarnings("unchecked")
	private static List<TagOption> tags(Outcome outcome) {
		return (List<TagOption>) outcome.first("the tag options");
	}

	private static List<String> values(List<TagOption> options) {
		return options.stream().map(TagOption::getValue).collect(Collectors.toList());
	}

	private static List<Boolean> selected(List<TagOption> options) {
		return options.stream().map(TagOption::isSelected).collect(Collectors.toList());
	}
}
