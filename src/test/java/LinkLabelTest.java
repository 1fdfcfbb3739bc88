/*
 * Checks that setText on a link label takes the link target as its text, keeps the hand cursor and
 * adds no mouse listener, however often it is called. Text too long for the 60 x 40 slot is read
 * back wrapped in HTML tags, while short text comes back plain.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LinkLabelTest
{
	@Test
	void linksKeepTheirTargetAndLongTextWraps() throws Exception
	{
		try(Harness h = new Harness())
		{
			h.send("placeWindow|10|10|300|200", "addSlot|4|1|10|10|60|40|0|<html><a href=\"http://localhost:1/w\">made with a link</a>");
			h.sync();
			LinkLabel label = (LinkLabel)Harness.slot(devwin.mainWindow, 1);
			// The count is taken once so that repeated setText calls can be checked for added
			// listeners.
			int listeners = label.getMouseListeners().length;
			h.send("setText|1|<html><a href=\"http://localhost:1/x\">the link</a></html>");
			h.sync();
			assertEquals("http://localhost:1/x", label.getText());
			assertEquals(devwin.handCursor, label.getCursor());
			assertEquals(listeners, label.getMouseListeners().length);
			h.send("setText|1|<html><a href=\"http://localhost:1/y\">another link</a></html>");
			h.sync();
			assertEquals("http://localhost:1/y", label.getText());
			assertEquals(listeners, label.getMouseListeners().length);
			h.send("setText|1|a text far too long for the label");
			assertEquals("<HTML>a text far too long for the label</HTML>", h.ask("getText|1"));
			h.send("setText|1|short");
			assertEquals("short", h.ask("getText|1"));
		}
	}
}
