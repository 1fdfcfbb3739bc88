/*
 * Tests the graph window that graphCreate ties to a slot: its series, samples and derived min and
 * max, the values view opened from a click area, the polling settings dialog, and relative mode.
 * graph() and create() send a window, slots, series and samples, sync, and then locate the
 * GraphWindow. settings(), press() and closeError() drive the dialog and its error popups through
 * AWT events on the event thread.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class GraphTest
{
	/**
	 * Sends a main window with a graph slot 15 and a values slot 16, two series and three samples,
	 * then searches all frames for the GraphWindow whose dialogWindow is the main window. Returns
	 * null if none is found.
	 */
	static GraphWindow graph(Harness h, String create) throws Exception
	{
		h.send("placeWindow|10|10|420|300", "addSlot|3|15|10|10|400|200|0|", "addSlot|4|16|10|215|400|80|0|", create,
			"graphSeries|3|0|cpu|-1", "graphSeries|3|1|disk|2", "graphAddSample|3|1000|10|5", "graphAddSample|3|2000|30|7", "graphAddSample|3|3000|20|9");
		h.sync();
		for(Frame f : Frame.getFrames())
			if(f instanceof GraphWindow && ((GraphWindow)f).dialogWindow == devwin.mainWindow)
				return (GraphWindow)f;
		return null;
	}

	/**
	 * Scans columns x0 to x1 - 1 over the full height, masking off alpha before comparing with the
	 * RGB value.
	 */
	static boolean hasColour(BufferedImage image, int x0, int x1, int rgb)
	{
		for(int x = x0; x < x1; x++)
			for(int y = 0; y < image.getHeight(); y++)
				if((image.getRGB(x, y) & 0xffffff) == rgb)
					return true;
		return false;
	}

	@Test
	void theGraphDrawsItsSeriesAndOpensItsValues() throws Exception
	{
		try(Harness h = new Harness())
		{
			GraphWindow graph = graph(h, "graphCreate|3|15|Load|n|0|16");
			assertSame(graph, ((StyledButton)Harness.slot(devwin.mainWindow, 15)).frameOwner);
			assertEquals(2, graph.rowCount);
			assertEquals(3, graph.sampleCount);
			// Min 5 and max 30 span every sample of both series: 5, 7 and 9 in one, 10, 30 and 20
			// in the other.
			assertEquals(5, graph.minValue);
			assertEquals(30, graph.maxValue);
			BufferedImage image = Harness.paint(Harness.slot(devwin.mainWindow, 15), 400, 200);
			// Both red and blue must appear in the left 300 columns of the painted slot.
			assertTrue(hasColour(image, 0, 300, 0xff0000));
			assertTrue(hasColour(image, 0, 300, 0x0000ff));

			// A click inside area 1 opens the values view, sets dialogFlags[1] and links slot 16
			// to it. It marks index 2, the last of three samples, and a fourth sample moves the
			// mark to 3.
			Harness.mouse(graph.canvas, MouseEvent.MOUSE_CLICKED, graph.areas[1].x + 3, graph.areas[1].y + 3, 1, MouseEvent.BUTTON1);
			ValuesWindow values = graph.valuesWindow;
			assertEquals(1, graph.dialogFlags[1]);
			assertSame(values, ((LinkLabel)Harness.slot(devwin.mainWindow, 16)).ownerFrame);
			assertEquals(2, values.selectedIndex);
			BufferedImage shown = Harness.paint(Harness.slot(devwin.mainWindow, 16), 400, 80);
			assertTrue(hasColour(shown, 0, 40, 0xff0000));
			assertTrue(hasColour(shown, 0, 40, 0x0000ff));
			assertTrue(hasColour(shown, 240, 400, 0));
			h.send("graphAddSample|3|4000|40|11");
			h.sync();
			assertEquals(3, values.selectedIndex);
		}
	}

	@Test
	void valuesInTheirOwnFrameCloseWithTheirArea() throws Exception
	{
		try(Harness h = new Harness())
		{
			// This graph gets slot 0 and no values slot; the test expects it to show as a window
			// of its own, and its values window to become graph.view.
			GraphWindow graph = graph(h, "graphCreate|3|0|Load|t|1");
			PageTest.waitFor(() -> graph.isShowing());
			assertTrue(graph.isShowing());
			Harness.paint(graph.canvas, 400, 300);
			Harness.mouse(graph.canvas, MouseEvent.MOUSE_CLICKED, graph.areas[1].x + 3, graph.areas[1].y + 3, 1, MouseEvent.BUTTON1);
			ValuesWindow values = graph.valuesWindow;
			assertTrue(values.isShowing());
			assertSame(values, graph.view);
			PageTest.waitFor(() -> values.getHeight() > values.contentHeight);
			assertTrue(values.getHeight() > values.contentHeight, "height " + values.getHeight());
			// splitTime gives seconds, minutes and hours: 1000 ms gives {1, 0, 0}, and 3 h 4 min 5
			// s gives {5, 4, 3}.
			assertArrayEquals(new int[] {1, 0, 0}, graph.splitTime(1000));
			assertArrayEquals(new int[] {5, 4, 3}, graph.splitTime(((3 * 60 + 4) * 60 + 5) * 1000));
			// Closing the values window clears dialogFlags[1] and disposes the window.
			Harness.edt(() -> { values.closeWindow(); return null; });
			assertEquals(0, graph.dialogFlags[1]);
			assertFalse(values.isDisplayable());
		}
	}

	/**
	 * Paints the graph slot, then clicks inside area 2 and returns the dialog the graph stores in
	 * openDialog.
	 */
	static PollSettingsDialog settings(GraphWindow graph) throws Exception
	{
		Harness.paint(Harness.slot(devwin.mainWindow, 15), 400, 200);
		Harness.mouse(graph.canvas, MouseEvent.MOUSE_CLICKED, graph.areas[2].x + 3, graph.areas[2].y + 3, 1, MouseEvent.BUTTON1);
		return (PollSettingsDialog)graph.openDialog;
	}

	/**
	 * Posts an ActionEvent to each AWT Button with that label. The empty edt call runs after the
	 * posted events on the same queue, so they have been handled before this returns.
	 */
	static void press(PollSettingsDialog dialog, String label) throws Exception
	{
		for(Component c : dialog.getComponents())
			if(c instanceof Button && ((Button)c).getLabel().equals(label))
				SwingUtilities.invokeLater(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label)));
		Harness.edt(() -> null);
	}

	/**
	 * Polls up to 250 times at 20 ms, about five seconds, for a showing ErrorDialog, checks the
	 * text of its first label and disposes it. If none shows, error stays null and the text lookup
	 * throws.
	 */
	static void closeError(String message) throws Exception
	{
		ErrorDialog error = null;
		for(int i = 0; i < 250 && error == null; i++)
		{
			Thread.sleep(20);
			for(Window w : Window.getWindows())
				if(w instanceof ErrorDialog && w.isShowing())
					error = (ErrorDialog)w;
		}
		assertEquals(message, ((java.awt.Label)error.getComponent(0)).getText());
		ErrorDialog shown = error;
		Harness.edt(() -> { shown.dispose(); return null; });
	}

	@Test
	void theSettingsDialogAppliesBoundsAndInterval() throws Exception
	{
		try(Harness h = new Harness())
		{
			GraphWindow graph = graph(h, "graphCreate|3|15|Load|n|0");
			PollSettingsDialog dialog = settings(graph);
			assertEquals(1, graph.dialogFlags[2]);
			// Fields are found by numeric id through findComponentIndex; the prefilled texts show
			// that 101 holds min, 103 holds max and 100 holds the interval.
			TextField min = (TextField)dialog.getComponent(dialog.findComponentIndex(101));
			TextField max = (TextField)dialog.getComponent(dialog.findComponentIndex(103));
			TextField interval = (TextField)dialog.getComponent(dialog.findComponentIndex(100));
			assertEquals("5", min.getText());
			assertEquals("30", max.getText());
			assertEquals("10", interval.getText());

			// Text that is not a number in min keeps the dialog open behind an error.
			Harness.edt(() -> { min.setText("x"); return null; });
			press(dialog, "OK");
			closeError("Error in min");
			assertTrue(dialog.isShowing());
			// An interval of 3 is refused with the five-second message, and the new bounds are not
			// applied either: min and max stay 5 and 30.
			Harness.edt(() -> { min.setText("50"); max.setText("0"); interval.setText("3"); return null; });
			press(dialog, "OK");
			closeError("Polling interval should be not less than 5 sec!");
			assertTrue(dialog.isShowing());
			assertEquals(5, graph.minValue);
			assertEquals(30, graph.maxValue);

			// With interval 20 and checkbox 105 cleared, OK sends CLICK with IDN=32764 and LND=20,
			// closes the dialog and clears dialogFlags[2].
			Harness.edt(() -> { interval.setText("20"); ((Checkbox)dialog.getComponent(dialog.findComponentIndex(105))).setState(false); return null; });
			press(dialog, "OK");
			assertEquals("CLICK:IDN=32764:LND=20", h.next());
			assertFalse(dialog.isDisplayable());
			assertEquals(0, graph.dialogFlags[2]);
			// The entered min 50 and max 0 end up as 0 and 50, with autoRange 0.
			assertEquals(0, graph.minValue);
			assertEquals(50, graph.maxValue);
			assertEquals(0, graph.autoRange);
			// With autoRange 0, a sample of 99 does not widen the maximum of 50.
			h.send("graphAddSample|3|4000|99|11");
			h.sync();
			assertEquals(50, graph.maxValue);

			PollSettingsDialog again = settings(graph);
			// An unchanged OK followed by Cancel closes the second dialog, and neither leaves a
			// line beyond sync's own answer.
			press(again, "OK");
			press(again, "Cancel");
			assertFalse(again.isDisplayable());
			h.sync();
			assertTrue(h.lines.isEmpty());
		}
	}

	/**
	 * Like graph() but without a values slot; the caller's commands follow the creation, and the
	 * GraphWindow is taken from the button's frameOwner.
	 */
	static GraphWindow create(Harness h, String... commands) throws Exception
	{
		h.send("placeWindow|10|10|420|300", "addSlot|3|15|10|10|400|200|0|", "graphCreate|3|15|Load|n|0");
		h.send(commands);
		h.sync();
		return (GraphWindow)((StyledButton)Harness.slot(devwin.mainWindow, 15)).frameOwner;
	}

	@Test
	void aHiddenSeriesLeavesTheRange() throws Exception
	{
		try(Harness h = new Harness())
		{
			// Series 0 gets a last field of 0, and its samples 5000 and -400 stay out of the
			// range; min and max come from series 1 alone: 10 and 30.
			GraphWindow graph = create(h, "graphSeries|3|0|bytes|0", "graphSeries|3|1|cpu|-1", "graphAddSample|3|1|5000|10", "graphAddSample|3|2|-400|30");
			assertEquals(10, graph.minValue);
			assertEquals(30, graph.maxValue);
		}
	}

	@Test
	void relativeModeDrawsTheChangePerUnitOfX() throws Exception
	{
		try(Harness h = new Harness())
		{
			// Samples (0, 0) and (10, 50); checkbox 708 turns on relative mode.
			GraphWindow graph = create(h, "graphSeries|3|0|packets|-1", "graphAddSample|3|0|0", "graphAddSample|3|10|50");
			PollSettingsDialog dialog = settings(graph);
			Harness.edt(() -> { ((Checkbox)dialog.getComponent(dialog.findComponentIndex(708))).setState(true); return null; });
			press(dialog, "OK");
			assertFalse(dialog.isDisplayable());
			assertEquals(0, graph.minValue);
			assertEquals(50, graph.maxValue);
			// The change per unit of x is 50 / 10 = 5, so the red line at x 200 lies where
			// Chart.mapValue puts 5 on the 0 to 50 scale, between height - 4 and 24.
			BufferedImage image = Harness.paint(graph.canvas, 400, 200);
			int y = (int)Chart.mapValue(5, 0, 50, graph.canvas.getHeight() - 4, 24);
			assertEquals(0xff0000, image.getRGB(200, y) & 0xffffff);

			// The next sample, (20, 1050), changes by 1000 / 10 = 100; relativeMax becomes 100
			// while maxValue follows the raw 1050.
			h.send("graphAddSample|3|20|1050");
			h.sync();
			assertEquals(0, graph.relativeMin);
			assertEquals(100, graph.relativeMax);
			assertEquals(1050, graph.maxValue);
		}
	}
}
