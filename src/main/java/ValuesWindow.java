import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

// Values window provides a frame that shows the values of
// each enabled series

class ValuesWindow extends BaseFrame
{

	/**
	 * A valuesSlotId of 0 makes this a separate top-level window placed at the graph canvas's
	 * position; any other valuesSlotId embeds it in that dialog control, with no padding.
	 */
	public ValuesWindow(String title, BaseWindow owner)
	{
		super(title, owner);
		GraphWindow dev = (GraphWindow)data;
		rowCount = dev.rowCount;
		selectedIndex = dev.sampleCount-1;
		if(dev.valuesSlotId == 0){
			// Save the window reference in the device
			dev.view = this;

			// Set the title of the legend window
			setTitle(title);
			Rectangle b = dev.canvas.bounds();
			move(b.x, b.y);
			setVisible(true);
			toFront();

			// Set up the layout
			computeLayout();
			// Turn on follow mode of the values window
			if(dev.autoShow != 0)
				showOnOpen = true;}
		else{
			// no padding for embedded legend window
			margins = new Insets(0, 0, 0, 0);
			// attach legend window to control
			int controlIndex = dev.dialogWindow.indexOfControl(dev.valuesSlotId);
			dev.view = (dev.dialogWindow.getControl(controlIndex));
			// add the legend frame to the control reference
			if(dev.view instanceof LinkLabel)
				((LinkLabel)dev.view).ownerFrame = this;
			else if(dev.view instanceof StyledButton)
				((StyledButton)dev.view).frameOwner = this;
			computeLayout();}
	}

	// Close the window

	void closeWindow()
	{
		if(data != null){
			GraphWindow dev = (GraphWindow)data;
			// Slot 1 of the device window flags and dirty rectangles belongs to this window; the
			// area it covered on the main window is repainted after it closes.
			dev.dialogFlags[1] = 0;
			dev.openDialog = null;
			dev.canvas.repaint(dev.areas[1].x, dev.areas[1].y, dev.areas[1].width, dev.areas[1].height);}
		hide();
		dispose();
	}

	// Set the sample index of the legend window
	
	@Override
	public void setSelectedIndex(int sample)
	{
		GraphWindow dev = (GraphWindow)data;
		rowCount = dev.rowCount;

		selectedIndex = sample;

		// repaint the window
		dev.view.repaint();
	}

	// Update layout

	@Override
	void computeLayout()
	{
		String typeCode;

		GraphWindow dev = (GraphWindow)data;
		rowCount = dev.rowCount;
		// Set the height and width of each of the swatches

		int sHeight = 11 + 2;
		columnWidth = 6 * 12;

		// Compute the height of the values window
		typeCode = dev.typeCode;
		// Time and date charts draw their stamp once at the top, so each row needs one text line;
		// other charts need two rows' worth of height for the caption and the value.
		if((typeCode.charAt(0) == 't') || (typeCode.charAt(0) == 'd'))
			rowHeight = sHeight;
		else rowHeight = 2 * sHeight;
		// Height grows with rowCount: with rowHeight 13 and rowCount 3 it is 55 + 17*3 - 13 =
		// 93.
		contentHeight = 11 * 5 + (rowHeight+4)*rowCount - rowHeight;

		if(dev.valuesSlotId == 0){
			// Re-layout the value window
			layout();}

		// Resets to the latest sample, which also repaints the active view.
		setSelectedIndex(dev.sampleCount-1);
	}

	@Override
	public void paint(Graphics g)
	{
		Rectangle r = getBounds();
		// Use a gradient to set the background color of the legend window
		devwin.fillGradient((Graphics2D)g, devwin.backgroundColor, 0, 0, r.width, r.height, true);
		

		// Paint the contents of the legend window
		paintContent(g);
	}

	// Paint the values interface

	@Override
	public void paintContent(Graphics g)
	{
		int series;
		double valueAtSample;

		GraphWindow dev = (GraphWindow)data;
		int vsize = 4;	 // vertical spacing adjustment
		String label = null;
		String caption = "AAA";
		Rectangle layoutRect = new Rectangle(0, 0, 0, 0);   // used as temp placeholder
		int useWidth;

		// Calculate the starting position and the width of each row
		int yPos = scaleY(6 + vsize);
		useWidth = columnWidth;

		int swatchColorIndex = 0;
		Color[] swatchColors = new Color[48];

		java.awt.Color redColor = new Color(255, 0, 0);
		java.awt.Color greenColor = new Color(0, 128, 0);
		java.awt.Color blueColor = new Color(0, 0, 255);
		java.awt.Color yellowColor = new Color(255, 255, 0);
		java.awt.Color magentaColor = new Color(255, 0, 255);
		java.awt.Color aquaColor = new Color(0, 255, 255);
		java.awt.Color limeColor = new Color(0, 255, 0);
		java.awt.Color whiteColor = Color.white;
		java.awt.Color darkGrayColor = Color.darkGray;
		java.awt.Color orangeColor = new Color(255, 153, 0);

		swatchColors[swatchColorIndex++] = redColor;
		swatchColors[swatchColorIndex++] = blueColor;
		swatchColors[swatchColorIndex++] = darkGrayColor;
		swatchColors[swatchColorIndex++] = whiteColor;
		swatchColors[swatchColorIndex++] = limeColor;
		swatchColors[swatchColorIndex++] = yellowColor;
		swatchColors[swatchColorIndex++] = greenColor;
		swatchColors[swatchColorIndex++] = magentaColor;
		swatchColors[swatchColorIndex++] = aquaColor;
		swatchColors[swatchColorIndex++] = orangeColor;
		// The 10 base colors repeat to fill all 48 slots, so slot 10 equals slot 0 and slot 47
		// equals slot 7.
		for(int i = 10; swatchColorIndex < 48;){
			swatchColors[swatchColorIndex++] = swatchColors[i++-10];}

		Dimension s1 = dev.view.size();
		int pixelWidth = s1.width - insets().left - insets().right;
		int pixelHeight = s1.height - insets().top - insets().bottom;
		
		// Fill the background with the background color
		(g).setColor(devwin.backgroundColor);
		// Use a gradient to set the background color of the legend window
		devwin.fillGradient((Graphics2D)g, devwin.backgroundColor, scaleX(0), scaleY(0), pixelWidth, pixelHeight, true);

		// Draw the legend
		
		int xPos;

		(g).setFont(textFont);

		xPos = pixelWidth/2 + 35;
		xPos = scaleX(xPos);

		layoutRect.x = xPos;
		layoutRect.width = useWidth;

		int maxTextHeight = 0;
		boolean haveRTorDDEStamp = false;
		Rectangle sampleLabelRect;
		sampleLabelRect = new Rectangle();

		FontMetrics thisMetrics = g.getFontMetrics(textFont);
		maxTextHeight = thisMetrics.getHeight();

		// Exactly 48 series slots are scanned, matching the swatch table; only enabled series get
		// a row.
		for(series = 0; series < 48; series++){
			// check to see if series index is enabled
			if((dev.colorIndex[series] != 0)){
				// the time stamp is only built once
				if(dev.typeCode.charAt(0) == 't'){
					if(!haveRTorDDEStamp){
						long msSinceMidnight = 0;
						int[] hmsComponents;
						// A negative selectedIndex means there are no samples yet, so zero is shown
						// instead of reading the arrays.
						if(selectedIndex >= 0)
							msSinceMidnight = (long)dev.samples[series][selectedIndex][1];
						hmsComponents = dev.splitTime(msSinceMidnight);
						if (dev.perSecond != 0){
							// Show that the values are given per second
							caption = "t=" + hmsComponents[2] + ":" + hmsComponents[1] + ":" + hmsComponents[0] + " /per sec";}
						else caption = "t=" + hmsComponents[2] + ":" + hmsComponents[1] + ":" + hmsComponents[0];}}
				else if(dev.typeCode.charAt(0) == 'd'){
					// date/time stamp
					if(!haveRTorDDEStamp){
						String[] dateString = new String[1];
						String[] timeString = new String[1];
						long stamp = 0;
						if(selectedIndex >= 0)
							stamp = (long)dev.samples[series][selectedIndex][1];
						dev.toDateParts(dateString, timeString, stamp);
						caption = dateString[0] + "," + timeString[0];}}
				else{
					// not a time or date stamped chart
					double yValue = 0;
					if(selectedIndex >= 0)
						yValue = dev.samples[series][selectedIndex][1];
					caption = dev.formatValue(yValue);}


				// build the label as a rate if per second is set
				if (dev.perSecond != 0){
					// A rate needs the previous sample; a zero time difference gives a division by
					// zero, which for doubles yields infinity or NaN.
					if((selectedIndex > 0))
						label = dev.formatValue((dev.samples[series][selectedIndex][0] - dev.samples[series][selectedIndex - 1][0]) / (dev.samples[series][selectedIndex][1] - dev.samples[series][selectedIndex - 1][1]));
					else label = "waiting...";}
				else{
					valueAtSample = 0;
					if(selectedIndex >= 0)
						valueAtSample = dev.samples[series][selectedIndex][0];
					label = dev.formatValue(valueAtSample);}

				layoutRect.y = yPos + vsize;
				layoutRect.height = rowHeight;
				yPos = layoutRect.y + layoutRect.height;

				sampleLabelRect = new Rectangle(layoutRect.x - 1 - insets().left, layoutRect.y + 2 - insets().top, layoutRect.width, layoutRect.height);

				clearRegion(g, sampleLabelRect);

				// Draw caption next
				int useYPos = layoutRect.y;
				// The time or date stamp is drawn only once at the window's top left; other charts
				// draw their caption in every row, moving the label down one line.
				if((dev.typeCode.charAt(0) != 't') && (dev.typeCode.charAt(0) != 'd')){
					(g).setColor(Color.black);
					g.drawString(caption, layoutRect.x, useYPos+maxTextHeight);
					useYPos += maxTextHeight + 1;}
				else if(!haveRTorDDEStamp){
					(g).setColor(Color.black);
					haveRTorDDEStamp = true;
					// Draw the date/time caption
					g.drawString(caption, scaleX(2), scaleY(2)+maxTextHeight);}

				// Draw label next
				(g).setColor(Color.black);
				g.drawString(label, layoutRect.x+1, useYPos+maxTextHeight);

				// Draw the text associated with each field
				label = dev.labels[series];

				// A flag of -1 takes the color from the series color index; positive flags are
				// 1-based swatch numbers.
				if(dev.colorIndex[series] == -1)
					(g).setColor(swatchColors[dev.defaultColorIndex[series]]);
				else (g).setColor(swatchColors[dev.colorIndex[series]-1]);
				g.drawString(label, scaleX(2), useYPos+maxTextHeight);}}

		// Draw the panel borders for the values window when it is embedded
		if(dev.valuesSlotId != 0){
			(g).setColor(Color.black);
			g.drawRect(0, 0, pixelWidth-1, pixelHeight-1);}
	}
}
