/*
 * Lays out and sizes a frame that shows one graph's values in rows. A subclass measures the rows
 * in computeLayout, and layout then sizes the frame to them. scaleX and scaleY map content units
 * to pixels inside the frame border and the margins.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Frame of a graph's values: in its own window or drawn into a slot
abstract class BaseFrame extends Frame
{
	GraphWindow data;
	int rowCount;
	int selectedIndex;
	int columnWidth;
	int rowHeight;
	int contentHeight;
	Insets margins = new Insets(4, 4, 4, 4);
	boolean showOnOpen = false;
	Font textFont = devwin.labelFont;

	public BaseFrame(String title, BaseWindow owner)
	{
		super(title);
		data = (GraphWindow)owner;
		setSize(250, 150);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				closeWindow();
			}
		});
	}

	abstract void computeLayout();

	public abstract void setSelectedIndex(int index);

	public abstract void paintContent(Graphics g);

	void closeWindow()
	{
		dispose();
	}

	int scaleX(int x)
	{
		// E.g. inset 8, margin 4, x 100 and fontScale 1.5 give 8 + 4 + 150 = 162.
		return insets().left + margins.left + (int)(x * devwin.fontScale);
	}

	int scaleY(int y)
	{
		return insets().top + margins.top + (int)(y * devwin.fontScale);
	}

	void clearRegion(Graphics g, Rectangle r)
	{
		g.setColor(Color.white);
		g.fillRect(r.x, r.y, r.width, r.height);
	}

	// sizes the window to its rows once computeLayout has measured them
	@Override
	public void layout()
	{
		// A zero contentHeight means computeLayout has not measured the rows yet, so the size is
		// left alone.
		if(contentHeight == 0)
			return;
		Insets i = insets();
		// The width holds two columns plus 110 units.
		setSize(scaleX(2 * columnWidth + 110) + i.right + margins.right, scaleY(contentHeight) + i.bottom + margins.bottom);
	}
}
