/*
 * Runs one library call from the command line and prints the reply: a sixth argument selects
 * PiClientEnc with that content type, and a seventh wraps a group id in TKRouteProperties.
 */
import com.tk.core.PiClient;
import com.tk.core.PiClientEnc;
import com.tk.core.TKRouteProperties;

/**
 * Calls the library once and prints the reply.
 * Arguments: customerId interfaceName requestMsg appId appSecret [contentType|- [groupId]]
 */
public class PiClientExample {
	public static void main(String[] args) {
		// "-" leaves the content type unset so a group can still follow; for example "... - g2"
		// calls PiClient.requestApi with group g2.
		String contentType = args.length > 5 && !args[5].equals("-") ? args[5] : null;
		TKRouteProperties route = null;
		if (args.length > 6) {
			route = new TKRouteProperties();
			route.setGroupId(args[6]);
		}
		String reply;
		if (contentType == null) {
			reply = route == null ? PiClient.requestApi(args[0], args[1], args[2], args[3], args[4])
					: PiClient.requestApi(args[0], args[1], args[2], args[3], args[4], route);
		} else {
			reply = route == null ? PiClientEnc.requestApi(args[0], args[1], args[2], args[3], args[4], contentType)
					: PiClientEnc.requestApi(args[0], args[1], args[2], args[3], args[4], contentType, route);
		}
		System.out.println(reply);
	}
}
