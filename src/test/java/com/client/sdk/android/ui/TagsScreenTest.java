/*
 * Checks that tag choices made on the tags screen and in the settings' tags section reach the
 * server only when the user leaves, and that each screen loads what the server holds. The server's
 * tag options fix the row order, which the SPORT, NEWS and MUSIC positions follow. awaitTags waits
 * for the adapter because tags load asynchronously. The last part withdraws a tag while its
 * selection is still unsaved, then checks that a new tags screen shows the server's state after
 * the refused save.
 */
package com.client.sdk.android.ui;

import static com.client.sdk.android.ui.SettingsScreens.checkBox;
import static com.client.sdk.android.ui.SettingsScreens.row;
import static com.client.sdk.android.ui.SettingsScreens.section;
import static com.client.sdk.android.ui.SettingsScreens.sections;
import static com.client.sdk.android.ui.SettingsScreens.tapRow;
import static com.client.sdk.android.ui.SettingsScreens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.widget.ListView;

import com.client.sdk.android.AppTestSupport;
import com.client.sdk.android.ui.settings.SettingsActivity;
import com.client.sdk.android.ui.settings.TagsActivity;

/** The tags (TagsActivity, and the tags section of the settings; TagsFragment). */
public class TagsScreenTest extends AppTestSupport {

	/**
	 * These are row positions, following the order that setTagOptions gives.
	 */
	private static final int SPORT = 0, NEWS = 1, MUSIC = 2;

	private static ListView awaitTags(ListView list) {
		// A null adapter means the tags have not arrived yet, so await polls until it is set.
		await("the tags", () -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void tagsAreChosenInTagsActivityAndInTheSettings() throws Exception {
		server.setTagOptions("Sport", "News", "Music");
		registerUser("ann", "Ann");

		ActivityController<TagsActivity> tagsScreen = Robolectric.buildActivity(TagsActivity.class,
				DonkyUI.getInstance().getIntentForTags(app)).setup();
		assertEquals(appString("TagTitle"), tagsScreen.get().getSupportActionBar().getTitle());
		ListView tags = awaitTags(section(tagsScreen.get(), R.id.dk_content));
		assertEquals("Sport", title(row(tags, SPORT)));
		assertFalse(checkBox(row(tags, SPORT)).isChecked());
		// A tap on the row and a tap on the row's check box both toggle a tag.
		tapRow(tags, SPORT);
		checkBox(row(tags, MUSIC)).performClick();
		idle();
		// saved on leaving
		assertEquals(Collections.emptyList(), server.selectedTags("ann"));
		// The server holds nothing while the screen is open; tearing the screen down through its
		// lifecycle triggers the save, after which the server has Sport and Music.
		tagsScreen.pause().stop().destroy();
		await("the tags on the server", () -> server.selectedTags("ann").equals(Arrays.asList("Sport", "Music")));

		// the settings' tags section shows the server's choice; a change is saved on going to another section
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				DonkyUI.getInstance().getIntentForSettings(app)).setup().get();
		idle();
		// Position 1 of the sections list is the tags section, as its title shows.
		assertEquals(appString("TagTitle"), title(row(sections(settings), 1)));
		tapRow(sections(settings), 1);
		tags = awaitTags(section(settings, R.id.dk_content_secondary));
		View news = row(tags, NEWS);
		assertTrue(checkBox(row(tags, SPORT)).isChecked());
		assertFalse(checkBox(news).isChecked());
		assertTrue(checkBox(row(tags, MUSIC)).isChecked());
		tapRow(tags, SPORT);
		// Moving to section 0 saves the change made in the tags section, leaving only Music
		// selected.
		tapRow(sections(settings), 0);
		await("the tags on the server", () -> server.selectedTags("ann").equals(Collections.singletonList("Music")));

		// a save the server refuses (the tag was withdrawn meanwhile) is answered after the screen has gone
		tagsScreen = Robolectric.buildActivity(TagsActivity.class, DonkyUI.getInstance().getIntentForTags(app)).setup();
		tapRow(awaitTags(section(tagsScreen.get(), R.id.dk_content)), NEWS);
		// News is withdrawn on the server before the screen leaves, so the save that includes News
		// is refused.
		server.setTagOptions("Sport", "Music");
		tagsScreen.pause().stop().destroy();
		// the tags screen opened again loads once that save has ended
		tags = awaitTags(section(Robolectric.buildActivity(TagsActivity.class,
				DonkyUI.getInstance().getIntentForTags(app)).setup().get(), R.id.dk_content));
		// With News gone, Music is now the second row, and the server still holds only Music, so
		// the refused save changed nothing.
		assertEquals("Music", title(row(tags, 1)));
		assertEquals(Collections.singletonList("Music"), server.selectedTags("ann"));
	}
}
