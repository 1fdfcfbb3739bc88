/*
 * Tests the page slot that pageCreate builds from a tab-separated item list, the loadBitmap
 * command, and child windows shown as tabs. Pictures come from the harness web server in the
 * background, so the tests wait with waitFor until the image fields change before asserting.
 * Clicks on the page come back as CLICK lines naming the item hit.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

class PageTest
{
	/**
	 * One item record of tab-separated fields, ending in a tab: id, x, y, the constants 1 and 0,
	 * the frame value, three zeros, the dims text, four zeros and the labels.
	 */
	static String item(int id, int x, int y, int frame, String dims, String labels)
	{
		return id + "\t" + x + "\t" + y + "\t1\t0\t" + frame + "\t0\t0\t0\t" + dims + "\t0\t0\t0\t0\t" + labels + "\t";
	}

	/**
	 * Polls up to 250 times at 20 ms without failing; the final empty edt call flushes pending
	 * event work before the caller asserts.
	 */
	static void waitFor(java.util.function.BooleanSupplier done) throws Exception
	{
		for(int i = 0; i < 250 && !done.getAsBoolean(); i++)
			Thread.sleep(20);
		Harness.edt(() -> null);
	}

	/**
	 * Paints into a throwaway 200 x 100 image; callers run it on the event thread.
	 */
	static void paint(Component c)
	{
		Graphics g = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics();
		c.paint(g);
		g.dispose();
	}

	@Test
	void aPageShowsPicturesTextBlinkingAndTilesAndReportsClicks() throws Exception
	{
		try(Harness h = new Harness("bg.png", "pic.png", "led.png", "dark.png", "t1.png", "t2.png"))
		{
			// A count of 1 and four items: a picture, the text "Hello", a picture with
			// "_BLINKING:" and a second picture, and two tile pictures with dims "12\t1\t1".
			String list = "1\t" + item(0, 10, 10, 4, "12\t0\t0", "pic.png") + item(1, 50, 50, 2, "12\t0\t0", "Hello")
				+ item(2, 100, 10, 4, "12\t0\t0", "led.png_BLINKING:dark.png") + item(3, 150, 60, 10, "12\t1\t1", "t1.png,t2.png");
			h.send("placeWindow|10|10|300|200", "addSlot|3|5|10|10|200|100|0|", "pageCreate|5|4|" + list);
			assertEquals("1", h.ask("loadBitmap|5|bg.png|-1"));
			PageView page = devwin.mainWindow.findLedGroup(5);
			assertSame(page, ((StyledButton)Harness.slot(devwin.mainWindow, 5)).page);
			// Waits for the pictures of items 0 and 2 and for the second tile of item 3.
			waitFor(() -> page.items[0].imageIndex != -1 && page.items[2].imageIndex != -1 && page.items[3].imageIds[1] != -1);
			assertTrue(page.items[0].visible);
			assertEquals("Hello", page.items[1].name);
			assertTrue(h.requests.stream().anyMatch(r -> r.contains("LOADGIF:BMP=pic.png:PRT=" + h.server.getLocalPort() + ":MPR=" + h.server.getLocalPort() + ":IDN=5:")));
			assertTrue(h.requests.stream().anyMatch(r -> r.contains("BMP=dark.png")));
			assertNotNull(page.items[2].altIcon);
			assertNotNull(page.blinkTimer);

			// Two paints in a row on the event thread; blinkOn differs between them, so each paint
			// flips the blinking item.
			boolean blink[] = Harness.edt(() -> {
				paint(page.component);
				boolean first = page.items[2].blinkOn;
				paint(page.component);
				return new boolean[] {first, page.items[2].blinkOn};
			});
			assertNotEquals(blink[0], blink[1]);
			// 20 is the width of the 20 x 10 picture the harness serves for names not starting
			// with "bg".
			assertEquals(20, page.items[0].cellWidth);

			JComponent c = page.component;
			Harness.edt(() -> { c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 15, 15, 1, false)); return null; });
			// A click at (15, 15) on item 0 reports LND=0; the empty corner at (190, 95) reports
			// -1.
			assertEquals("CLICK:IDN=5:XCO=15:YCO=15:LND=0", h.next());
			Harness.edt(() -> { c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 190, 95, 1, false)); return null; });
			assertEquals("CLICK:IDN=5:XCO=190:YCO=95:LND=-1", h.next());

			// pageSetItem replaces item 2, whose first dims value becomes 16.
			h.send("pageSetItem|5|2|0\t100\t10\t1\t0\t4\t0\t0\t0\t16\t0\t0\t0\t0\t0\t0\t");
			h.sync();
			assertEquals(16, page.items[2].dims[0]);
			// pageSetItems with a count of 1 leaves a single item.
			h.send("pageSetItems|5|1|1\t" + item(0, 10, 10, 2, "12\t0\t0", "Only"), "pageSelect|5|0");
			h.sync();
			assertEquals(1, page.itemCount);
			assertEquals("Only", page.items[0].name);
		}
	}

	@Test
	void loadBitmapSizesTheSlotToThePicture() throws Exception
	{
		try(Harness h = new Harness("shot.png"))
		{
			h.send("placeWindow|10|10|300|200", "addSlot|4|5|10|10|200|100|0|", "pageCreate|5|0|");
			assertEquals("1", h.ask("loadBitmap|5|shot.png|-1"));
			PageView page = devwin.mainWindow.findLedGroup(5);
			assertEquals("shot.png", page.tag);
			// The slot takes the 20 x 10 picture's size plus 6 each way, 26 x 16, at its old
			// place; a missing picture answers "0".
			assertEquals("10|10|26|16", h.ask("getSlotPos|5"));
			assertEquals("0", h.ask("loadBitmap|5|missing.png|-1"));
		}
	}

	@Test
	void sheetsAsTabsShowTheirIcons() throws Exception
	{
		try(Harness h = new Harness("tab.png", "apple.gif"))
		{
			int main = h.server.getLocalPort();
			// Two createWindow commands with a last field of 1 are expected as tabs in slot 6; the
			// CHILDWND:41: prefix routes a command to window 41.
			h.send("placeWindow|10|10|300|200", "addSlot|4|6|10|10|250|150|0|", "createWindow|40|" + main + "|6|one|First||1",
				"createWindow|41|" + main + "|6|two|Second||1", "CHILDWND:41:addSlot|3|1|5|5|60|20|0|In tab", "CHILDWND:41:setTabImage|tab.png");
			h.sync();
			TabHost tabs = (TabHost)Harness.slot(devwin.mainWindow, 6);
			assertEquals(2, tabs.tabs.getTabCount());
			assertEquals("Second", tabs.tabs.getTitleAt(1));
			assertSame(DialogWindow.findWindowById(41).scrollPane, tabs.tabs.getComponentAt(1));
			waitFor(() -> tabs.tabs.getIconAt(1) != null);
			assertNotNull(tabs.tabs.getIconAt(1));
			assertNull(tabs.tabs.getIconAt(0));
			javax.swing.Icon icon = tabs.tabs.getIconAt(1);
			// Once 40 is closed, Second is tab 0 and gets apple.gif in place of its icon, and the
			// new tab Third at index 1 has none.
			h.send("createWindow|42|" + main + "|6|three|Third||1", "CHILDWND:40:closeWindow", "CHILDWND:41:setTabImage|apple.gif");
			h.sync();
			waitFor(() -> tabs.tabs.getIconAt(0) != icon);
			assertNotSame(icon, tabs.tabs.getIconAt(0));
			assertNull(tabs.tabs.getIconAt(1));
		}
	}
}
