package com.talvevan.publiclib;

/**
 * The base of the channel game activities.
 */
public abstract class ThirdPartyActiviy extends GameActivity {

	/** A confirmed account log-off logs the player out of the channel SDK. */
	@Override
	protected void requestLogOff() {
		// Without an adapter the log-off has no effect here.
		if (BaseSdk.instance != null)
			BaseSdk.instance.logout1();
	}
}
