package calreno.android.base.extend;

import android.os.Handler;

/**
 * A Handler on the creating thread's looper, meant to be subclassed anonymously.
 */
public class SelfHandler extends Handler {

	public SelfHandler() {
		super();
	}
}
