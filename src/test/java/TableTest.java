/*
 * Builds a table inside slot 9 from server commands and checks how the client fills, sorts, edits,
 * scrolls and saves it, and what it reports back. The static helpers build the tab- and
 * pipe-separated row commands, create a table with a header row and numbered rows, and feed
 * synthetic mouse events to the grid's component. Each test then works through the GridView
 * fetched from the slot, reading its rows, cells, selection and scroll fields directly.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

class TableTest
{
	/**
	 * Each cell is ten tab-terminated fields with its text in the sixth; the other values are
	 * passed as they are.
	 */
	static String row(String... texts)
	{
		String line = "";
		for(String text : texts)
			line += "0\t0\t16777215\t15658734\t0\t" + text + "\t\t0\t0\t0\t";
		return line;
	}

	static String addRow(char kind, int index, String... texts)
	{
		return "tableAddRow|9|" + kind + "|" + index + "|" + texts.length + "|0|16777215|15658734|0|255|0|-1|0|0|0|" + row(texts);
	}

	static GridView table(Harness h, int rows) throws Exception
	{
		h.send("placeWindow|10|10|320|220", "addSlot|3|9|10|10|300|200|0|", "tableCreate|9", addRow('T', 0, "Name", "Size"));
		// Row i is named item plus the letter (i * 7) % 26 places after a, so rows 1, 2 and 3 read
		// itemh, itemo and itemv, with size i.
		for(int i = 1; i <= rows; i++)
			h.send(addRow('A', i, "item" + (char)('a' + (i * 7) % 26), "" + i));
		h.sync();
		GridView grid = DialogWindow.gridOf(Harness.slot(devwin.mainWindow, 9));
		// Painting once at the slot's size gives the cells their widths and sets the scroll state
		// the tests read.
		Harness.paint(grid.component, 300, 200);
		return grid;
	}

	static void click(GridView grid, int x, int y, int clicks) throws Exception
	{
		Harness.mouse(grid.component, MouseEvent.MOUSE_PRESSED, x, y, clicks, MouseEvent.BUTTON1);
		Harness.mouse(grid.component, MouseEvent.MOUSE_RELEASED, x, y, clicks, MouseEvent.BUTTON1);
		Harness.mouse(grid.component, MouseEvent.MOUSE_CLICKED, x, y, clicks, MouseEvent.BUTTON1);
	}

	static String texts(GridView grid, int col)
	{
		String s = "";
		for(int r = 0; r < grid.rows.size(); r++)
			s += grid.getRow(r).cellAt(col).text + ",";
		return s;
	}

	@Test
	void theServerFillsSortsAndPrunesTheTable() throws Exception
	{
		try(Harness h = new Harness("icon.png"))
		{
			GridView grid = table(h, 3);
			assertSame(grid, ((StyledButton)Harness.slot(devwin.mainWindow, 9)).grid);
			assertEquals(1, grid.frozenRows);
			assertEquals("Name,itemh,itemo,itemv,", texts(grid, 0));
			assertTrue(grid.getRow(0).cellAt(0).width > 0);
			assertEquals(grid.getRow(0).cellAt(1).width, grid.getRow(2).cellAt(1).width);

			// Inserting first at 1 and replacing row 4 gives first, itemh, itemo, last with sizes
			// 0, 1, 2, 9; sorting column 1 descending reverses that order and marks the header
			// with v.
			h.send(addRow('I', 1, "first", "0"), addRow('R', 4, "last", "9"), "tableSort|9|1|0");
			h.sync();
			assertEquals("Name,last,itemo,itemh,first,", texts(grid, 0));
			assertEquals("Size v ", grid.getRow(0).cellAt(1).text);
			// Sorting column 0 ascending moves the marker to Name and drops it from Size.
			h.send("tableSort|9|0|1");
			h.sync();
			assertEquals("Name ^ ", grid.getRow(0).cellAt(0).text);
			assertEquals("Size", grid.getRow(0).cellAt(1).text);

			// Sets row 1 column 1 to 42 with row height 30 and icon.png, which loads in the
			// background, then selects row 2.
			h.send("tableSetCell|9|1|1|30|0|0|255|255|16777215|42|icon.png|1|1|2|-1", "tableSelect|9|2|0");
			h.sync();
			Cell cell = grid.getRow(1).cellAt(1);
			assertEquals("42", cell.text);
			assertEquals(30, grid.getRow(1).height);
			PageTest.waitFor(() -> cell.imageIndex != -1);
			assertEquals("icon.png", cell.imagePath);
			assertEquals(2, grid.selectedRow);

			h.send("tableDelRow|9|1");
			h.sync();
			// After the ascending sort row 1 was first and row 2 itemh, so deleting row 1 moves
			// the selection to 1 and keeps it on itemh.
			assertEquals("Name ^ ,itemh,itemo,last,", texts(grid, 0));
			assertEquals(1, grid.selectedRow);
			h.send("tableClear|9");
			h.sync();
			// Clearing keeps the frozen header row.
			assertEquals(1, grid.rows.size());
			// A replace past the end on a cleared table is still expected to leave row 3 reachable
			// once the append runs.
			h.send(addRow('R', 2, "past", "the end"), addRow('A', 3, "after", "it"));
			h.sync();
			assertNotNull(Harness.edt(() -> grid.getCellBounds(3, 0)));
		}
	}

	@Test
	void clicksKeysScrollingAndColumnResizing() throws Exception
	{
		try(Harness h = new Harness())
		{
			GridView grid = table(h, 20);
			int rowHeight = grid.getRow(1).height;
			// Each click aims 3 pixels into a row found from the row height; the reply gives the
			// row in LND and the column in SCR.
			click(grid, 5, rowHeight * 2 + 3, 1);
			assertEquals("CLICK:IDN=9:XCO=5:YCO=" + (rowHeight * 2 + 3) + ":LND=2:SCR=0", h.next());
			assertEquals(2, grid.selectedRow);
			click(grid, grid.getRow(0).cellAt(0).width + 5, rowHeight * 3 + 3, 2);
			assertEquals("DCLICK:IDN=9:XCO=" + (grid.getRow(0).cellAt(0).width + 5) + ":YCO=" + (rowHeight * 3 + 3) + ":LND=3:SCR=1", h.next());
			// A click on the header at y 3 reports row 0 but leaves the double-clicked row 3
			// selected.
			click(grid, 5, 3, 1);
			assertEquals("CLICK:IDN=9:XCO=5:YCO=3:LND=0:SCR=0", h.next());
			assertEquals(3, grid.selectedRow);

			assertTrue(Harness.edt(() -> grid.needsVScroll));
			// A click at the bottom-right corner, inside the vertical bar, moves the first shown
			// row from 1 to 2 and leaves no arrow pressed.
			click(grid, 295, 195, 1);
			assertEquals(2, grid.topRow);
			assertFalse(grid.downArrowPressed);
			Component c = grid.component;
			Harness.edt(() -> { c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)); return null; });
			assertEquals(3, grid.topRow);
			Harness.paint(grid.component, 300, 200);
			// Dragging from the thumb to near the bottom of the bar scrolls to the last row, 20.
			Harness.mouse(grid.component, MouseEvent.MOUSE_DRAGGED, 292, grid.vThumbPos + 2, 0, MouseEvent.BUTTON1);
			Harness.mouse(grid.component, MouseEvent.MOUSE_DRAGGED, 292, 190, 0, MouseEvent.BUTTON1);
			assertEquals(20, grid.topRow);
			Harness.mouse(grid.component, MouseEvent.MOUSE_RELEASED, 292, 190, 1, MouseEvent.BUTTON1);
			assertFalse(grid.draggingVScroll);

			int width = grid.getRow(0).cellAt(0).width;
			// Dragging from just right of column 0's edge sets its width to the mouse x, width +
			// 30, in the header and in every row below.
			Harness.mouse(grid.component, MouseEvent.MOUSE_DRAGGED, width + 2, 10, 0, MouseEvent.BUTTON1);
			Harness.mouse(grid.component, MouseEvent.MOUSE_DRAGGED, width + 30, 10, 0, MouseEvent.BUTTON1);
			assertEquals(width + 30, grid.getRow(0).cellAt(0).width);
			assertEquals(width + 30, grid.getRow(5).cellAt(0).width);
			// None of the scrolling, key or resize actions sends anything to the server.
			assertTrue(h.lines.isEmpty());
		}
	}

	@Test
	void theWheelScrollsRowsANotchAtATime() throws Exception
	{
		try(Harness h = new Harness())
		{
			GridView grid = table(h, 20);
			// Row 0 is the frozen header, so scrolling starts at row 1; three notches move it to 4
			// and two back to 2.
			assertEquals(1, grid.topRow);
			Harness.wheel(grid.component, 3);
			assertEquals(4, grid.topRow);
			Harness.wheel(grid.component, -2);
			assertEquals(2, grid.topRow);
			h.send("tableSort|9|1|1");
			h.sync();
			// Sorting leaves the scroll position alone, while clearing and adding one row brings
			// it back to 1.
			assertEquals(2, grid.topRow);
			h.send("tableClear|9", addRow('A', 1, "only"));
			h.sync();
			assertEquals(1, grid.topRow);
		}
	}

	@Test
	void cellsAreEditedInPlace() throws Exception
	{
		try(Harness h = new Harness())
		{
			GridView grid = table(h, 3);
			// Opens a text editor over row 1 column 0, at index 0 of the panel so it sits above
			// the table, holding the cell's text.
			h.send("tableEdit|9|1|0");
			h.sync();
			CellTextField field = (CellTextField)devwin.mainWindow.focusTarget;
			assertEquals("itemh", field.getText());
			assertSame(field, devwin.mainWindow.panel.getComponent(0));
			assertSame(grid, ((LinkLabel)Harness.slot(devwin.mainWindow, 9)).grid);
			// Committing reports row, column and new text, writes the text into the cell and
			// removes the editor.
			Harness.edt(() -> { field.setText("renamed"); field.postActionEvent(); return null; });
			assertEquals("TBLED:IDN=9:YCO=1:XCO=0:DSC=renamed", h.next());
			assertEquals("renamed", grid.getRow(1).cellAt(0).text);
			assertNull(devwin.mainWindow.focusTarget);
			assertEquals(1, devwin.mainWindow.panel.getComponentCount());

			// The extra fields make the editor a ChoiceSlot that opens at index 1; picking index 2
			// reports it both as DSC and as LND.
			h.send("tableEdit|9|2|1|1|2|3");
			h.sync();
			ChoiceSlot choice = (ChoiceSlot)devwin.mainWindow.focusTarget;
			assertEquals(1, choice.getSelectedIndex());
			Harness.edt(() -> { choice.setSelectedIndex(2); return null; });
			assertEquals("TBLED:IDN=9:YCO=2:XCO=1:DSC=2:LND=2", h.next());
		}
	}

	@Test
	void rowsAreSavedPaddedOrWithCommas() throws Exception
	{
		try(Harness h = new Harness())
		{
			table(h, 2);
			File file = File.createTempFile("table", ".txt");
			assertEquals("1", h.ask("tableSave|9|" + file + "|1|0"));
			// Padded mode writes the header and pads each column to its widest text plus one
			// space, so Name gets two spaces to match itemh; lines end in CRLF.
			assertEquals("Name  Size \r\nitemh 1    \r\nitemo 2    \r\n", Files.readString(file.toPath()));
			// Comma mode leaves out the header; a path that cannot be written answers 0.
			assertEquals("1", h.ask("tableSave|9|" + file + "|0|1"));
			assertEquals("itemh,1\r\nitemo,2\r\n", Files.readString(file.toPath()));
			assertEquals("0", h.ask("tableSave|9|/no/such/dir/t.txt|0|1"));

			File chosen = new File(file.getParentFile(), "saved-" + file.getName());
			// tableSaveAs shows a file chooser by itself, so the test polls every window up to 250
			// times at 20 ms, five seconds, and expects the given name preselected.
			h.send("tableSaveAs|9|" + chosen.getName());
			JFileChooser chooser = null;
			for(int i = 0; i < 250 && chooser == null; i++)
			{
				Thread.sleep(20);
				for(java.awt.Window w : java.awt.Window.getWindows())
					if(w.isShowing() && Harness.find(w, JFileChooser.class) != null)
						chooser = Harness.find(w, JFileChooser.class);
			}
			JFileChooser dialog = chooser;
			assertEquals(chosen.getName(), dialog.getSelectedFile().getName());
			Harness.edt(() -> { dialog.setSelectedFile(chosen); dialog.approveSelection(); return null; });
			h.sync();
			// Approving the chooser saves in the padded form with header.
			assertEquals("Name  Size \r\nitemh 1    \r\nitemo 2    \r\n", Files.readString(chosen.toPath()));
			chosen.delete();
			file.delete();
		}
	}
}
