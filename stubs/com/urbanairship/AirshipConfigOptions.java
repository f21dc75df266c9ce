// Stand-in for Urban Airship's AirshipConfigOptions (not served): the push stand-in needs no keys, so it holds none.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
