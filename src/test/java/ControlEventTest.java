/*
 * Drives user input on three slots made by server commands and checks that each action comes back
 * as exactly one CLICK line. The button, the choice and the list are looked up by slot id, and
 * each is acted on through the event thread.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ControlEventTest
{
	@Test
	void userActionsReachTheServer() throws Exception
	{
		try(Harness h = new Harness())
		{
			h.send("placeWindow|10|10|300|200", "addSlot|3|3|10|10|80|20|0|&Send", "addSlot|7|4|10|40|100|20|0|", "addItem|4|red", "addItem|4|green",
				"addSlot|8|5|10|70|100|60|0|", "addItem|5|first", "addItem|5|second");
			h.sync();
			// sync takes the first queued line as its own answer, so an empty queue here shows
			// that building the slots sent nothing of its own.
			assertTrue(h.lines.isEmpty());
			DialogWindow w = devwin.mainWindow;
			StyledButton send = (StyledButton)Harness.slot(w, 3);
			// The & in the slot text "&Send" is expected to make S the button's mnemonic.
			assertEquals(java.awt.event.KeyEvent.VK_S, send.getMnemonic());
			Harness.edt(() -> { send.doClick(); return null; });
			assertEquals("CLICK:IDN=3", h.next());
			ChoiceSlot choice = (ChoiceSlot)Harness.slot(w, 4);
			Harness.edt(() -> { choice.setSelectedIndex(1); return null; });
			assertEquals("CLICK:IDN=4:LND=1", h.next());
			ListSlot list = (ListSlot)Harness.slot(w, 5);
			Harness.edt(() -> { list.list.setSelectedIndex(1); return null; });
			assertEquals("CLICK:IDN=5:LND=1", h.next());
		}
	}
}
