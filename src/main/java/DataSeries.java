import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * One chart series: point lists with matching value ranges and styles, both indexed by set, plus
 * the marker and line settings used when drawing.
 */
class DataSeries
{
	Chart                chart;
	Vector          pointLists = new Vector(10, 5);    // list containing list of points
	Vector          ranges = new Vector(10, 5);        // list containing ranges associated with the points
	Vector          styles = new Vector(10, 5);        // list containing styles associated with the points
	String          name;                               // name of the series
	double          maxValue;                                // maximum value in series
	double          minValue;                                // minimum value in series
	int             markerSize;                              // marker size
	byte        lineStyle;                          // line style
	byte            showLine;                           // 1=draw line through the marker
	byte        markerLayer;
	byte        shape;                                  // shape of marker
	byte        filled;                                 // 1=filled marker
	byte        markerWidth;                                // marker width
	byte        lineWidth;                                  // linewidth for lines
	String          caption = null;
	int        color;                                   // color of marker
	String          label = null;

	// Constructor for a series with default values
	
	DataSeries(Chart parentChart, String seriesName)
	{
		// Save the parent chart
		chart = parentChart;

		// Add a point vector for this series
		Vector points = new Vector(100, 50);
		// Set 0 is created here, so addValue with setIndex 0 works on a new series; other set
		// indexes need their own entries in pointLists and ranges.
		pointLists.add(points);

		// Add a range for this series
		ValueRange range = new ValueRange(0d, 0d);
		ranges.add(range);

		// Default settings for series
		
		name = seriesName;
		maxValue = 0d;
		minValue = 0d;
		lineStyle = 0;
		markerSize = 1;
		showLine = 0;	// do not show line
		markerLayer = 1;
		shape = 1;		// round
		filled = 1;		// filled
		markerWidth = 4;
		lineWidth = 1;

		// Set color for the series
		if (chart.colorIndex >= chart.palette.length)
			chart.colorIndex = 0;
		// Colors are taken from the chart palette in turn and wrap to the start once the palette
		// is used up, so a 6-color palette gives the seventh series the first color.
		color = chart.palette[chart.colorIndex++];
	}
	
	// Draw the series marker for one of the series
	
	void drawMarker(Graphics g, int x, int y, int width, int height, boolean dotted, int index)
	{
		// Turn on antialiasing on the graphics content to allow for smoother chart drawing
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Fill the background with the background color
		// first to make sure the marker does not overwrite the
		// legend border.
		g.setColor(new Color(chart.background));
		g2.fill(new Rectangle2D.Double(x,y,width,height));
		
		int shapeColor = color;

		// A style for this index, when present, overrides the series color; -1 or an index past
		// the styles list keeps the series color.
		if(index != -1  && index < styles.size()){
			SeriesStyle linedef = (SeriesStyle)styles.elementAt(index);
			if(linedef != null)
				shapeColor = linedef.color;}

		g2.setColor(new Color(shapeColor));

		// The solid frame variant shifts the marker one pixel up and left, and the shift is undone
		// before the frame rectangle is computed.
		if (!dotted){
			x--;
			y--;}

		// Draw the marker
		if(shape == 1){
			if(filled == 1)
				g2.fillOval(x+5, y+5, width-10, height-10);
			else g2.drawOval(x+5, y+5, width-10, height-10);}
		else if(shape == 2){
			if(filled == 1)
				g2.fillRect(x+5, y+5, width-10, height-10);
			else g2.drawRect(x+5, y+5, width-10, height-10);}
		else if(shape == 3){
			// triangle
			int[] xpoints = new int[3];
			int[] ypoints = new int[3];
			xpoints[0] = x + 5;
			ypoints[0] = y + height - 5;
			xpoints[1] = x + width - 5;
			ypoints[1] = y + height - 5;
			// The apex sits at the horizontal center of the 5-pixel inset box: with x=0 and width
			// 30 it is at 5 + 20/2 = 15.
			xpoints[2] = x + 5 + (width-10)/2;
			ypoints[2] = y + 5;
			if(filled == 1)
				g2.fillPolygon(xpoints, ypoints, 3);
			else g2.drawPolygon(xpoints, ypoints, 3);}
		else if(shape == 4){
			// diamond
			int[] xpoints = new int[4];
			int[] ypoints = new int[4];
			xpoints[0] = x + 5;
			ypoints[0] = y + 5 + (height-10)/2;
			xpoints[1] = x + 5 + (width-10)/2;
			ypoints[1] = y + 5;
			xpoints[2] = x + width - 5;
			ypoints[2] = y + 5 + (height-10)/2;
			xpoints[3] = x + 5 + (width-10)/2;
			ypoints[3] = y + height - 5;
			if(filled == 1)
				g2.fillPolygon(xpoints, ypoints, 4);
			else g2.drawPolygon(xpoints, ypoints, 4);}

		// Draw a frame around the marker
		if (!dotted){
			x++;
			y++;}

		// The frame is inset one pixel on every side, so a 30x20 box at (0,0) gives a frame of
		// 28x18 at (1,1).
		Rectangle r = new Rectangle(x+1, y+1, width-2, height-2);

		// Paint the frame before the line if not dotted
		
		if(!dotted)
			chart.paintFrame(g, r, dotted);

		// Check to see if a line should be drawn
		if(showLine != 0){
			// Set the color for the line
			g2.setColor(new Color(shapeColor));
			// Set the width of the line
			int lineWidth = 2;
			g2.setStroke(new BasicStroke((float)lineWidth));
			// center the line vertically within the marker
			double vCenter = y + ((double)height-2d)/2d;
			double xvCenter = x+1;
			if(dotted) xvCenter++;
			g2.draw(new Line2D.Double(xvCenter, vCenter, x + width - 2, vCenter));

			// Reset stroke
			g2.setStroke(new BasicStroke(1f));
		}

		if(dotted)
			chart.paintFrame(g, r, dotted);
	}

	// Append a value to series
	
	void addValue(String label, int  setIndex)
	{
		// Convert the value to a real number
		double value = Double.parseDouble(label);

		Vector points = (Vector)pointLists.elementAt(setIndex);
		ValueRange useRange = (ValueRange)ranges.elementAt(setIndex);
		if(points.size() == 0){
			// initialize the set's range, and max and min with the series' first value
			boolean first = true;
			for(int i = 0; i < pointLists.size(); i++)
				if(((Vector)pointLists.elementAt(i)).size() != 0)
					first = false;
			if(first || value > maxValue)
				maxValue = value;
			if(first || value < minValue)
				minValue = value;
			useRange.high = value;
			useRange.low = value;}
		else{
			// Compare value against maximum and minimum
			if (value < minValue)
				minValue = value;
			else if (value > maxValue)
				maxValue = value;
			if (value < useRange.low)
				useRange.low = value;
			else if (value > useRange.high)
				useRange.high = value;}
		// Append to the list of points
		points.add(new DataPoint(value));
	}
}
