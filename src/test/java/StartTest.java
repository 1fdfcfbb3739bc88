/*
 * Checks the client's link to the server: commands routed to the main or a child window, click
 * replies prefixed with the child's id, closing that window, the client ending when the connection
 * drops, and StringTools.split.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class StartTest
{
	@Test
	void commandsRunOnTheirWindowAndRepliesComeBack() throws Exception
	{
		try(Harness h = new Harness())
		{
			assertEquals(h.socket.getLocalPort(), devwin.mainWindow.connection.port);
			h.send("addSlot|5|2|10|10|100|20|0|", "setText|2|hello");
			assertEquals("hello", h.ask("getText|2"));

			// Window 77 was never created, so its addSlot is expected to go nowhere; slot 1 must
			// not turn up in the main window either.
			h.send("createWindow|50|0|0|child|Child window|w|0", "CHILDWND:50:addSlot|3|1|10|10|80|20|0|Go", "CHILDWND:77:addSlot|3|1|10|10|80|20|0|Lost");
			h.sync();
			DialogWindow child = DialogWindow.findWindowById(50);
			assertEquals("Child window", child.getTitle());
			assertTrue(child.isShowing());
			JButton go = (JButton)Harness.slot(child, 1);
			Harness.edt(() -> { go.doClick(); return null; });
			assertEquals("CHILDWND:50:CLICK:IDN=1", h.next());
			assertEquals(-1, devwin.mainWindow.indexOfControl(1));

			h.send("CHILDWND:50:closeWindow");
			h.sync();
			assertFalse(child.isDisplayable());
			assertNull(DialogWindow.findWindowById(50));
		}
		// Once the Harness closes, no main window remains.
		assertFalse(devwin.mainWindow != null);
	}

	@Test
	void closingTheConnectionEndsTheClient() throws Exception
	{
		Harness h = new Harness();
		DialogWindow main = devwin.mainWindow;
		h.close();
		assertFalse(h.client.isAlive());
		assertFalse(main.isDisplayable());
	}

	@Test
	void splitKeepsTheRestInTheLastPart()
	{
		assertArrayEquals(new String[] {"setText", "3", "a|b"}, StringTools.split('|', "setText|3|a|b", 3));
		// A limit above the field count returns just the fields there are, keeping the empty field
		// after a trailing separator.
		assertArrayEquals(new String[] {"x", ""}, StringTools.split('|', "x|", 5));
	}
}
