// Stand-in for the S Pen drawing library's device check: a Galaxy Note model counts as a pen device.
package com.samsung.sdraw;

import android.os.Build;

public class SDrawLibrary {
	public static boolean isSupportedModel() {
		String model = Build.MODEL;
		return model != null && (model.startsWith("GT-N") || model.startsWith("SM-N"));
	}
}
