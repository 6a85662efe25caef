package standin;

import java.io.IOException;

/**
 * Starts the stand-in servers once (school API, IM/social service, location server) on free
 * ports of this machine and points the app's setting (HttpConfig, read through system
 * properties) at them. Called by the tests and by the start command before any app class
 * reads HttpConfig.
 */
public class StandIns {

	private static boolean sStarted;

	public static synchronized void start() {
		if (sStarted) {
			return;
		}
		sStarted = true;
		System.setProperty("ptacjyp.host", "127.0.0.1");
		ImServer.start();
		try {
			System.setProperty("ptacjyp.port", String.valueOf(SchoolServer.start().port()));
			System.setProperty("ptacjyp.location.port", String.valueOf(LocationServer.start().port()));
			System.setProperty("ptacjyp.location.imagePort", String.valueOf(LocationServer.get().imagePort()));
		} catch (IOException e) {
			throw new IllegalStateException("stand-in servers did not start", e);
		}
	}
}
