/*
 * Shows the values of a GraphWindow's series at one selected sample, one row per visible series,
 * either in its own window or painted inside a control of the graph's dialog. The constructor
 * picks the mode from valuesSlotId and calls computeLayout, which derives row sizes from the row
 * count and type code and then selects the newest sample. setSelectedIndex stores the index and
 * repaints the view. closeWindow clears the graph's reference to the open dialog before disposing.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

class StatsWindow extends BaseFrame
{
	public StatsWindow(String titleArg, BaseWindow super_dialog)
	{
		super(titleArg, super_dialog);
		GraphWindow gd;
		gd = (GraphWindow)data;
		rowCount = gd.rowCount;
		// Starts on the last sample; with no samples this is -1, which paintContent treats as no
		// selection and draws zero values.
		selectedIndex = (gd.sampleCount - 1);
		if(gd.valuesSlotId == 0)
		{
			gd.view = this;
			setTitle(titleArg);
			Rectangle r = data.canvas.bounds();
			// The standalone window opens at the top-left corner of the graph canvas bounds.
			move(r.x, r.y);
			setVisible(true);
			toFront();
			computeLayout();
			if(gd.autoShow != 0)
				showOnOpen = true;
		}
		else
		{
			// embedded in a panel slot instead of its own window
			margins = new Insets(0,0,0,0);
			// The slot id is mapped to a control position and that control becomes the view;
			// making this frame its owner sends a LinkLabel's painting to paintContent.
			int added_slot = gd.dialogWindow.indexOfControl(gd.valuesSlotId);
			gd.view = gd.dialogWindow.getControl(added_slot);
			if(gd.view instanceof LinkLabel)
				((LinkLabel)gd.view).ownerFrame = this;
			else
				if(gd.view instanceof StyledButton)
					((StyledButton)gd.view).frameOwner = this;
			computeLayout();
		}
	}
	public void closeWindow()
	{
		GraphWindow gd;
		if(data != null)
		{
			gd = (GraphWindow)data;
			// Clears element 1 of the dialog flags and the open-dialog reference, then repaints
			// only the canvas region held in areas[1].
			gd.dialogFlags[1] = 0;
			gd.openDialog = null;
			gd.canvas.repaint(gd.areas[1].x, gd.areas[1].y, gd.areas[1].width, gd.areas[1].height);
		}
		hide();
		dispose();
	}
	@Override
	public void setSelectedIndex(int index)
	{
		GraphWindow gd;
		gd = (GraphWindow)data;
		rowCount = gd.rowCount;
		selectedIndex = index;
		gd.view.repaint();
	}
	@Override
	void computeLayout()
		{
		GraphWindow gd;
		gd = (GraphWindow)data;
		rowCount = gd.rowCount;
		// Column width is fixed at 72. Time-type graphs ('t') use one 13-pixel line per row;
		// others use two, since paintContent draws the value on a second line.
		columnWidth = (6 * 12);
		if(gd.typeCode.charAt(0) == 't')
			rowHeight = 11 + 2;
		else
			rowHeight = ((11 + 2) * 2);
		// Rows step by rowHeight+4, less one rowHeight, plus 55; with three rows of type 't' this
		// is 55 + 17*3 - 13 = 93.
		contentHeight = (11 * 5) + (((rowHeight + 4) * rowCount) - rowHeight);
		if(data.valuesSlotId == 0)
			layout();
		// Each layout pass reselects the newest sample, which also repaints the view.
		setSelectedIndex(data.sampleCount-1);
		}
	@Override
	public void paint(Graphics g)
	{
		paintContent(g);
	}
	@Override
	public void paintContent(Graphics g)
	{
		GraphWindow gd;
		double val;
		long ms;
		int[] splittedTime = new int[5];
		String timeStr = "AAA";
		String valStr = "BBB";
		Rectangle rc = new Rectangle(0,0,0,0);
		int i = 0;
		int top = scaleY(6 + 4);
		int h = rowHeight;
		int w = columnWidth;
		Color[] clrs = new Color[48];
		Rectangle rect;
		Dimension d;
		boolean first_time = false;
		int width;
		int height;
		gd = (GraphWindow)data;
		
		clrs[0] = Color.red;
		clrs[1] = Color.blue;
		clrs[2] = Color.darkGray;
		clrs[3] = Color.white;
		clrs[4] = Color.green;
		clrs[5] = Color.yellow;
		clrs[6] = new Color(0, 128, 0);
		clrs[7] = Color.magenta;
		clrs[8] = Color.cyan;
		clrs[9] = new Color(255,153, 0);
		// Only ten distinct colours exist; indices 10 to 47 repeat them, so index 23 draws the
		// same white as index 3.
		for(i=10; i < 48; i++)
			clrs[i] = clrs[i-10];
		// Sizes come from the view, which is the dialog control when embedded, minus this frame's
		// insets.
		d = data.view.size();
		width = (d.width - (insets().left + insets().right));
		height = (d.height - (insets().top + insets().bottom));

		g.setColor(devwin.backgroundColor);
		devwin.fillGradient((Graphics2D) g, devwin.backgroundColor, scaleX(0), scaleY(0), width, height, true);
		g.setFont(textFont);
		rect = rc;
		// The value column starts 35 units right of the middle of the drawable width.
		rect.x = scaleX(((int)(width / 2)) + 35);
		rect.width = w;


		FontMetrics fm = g.getFontMetrics(textFont);
		int fontTop = fm.getHeight();

		int vall;

		first_time = false;
		for(i = 0; i < 48; i++)
		{
			// A colorIndex of 0 hides the series; -1 picks its default colour and any other value
			// is a 1-based index into clrs.
			if(gd.colorIndex[i] == 0)
				continue;
			if(gd.typeCode.charAt(0) == 't')
			{
				// time mode: the timestamp is drawn once for all rows
				if(first_time == false)
				{
					// The timestamp comes from column 1 of the first visible series only, shown as
					// elements 2, 1 and 0 of splitTime's result joined by colons.
					ms = 0;
					if(selectedIndex >= 0)
						ms = (long)gd.samples[i][selectedIndex][1];
					splittedTime = gd.splitTime(ms);
					if(gd.perSecond != 0)
						timeStr = "t=" + splittedTime[2] + ":" + splittedTime[1] + ":" + splittedTime[0] + " /per sec";
					else
						timeStr = "t=" + splittedTime[2] + ":" + splittedTime[1] + ":" + splittedTime[0];
				}
			}
			else
			{
				val = ((selectedIndex >= 0) ?  gd.samples[i][selectedIndex][1] : 0);
				timeStr = gd.formatValue(val);
			}

			if(gd.perSecond != 0)
			{
				// Per-second values divide the change in column 0 by the change in column 1
				// between the selected and previous sample; 10 to 30 while column 1 goes 1000 to
				// 2000 gives 0.02. Only indices above 1 are computed.
				if(selectedIndex > 1)
					valStr = gd.formatValue((gd.samples[i][selectedIndex][0] - gd.samples[i][selectedIndex-1][0]) / (gd.samples[i][selectedIndex][1] - gd.samples[i][selectedIndex-1][1]));
				else
					valStr = "waiting...";
			}
			else
			{
				val = ((selectedIndex >= 0) ? gd.samples[i][selectedIndex][0] : 0);
				valStr = gd.formatValue(val);
			}
			// Each row starts 4 below the previous row's end, so rows are rowHeight+4 apart.
			rect.y = top+4;
			rect.height = h;
			top = rect.y + rect.height;
			// The row area is cleared before drawing, shifted into insets-relative coordinates.
			clearRegion(g, new Rectangle(rect.x-1 - insets().left, rect.y+2 - insets().top, rect.width,rect.height));
			vall = rect.y;
			if(gd.typeCode.charAt(0) == 't')
			{
				if(first_time == false)
				{
					g.setColor(Color.black);
					first_time = true;
					g.drawString(timeStr, scaleX(2), scaleY(2)+fontTop);
				}
			}
			else
			{
				g.setColor(Color.black);
				g.drawString(timeStr, rect.x, vall+fontTop);
				// Outside time mode the value goes on a second line below the column-1 text.
				vall = (vall + fontTop+1);
			}
			g.setColor(Color.black);
				g.drawString(valStr, rect.x+1,vall+fontTop);
			// timeStr is reused for the series label, drawn at the left edge in the series colour.
			timeStr = gd.labels[i];
			if(gd.colorIndex[i] == -1)
				g.setColor(clrs[gd.defaultColorIndex[i]]);
			else
				g.setColor(clrs[gd.colorIndex[i]-1]);
			g.drawString(timeStr, scaleX(2),vall+fontTop);
		}
		// Only the embedded view gets a one-pixel outline.
		if(gd.valuesSlotId != 0)
		{
			g.setColor(Color.black);
			g.drawRect(0,0, width-1, height-1);
		}
	}
}
