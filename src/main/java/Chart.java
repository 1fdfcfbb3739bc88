/*
 * Draws named series into a slot as a legend plus lines. addValue appends to a series found by
 * name, creating it on first use, then repaints. paintContent maps each series's first point list
 * onto the slot, sharing one value range and one x spacing across all series.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

// Chart of named series drawn into its slot, with a legend
class Chart extends BaseWindow
{
	int palette[] = {0xff0000, 0x0000ff, 0x008000, 0xff00ff, 0xff8000, 0x00c0ff};
	int colorIndex = 0;
	int background = 0xffffff;
	Vector series = new Vector(10, 5);

	public Chart(DialogWindow window, int id)
	{
		super("Chart", window, id);
		showIn(id);
	}

	static double mapValue(double value, double fromLow, double fromHigh, double toLow, double toHigh)
	{
		// Equal bounds return toLow, which avoids a division by zero.
		if(fromHigh == fromLow)
			return toLow;
		// E.g. 5 mapped from 0..10 to 100..200 gives 150.
		return toLow + (value - fromLow) * (toHigh - toLow) / (fromHigh - fromLow);
	}

	void addValue(String name, String value)
	{
		DataSeries s = null;
		for(int i = 0; i < series.size() && s == null; i++)
			if(((DataSeries)series.elementAt(i)).name.equals(name))
				s = (DataSeries)series.elementAt(i);
		if(s == null)
			series.add(s = new DataSeries(this, name));
		s.addValue(value, 0);
		canvas.repaint();
	}

	void paintFrame(Graphics g, Rectangle r, boolean dotted)
	{
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(Color.gray);
		if(dotted)
			g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0f, new float[] {1f, 2f}, 0f));
		g2.drawRect(r.x, r.y, r.width, r.height);
		// Resets to a solid 1-pixel stroke, so a dotted frame does not change later drawing.
		g2.setStroke(new BasicStroke(1f));
	}

	void paintContent(Graphics g)
	{
		Dimension d = canvas.getSize();
		g.setColor(new Color(background));
		g.fillRect(0, 0, d.width, d.height);
		int legendWidth = 110;
		double low = 0, high = 0;
		int count = 0;
		// low and high span every series's first range, and count is the longest point list, so
		// all series share one scale.
		for(int i = 0; i < series.size(); i++)
		{
			ValueRange range = (ValueRange)((DataSeries)series.elementAt(i)).ranges.elementAt(0);
			low = i == 0 ? range.low : Math.min(low, range.low);
			high = i == 0 ? range.high : Math.max(high, range.high);
			count = Math.max(count, ((Vector)((DataSeries)series.elementAt(i)).pointLists.elementAt(0)).size());
		}
		for(int i = 0; i < series.size(); i++)
		{
			DataSeries s = (DataSeries)series.elementAt(i);
			// Each legend row is 22 pixels high.
			s.drawMarker(g, 4, 4 + i * 22, 20, 20, false, -1);
			g.setColor(Color.black);
			g.setFont(devwin.labelFont);
			g.drawString(s.name, 28, 18 + i * 22);
			Vector points = (Vector)s.pointLists.elementAt(0);
			g.setColor(new Color(s.color));
			// Starting at 1, a series needs two or more points before any line is drawn.
			for(int k = 1; k < points.size(); k++)
			{
				int x1 = (int)mapValue(k - 1, 0, count - 1, legendWidth, d.width - 10);
				int x2 = (int)mapValue(k, 0, count - 1, legendWidth, d.width - 10);
				// toLow is the bottom edge, so higher values are drawn higher up.
				int y1 = (int)mapValue(((DataPoint)points.elementAt(k - 1)).value, low, high, d.height - 10, 10);
				int y2 = (int)mapValue(((DataPoint)points.elementAt(k)).value, low, high, d.height - 10, 10);
				g.drawLine(x1, y1, x2, y2);
			}
		}
		paintFrame(g, new Rectangle(0, 0, d.width - 1, d.height - 1), false);
	}
}
