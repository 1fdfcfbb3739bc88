/*
 * Tests the 3D graph slot, which fetches its picture from the harness web server. The request path
 * carries LOADGIF with the slot id, the size or point, and an LND code. Mouse presses are also
 * reported as CLICK lines over the socket. The second test checks that failed replies, a 404 or
 * plain text, do not stop later requests.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class Graph3DTest
{
	/**
	 * Returns the newest web request from its LOADGIF part onward, dropping whatever comes before
	 * it in the path.
	 */
	static String last(Harness h) throws Exception
	{
		String request = h.requests.get(h.requests.size() - 1);
		return request.substring(request.indexOf("LOADGIF"));
	}

	@Test
	void theServersPictureFollowsClicksAndDrags() throws Exception
	{
		try(Harness h = new Harness("3dimage.gif"))
		{
			int port = h.server.getLocalPort();
			h.send("placeWindow|10|10|200|150", "addSlot|4|12|10|10|120|80|0|", "graph3dCreate|12|0");
			h.sync();
			Graph3DPanel view = (Graph3DPanel)Harness.slot(devwin.mainWindow, 12);
			assertNotNull(view.viewer.image);
			// Creation asks for the slot size, 120 x 80, with LND=0; PRT and MPR both carry the
			// socket port.
			assertEquals("LOADGIF:BMP=3dimage.gif:PRT=" + port + ":MPR=" + port + ":IDN=12::YCO=80:XCO=120:LND=0:", last(h));
			Harness.paint(view, 120, 80);

			// A left press sends CLICK with LND=2 over the socket; the release then requests a new
			// picture at the release point with LND=3.
			Harness.mouse(view, MouseEvent.MOUSE_PRESSED, 10, 20, 1, MouseEvent.BUTTON1);
			assertEquals("CLICK:IDN=12:XCO=10:YCO=20:LND=2:DSC=MYGRAPH3D:", h.next());
			Harness.mouse(view, MouseEvent.MOUSE_RELEASED, 10, 20, 1, MouseEvent.BUTTON1);
			assertTrue(last(h).endsWith(":YCO=20:XCO=10:LND=3:"));
			Harness.paint(view, 120, 80);

			Harness.mouse(view, MouseEvent.MOUSE_PRESSED, 30, 30, 1, MouseEvent.BUTTON3);
			assertEquals("CLICK:IDN=12:XCO=30:YCO=30:LND=2:DSC=MYGRAPH3D:", h.next());
			// A drag with the right button held requests LND=4. After the release the viewer's
			// button goes back to -1, and a later left-button drag requests LND=3.
			Harness.mouse(view, MouseEvent.MOUSE_DRAGGED, 40, 35, 1, MouseEvent.BUTTON3);
			assertTrue(last(h).endsWith(":YCO=35:XCO=40:LND=4:"));
			Harness.paint(view, 120, 80);
			Harness.mouse(view, MouseEvent.MOUSE_RELEASED, 50, 35, 1, MouseEvent.BUTTON3);
			assertEquals(-1, view.viewer.button);
			Harness.mouse(view, MouseEvent.MOUSE_DRAGGED, 60, 35, 1, MouseEvent.BUTTON1);
			assertTrue(last(h).endsWith(":YCO=35:XCO=60:LND=3:"));
		}
	}

	@Test
	void aPictureThatFailsDoesNotStopTheNext() throws Exception
	{
		try(Harness h = new Harness())
		{
			h.send("placeWindow|10|10|200|150", "addSlot|4|12|10|10|120|80|0|", "graph3dCreate|12|0");
			h.sync();
			Graph3DPanel view = (Graph3DPanel)Harness.slot(devwin.mainWindow, 12);
			// Only the creation request exists so far; the harness was given no picture names, so
			// it answered 404.
			assertEquals(1, h.requests.size());
			Harness.mouse(view, MouseEvent.MOUSE_PRESSED, 10, 20, 1, MouseEvent.BUTTON1);
			Harness.mouse(view, MouseEvent.MOUSE_RELEASED, 10, 20, 1, MouseEvent.BUTTON1);
			assertEquals(2, h.requests.size());
			assertTrue(last(h).endsWith(":YCO=20:XCO=10:LND=3:"));
			// From here on every reply is the word "text"; the two press and release pairs still
			// add exactly two requests.
			h.plainText = true;
			for(int i = 0; i < 2; i++)
			{
				Harness.mouse(view, MouseEvent.MOUSE_PRESSED, 30, 20, 1, MouseEvent.BUTTON1);
				Harness.mouse(view, MouseEvent.MOUSE_RELEASED, 30, 20, 1, MouseEvent.BUTTON1);
			}
			assertEquals(4, h.requests.size());
		}
	}
}
