/*
 * Checks that reading a Feecha from JSON drops every tag outside the interest set, keeping "food"
 * and "NEWS" in their input order with their case unchanged.
 */
package com.mibedor.feecha.android.data.clientserver;

import static org.junit.Assert.assertEquals;

import com.mibedor.feecha.android.util.JSON;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeechaTagsTest {

	@Test
	public void onlyInterestTagsAreKept() throws Exception {
		Feecha feecha = JSON.DeserializeAsObject("{\"feechaId\":7,\"tags\":[\"food\",\"mycat\",\"NEWS\",\"custom\"]}", Feecha.class);
		assertEquals(Arrays.asList("food", "NEWS"), feecha.getTags());
	}
}
