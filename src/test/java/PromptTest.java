/*
 * Tests the modal prompts the client opens on command: confirm and yesNo answer "1" or "0", and
 * showColorDialog answers the chosen RGB as a decimal number, or "-1" on Cancel. The helpers poll
 * the open windows for the expected Swing component and act on it on the event thread.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class PromptTest
{
	/**
	 * Polls up to 250 times at 20 ms for a showing window that holds a component of the type, and
	 * fails after about five seconds.
	 */
	static <T extends Component> T shown(Class<T> type) throws Exception
	{
		for(int i = 0; i < 250; i++)
		{
			Thread.sleep(20);
			for(Window w : Window.getWindows())
				if(w.isShowing() && Harness.find(w, type) != null)
					return Harness.find(w, type);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	static void answer(Object value) throws Exception
	{
		JOptionPane pane = shown(JOptionPane.class);
		// Setting the pane's value makes the choice without a click, and the client then answers.
		Harness.edt(() -> { pane.setValue(value); return null; });
	}

	static void press(String label) throws Exception
	{
		// Clicks the first button with that text in any showing window, and does nothing if there
		// is none.
		Harness.edt(() -> {
			for(Window w : Window.getWindows())
				for(AbstractButton b : buttons(w))
					if(w.isShowing() && label.equals(b.getText()))
					{
						b.doClick();
						return null;
					}
			return null;
		});
	}

	/**
	 * Collects every AbstractButton below the container, depth first.
	 */
	static java.util.List<AbstractButton> buttons(java.awt.Container c)
	{
		java.util.List<AbstractButton> all = new java.util.ArrayList<>();
		for(Component child : c.getComponents())
		{
			if(child instanceof AbstractButton)
				all.add((AbstractButton)child);
			if(child instanceof java.awt.Container)
				all.addAll(buttons((java.awt.Container)child));
		}
		return all;
	}

	@Test
	void promptsAnswerWhatTheUserChose() throws Exception
	{
		try(Harness h = new Harness())
		{
			h.send("confirm|Really?");
			assertEquals("Really?", shown(JOptionPane.class).getMessage());
			answer(JOptionPane.OK_OPTION);
			assertEquals("1", h.next());
			h.send("yesNo|Sure?");
			answer(JOptionPane.NO_OPTION);
			assertEquals("0", h.next());
			h.send("yesNo|Sure?");
			answer(JOptionPane.YES_OPTION);
			assertEquals("1", h.next());

			h.send("showColorDialog|255");
			JColorChooser chooser = shown(JColorChooser.class);
			// The starting value 255 shows as pure blue in the chooser.
			assertEquals(new Color(255), chooser.getColor());
			Harness.edt(() -> { chooser.setColor(new Color(0x123456)); return null; });
			press("OK");
			// 0x123456 comes back as its decimal value, 1193046.
			assertEquals("" + 0x123456, h.next());
			h.send("showColorDialog|255");
			shown(JColorChooser.class);
			press("Cancel");
			assertEquals("-1", h.next());
		}
	}
}
