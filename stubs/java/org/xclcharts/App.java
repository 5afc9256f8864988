// Stand-in for XCL-Charts' org.xclcharts.App (not served by any registry): holds the application context.
package org.xclcharts;

import android.content.Context;

public class App {

	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}
}
