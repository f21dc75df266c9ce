/*
 * Checks the text helpers: username and email validation, the hashtags and links found in a
 * feecha's text, where the first sentence ends, and the names and content types given to uploads.
 */
package com.mibedor.feecha.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

	@Test
	public void accountFieldsAreValidated() {
		assertTrue(TextValidatorUtil.isUsernameValid("ann_1"));
		assertFalse(TextValidatorUtil.isUsernameValid(""));
		assertFalse(TextValidatorUtil.isUsernameValid("ann!"));
		assertTrue(TextValidatorUtil.isEmailValid("ann@mail.example"));
		assertFalse(TextValidatorUtil.isEmailValid("ann@"));
	}

	@Test
	public void tagsAndLinksAreFoundInAFeechaText() {
		String text = "Lunch #Food at the #food court, #news: see www.example.com/menu or http://example.org";
		// The hashtags come back lowercased with duplicates dropped: #Food and #food give one
		// "food", in order of first appearance, and the colon after #news is not kept.
		assertEquals(Arrays.asList("food", "news"), TextParseUtil.parseTextForHashtags(text));
		// Links are found both with and without a scheme.
		assertEquals(Arrays.asList("www.example.com/menu", "http://example.org"), TextParseUtil.extractUrls(text));
	}

	@Test
	public void aTextWhoseOnlySentenceBreakFollowsATitleIsItsOwnHeader() {
		// The full stop after the abbreviation "St" is not taken as a sentence break, so the first
		// sentence ends at the end of the text.
		assertEquals("Satay stalls on Bedok North St.".length(), StringUtil.getFirstSentenceEndIndex("Satay stalls on Bedok North St."));
	}

	@Test
	public void uploadNamesKeepTheExtensionAndType() {
		// The name starts with the given id and type, and the extension is lowercased, so ".JPG"
		// becomes ".jpg".
		String name = MediaUtil.generateFilenameForUpload("42", "/sdcard/DCIM/photo.JPG", "feecha");
		assertTrue(name, name.startsWith("42_feecha_") && name.endsWith(".jpg"));
		assertEquals("image/jpeg", MediaUtil.getContentType(name));
		assertTrue(MediaUtil.isFileJpeg(name));
	}
}
