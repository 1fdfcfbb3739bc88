/*
 * Keeps up to 1000 (value, x) samples for each of 48 series, shifting out the oldest once full,
 * and tracks value and rate ranges for auto scaling. It paints the visible series as lines on a
 * black canvas under a title with the current range and two button areas. The graph goes into a
 * slot or its own 420 by 300 window, and clicks are matched by openArea against the areas the last
 * paint laid out. setSeries picks which series show; addSample feeds data, repaints and refreshes
 * an open values window.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

// Graph of up to 48 polled series; area 1 opens the values window, area 2 the poll settings
class GraphWindow extends BaseWindow
{
	static final int MAX_SAMPLES = 1000;
	static Color colors[] = {Color.red, Color.blue, Color.darkGray, Color.white, Color.green, Color.yellow, new Color(0, 128, 0), Color.magenta, Color.cyan, new Color(255, 153, 0)};

	String typeCode;
	int perSecond;
	int valuesSlotId = 0;
	int autoShow = 0;
	int rowCount = 0;
	int sampleCount = 0;
	/**
	 * Indexed [series][sample]; each entry is {value, x}.
	 */
	double samples[][][] = new double[48][MAX_SAMPLES][2];
	int colorIndex[] = new int[48];
	int defaultColorIndex[] = new int[48];
	String labels[] = new String[48];
	Component view = null;
	ValuesWindow valuesWindow = null;
	Object openDialog = null;
	int dialogFlags[] = new int[3];
	Rectangle areas[] = {new Rectangle(), new Rectangle(), new Rectangle()};

	int interval = 10;
	int pollInterval = 10;
	double startTime;
	double minValue, maxValue, relativeMin, relativeMax, absoluteMin, absoluteMax, xMin, xMax;
	int absoluteMode = 1, relativeMode = 0, percentMode = 0, autoRange = 1;
	int viewOffset, viewIndex, needsRedraw;

	public GraphWindow(DialogWindow window, int id, int slotId, String title, String typeCode, int perSecond)
	{
		super(title, window, id);
		this.typeCode = typeCode;
		this.perSecond = perSecond;
		if(slotId != 0)
			showIn(slotId);
		else
		{
			canvas = new Canvas()
			{
				@Override
				public void paint(Graphics g)
				{
					paintContent(g);
				}
			};
			add(canvas);
			setSize(420, 300);
			setVisible(true);
		}
		canvas.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				openArea(e.getX(), e.getY());
			}
		});
	}

	/**
	 * The flag is set as the dialog opens, so further clicks on that area open no second one while
	 * it stays nonzero.
	 */
	void openArea(int x, int y)
	{
		if(areas[1].contains(x, y) && dialogFlags[1] == 0)
		{
			dialogFlags[1] = 1;
			openDialog = valuesWindow = new ValuesWindow(getTitle(), this);
		}
		else if(areas[2].contains(x, y) && dialogFlags[2] == 0)
		{
			dialogFlags[2] = 1;
			openDialog = new PollSettingsDialog("Poll settings", this);
		}
	}

	void setSeries(int index, String label, int colour)
	{
		labels[index] = label;
		colorIndex[index] = colour;
		// Colour 0 hides a series and -1 picks a default cycling through the ten colours by index,
		// so series 12 gets colors[2].
		defaultColorIndex[index] = index % 10;
		rowCount = 0;
		for(int i = 0; i < 48; i++)
			if(colorIndex[i] != 0)
				rowCount++;
		canvas.repaint();
	}

	// f: command, id, x, then one value per series
	void addSample(String f[])
	{
		// When full, each series drops its oldest sample by shifting left one place, so the new
		// one lands at index 999.
		if(sampleCount == MAX_SAMPLES)
		{
			for(int i = 0; i < 48; i++)
				System.arraycopy(samples[i], 1, samples[i], 0, MAX_SAMPLES - 1);
			sampleCount--;
		}
		double x = Double.parseDouble(f[2]);
		if(sampleCount == 0)
			startTime = xMin = x;
		xMax = x;
		// shown counts visible series so far, so the first visible value of the first sample
		// resets the ranges instead of being compared with stale ones. Values are stored for every
		// series, but ranges only follow visible series while autoRange is on.
		for(int i = 0, shown = 0; i + 3 < f.length && i < 48; i++)
		{
			double value = Double.parseDouble(f[i + 3]);
			samples[i][sampleCount] = new double[] {value, x};
			if(autoRange == 0 || colorIndex[i] == 0)
				continue;
			if(sampleCount == 0 && shown == 0 || value < minValue)
				minValue = absoluteMin = value;
			if(sampleCount == 0 && shown == 0 || value > maxValue)
				maxValue = absoluteMax = value;
			// Rates exist from the second sample on; x going 0 to 2 while the value goes 10 to 30
			// gives rate 10.
			double rate = sampleCount > 0 ? rate(i, sampleCount) : 0;
			if(sampleCount > 0 && (sampleCount == 1 && shown == 0 || rate < relativeMin))
				relativeMin = rate;
			if(sampleCount > 0 && (sampleCount == 1 && shown == 0 || rate > relativeMax))
				relativeMax = rate;
			shown++;
		}
		sampleCount++;
		canvas.repaint();
		if(dialogFlags[1] != 0)
			valuesWindow.computeLayout();
	}

	// change of series i per unit of x from sample k - 1 to sample k
	double rate(int i, int k)
	{
		double dx = samples[i][k][1] - samples[i][k - 1][1];
		// Two samples at the same x give rate 0 rather than an infinite or NaN result.
		return dx == 0 ? 0 : (samples[i][k][0] - samples[i][k - 1][0]) / dx;
	}

	void paintContent(Graphics g)
	{
		Dimension d = canvas.getSize();
		double low = relativeMode != 0 ? relativeMin : percentMode != 0 ? 0 : minValue;
		double high = relativeMode != 0 ? relativeMax : percentMode != 0 ? 100 : maxValue;
		g.setColor(Color.black);
		g.fillRect(0, 0, d.width, d.height);
		g.setFont(devwin.labelFont);
		for(int i = 0; i < 48; i++)
		{
			if(colorIndex[i] == 0)
				continue;
			// Explicit colours count from 1 and wrap every ten, so 11 gives colors[0], red.
			g.setColor(colorIndex[i] == -1 ? colors[defaultColorIndex[i]] : colors[(colorIndex[i] - 1) % 10]);
			for(int k = 1; k < sampleCount; k++)
			{
				int x1 = (int)Chart.mapValue(samples[i][k - 1][1], xMin, xMax, 4, d.width - 4);
				int x2 = (int)Chart.mapValue(samples[i][k][1], xMin, xMax, 4, d.width - 4);
				// Low maps to the bottom edge and high to y 24, leaving the top band for the
				// title; in relative mode both ends use the same rate, so each segment is level.
				int y1 = (int)Chart.mapValue(relativeMode != 0 ? rate(i, k) : samples[i][k - 1][0], low, high, d.height - 4, 24);
				int y2 = (int)Chart.mapValue(relativeMode != 0 ? rate(i, k) : samples[i][k][0], low, high, d.height - 4, 24);
				g.drawLine(x1, y1, x2, y2);
			}
		}
		g.setColor(Color.white);
		g.drawString(getTitle() + "  " + formatValue(low) + " .. " + formatValue(high), 4, 16);
		// Recomputed on each paint from the current width, so clicks still hit after a resize.
		areas[1].setBounds(d.width - 44, 4, 18, 16);
		areas[2].setBounds(d.width - 22, 4, 18, 16);
		String names[] = {"", "V", "S"};
		for(int i = 1; i < 3; i++)
		{
			g.setColor(dialogFlags[i] != 0 ? Color.gray : devwin.backgroundColor);
			g.fillRect(areas[i].x, areas[i].y, areas[i].width, areas[i].height);
			devwin.drawBevel(g, areas[i], dialogFlags[i] != 0);
			g.setColor(Color.black);
			g.drawString(names[i], areas[i].x + 5, areas[i].y + 13);
		}
	}

	String formatValue(double value)
	{
		if(value == Math.rint(value))
			return "" + (long)value;
		// Two decimals for fractions: 3.14159 becomes 314 hundredths, shown as 3.14.
		return "" + Math.round(value * 100) / 100.0;
	}

	// seconds, minutes and hours of a time of day in ms
	int[] splitTime(long ms)
	{
		long seconds = ms / 1000;
		// 3725000 ms gives {5, 2, 1}: 5 seconds, 2 minutes, 1 hour.
		return new int[] {(int)(seconds % 60), (int)(seconds / 60 % 60), (int)(seconds / 3600 % 24)};
	}

	void toDateParts(String date[], String time[], long stamp)
	{
		date[0] = new SimpleDateFormat("yyyy-MM-dd").format(new Date(stamp));
		time[0] = new SimpleDateFormat("HH:mm:ss").format(new Date(stamp));
	}

	void send(String command, int unused, boolean flush)
	{
		dialogWindow.sendCommand(command, unused, flush);
	}
}
