// Stand-in for the Chartboost logging settings: only the level the game passes.
package com.chartboost.sdk.Libraries;

public class CBLogging {
	public enum Level { ALL }
}
