// Stand-in for the app's backend server (not the real one): IQ handlers of the app's dw: namespaces.
package standin;

import java.util.Map;

public class UserHandlers {

	static void register(Map<String, IqHandler> h) {
	}
}
