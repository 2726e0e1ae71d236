/*
 * Checks the command line applet's history and its Enter key by sending key events straight to its
 * handler. The first test takes three commands and walks them with the arrow keys; the second puts
 * the applet in the page and expects Enter to fill and submit the page's command form.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CommandLineTest {

	private static void press(CommandLine line, int key)
	{
		// The event's source is the applet's first child, the text field, and keyPressed is called
		// directly, so the key has been handled when press returns.
		line.keyPressed(new KeyEvent(line.getComponent(0), KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	public void upAndDownWalkTheCommandsTaken()
	{
		CommandLine line = new CommandLine();
		line.init();
		TextField prompt = (TextField) line.getComponent(0);
		for (String command : new String[] {"q one", "q two", "q three"}) {
			prompt.setText(command);
			assertEquals(command, line.getCommand());
			assertEquals("", prompt.getText());
		}
		// Up stops at the oldest command, so a fourth press still shows "q one"; Down past the
		// newest command empties the field.
		for (String shown : new String[] {"q three", "q two", "q one", "q one"}) {
			press(line, KeyEvent.VK_UP);
			assertEquals(shown, prompt.getText());
		}
		for (String shown : new String[] {"q two", "q three", ""}) {
			press(line, KeyEvent.VK_DOWN);
			assertEquals(shown, prompt.getText());
		}
	}

	@Test
	public void enterSubmitsTheCommandFormOfThePage()
	{
		// no hla: the console only reports it, and the page's command line is tried alone
		AdminPage page = new AdminPage(null, null, "admin");
		TextField prompt = (TextField) page.app.getComponent(0);
		prompt.setText("query session");
		// Rhino's submit prints to System.out, so the output is captured here and restored in the
		// finally block even if the key handling throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			press(page.app, KeyEvent.VK_ENTER);
		} finally {
			System.setOut(out);
		}
		assertEquals("query session", page.eval("document.cmdFrm.$PP1.value"));
		assertTrue(printed.toString().contains("cmdFrm submitted: $PP1=query session"));
		assertEquals("", prompt.getText());
		press(page.app, KeyEvent.VK_UP);
		assertEquals("query session", prompt.getText());
	}
}
