/*
 * Drives a canvas slot through the test harness. canvas() builds the slot with four items,
 * including two texts and a picture, waits for the picture to load and paints once at 200 by 150
 * so item bounds exist. One test checks item parsing and click reports. CLICK or DCLICK carries
 * the coordinates and the hit item's index, -1 for empty space, and pressed state is held until
 * release. Background picture and clearing are covered too. The other test checks that content
 * past the edge adds scroll bars driven by arrows, keys, dragging and wheel without sending
 * commands.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class CanvasTest
{
	static SceneCanvas canvas(Harness h) throws Exception
	{
		h.send("placeWindow|10|10|260|180", "addSlot|4|8|10|10|200|150|0|", "canvasCreate|8|16777215|0|1",
			"canvasAddItem|8|1|0|0|150|100|255|2|3|0|0|0|0|0|",
			"canvasAddItem|8|3|10|10|0|0|0|0|0|2|1|16777215|0|0|Label",
			"canvasAddItem|8|3|10|60|0|0|0|0|0|0|0|13421772|0|99999|Push",
			"canvasAddItem|8|2|100|40|0|0|0|0|0|0|0|0|0|0|pic.png");
		h.sync();
		SceneCanvas canvas = DialogWindow.canvasOf(Harness.slot(devwin.mainWindow, 8));
		// The picture loads asynchronously, so its item is only measured once imageIndex is set.
		PageTest.waitFor(() -> canvas.getItem(3).imageIndex != -1);
		Harness.paint(canvas.component, 200, 150);
		return canvas;
	}

	@Test
	void itemsAreDrawnAndClicksNameTheItem() throws Exception
	{
		try(Harness h = new Harness("pic.png", "back.png"))
		{
			SceneCanvas canvas = canvas(h);
			assertSame(canvas, ((LinkLabel)Harness.slot(devwin.mainWindow, 8)).canvas);
			assertEquals(4, canvas.items.size());
			assertEquals(3f, canvas.getItem(0).strokeWidth);
			assertEquals(10, canvas.getItem(1).bounds.x);
			assertTrue(canvas.getItem(1).bounds.width > 20);
			assertEquals(20, canvas.getItem(3).bounds.width);
			assertFalse(Harness.edt(() -> canvas.hasHorizontalScroll));
			h.send("canvasAddItem|8|1|0|100|50|100|0|0|1|0|0|0|0|0|", "canvasAddItem|8|3|10|100|0|0|0|0|0|0|0|16777215|0|0|Label");
			h.sync();
			Harness.paint(canvas.component, 200, 150);
			assertTrue(canvas.getItem(5).bounds.width < canvas.getItem(1).bounds.width);

			// The report only comes on release; at 12, 12 the text at 10, 10 is the item hit.
			Harness.mouse(canvas.component, MouseEvent.MOUSE_PRESSED, 12, 12, 1, MouseEvent.BUTTON1);
			Harness.mouse(canvas.component, MouseEvent.MOUSE_RELEASED, 12, 12, 1, MouseEvent.BUTTON1);
			assertEquals("CLICK:IDN=8:XCO=12:YCO=12:LND=1", h.next());
			// A click count of 2 turns the report into DCLICK, and the point lies on the picture,
			// item 3.
			Harness.mouse(canvas.component, MouseEvent.MOUSE_PRESSED, 105, 45, 2, MouseEvent.BUTTON1);
			Harness.mouse(canvas.component, MouseEvent.MOUSE_RELEASED, 105, 45, 2, MouseEvent.BUTTON1);
			assertEquals("DCLICK:IDN=8:XCO=105:YCO=45:LND=3", h.next());
			Harness.mouse(canvas.component, MouseEvent.MOUSE_PRESSED, 180, 130, 1, MouseEvent.BUTTON1);
			Harness.mouse(canvas.component, MouseEvent.MOUSE_RELEASED, 180, 130, 1, MouseEvent.BUTTON1);
			assertEquals("CLICK:IDN=8:XCO=180:YCO=130:LND=-1", h.next());

			// The pressed flag lasts from press to release, which then sends the click.
			Harness.mouse(canvas.component, MouseEvent.MOUSE_PRESSED, 12, 62, 1, MouseEvent.BUTTON1);
			assertTrue(canvas.getItem(2).pressed);
			Harness.mouse(canvas.component, MouseEvent.MOUSE_RELEASED, 12, 62, 1, MouseEvent.BUTTON1);
			assertFalse(canvas.getItem(2).pressed);
			assertEquals("CLICK:IDN=8:XCO=12:YCO=62:LND=2", h.next());

			h.send("canvasImage|8|back.png");
			h.sync();
			PageTest.waitFor(() -> canvas.imageIndex != -1);
			assertNotEquals(-1, canvas.imageIndex);
			h.send("canvasClear|8");
			h.sync();
			assertEquals(0, canvas.items.size());
			assertEquals(-1, canvas.imageIndex);
		}
	}

	@Test
	void contentPastTheEdgeScrollsIntoView() throws Exception
	{
		try(Harness h = new Harness("pic.png"))
		{
			SceneCanvas canvas = canvas(h);
			h.send("canvasAddItem|8|3|300|250|0|0|0|0|0|0|0|16777215|0|0|Far away");
			h.sync();
			Harness.paint(canvas.component, 200, 150);
			assertTrue(Harness.edt(() -> canvas.hasHorizontalScroll));
			assertTrue(Harness.edt(() -> canvas.hasVerticalScroll));
			int start = canvas.hScrollPos;
			// This point falls on the horizontal bar's right arrow, and pressing it moves the
			// thumb.
			Harness.mouse(canvas.component, MouseEvent.MOUSE_PRESSED, 170, 145, 1, MouseEvent.BUTTON1);
			assertTrue(canvas.rightArrowPressed);
			Harness.mouse(canvas.component, MouseEvent.MOUSE_RELEASED, 170, 145, 1, MouseEvent.BUTTON1);
			assertFalse(canvas.rightArrowPressed);
			assertTrue(canvas.hScrollPos > start);
			// A click on the thumb sends no CLICK, as the empty queue at the end confirms, and the
			// slot's place stays as set.
			Harness.mouse(canvas.component, MouseEvent.MOUSE_PRESSED, canvas.hScrollPos + 2, 145, 1, MouseEvent.BUTTON1);
			Harness.mouse(canvas.component, MouseEvent.MOUSE_RELEASED, canvas.hScrollPos + 2, 145, 1, MouseEvent.BUTTON1);
			assertEquals("10|10|200|150", h.ask("getSlotPos|8"));
			Component c = canvas.component;
			Harness.edt(() -> { c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)); return null; });
			assertTrue(canvas.vScrollPos > canvas.arrowSize);
			int v = canvas.vScrollPos;
			// Dragging at x 195 moves the vertical thumb to follow the pointer exactly.
			Harness.mouse(canvas.component, MouseEvent.MOUSE_DRAGGED, 195, v + 20, 0, MouseEvent.BUTTON1);
			assertEquals(v + 20, canvas.vScrollPos);
			Harness.wheel(c, -1);
			assertTrue(canvas.vScrollPos < v + 20);
			assertTrue(h.lines.isEmpty());
		}
	}
}
