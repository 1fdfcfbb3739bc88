/*
 * Drives a live client through a Harness by sending pipe-separated server commands, then checks
 * the Swing components, bounds and replies that result. Each test opens its own Harness in
 * try-with-resources and calls sync() before reading component state, so the commands sent so far
 * have been handled; ask() returns the client's reply to a query. Commands prefixed CHILDWND:<id>:
 * go to the child window with that id instead of the main window.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

import org.junit.jupiter.api.Test;

class SlotWindowTest
{
	@Test
	void addSlotBuildsEachTypeInItsGroupColours() throws Exception
	{
		try(Harness h = new Harness())
		{
			h.send("createWindow|60|0|0|dark|Dark|b|0");
			// Each slot uses its type as its id and sits at y = type * 25, so slot 4 lands at y
			// 100, which is the rectangle checked for it below.
			for(int type : new int[] {3, 4, 5, 7, 8, 12, 13})
				h.send("CHILDWND:60:addSlot|" + type + "|" + type + "|10|" + (type * 25) + "|100|20|0|T" + type);
			h.sync();
			DialogWindow w = DialogWindow.findWindowById(60);
			assertTrue(Harness.slot(w, 3) instanceof StyledButton);
			assertTrue(Harness.slot(w, 4) instanceof LinkLabel);
			assertTrue(Harness.slot(w, 5) instanceof CellTextField);
			assertTrue(Harness.slot(w, 8) instanceof ListSlot);
			assertTrue(Harness.slot(w, 12) instanceof JPanel);
			// Types 7 and 13 both build a ChoiceSlot; only 13 is expected to be editable.
			assertFalse(((ChoiceSlot)Harness.slot(w, 7)).isEditable());
			assertTrue(((ChoiceSlot)Harness.slot(w, 13)).isEditable());
			assertEquals(Color.black, Harness.slot(w, 3).getBackground());
			assertEquals(new Rectangle(10, 100, 100, 20), Harness.slot(w, 4).getBounds());
		}
	}

	@Test
	void placeWindowResolvesItsCodes() throws Exception
	{
		try(Harness h = new Harness())
		{
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			h.send("addSlot|4|1|10|10|200|20|0|Name:", "placeWindow|" + SlotLayout.LEFT + "|" + SlotLayout.LEFT + "|" + SlotLayout.FILL + "|200");
			h.sync();
			Rectangle b = devwin.mainWindow.layout.bounds;
			// On a 1920 by 1080 screen, LEFT, LEFT, FILL and 200 resolve to x 192, y 108, width
			// 1920 - 384 = 1536 and height 200, a tenth-of-screen margin on each side.
			assertEquals(new Rectangle(screen.width / 10, screen.height / 10, screen.width - screen.width / 10 * 2, 200), b);
			assertEquals(b.width, devwin.mainWindow.panel.getWidth());
			// The layout bounds are set at once but the frame moves later, so the test polls
			// before checking its x.
			PageTest.waitFor(() -> devwin.mainWindow.getX() == screen.width / 10);
			assertEquals(screen.width / 10, devwin.mainWindow.getX());
			h.send("placeWindow|" + SlotLayout.CENTER + "|" + SlotLayout.KEEP + "|" + SlotLayout.KEEP + "|" + SlotLayout.KEEP);
			h.sync();
			// Centring a window that already leaves a tenth of the screen on each side keeps it at
			// x = screen.width / 10, and KEEP leaves y, width and height as they were.
			assertEquals(new Rectangle(screen.width / 10, screen.height / 10, screen.width - screen.width / 10 * 2, 200), b);
			assertEquals(b.x, devwin.mainWindow.getX());
		}
	}

	@Test
	void slotPositionsTextAndRemoval() throws Exception
	{
		try(Harness h = new Harness())
		{
			// The window is 300 by 200 from here, which every computed position below depends on.
			h.send("placeWindow|10|10|300|200", "addSlot|4|1|10|20|100|30|0|", "addSlot|3|2|" + SlotLayout.CENTER + "|50|100|-20|0|B");
			assertEquals("10|20|100|30", h.ask("getSlotPos|1"));
			// CENTER puts the 100-wide slot at (300 - 100) / 2 = 100, and a height of -20 is
			// expected to stretch to 20 short of the bottom: 200 - 50 - 20 = 130.
			assertEquals("100|50|100|130", h.ask("getSlotPos|2"));
			h.send("addSlot|3|3|-" + SlotLayout.QUARTER + "|-" + SlotLayout.QUARTER + "|40|20|0|Save&");
			// -QUARTER centres the slot on the three-quarter line: 300 * 3 / 4 - 40 / 2 = 205
			// across and 200 * 3 / 4 - 20 / 2 = 140 down; the trailing & does not appear in the
			// text.
			assertEquals("205|140|40|20", h.ask("getSlotPos|3"));
			assertEquals("Save", h.ask("getText|3"));
			// An empty label reads back as ~.
			assertEquals("~", h.ask("getText|1"));
			// An x of 32000 + 5 is expected to act as an offset, moving slot 1 from x 10 to 15,
			// while KEEP leaves y and height alone.
			h.send("setSlotPos|1|" + (32000 + 5) + "|" + SlotLayout.KEEP + "|50|" + SlotLayout.KEEP);
			assertEquals("15|20|50|30", h.ask("getSlotPos|1"));
			h.send("setText|2|Pressed");
			assertEquals("Pressed", h.ask("getText|2"));
			// Records each component whose dirty region covers slot 1's old area, to show that
			// removing the slot repaints the panel beneath it.
			Vector<Component> dirty = new Vector<>();
			RepaintManager.setCurrentManager(new RepaintManager()
			{
				@Override
				public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
				{
					if(new Rectangle(x, y, w, h).contains(15, 20, 50, 30))
						dirty.add(c);
					super.addDirtyRegion(c, x, y, w, h);
				}
			});
			h.send("removeSlot|1");
			h.sync();
			RepaintManager.setCurrentManager(null);
			assertTrue(dirty.contains(devwin.mainWindow.panel));
			assertEquals(-1, devwin.mainWindow.indexOfControl(1));
			// Slots 2 and 3 remain, with slot 2 now first in the panel.
			assertEquals(2, devwin.mainWindow.panel.getComponentCount());
			assertSame(Harness.slot(devwin.mainWindow, 2), devwin.mainWindow.panel.getComponent(0));
		}
	}

	@Test
	void gridSlotsAndWindowSizeFromSlots() throws Exception
	{
		try(Harness h = new Harness())
		{
			h.send("placeWindow|10|10|400|300", "addGridSlots|100|2|3|1|0|0|0|0");
			h.sync();
			DialogWindow w = devwin.mainWindow;
			// Expects the two-by-three grid's six cells plus five more entries in the control
			// model.
			assertEquals(6 + 4 + 1, w.controlModel.cells.size());
			Rectangle first = Harness.slot(w, 100).getBounds();
			Rectangle last = Harness.slot(w, 105).getBounds();
			// Two 5-pixel gaps split the 400-pixel width, so each column is (400 - 10) / 3 = 130
			// wide and the last one ends at 130 * 3 + 10 = 400.
			assertEquals((400 - 2 * 5) / 3, first.width);
			assertEquals(last.x + last.width, (400 - 2 * 5) / 3 * 3 + 2 * 5);
			// Slot 10000 is expected to start right at the first cell's right edge, in the gap
			// between columns.
			assertTrue(Harness.slot(w, 10000).getX() == first.x + first.width);
			// The window height is taken from the bottom of slot 105 and, as the checks show, the
			// panel width from one gap left of slot 105's x, the right edge of slot 104; resizing
			// is then locked.
			h.send("setWindowSize|105|104");
			h.sync();
			assertEquals(last.y + last.height, w.layout.bounds.height);
			assertEquals(last.x - 5, w.panel.getWidth());
			assertTrue(w.resizeLocked);
		}
	}

	@Test
	void slotsZoomWithTheWindow() throws Exception
	{
		try(Harness h = new Harness())
		{
			h.send("placeWindow|10|10|200|100", "addSlot|4|1|10|10|50|20|0|x");
			h.sync();
			DialogWindow w = devwin.mainWindow;
			// Growing the frame by 200 by 100 is expected to double slot 1 from x 10, width 50,
			// height 20 to 20, 100 and 40; the sleep gives the rescale time to run before sync.
			Harness.edt(() -> { w.setSize(w.getWidth() + 200, w.getHeight() + 100); w.validate(); return null; });
			Thread.sleep(300);
			h.sync();
			Component c = Harness.slot(w, 1);
			assertEquals(20, c.getX());
			assertEquals(100, c.getWidth());
			assertEquals(40, c.getHeight());
		}
	}
}
