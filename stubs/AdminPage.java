/*
 * Stand-in for the Java-enabled browser and the ADSM server's web administrator page.
 * The page holds the console applet, the command line applet named "app" and the
 * command form "cmdFrm", whose field $PP1 carries the command. It is the applets'
 * AppletStub and AppletContext, and their window for LiveConnect: its scripts run in
 * Mozilla Rhino, and submitting the form prints it as the browser would send it.
 *
 *   java --limit-modules java.desktop -cp "target/classes:target/lib/*" AdminPage localhost 1500 admin
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

import netscape.javascript.JSObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class AdminPage extends JSObject implements AppletStub, AppletContext {

	final WebConsole console = new WebConsole();
	final CommandLine app = new CommandLine();
	private final String host, port, admin;
	private final Scriptable scope;

	// Builds the page around both applets and starts them, as the browser does.
	public AdminPage(String host, String port, String admin)
	{
		this.host = host;
		this.port = port;
		this.admin = admin;
		Frame frame = new Frame("ADSM Web Administrator");

		Context cx = Context.enter();
		try {
			scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "app", Context.javaToJS(app, scope));
			cx.evaluateString(scope, "var document = {app: app, cmdFrm: {$PP1: {value: ''}, submit: function () {"
				+ " java.lang.System.out.println('cmdFrm submitted: $PP1=' + this.$PP1.value); }}};", "page", 1, null);
		} finally {
			Context.exit();
		}

		console.setStub(this);
		app.setStub(this);
		frame.add("Center", console);
		frame.add("South", app);
		frame.setSize(640, 400);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				console.stop();
				app.stop();
				System.exit(0);
			}
		});
		console.init();
		app.init();
		frame.setVisible(true);
		console.start();
		app.start();
	}

	public static void main(String[] args)
	{
		new AdminPage(args[0], args[1], args[2]);
	}

	// The page's script, run in its window.
	public Object eval(String script)
	{
		Context cx = Context.enter();
		try {
			return Context.jsToJava(cx.evaluateString(scope, script, "eval", 1, null), Object.class);
		} finally {
			Context.exit();
		}
	}

	// The applet tag's parameters.
	public String getParameter(String name)
	{
		if (name.equals("hla"))
			return host;
		if (name.equals("lla"))
			return port;
		if (name.equals("admin"))
			return admin;
		return null;
	}

	public AppletContext getAppletContext() { return this; }

	// Nothing else of the browser is used by the applets.
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return null; }
	public URL getCodeBase() { return null; }
	public void appletResize(int width, int height) { }
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	/**
	 * This stub always gives null, even for "app", where a browser returns the named applet of the
	 * page.
	 */
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void showStatus(String status) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
