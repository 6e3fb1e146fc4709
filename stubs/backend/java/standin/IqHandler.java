// Stand-in for the app's backend server (not the real one): answers the IQ get/set of one
// query namespace. Handlers are registered in Handlers.registerHandlers().
package standin;

public interface IqHandler {
	// Returns the reply's inner XML (the query element with its content), or null for an empty
	// result. Throws Fail for an error reply, which still carries the empty query element.
	String handle(Session s, Element query) throws Exception;

	class Fail extends Exception {
		public final int code;
		public final String type, condition;

		public Fail(int code, String type, String condition) {
			super(code + " " + condition);
			this.code = code;
			this.type = type;
			this.condition = condition;
		}

		public static Fail badRequest() { return new Fail(400, "modify", "bad-request"); }
		public static Fail notAuthorized() { return new Fail(401, "auth", "not-authorized"); }
		public static Fail notFound() { return new Fail(404, "cancel", "item-not-found"); }
		public static Fail notAcceptable() { return new Fail(406, "modify", "not-acceptable"); }
		public static Fail conflict() { return new Fail(409, "cancel", "conflict"); }
		public static Fail notImplemented() { return new Fail(501, "cancel", "feature-not-implemented"); }
	}
}
