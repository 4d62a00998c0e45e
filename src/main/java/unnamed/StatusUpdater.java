/*
 * Builds and sends one status request over a Connection and turns the reply into a result.
 * sendStatus fills fields section by section between beginRequest and endRequest, then registers
 * itself for three response keys. onResponse later finishes or cancels the session, depending on
 * which key answered. session must be set before sendStatus is called.
 */
package unnamed;

public final class StatusUpdater implements RequestListener {

	Connection session;
	public String statusText;

	/**
	 * Synchronized on this updater, so concurrent calls on one instance do not interleave fields
	 * between beginRequest and endRequest.
	 */
	public final synchronized void sendStatus() {
		session.beginRequest();

		session.clearFields();
		session.section = "81";
		session.putField("83", statusText);
		session.putField("u1", null);
		session.putField("p1", buildStatus());
		session.putField("x0", "");
		session.putField("e", null);
		session.putField("b0", null);
		session.putField("q", null);
		session.putField("u", null);
		session.putField("H0", null);
		session.putField("x1", null);
		session.putField("T0", null);
		session.putField("e3", null);
		session.section = "I0";
		session.putField("x", null);
		session.putField("D2", null);
		session.putField("d", null);
		session.putField("N1", null);
		session.putField("m0", null);
		session.section = "m3";
		session.putField("33", null);
		session.putField("40", null);
		session.putField("T1", null);
		session.putField("x", null);
		session.putField("D2", null);
		session.putField("d", null);
		session.putField("N1", null);
		session.putField("m0", null);
		session.endRequest();

		Request request;
		(request = new Request()).addResponse("K", 1040);
		request.addResponse("L", 1041);
		request.addResponse("p", 1042);
		request.setListener(this);

		session.send(request, 1042, 1040);
	}

	public final void onResponse(Request request, int id) {
		switch (id) {
		case 1040:
		case 1041:
			// Only the 1041 reply counts as success; 1040 finishes the session with a false
			// result.
			session.setResult(1041 == id);
			session.finish();
			break;

		case 1042:
			// 1042 cancels instead of finishing and clears the session's fields.
			session.cancel();

			session.clearFields();
			break;
		}
	}

	/**
	 * Null becomes an empty string, so callers can append without checks; any other value has
	 * surrounding whitespace removed.
	 */
	public static String trimOrEmpty(String s) {
		if (s == null)
			return "";
		return s.trim();
	}

	public static String buildStatus() {
		return trimOrEmpty(new StringBuffer().
				append(trimOrEmpty(null)).
				append(" ").
				append(trimOrEmpty(null)).
				toString());
	}
}
