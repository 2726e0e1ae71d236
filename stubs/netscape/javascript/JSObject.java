/*
 * Stand-in for the browser's LiveConnect class netscape.javascript.JSObject, which the
 * Java plug-in supplied (JDK 17's jdk.jsobject has no getWindow(Applet)). It holds only
 * the members the applets call. An applet's window is the page that hosts it, so the
 * page stand-in (AdminPage) is both the applet's AppletContext and its JSObject.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {

	/** Returns the window of the page that hosts the applet. */
	public static JSObject getWindow(Applet applet) {
		// The window here is the applet's AppletContext cast to JSObject; any other context throws
		// ClassCastException.
		return (JSObject) applet.getAppletContext();
	}

	/** Runs the script in the window and returns its result. */
	public abstract Object eval(String script);
}
