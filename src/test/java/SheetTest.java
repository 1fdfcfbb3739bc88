/*
 * Tests child windows that createWindow places in a parent's slot: their scroll pane takes the
 * slot, their own clicks carry a CHILDWND prefix, and a grid window places, hides and refits them.
 * grid() builds a main window whose slot 10 holds window 20; its four slots hold sheets 31 to 34,
 * each with one button of a different size. Later tests cover titled grids, closing sheets and
 * tabs, sheet growth and splitters.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.ScrollPaneConstants;

import org.junit.jupiter.api.Test;

class SheetTest
{
	/**
	 * The commands are joined with newlines so callers can split them back. Window 20 names the
	 * main window by the socket port, and each sheet names window 20 and a slot.
	 */
	static String grid(int port)
	{
		return String.join("\n", "placeWindow|50|50|500|400", "addSlot|4|10|10|10|480|300|0|",
			"createWindow|20|" + port + "|10|grid|Grid|w|0",
			"CHILDWND:20:addSlot|4|1|0|0|100|60|0|", "CHILDWND:20:addSlot|4|2|0|0|100|60|0|",
			"CHILDWND:20:addSlot|4|3|0|0|100|60|0|", "CHILDWND:20:addSlot|4|4|0|0|100|60|0|",
			"createWindow|31|20|1|a|A|w|0", "CHILDWND:31:addSlot|3|1|5|5|100|40|0|A",
			"createWindow|32|20|2|b|B|w|0", "CHILDWND:32:addSlot|3|1|5|5|150|30|0|B",
			"createWindow|33|20|3|c|C|w|0", "CHILDWND:33:addSlot|3|1|5|5|100|80|0|C",
			"createWindow|34|20|4|d|D|w|0", "CHILDWND:34:addSlot|3|1|5|5|120|50|0|D");
	}

	@Test
	void aSheetShowsInItsParentsSlotAndSendsAsItself() throws Exception
	{
		try(Harness h = new Harness())
		{
			h.send(grid(h.server.getLocalPort()).split("\n"));
			h.sync();
			DialogWindow grid = DialogWindow.findWindowById(20), a = DialogWindow.findWindowById(31);
			// Window 20 knows its parent and slot 10, its scroll pane is now that slot's
			// component, and its host control has it as parent.
			assertSame(devwin.mainWindow, grid.parent);
			assertEquals(10, grid.slotId);
			assertSame(grid.scrollPane, Harness.slot(devwin.mainWindow, 10));
			assertSame(grid, grid.hostControl.parent);
			assertEquals(4, grid.children.size());
			assertSame(a.scrollPane, Harness.slot(grid, 1));
			assertFalse(a.isVisible());
			// The bounds are 105 x 45: the button's 100 x 40 plus its 5-pixel offset. Window a
			// itself stays invisible and shows through its scroll pane in the grid.
			assertEquals(new Rectangle(0, 0, 5 + 100, 5 + 40), a.layout.bounds);
			JButton button = (JButton)Harness.slot(a, 1);
			Harness.edt(() -> { button.doClick(); return null; });
			// A click inside a sheet is prefixed with the sheet's id.
			assertEquals("CHILDWND:31:CLICK:IDN=1", h.next());
		}
	}

	@Test
	void theGridPlacesHidesAndShowsItsChildren() throws Exception
	{
		try(Harness h = new Harness())
		{
			h.send(grid(h.server.getLocalPort()).split("\n"));
			// A 2 x 2 grid: a and b share a row, c sits under a, and c's 80-high button makes row
			// 2 taller than row 1.
			h.send("CHILDWND:20:setLayout|2|2|4|doit" + LAYOUT);
			h.sync();
			DialogWindow grid = DialogWindow.findWindowById(20);
			Rectangle a = Harness.slot(grid, 1).getBounds(), b = Harness.slot(grid, 2).getBounds();
			Rectangle c = Harness.slot(grid, 3).getBounds(), d = Harness.slot(grid, 4).getBounds();
			assertEquals(a.y, b.y);
			assertEquals(a.x, c.x);
			assertTrue(b.x > a.x + a.width);
			assertTrue(c.y > a.y + a.height);
			assertEquals(c.y, d.y);
			assertTrue(a.height < c.height);
			// After layout, sheet 31 shows no vertical scroll bar.
			assertEquals(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, DialogWindow.findWindowById(31).scrollPane.getVerticalScrollBarPolicy());

			// Hiding sheets 2 and 4 empties the second column, marked -1 in columnWidths, and
			// sheet 1 widens into the room.
			h.send("CHILDWND:20:setChildVisible|2|0", "CHILDWND:20:setChildVisible|4|0");
			h.sync();
			assertFalse(Harness.slot(grid, 2).isVisible());
			assertEquals(grid.columnWidths[1], -1);
			Rectangle a2 = Harness.slot(grid, 1).getBounds();
			assertTrue(a2.width > a.width);

			// Shown again, the column regains a width and sheets 1 and 2 line up.
			h.send("CHILDWND:20:setChildVisible|2|1", "CHILDWND:20:setChildVisible|4|1");
			h.sync();
			assertTrue(Harness.slot(grid, 2).isVisible());
			assertTrue(grid.columnWidths[1] > 0);
			assertEquals(Harness.slot(grid, 1).getY(), Harness.slot(grid, 2).getY());
		}
	}

	/**
	 * The same tail of setLayout arguments is used unchanged by every grid test.
	 */
	static final String LAYOUT = "|1|1|1|1|0|0|0|1|1|0|1|1";

	@Test
	void theOtherSheetsRefitTheirSlotsWhenOneIsHidden() throws Exception
	{
		try(Harness h = new Harness())
		{
			h.send(grid(h.server.getLocalPort()).split("\n"));
			h.send("CHILDWND:20:setLayout|2|2|4|doit" + LAYOUT);
			h.sync();
			DialogWindow grid = DialogWindow.findWindowById(20);
			// After sheet 1 is hidden, and again after the main window is resized, every other
			// sheet's panel must match its viewport, hold its button and lie inside the grid
			// panel.
			for(String line : new String[] {"CHILDWND:20:setChildVisible|1|0", "placeWindow|50|50|510|430"})
			{
				h.send(line);
				h.sync();
				for(int id = 32; id <= 34; id++)
				{
					DialogWindow sheet = DialogWindow.findWindowById(id);
					assertEquals(sheet.scrollPane.getViewport().getSize(), sheet.panel.getSize());
					assertTrue(new Rectangle(sheet.panel.getSize()).contains(Harness.slot(sheet, 1).getBounds()));
					assertTrue(new Rectangle(grid.panel.getSize()).contains(Harness.slot(grid, sheet.slotId).getBounds()));
				}
			}
		}
	}

	@Test
	void aTitledGridFitsItsSlotBelowItsTitle() throws Exception
	{
		try(Harness h = new Harness())
		{
			h.send(grid(h.server.getLocalPort()).split("\n"));
			// A setLayout with "Title" puts that text into the extra slot 30000; after the "doit"
			// layout, the sheets start below the title and sheet 4 still fits the panel.
			h.send("CHILDWND:20:addSlot|4|30000|0|0|200|20|0|", "CHILDWND:20:setLayout|2|2|4|Title" + LAYOUT, "CHILDWND:20:setLayout|2|2|4|doit" + LAYOUT);
			assertEquals("Title", h.ask("CHILDWND:20:getText|30000"));
			DialogWindow grid = DialogWindow.findWindowById(20);
			Rectangle title = Harness.slot(grid, 30000).getBounds();
			assertTrue(Harness.slot(grid, 1).getY() >= title.y + title.height);
			assertTrue(new Rectangle(grid.panel.getSize()).contains(Harness.slot(grid, 4).getBounds()));
		}
	}

	@Test
	void aClosedSheetOrTabLeavesItsSlot() throws Exception
	{
		try(Harness h = new Harness())
		{
			int port = h.server.getLocalPort();
			h.send(grid(port).split("\n"));
			// Slot 11 gets the tab windows 40 and 41; sheet 33 of the grid and tab 41 are then
			// closed.
			h.send("addSlot|4|11|10|320|480|60|0|", "createWindow|40|" + port + "|11|one|One||1", "createWindow|41|" + port + "|11|two|Two||1");
			h.send("CHILDWND:33:closeWindow", "CHILDWND:41:closeWindow");
			h.sync();
			DialogWindow grid = DialogWindow.findWindowById(20), one = DialogWindow.findWindowById(40);
			// Closing 33 removes it from the window lookup, gives slot 3 back a component that is
			// not a ScrollHost, and clears the parent of that cell's widget.
			assertNull(DialogWindow.findWindowById(33));
			assertFalse(Harness.slot(grid, 3) instanceof ScrollHost);
			assertNull(((Widget)grid.controlModel.cells.elementAt(grid.indexOfControl(3))).parent);
			TabHost tabs = (TabHost)Harness.slot(devwin.mainWindow, 11);
			assertEquals(1, tabs.tabs.getTabCount());
			assertSame(one, one.hostControl.parent);
			// Closing the last tab leaves no tabs and detaches window 40's host control.
			h.send("CHILDWND:40:closeWindow");
			h.sync();
			assertEquals(0, tabs.tabs.getTabCount());
			assertNull(one.hostControl.parent);
		}
	}

	@Test
	void sheetsGrowAndArePlacedInTheirSlot() throws Exception
	{
		try(Harness h = new Harness())
		{
			// With a last field of 0 the sheet is no tab, and its bounds reach its farthest slot:
			// 100 + 60 = 160 wide and 150 + 30 = 180 high.
			h.send("placeWindow|50|50|400|300", "addSlot|4|10|10|10|300|200|0|", "createWindow|20|" + h.server.getLocalPort() + "|10|sheet|S||0",
				"CHILDWND:20:addSlot|3|1|10|10|50|20|0|x", "CHILDWND:20:addSlot|3|2|100|150|60|30|0|y");
			h.sync();
			DialogWindow sheet = DialogWindow.findWindowById(20);
			assertEquals(160, sheet.layout.bounds.width);
			assertEquals(180, sheet.layout.bounds.height);
			h.send("CHILDWND:20:setSlotPos|2|20|40|30|10");
			assertEquals("20|40|30|10", h.ask("CHILDWND:20:getSlotPos|2"));
			// LEFT, LEFT, FILL, FILL fits the sheet into the 300 x 200 slot with 2 pixels on each
			// side: 296 x 196 at (2, 2).
			h.send("CHILDWND:20:placeWindow|" + SlotLayout.LEFT + "|" + SlotLayout.LEFT + "|" + SlotLayout.FILL + "|" + SlotLayout.FILL);
			h.sync();
			assertEquals(new Rectangle(2, 2, 300 - 4, 200 - 4), sheet.layout.bounds);
		}
	}

	@Test
	void aSplitterGivesTheSlotsBesideItTheirRoom() throws Exception
	{
		try(Harness h = new Harness())
		{
			// Slot 2 is a 6-wide handle between slots 1 and 3, and slot 6 a 6-high handle between
			// 5 and 7; slots 4 and 8 lie outside both.
			h.send("placeWindow|50|50|300|100", "addSlot|4|1|0|0|100|100|0|left", "addSlot|3|2|100|0|6|100|0|", "addSlot|4|3|106|0|194|100|0|right",
				"addSlot|3|4|200|100|80|20|0|other", "addSlot|4|5|0|130|300|50|0|above", "addSlot|3|6|0|180|300|6|0|",
				"addSlot|4|7|0|186|300|50|0|below", "addSlot|3|8|0|260|80|20|0|far", "addSplitter|2|H|A|150", "addSplitter|6|V|A|170");
			h.sync();
			DialogWindow w = devwin.mainWindow;
			Component left = Harness.slot(w, 1), handle = Harness.slot(w, 2), right = Harness.slot(w, 3);
			// The splitter at 150 gives left 150, moves the handle to 150 and right to 156, with
			// 300 - 156 = 144 left over.
			assertEquals(150, left.getWidth());
			assertEquals(150, handle.getX());
			assertEquals(156, right.getX());
			assertEquals(144, right.getWidth());
			assertEquals(100, right.getHeight());

			Harness.edt(() -> {
				handle.dispatchEvent(new MouseEvent(handle, MouseEvent.MOUSE_ENTERED, 0, 0, 2, 5, 0, false));
				// A drag to x = -48 in handle coordinates moves the split to 150 - 48 = 102, right
				// to 108, and its width to 300 - 108 = 192; the panel shows the resize cursor
				// meanwhile.
				handle.dispatchEvent(new MouseEvent(handle, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, -48, 5, 0, false));
				return null;
			});
			assertEquals(Cursor.W_RESIZE_CURSOR, w.panel.getCursor().getType());
			assertEquals(102, left.getWidth());
			assertEquals(102, handle.getX());
			assertEquals(108, right.getX());
			assertEquals(192, right.getWidth());
			// A further drag of 20 gives 122, and slot 4 keeps its place.
			Harness.edt(() -> { handle.dispatchEvent(new MouseEvent(handle, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 20, 5, 0, false)); return null; });
			assertEquals(122, left.getWidth());
			assertEquals("200|100|80|20", h.ask("getSlotPos|4"));
			Harness.edt(() -> { handle.dispatchEvent(new MouseEvent(handle, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 5, 1, false)); return null; });
			assertEquals(Cursor.DEFAULT_CURSOR, w.panel.getCursor().getType());

			Component across = Harness.slot(w, 6);
			// The vertical split at 170 already made slot 5 40 high (130 + 40 = 170) and moved
			// slot 7 to 176 at 60 high; a drag of 10 gives 50 and 186, with 7's bottom staying at
			// 236.
			assertEquals("0|130|300|40", h.ask("getSlotPos|5"));
			assertEquals("0|176|300|60", h.ask("getSlotPos|7"));
			Harness.edt(() -> { across.dispatchEvent(new MouseEvent(across, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 10, 0, false)); return null; });
			assertEquals("0|130|300|50", h.ask("getSlotPos|5"));
			assertEquals("0|186|300|50", h.ask("getSlotPos|7"));
			// Slots 1, 4 and 8 are not touched by the vertical split.
			assertEquals(100, left.getHeight());
			assertEquals("200|100|80|20", h.ask("getSlotPos|4"));
			assertEquals("0|260|80|20", h.ask("getSlotPos|8"));
			h.send("placeWindow|50|50|350|150");
			Thread.sleep(300);
			h.sync();
			// After placeWindow the split slots keep their sizes: 122 for left and 128 + 172 = 300
			// across.
			assertEquals("0|0|122|100", h.ask("getSlotPos|1"));
			assertEquals("128|0|172|100", h.ask("getSlotPos|3"));
			Harness.edt(() -> { w.setSize(w.getWidth() + 350, w.getHeight() + 150); w.validate(); return null; });
			Thread.sleep(300);
			h.sync();
			// After this resize the split slots double: 122 to 244 wide and 100 to 200 high, with
			// the handle at 244 and right from 256, 344 wide.
			assertEquals("0|0|244|200", h.ask("getSlotPos|1"));
			assertEquals(244, handle.getX());
			assertEquals("256|0|344|200", h.ask("getSlotPos|3"));
			// Four addSplitter calls with -1 on slots 4 and 8 follow the two earlier splitters;
			// slot 8 is then owned by splitters[5], the sixth entry.
			h.send("addSplitter|4|V|A|-1", "addSplitter|8|V|A|-1", "addSplitter|4|H|A|-1", "addSplitter|8|H|A|-1");
			h.sync();
			assertSame(((StyledButton)Harness.slot(w, 8)).panelOwner, w.splitters[5]);
		}
	}
}
