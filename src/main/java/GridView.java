/*
 * Draws a scrollable table of cell rows onto a host Swing component and handles its input:
 * hand-drawn scroll bars, column resizing by dragging header borders, in-place cell editing,
 * sorting and export to a text file. addRow fills the table from tab-separated lines. Header kinds
 * raise frozenRows, and those rows stay pinned at the top while data rows scroll from topRow.
 * paint recomputes viewWidth, viewHeight, visibleRows and the needsVScroll/needsHScroll flags, and
 * handleClick, handleHover and the scroll methods read those values, so input handling relies on
 * an earlier paint. Editing puts a temporary control at index 0 of the owner's panel and control
 * model, and commitEdit removes it again before reporting the edit as a TBLED command.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JComponent;

class GridView
{
	/**
	 * Extra width added by measureCell, plus one pixel, when a cell falls back to the graphics
	 * context's current font.
	 */
	final static int PADDING = 6;
	final static int ELSE_SLOT = 11;
	/**
	 * Sentinel for cell.offset meaning no offset: only cells with this value get the pressed state
	 * on click, and image sizes are not enlarged by it.
	 */
	final static int UNSET = 99999;

	/**
	 * Shared by every grid; set to the grid that received the most recent non-popup click.
	 */
	static GridView dragOwner = null;
	/**
	 * Shared hover target; handleHover checks its hint for CURSOR_POINTER to switch to the hand
	 * cursor.
	 */
	static Cell hoverCell = null;

	/**
	 * Records that the hand cursor was set for a pointer hint, so the default cursor is restored
	 * only once after the pointer leaves.
	 */
	static boolean pointerActive = false;

	/**
	 * Replaced in the constructor by the base font size plus 10, scaled by fontScale; updateCell
	 * uses it as the minimum height for rows without images.
	 */
	int minCellHeight = 18;

	/**
	 * Thickness of both scroll bars and side length of their arrow squares and thumbs; scaled by
	 * fontScale in the constructor.
	 */
	int scrollBarSize = 15;

	Point dragStart = null;
	int tableId = 0;
	DialogWindow owner = null;
	int anchorRow = -1;
	JComponent component = null;
	/**
	 * tabIndex and parsePos are the cursor for readInt/readField; addRow resets both to 0 before
	 * it parses each line.
	 */
	int tabIndex = 0;
	int parsePos = 0;

	/**
	 * Holds CellContainer rows and may contain null slots left by padding in addRow; indices below
	 * frozenRows are header rows.
	 */
	Vector rows = null;
	int frozenRows = 0;
	/**
	 * Taken once in the constructor; paint reads its width and height as the view size.
	 */
	Rectangle bounds = null;
	Font font = null;

	int viewWidth;
	int viewHeight;
	/**
	 * Horizontal scroll offset in pixels; the scroll methods keep it between 0 and twice
	 * viewWidth.
	 */
	int scrollX;
	/**
	 * Index of the first data row drawn below the frozen rows; the scroll methods keep it at or
	 * above frozenRows.
	 */
	int topRow = 0;
	/**
	 * Rows drawn by the last paint, header rows included; paging and selectRow use it.
	 */
	int visibleRows;
	int pendingCount;
	int selectedRow = -1;
	int hitCol = -1;
	boolean needsVScroll = false;
	boolean needsHScroll = false;
	int cellX;
	int cellY;
	int bgRgb;
	/**
	 * A value of 1 suppresses the outer border and makes the background gradient one pixel larger.
	 */
	int borderStyle;
	/**
	 * A value of 1 turns off the selection highlight in paint and the validate call in
	 * handleClick.
	 */
	int selectedRgb;
	/**
	 * Column where the selection highlight begins; cells at or after it are painted as selected.
	 */
	int selectedCol = 0;
	/**
	 * Top y of the vertical thumb, set by updateVThumb or by dragging.
	 */
	int vThumbPos;
	boolean resizing = false;
	boolean draggingVScroll = false;
	boolean draggingHScroll = false;
	/**
	 * While set, paint never decides it needs a horizontal scroll bar because of wide cells.
	 */
	boolean bottomLocked = false;
	/**
	 * While set, vertical scrolling is disabled and paint does not turn on the vertical bar
	 * because rows overflow.
	 */
	boolean scrollLocked = false;
	Cell selectedCell = null;
	/**
	 * The four arrow flags keep an arrow square drawn dark from a press until resetDrag clears it.
	 */
	boolean leftArrowPressed = false;
	boolean rightArrowPressed = false;
	boolean upArrowPressed = false;
	boolean downArrowPressed = false;
	int hThumbPos;
	boolean editing = false;
	int editRow = -1;
	int editCol = -1;
	boolean ready = false;

	/**
	 * Sizes scale with devwin.fontScale: with a base font size of 12 and a scale of 1.5,
	 * minCellHeight becomes (12 + 10) * 1.5 = 33 and scrollBarSize becomes (int) 22.5 = 22.
	 */
	public GridView (int id, DialogWindow dlg, JComponent comp)
	{
		owner = dlg;
		tableId = id;
		component = comp;

		anchorRow = -1;
		frozenRows = 0;

		// Starts with capacity 10 and grows in steps of 12.
		rows = new Vector (10, 12);
		scrollX = 0;
		// No header rows exist yet, so this is 0; addRow moves topRow as header rows arrive.
		topRow = frozenRows;
		visibleRows = 0;
		pendingCount = 0;
		selectedRow = -1;
		cellX = cellY = 0;

		bounds = component.bounds ();

		font = devwin.buttonFont;

		bgRgb = Color.white.getRGB ();
		selectedRgb = Color.blue.getRGB ();

		minCellHeight = devwin.fontBaseSize + 10;
		minCellHeight = (int) (minCellHeight * devwin.fontScale);
		scrollBarSize = (int) (scrollBarSize * devwin.fontScale);
	}

	/**
	 * Puts the thumb at a position between scrollBarSize and scrollRange that corresponds, through
	 * Chart.mapValue, to where topRow lies between frozenRows and the last row index.
	 */
	void updateVThumb ()
	{
		int offset = 0;
		if (needsHScroll && needsVScroll)
			offset = scrollBarSize;
		// Lowest allowed thumb top: the up and down arrow squares are excluded, and so is the
		// corner square when both bars show. With viewHeight 200 and bar 15 and both bars, this is
		// 200 - 30 - 15 = 155.
		int scrollRange = viewHeight - 2 * scrollBarSize - offset;
		vThumbPos = (int) Chart.mapValue (topRow, frozenRows, rows.size () - 1, scrollBarSize, scrollRange);
	}

	/**
	 * Inverse of updateVThumb. A thumb dragged past either end is clamped, and topRow is pinned to
	 * the first data row or to the last row.
	 */
	void thumbToScrollRow ()
	{
		int offset = 0;
		if (needsHScroll && needsVScroll)
			offset = scrollBarSize;
		int scrollRange = viewHeight - 2 * scrollBarSize - offset;
		if (vThumbPos < scrollBarSize)
		{
			vThumbPos = scrollBarSize;
			topRow = frozenRows;
		}
		else if (vThumbPos > scrollRange)
		{
			vThumbPos = scrollRange;
			topRow = rows.size () - 1;
		}
		else
		{
			double v = Chart.mapValue (vThumbPos, scrollBarSize, scrollRange, frozenRows, rows.size () - 1);
			topRow = (int) v;
		}
	}

	/**
	 * hover is true for plain movement and false while a button is down. When false, touching a
	 * thumb starts a thumb drag. Otherwise the header area is checked for a column border to
	 * resize, then the pointer-hint cursor is updated. An active thumb drag then makes the thumb
	 * follow the pointer.
	 */
	void handleHover (int x, int y, boolean hover)
	{
		int offset = 0;
		if (needsHScroll && needsVScroll)
			offset = scrollBarSize;

		// The vertical thumb is the scrollBarSize square in the right-hand strip starting at
		// vThumbPos.
		if ((needsVScroll) && (x >= viewWidth - scrollBarSize && x <= viewWidth) && (y >= vThumbPos && y <= vThumbPos + scrollBarSize))
		{
			if (!hover)
			{
				if (draggingVScroll == false)
				{
					draggingVScroll = true;
					component.setCursor (devwin.handCursor);
				}
			}
		}
		else if ((needsHScroll) && (y >= viewHeight - scrollBarSize && y <= viewHeight) && (x >= hThumbPos && x <= hThumbPos + scrollBarSize))
		{
			if (!hover)
			{
				if (draggingHScroll == false)
				{
					draggingHScroll = true;
					component.setCursor (devwin.handCursor);
				}
			}
		}
		else
		{
			CellContainer row = null;
			int rowHeight = 0;

			// Adds up the heights of the frozen rows, so resizing only works inside the header
			// band; row ends up as the last header row, or null when there are none.
			for (int r = 0; r < frozenRows; r++)
			{
				row = getRow (r);
				if (row != null)
					rowHeight += row.height;
			}

			// Half-width of the grab zone around a column's right border. Once resizing has
			// started it widens to 30 and the header band extends 20 pixels down, so a fast drag
			// does not lose the border.
			int dragSlack = 8;
			int extraDrag = 0;
			if (!hover && resizing)
			{
				// allow extra slack once resizing has started
				dragSlack = 30;
				extraDrag = 20;
			}

			if (row != null && row.cells.size () >= 2 && y <= rowHeight + extraDrag)
			{
				Cell cell;
				int scrX = 0;
				int cellWidth = 0;
				boolean foundFirst = true;
				// Columns that lie wholly left of scrollX are skipped; the first visible one may
				// start at a negative x.
				for (int c = 0; c < row.cells.size (); c++)
				{
					cell = row.cellAt (c);
					cellWidth += cell.width;
					if (cellWidth < scrollX)
						continue;
					if (foundFirst)
					{
						// Example: widths 50 and 80 with scrollX 60. Column 0 ends at 50, which is
						// below 60, so it is skipped. Column 1 ends at 130, so scrX = -(80 - 70) =
						// -10 and the column starts 10 pixels off the left edge.
						scrX = -(cell.width - (cellWidth - scrollX));
						foundFirst = false;
					}
					// the bottom scroll bar area is not a column border
					if (cell != null && x >= scrX + cell.width - dragSlack && x <= scrX + cell.width + dragSlack && y > 4
						&& (x < viewWidth - scrollBarSize || !needsHScroll))
					{
						component.setCursor (new Cursor (Cursor.W_RESIZE_CURSOR));
						resizing = true;
						if (!hover)
						{
							// The new width is the distance from the column's left edge to the
							// pointer, and setColumnWidth applies it to every row.
							setColumnWidth (c, x - scrX);
							repaintArea (null);
						}

						return;
					}
					scrX += cell.width;
				}
			}
			// The pointer is not over any border, so a resize in progress ends.
			if (resizing)
				resizing = false;

			if (hoverCell != null && hoverCell.hint != null && hoverCell.hint.indexOf ("CURSOR_POINTER") != -1)
			{
				pointerActive = true;
				component.setCursor (devwin.handCursor);

				// Repaints only when the hover colour differs from the back colour, because
				// otherwise nothing visible changes.
				if (hoverCell.backColor != hoverCell.hoverColor)
					repaintArea (null);
			}
			else if (pointerActive)
			{
				pointerActive = false;
				component.setCursor (devwin.defaultCursor);

				repaintArea (null);
			}
		}

		if (draggingVScroll)
		{
			component.setCursor (devwin.handCursor);

			// Takes the raw pointer y; thumbToScrollRow clamps it and derives topRow.
			vThumbPos = y;

			thumbToScrollRow ();

			repaintArea (null);
			
			return;
		}
		if (draggingHScroll)
		{
			component.setCursor (devwin.handCursor);

			hThumbPos = x;
			// offset is nonzero here only when both bars are showing. The thumb range maps to
			// scrollX values from 0 to viewWidth * 2, the same limit scrollRight uses.
			int scrollRange = viewWidth - 2 * scrollBarSize - offset;
			if (hThumbPos < scrollBarSize)
				hThumbPos = scrollBarSize;
			else if (hThumbPos > scrollRange)
				hThumbPos = scrollRange;
			scrollX = (int) Chart.mapValue (hThumbPos, scrollBarSize, scrollRange, 0, viewWidth * 2);
			repaintArea (null);

			return;
		}
	}

	/**
	 * Sets the cell's image path (kept in imagePath). If the image is already known, the cell and
	 * row grow to fit it. Otherwise an asynchronous load is queued and the loader is resumed.
	 */
	public void setCellLookup (Cell cell, String text, int rowIndex, int colIndex)
	{
		cell.imagePath = text;

		// A result of -1 means the image is not available yet, which leads to the queued load
		// below.
		int imgNr = devwin.appletHelper.findImage (text, owner.dialogName);
		if (imgNr != -1)
		{
			cell.imageIndex = imgNr;

			// make sure the cell and its row are large enough for the image
			if (cell.heightCode < 0)
			{
				Image img = devwin.images [cell.imageIndex];
				int imgHeight = img.getHeight (cell.parent.owner.component);
				// A set offset adds the same margin to the image's height and width.
				if (cell.offset != UNSET)
					imgHeight += cell.offset;
				if (cell.parent.height < imgHeight)
					cell.parent.height = imgHeight;
				int imgWidth = img.getWidth (cell.parent.owner.component);
				if (cell.offset != UNSET)
					imgWidth += cell.offset;
				if (cell.width < imgWidth)
				{
					cell.width = imgWidth;
					// For an image cell, measureCell returns the width plus one and applies it to
					// the whole column.
					cell.parent.owner.measureCell (cell, false, -1, cell.width);
				}
			}
		}
		else
		{
			// The cell is passed together with the path and dialog name; resume wakes the helper
			// that processes taskQueue.
			devwin.appletHelper.taskQueue.add (new ImageLoadTask (text, tableId, owner, null, null, 0, 5, owner.dialogName, cell, null, null, null));
			devwin.appletHelper.resume ();
		}
	}

	/**
	 * Writes the open editor's value back to its cell, reports it, and removes the temporary
	 * control. With replaceText the text field takes that text and no command is sent. A choice
	 * editor always sends a command that includes the selected index.
	 */
	public void commitEdit (boolean notify, String replaceText)
	{
		if (owner.focusTarget != null)
		{
			if (editing)
			{
				String cmd = null;

				if (owner.focusTarget instanceof CellTextField)
				{
					CellTextField textField = (CellTextField) owner.focusTarget;

					if (replaceText != null)
						textField.model.text = replaceText;
					else
						textField.model.text = textField.getText ();
					// Re-measuring widens the column when the edited text is longer than before.
					textField.model.parent.owner.measureCell (textField.model, true, -1, textField.model.width);
					if (replaceText == null)
					{
						// Example: table 3, row 5, column 2, text abc gives
						// TBLED:IDN=3:YCO=5:XCO=2:DSC=abc.
						cmd = "TBLED:" + 
							"IDN=" + textField.model.parent.owner.tableId + ":" + 
							"YCO=" + editRow + ":" + 
							"XCO=" + editCol + ":" + 
							"DSC=" + textField.model.text;
					}
				}
				else
				{
					ChoiceSlot choice = (ChoiceSlot) owner.focusTarget;

					cmd = "TBLED:" + 
						"IDN=" + choice.cell.parent.owner.tableId + ":" + 
						"YCO=" + editRow + ":" + 
						"XCO=" + editCol + ":" + 
						"DSC=" + choice.cell.text + ":" + 
						"LND=" + choice.getSelectedIndex ();
				}

				if (cmd != null)
					owner.sendCommand (cmd, 0, false);
			}

			// Removes the control at index 0, where startEdit placed it in both the panel and the
			// control model; this runs whether or not editing was set.
			if (owner.focusTarget != null)
			{
				owner.focusTarget.setVisible (false);
				owner.focusTarget = null;

				owner.controlModel.cells.remove (0);
				owner.removePanelControlAt (0);
			}
		}

		// Focus returns to the grid so key presses reach handleKey again.
		if (component != null)
			component.requestFocus ();
	}

	/**
	 * Opens an editor over a cell: a choice box filled with items when items is given, otherwise a
	 * text field holding the cell's text.
	 */
	public void startEdit (int rowIndex, int colIndex, String [] items)
	{
		CellTextField text = null;
		ChoiceSlot choice = null;
		int choiceLen = 0;

		if (items != null)
			choiceLen = items.length;

		// swap a button for an editable component first
		wrapComponent ();

		// null when the row is scrolled away or does not fit completely, so only fully visible
		// cells can be edited.
		Rectangle cellRect = getCellBounds (rowIndex, colIndex);
		if (cellRect == null)
			return;

		int idx = owner.controlModel.indexOfCell (tableId);
		Widget model = (Widget) owner.controlModel.cells.elementAt (idx);

		CellContainer container = getRow (rowIndex);
		if (container == null)
			return;
		Cell cell = container.cellAt (colIndex);
		if (cell == null)
			return;
		cellRect.width = cell.width;
		cellRect.height = cell.parent.height;

		// Converts from screen pixels to the dialog's unscaled layout units for ensureVisible,
		// then adds the grid's position and scales back. Example: x 100, scaleX 2, offsetX 10
		// gives 40; with model.x 20 that is 60, and 60 * 2 + 10 = 130 on screen.
		cellRect.x = (int) (cellRect.x / model.scaleX) - model.offsetX;
		cellRect.y = (int) (cellRect.y / model.scaleY) - model.offsetY;
		owner.layout.ensureVisible (cellRect);

		int curX = cellRect.x + model.x;
		int width = cellRect.width;
		int curY = cellRect.y + model.y;
		int curHeight = cellRect.height;

		int origX = (int) (curX * model.scaleX) + model.offsetX;
		int origY = (int) (curY * model.scaleY) + model.offsetY;

		// Cells without text cannot be edited.
		if (cell.text == null)
			return;
		cell.pressed = false;

		// Asking again for the cell already being edited does nothing; another open editor is
		// committed first.
		if (owner.focusTarget != null)
		{
			if (rowIndex == editRow && colIndex == editCol)
				return; // we're already editing that cell
			else
				commitEdit (true, null);
		}
	
		editRow = rowIndex;
		editCol = colIndex;
		editing = true;

		Widget newModel = null;

		JComponent comp;
		if (items != null)
		{
			newModel = new Widget (7, -1, 0, 0, 10, 10, "", 1, 1, false);
			choice = new ChoiceSlot (owner, newModel);
			choice.suppressEvents = false;
			choice.cell = cell;

			int exactIndex = -1;
			int partialIndex = -1;

			// An exact match wins. Otherwise the last item that is a prefix of the cell text is
			// chosen, so with text "Red (dark)" and items Red and Blue, Red is selected.
			for (int i = 0; i < choiceLen; i++)
			{
				choice.addItem (items [i]);

				if (cell.text.equals (items [i]))
					exactIndex = i;
				else if (cell.text.startsWith (items [i]))
					partialIndex = i;
			}

			if (exactIndex != -1)
				choice.setSelectedIndex (exactIndex);
			else if (partialIndex != -1)
				choice.setSelectedIndex (partialIndex);

			choice.suppressEvents = true;

			comp = choice;

			// make a bit more room for choice boxes
			width += 10;
		}
		else
		{
			newModel = new Widget (5, -1, 0, 0, 10, 10, "", 1, 1, false);
			text = new CellTextField (owner, newModel);
			text.model = cell;
			text.setText (cell.text);
			
			comp = text;
		}

		if (owner.focusTarget != null)
		{
			owner.controlModel.cells.setElementAt (newModel, 0);
			owner.focusTarget.setVisible (false);
			owner.panel.remove (0);
		}
		else
			owner.controlModel.cells.insertElementAt (newModel, 0);

		owner.focusTarget = comp;

		newModel.x = origX;
		newModel.y = origY;
		newModel.width = width;
		newModel.height = curHeight;

		owner.panel.add (owner.focusTarget, 0);
	    owner.panel.doLayout ();

		if (owner.focusTarget != null)
		{
			owner.focusTarget.doLayout ();
		}

		if (text != null)
		{
			text.requestFocus ();
			// Selecting all the text makes typing replace the old value.
			text.selectAll ();
		}
	}

	/**
	 * Replaces a StyledButton host with a LinkLabel whose model copies the button's position,
	 * size, text and scale values. The label goes into the same panel slot. The owner's
	 * controlModel is then rebuilt as a new Section with the new model in place of the old one,
	 * and nothing happens for any other host type.
	 */
	void wrapComponent ()
	{
		if (component instanceof StyledButton == false)
			return;

		// The index is looked up before the swap and used as the panel slot.
		int idx = owner.controlModel.indexOfCell (tableId);
		Widget curModel = ((StyledButton) component).model;

		Widget newModel = new Widget (4, curModel.id, curModel.x, curModel.y, curModel.width, curModel.height, curModel.text,
			curModel.index, curModel.maxLength, curModel.enabled);
		newModel.scaleWidth = curModel.scaleWidth;
		newModel.scaleX = curModel.scaleX;
		newModel.scaleHeight = curModel.scaleHeight;
		newModel.scaleY = curModel.scaleY;
		newModel.offsetX = curModel.offsetX;
		newModel.offsetY = curModel.offsetY;

		LinkLabel link = new LinkLabel (owner, newModel);
		component = link;
		owner.addKeyListener (owner);
		owner.panel.remove (idx);
		owner.panel.add (component, idx);
		owner.panel.doLayout ();

		link.grid = this;

		// then replace the model in the dialog's section/widget structure
		Section sec = new Section (owner.controlModel.title, owner.controlModel.name, owner.controlModel.label, owner.controlModel.type, owner.controlModel.startX, owner.controlModel.width,
			owner.controlModel.height, owner.controlModel.selected, owner.controlModel.ratioY, owner.controlModel.ratioX);
		// Models are copied in their original order; only the button's own model, matched by
		// identity, is swapped.
		for (int i = 0; i < owner.controlModel.cells.size (); i++)
		{
			Widget mod = (Widget) owner.controlModel.cells.elementAt (i);
			if (mod == curModel)
				sec.cells.add (newModel);
			else
				sec.cells.add (mod);
		}
		owner.controlModel = sec;
	}

	/**
	 * Returns the larger of cellWidth and the cell's content width. When the content is wider, it
	 * stores that width in the cell and in the whole column through setColumnWidth.
	 */
	public int measureCell (Cell cell, boolean canClear, int colIndex, int cellWidth)
	{
		// Cells with neither text nor image keep the given width.
		if (cell.text == null && cell.imageIndex == -1)
			return cellWidth;

		if (colIndex == -1)
			colIndex = cell.parent.indexOf (cell);

		Font font = null;
		Font origFont = null;

		Graphics g = component.getGraphics ();
		// No graphics context is available, so nothing can be measured and the width is returned
		// unchanged.
		if (g == null)
			return cellWidth;

		int fontAdd;

		if (cell.imageIndex != -1)
		{
			// For image cells the width is the cell's current width plus one, so passing the
			// cell's own width always widens the column by a pixel.
			fontAdd = cell.width + 1;
		}
		else
		{
			// Font priority: the cell's font, then the row's font, then a standard bold, italic or
			// oblique font by fontKind from the cell or the row.
			if (cell.font != null)
				font = cell.font;
			else if (cell.parent.font != null)
				font = cell.parent.font;
			else if (cell.fontKind == 1 || cell.parent.fontKind == 1)
			{
				font = devwin.boldFont;
			}
			else if (cell.fontKind == 2 || cell.parent.fontKind == 2)
			{
				font = devwin.italicFont;
			}
			else if (cell.fontKind == 3 || cell.parent.fontKind == 3)
			{
				font = devwin.obliqueFont;
			}

			if (font != null)
			{
				origFont = g.getFont ();
				g.setFont (font);
			}

			// The extra "A" leaves one character of margin. Example: text 40 px and A 8 px give
			// 48, and the fallback font adds 7 more for 55, which widens a 50 px column to 55.
			fontAdd = g.getFontMetrics ().stringWidth (cell.text + "A");
			if (font == null)
				fontAdd += PADDING + 1;
		}

		if (fontAdd > cellWidth)
		{
			cellWidth = fontAdd;
			cell.width = cellWidth;
			setColumnWidth (colIndex, cellWidth);
			if (canClear)
				this.repaintArea (null);
		}

		// restore original font
		if (origFont != null)
			g.setFont (origFont);
		// The context came from getGraphics and is released here.
		g.dispose ();

		return cellWidth;
	}

	/**
	 * Updates one cell's content and style. A non-negative height sets the row height: it only
	 * grows, except 0 forces it. A negative height is stored in cell.heightCode instead, unless
	 * heightCode is already below -1. Any change that affects width re-measures the cell.
	 */
	public void updateCell (int row, int col, int height, int unused, int borderColor, int backColor, int hoverColor, int foreColor, String text, String imagePath, int doPaint, int fontKind, int fontSize, int offset)
	{
		CellContainer container = getRow (row);
		if (container == null)
			return;
		Cell cell = container.cellAt (col);
		if (cell == null)
			return;

		boolean stringChange = false;

		if (height >= 0)
		{
			if (container.height < height || height == 0)
			{
				container.height = height;
			}
		}
		else
		{
			if (cell.heightCode >= -1)
				cell.heightCode = height;

			// imagePath must not be null, and the empty string means no image. Example:
			// minCellHeight 22 and fontSize 4 give a row height of at least 26.
			if (cell.imagePath == null && imagePath.equals (""))
			{
				int baseDisHeight = minCellHeight;
				if (fontSize != -1)
					baseDisHeight += fontSize;
				else
					baseDisHeight += cell.fontSize;
				if (container.height < baseDisHeight)
					container.height = baseDisHeight;
			}
		}

		// Any change that can alter the width sets stringChange, and the cell is re-measured once
		// after all the checks.
		if (cell.text == null || cell.text.equals (text) == false)
		{
			cell.text = text;
			stringChange = true;
		}

		cell.borderColor = borderColor;
		cell.backColor = backColor;
		cell.hoverColor = hoverColor;
		cell.foreColor = foreColor;
		cell.pressed = false;

		if (fontKind != -1 && cell.fontKind != fontKind)
		{
			cell.fontKind = fontKind;
			stringChange = true;
		}

		if (offset != -1 && cell.offset != offset)
		{
			cell.offset = offset;
			stringChange = true;
		}

		if (fontSize != -1 && cell.fontSize != fontSize)
		{
			cell.fontSize = fontSize;
			stringChange = true;

			// A font size of 0 clears the cell font, so measureCell falls back to the row's font.
			if (fontSize != 0)
			{
				int ks = 0;
				if (cell.fontKind == 1)
					ks |= Font.BOLD;
				else if (cell.fontKind == 2)
					ks |= Font.ITALIC;
				else if (cell.fontKind == 3)
					ks |= Font.BOLD | Font.ITALIC;
				cell.font = new Font (devwin.defaultFontFamily, ks, devwin.fontBaseSize + fontSize);
			}
			else
				cell.font = null;
		}

		if (stringChange)
			measureCell (cell, false, col, cell.width);

		boolean pathChange = false;
		if (imagePath.equals ("") == false)
		{
			if (cell.imagePath == null || cell.imagePath.equals (imagePath) == false)
			{
				pathChange = true;
				setCellLookup (cell, imagePath, row, col);
			}
		}
		else
		{
			cell.imageIndex = -1;
			cell.imagePath = null;
		}

		// Reads as (pathChange and image known) or image cleared; images still loading are not
		// repainted here, and doPaint 0 suppresses the repaint.
		if (pathChange && cell.imageIndex != -1 || imagePath.equals (""))
		{
			if (doPaint != 0)
				this.repaintArea (null);
		}
	}

	public void addRow (String line, int cellCount, char kind, int rowIndex, int border, int background, int hover, int foreground, int selectedColor, int rowHeight, int selectedColumn, int deferPaint, int fontKind, int fontSize)
	{
		boolean fullRepaint = false;

		// header rows become frozen rows and set the table's colours
		if (kind == 'T' || kind == 'X' || kind == 'Q' || kind == 'W')
		{
			frozenRows++;
			// Each new header row moves scrolling back to the first data row.
			topRow = frozenRows;
			borderStyle = border;
			bgRgb = background;
			selectedRgb = selectedColor;
			if (selectedColumn != -1)
				selectedCol = selectedColumn;
		}

		CellContainer row = new CellContainer (this);
		if (rowHeight > 0)
			row.height = rowHeight;
		row.fontKind = fontKind;
		row.fontSize = fontSize;
		if (fontSize != 0)
		{
			int style = 0;
			if (fontKind == 1)
				style |= Font.BOLD;
			else if (fontKind == 2)
				style |= Font.ITALIC;
			else if (fontKind == 3)
				style |= Font.BOLD | Font.ITALIC;
			row.font = new Font (devwin.defaultFontFamily, style, devwin.fontBaseSize + fontSize);
		}

		CellContainer header = null;
		// Row 0 supplies the starting width of each new cell's column.
		if (frozenRows >= 1)
			header = getRow (0);

		parsePos = 0;
		tabIndex = 0;

		for (int c = 0; c < cellCount; c++)
		{
			// the first field is not used
			readInt (line);
			int cellBorder = readInt (line);
			int cellBack = readInt (line);
			int cellHover = readInt (line);
			int cellFore = readInt (line);
			String text = readField (line);
			String imagePath = readField (line);
			int cellFontKind = readInt (line);
			int cellFontSize = readInt (line);
			int cellOffset = readInt (line);

			// new cells take the width of the header's column
			int cellWidth = 0;
			Cell headerCell = null;
			if (header != null)
				headerCell = header.cellAt (c);
			if (headerCell != null)
				cellWidth = headerCell.width;

			Cell cell;
			// For kinds T, X, Q and V every cell takes the row-level colours; other kinds use each
			// cell's own colours.
			if (kind != 'T' && kind != 'X' && kind != 'Q' && kind != 'V')
				cell = new Cell (row, cellWidth, text, cellBorder, cellBack, cellHover, cellFore);
			else
				cell = new Cell (row, cellWidth, text, border, background, hover, foreground);
			cell.fontKind = cellFontKind;
			cell.fontSize = cellFontSize;
			cell.offset = cellOffset;
			if (cell.fontSize != 0)
			{
				int style = 0;
				if (cell.fontKind == 1)
					style |= Font.BOLD;
				else if (cell.fontKind == 2)
					style |= Font.ITALIC;
				else if (cell.fontKind == 3)
					style |= Font.BOLD | Font.ITALIC;
				cell.font = new Font (devwin.defaultFontFamily, style, devwin.fontBaseSize + cell.fontSize);
			}

			if (imagePath.equals (""))
				cell.imageIndex = -1;
			else
				setCellLookup (cell, imagePath, rowIndex, c);

			row.cells.addElement (cell);
			// Widens the column if the content is wider than the header's width.
			measureCell (cell, false, c, cell.width);
		}

		if (kind != 'T' && kind != 'A' && kind != 'X' && kind != 'Y' && kind != 'W' && kind != 'Z' && kind != 'Q' && kind != 'V')
		{
			if (kind == 'I')
			{
				fullRepaint = true;
				rows.insertElementAt (row, rowIndex);
				// Insertion at or above the selection moves it down: selectedRow 5 with an insert
				// at 3 becomes 6.
				if (selectedRow != -1 && selectedRow >= rowIndex)
				{
					selectedRow++;
					if (selectedRow >= rows.size ())
						selectedRow = -1;
				}
			}
			else if (kind == 'R')
			{
				if (getRow (rowIndex) != null)
				{
					rows.setElementAt (row, rowIndex);
					// Replacing row 0 re-fits every column to its content.
					if (rowIndex == 0)
						fitColumns ();
				}
				else
				{
					fullRepaint = true;
					// Beyond the end, setSize pads with nulls so the row lands at its exact index.
					// Size 4 with rowIndex 7 gives size 8, with slots 4 to 6 left null and skipped
					// when drawing.
					if (rowIndex >= rows.size ())
					{
						rows.setSize (rowIndex + 1);
						rows.setElementAt (row, rowIndex);
					}
					else
						rows.insertElementAt (row, rowIndex);
				}
			}
		}
		else
			rows.addElement (row);

		updateVThumb ();

		if (kind == 'X' || kind == 'Y')
			bottomLocked = true;
		if (kind == 'W' || kind == 'Z')
			scrollLocked = true;
		if (kind == 'Q' || kind == 'V')
		{
			scrollLocked = true;
			bottomLocked = true;
		}
		// A T header always repaints the whole table at once, even if painting was deferred.
		if (kind == 'T')
		{
			deferPaint = 0;
			fullRepaint = true;
		}

		if (deferPaint == 0)
		{
			if (fullRepaint)
				repaintArea (null);
			else
			{
				// Only this row and the scroll-bar strip are repainted, because adding a row moves
				// the thumb.
				Rectangle rect = getCellBounds (rowIndex, -1);
				if (rect != null)
					repaintArea (rect);
				repaintScrollBar ();
			}
		}
	}

	/**
	 * clickType 0 is a press; up to 1 sends CLICK and higher values send DCLICK. When popMenu is
	 * true, only the hit row and column are written to rowOut[0] and colOut[0], and the selection
	 * is left as it was.
	 */
	void handleClick (int x, int y, int clickType, boolean popMenu, int [] rowOut, int [] colOut)
	{
		if (popMenu == false)
		{
			dragOwner = this;

			if (clickType == 0)
				dragStart = new Point (x, y);
			else
				dragStart = null;
		}

		int offset = 0;

		if (popMenu == false)
			commitEdit (true, null);

		// Vertical bar areas: the corner is ignored, arrows step one row (or mark the arrow
		// pressed on a press), the thumb does nothing here, and the track above or below the thumb
		// pages.
		if (popMenu == false && needsVScroll && x > viewWidth - scrollBarSize)
		{
			if (needsHScroll)
				offset = scrollBarSize;

			if (y > viewHeight - offset)
			{
				return;
			}
			if (y < scrollBarSize)
			{
				if (clickType != 0)
					scrollUp ();
				else
					upArrowPressed = true;
				return;
			}
			else if (y > viewHeight - scrollBarSize - offset)
			{
				if (clickType != 0)
					scrollDown ();
				else
					downArrowPressed = true;
				return;
			}
			if (y >= vThumbPos && y <= vThumbPos + scrollBarSize)
			{
				return;
			}
			else if (y < vThumbPos)
			{
				if (clickType != 0)
					pageUp ();
				return;
			}
			else
			{
				if (clickType != 0)
					pageDown ();
				return;
			}
		}
		else if (popMenu == false && needsHScroll && y > viewHeight - scrollBarSize)
		{
			if (needsVScroll)
				offset = scrollBarSize;

			if (x < scrollBarSize)
			{
				if (clickType != 0)
					scrollLeft ();
				else
					leftArrowPressed = true;
				return;
			}
			else if (x > viewWidth - scrollBarSize - offset)
			{
				if (clickType != 0)
					scrollRight ();
				else
					rightArrowPressed = true;
				return;
			}
			if (x < hThumbPos)
			{
				if (clickType != 0)
					scrollLeft ();
				else
					leftArrowPressed = true;
				return;
			}
			else if (x > hThumbPos + scrollBarSize)
			{
				if (clickType != 0)
					scrollRight ();
				else
					rightArrowPressed = true;
				return;
			}
			else
			{
				return;
			}
		}

		Cell cell;

		int paintY = 0;

		CellContainer row;
		int rowTop;
		int scrX;
		int cellWidth;
		boolean foundFirst;
		boolean found = false;
		boolean hitCell = false;

		Rectangle oldRect = new Rectangle ();
		Rectangle newRect = new Rectangle ();

		int oldRow = selectedRow;
		int oldCol = hitCol;
		Cell oldCell = selectedCell;

		// the click is layout-sensitive, so let's look for the actual row and column
		for (int r = 0; r < rows.size (); r++)
		{
			// if user has scrolled past it, we don't count it
			if (r < topRow && r >= frozenRows)
				continue;

			row = (CellContainer) rows.elementAt (r);
			if (row == null)
				continue;

			if (paintY + row.height > viewHeight)
				break;

			// Repaints the previously selected row so its highlight is removed.
			if (popMenu == false && r == oldRow)
			{
				oldRect.setBounds (0, paintY, viewWidth, row.height);
				repaintArea (oldRect);
			}

			rowTop = paintY;
			// The comparisons are strict, so a y exactly on a row boundary hits no row.
			if (y > rowTop && y < rowTop + row.height)
			{
				if (popMenu == false)
				{
					newRect.setBounds (0, paintY, viewWidth, row.height);
					repaintArea (newRect);
				}

				row.top = paintY;

				selectedRow = r;
				hitCol = -1;

				scrX = 0;
				cellWidth = 0;
				foundFirst = true;

				for (int c = 0; c < row.cells.size (); c++)
				{
					cell = row.cellAt (c);
					cellWidth += cell.width;
					if (cellWidth < scrollX)
						continue;
					if (foundFirst)
					{
						scrX = -(cell.width - (cellWidth - scrollX));
						foundFirst = false;
					}
					if (cell != null && x < scrX + cell.width && x > scrX)
					{
						hitCol = c;

						cell.hitX = scrX;

						if (popMenu == false)
						{
							// Only cells without an offset show the pressed look and become
							// devwin.pressedCell.
							if (cell.offset == UNSET)
							{
								cell.pressed = (clickType == 0);
								hitCell = true;
								devwin.pressedCell = cell;
							}
							selectedCell = cell;
						}
						break;
					}
					scrX += cell.width;
				}

				found = true;

				break;
			}
			paintY += row.height;
		}

		if (popMenu)
		{
			rowOut [0] = found ? selectedRow : -1;
			colOut [0] = found ? hitCol : -1;

			selectedRow = oldRow;
			hitCol = oldCol;

			return;
		}

		if (found == true)
		{
			String cmd;
			if (clickType <= 1)
				cmd = "CLICK:IDN=" + tableId + ":XCO=" + x + ":YCO=" + y + ":LND=" + selectedRow + ":SCR=" + hitCol;
			else
				cmd = "DCLICK:IDN=" + tableId + ":XCO=" + x + ":YCO=" + y + ":LND=" + selectedRow + ":SCR=" + hitCol;

			// Clicks on header rows keep the old selection, but the command built above still
			// carries the header row index.
			if (selectedRow < frozenRows)
			{
				selectedRow = oldRow;
				hitCol = oldCol;
			}

			if ((selectedRow != oldRow && bgRgb != selectedRgb && selectedRgb != 1) || hitCell)
			{
				component.validate ();
			}

			// A command is sent only for a non-press click on the same cell the previous press
			// selected, so a press followed by a click on one cell reports it.
			if (clickType != 0)
			{
				if (oldCell == selectedCell)
					owner.sendCommand (cmd, 0, true);
			}
		}
		else
			component.validate ();
	}

	void scrollLeft ()
	{
		// Steps one fiftieth of the width: 10 px for a 500 px view.
		int newX = scrollX - viewWidth / 50;
		if (newX < 0)
			newX = 0;
		scrollX = newX;
		repaintArea (null);
	}
	void scrollRight ()
	{
		int newX = scrollX + viewWidth / 50;
		if (newX > viewWidth * 2)
			newX = viewWidth * 2;
		scrollX = newX;
		repaintArea (null);
	}
	void scrollUp ()
	{
		if (scrollLocked)
			return;

		if (topRow - 1 >= frozenRows)
		{
			// An open editor is committed before rows move, because its position would no longer
			// match its cell.
			commitEdit (true, null);

			topRow--;
			repaintArea (null);
		}
	}
	void pageUp ()
	{
		if (scrollLocked)
			return;

		commitEdit (true, null);

		// Moves by visibleRows - 1 so one row overlaps. Example: topRow 20, visibleRows 10,
		// frozenRows 1 gives 11; when a full page would pass the headers, it moves one row only.
		if (topRow - visibleRows + 1 >= frozenRows)
		{
			topRow -= visibleRows - 1;
			repaintArea (null);
		}
		else
			scrollUp ();
	}
	void scrollDown ()
	{
		if (scrollLocked)
			return;

		// topRow may go as far as the last row, leaving just that row under the headers.
		if (topRow + 1 <= rows.size () - 1)
		{
			commitEdit (true, null);

			topRow++;
			repaintArea (null);
		}
	}
	void pageDown ()
	{
		if (scrollLocked)
			return;

		commitEdit (true, null);

		// Pages forward by visibleRows - 1 while the new top stays within the rows; near the end
		// it falls back to a single-row step.
		if (topRow + visibleRows - 1 <= rows.size () - 1)
		{
			topRow += visibleRows - 1;
			repaintArea (null);
		}
		else
			scrollDown ();
	}

	/**
	 * Arrow and page keys map to the scroll methods; every other key is ignored.
	 */
	void handleKey (int keyCode)
	{
		if (keyCode == KeyEvent.VK_UP)
			scrollUp ();
		else if (keyCode == KeyEvent.VK_DOWN)
			scrollDown ();
		else if (keyCode == KeyEvent.VK_PAGE_UP)
			pageUp ();
		else if (keyCode == KeyEvent.VK_PAGE_DOWN)
			pageDown ();
		else if (keyCode == KeyEvent.VK_LEFT)
			scrollLeft ();
		else if (keyCode == KeyEvent.VK_RIGHT)
			scrollRight ();
	}

	void removeRow (int lineNumber)
	{
		// -1 means the selected row; the resulting index must exist, or removeElementAt throws.
		if (lineNumber == -1)
		{
			if (selectedRow != -1)
				lineNumber = selectedRow;
		}

		if (selectedRow != -1)
		{
			if (selectedRow == lineNumber)
				selectedRow = -1;
			else if (selectedRow > lineNumber)
			{
				// A selection below the removed row moves up one and is dropped if it would land
				// on a header row.
				selectedRow--;

				if (selectedRow <= frozenRows - 1)
					selectedRow = -1;
			}
		}

		if (owner.focusTarget != null)
			commitEdit (true, null);

		rows.removeElementAt (lineNumber);

		repaintArea (null);
	}
	void clearRows ()
	{
		if (owner.focusTarget != null)
			commitEdit (true, null);

		// Keeps only the frozen header rows, and scrolls back to the first data row.
		rows.setSize (frozenRows);
		topRow = frozenRows;

		selectedRow = -1;
		hitCol = -1;

		fitColumns ();

		repaintArea (null);
	}
	/**
	 * Fits each column to its widest content, column by column, and stops at the first column
	 * index that some non-null row lacks. colWidth starts at 0, so the first measured cell resets
	 * the column to its own width and wider cells then raise it; contents of 40, 70 and 55 end at
	 * 70.
	 */
	void fitColumns ()
	{
		boolean notDone = true;
		Cell cell;
		CellContainer row;
		int colWidth;
		for (int c = 0; notDone; c++)
		{
			colWidth = 0;
			boolean anyRow = false;

			for (int r = 0; r < rows.size (); r++)
			{
				row = (CellContainer) rows.elementAt (r);
				if (row != null)
				{
					anyRow = true;
					cell = row.cellAt (c);
					if (cell == null)
					{
						notDone = false;
						break;
					}
					if (cell.text != null)
						colWidth = measureCell (cell, false, c, colWidth);
				}
			}

			// no rows left to measure
			if (!anyRow)
				notDone = false;
		}
	}

	void selectRow (int row, int column)
	{
		// The row is clamped to the data rows.
		if (row < frozenRows)
			row = frozenRows;
		if (row > rows.size () - 1)
			row = rows.size () - 1;

		int oldRow = selectedRow;
		selectedRow = row;

		// is offscreen above/below visible area?
		// reposition if so
		if (needsVScroll)
		{
			// Scrolls only when the vertical bar is showing. Example: topRow 10, visibleRows 8,
			// frozenRows 1 shows data rows 10 to 16; selecting 20 gives topRow 20 - 8 + 2 = 14.
			if (row <= topRow)
				topRow = row;
			else if (row > topRow + visibleRows - (frozenRows + 1))
			{
				topRow = row - visibleRows + (frozenRows + 1);
			}
			if (topRow > rows.size () - 1 || row < topRow)
				topRow = row;
		}

		repaintArea (null);
	}

	/**
	 * Applies to every row, header rows included, so all cells of a column stay aligned.
	 */
	void setColumnWidth (int col, int width)
	{
		CellContainer row;
		Cell cell;
		for (int r = 0; r < rows.size (); r++)
		{
			row = (CellContainer) rows.elementAt (r);
			if (row != null)
			{
				cell = row.cellAt (col);
				if (cell != null)
					cell.width = width;
			}
		}
		component.invalidate ();
	}

	/**
	 * Returns null for indexes out of range and for padded null slots.
	 */
	CellContainer getRow (int rowNumber)
	{
		if (rowNumber >= 0 && rowNumber < rows.size ())
			return (CellContainer) rows.elementAt (rowNumber);

		return null;
	}

	public void paint (Graphics g)
	{
		int offset = 0;
		if (needsHScroll)
			offset = scrollBarSize;

		viewWidth = bounds.width;
		viewHeight = bounds.height;

		Color col = new Color (bgRgb);
		g.setColor (col);
		if (borderStyle == 1)
			devwin.fillGradient ((Graphics2D) g, col, 0, 0, viewWidth + 1, viewHeight + 1, false);
		else
			devwin.fillGradient ((Graphics2D) g, col, 0, 0, viewWidth, viewHeight, false);

		g.setFont (font);

		// Both bar flags and visibleRows are rebuilt from scratch on every paint.
		needsHScroll = false;
		needsVScroll = false;
		visibleRows = 0;

		Rectangle rect = new Rectangle ();
		Rectangle selectedRect = null;

		Cell cell;

		cellY = 0;
		for (int r = 0; r < rows.size (); r++)
		{
			// if user has scrolled past it, we don't count it
			if (r < topRow && r >= frozenRows)
				continue;

			CellContainer row = (CellContainer) rows.elementAt (r);
			if (row == null)
				continue;

			cellX = 0;
			int cellWidth = 0;

			boolean foundFirst = true;
			int i;
			for (i = 0; i < row.cells.size (); i++)
			{
				// On the selected row, reaching selectedCol fills from the current x to the right
				// edge with the selection colour before that cell is drawn.
				if (r == selectedRow && selectedRgb != 1 && i == selectedCol)
				{
					Color color = new Color (selectedRgb);
					g.setColor (color);
					rect.setBounds (cellX, cellY, viewWidth - 1, row.height);
					selectedRect = rect;
					g.fillRect (rect.x, rect.y, rect.width, rect.height);
				}

				cell = (Cell) row.cells.elementAt (i);
				cellWidth += cell.width;
				if (cellWidth < scrollX)
					continue;

				if (foundFirst)
				{
					cellX = -(cell.width - (cellWidth - scrollX));
					foundFirst = false;
				}

				// Sets offset so the vertical overflow test below allows for the horizontal bar's
				// height.
				if (cellX + cell.width > viewWidth && bottomLocked == false)
				{
					needsHScroll = true;
					offset = scrollBarSize;
				}

				if (r == selectedRow && i >= selectedCol)
					cell.paint (g, cellX, cellY, true, r);
				else
					cell.paint (g, cellX, cellY, false, r);

				cellX += cell.width;

				// Cells past the right edge are not drawn.
				if (cellX > viewWidth)
				{
					break;
				}
			}

			visibleRows++;
			cellY += row.height;

			// The row that overflows is still drawn and counted in visibleRows before the loop
			// stops.
			if (cellY > viewHeight - offset && scrollLocked == false)
			{
				needsVScroll = true;
				
				break;
			}
		}

		if (selectedRect != null && selectedRgb != bgRgb)
		{
			// The outline is black on any non-zero background and white on a zero one.
			if (bgRgb != 0)
				g.setColor (Color.black);
			else
				g.setColor (Color.white);

			g.drawRect (selectedRect.x, selectedRect.y - 1, selectedRect.width, selectedRect.height + 1);
		}

		// did we scroll for drawing?
		if (topRow > frozenRows)
			needsVScroll = true;
		if (scrollX > 0)
			needsHScroll = true;
		// Showing one bar takes space, which can make the other bar necessary as well.
		if (needsHScroll && needsVScroll == false && cellY > viewHeight - scrollBarSize && scrollLocked == false)
		{
			needsVScroll = true;
		}
		if (needsVScroll && needsHScroll == false && cellX > viewWidth - scrollBarSize && bottomLocked == false)
		{
			needsHScroll = true;
		}

		int [] triXPoints = new int [3];
		int [] triYPoints = new int [3];

		if (needsHScroll)
		{
			g.setColor (Color.white);

			g.fillRect (0, viewHeight - scrollBarSize, viewWidth, scrollBarSize - 1);

			g.setColor (Color.black);
			g.drawRect (0, viewHeight - scrollBarSize, viewWidth - 1, scrollBarSize - 1);

			if (leftArrowPressed)
			{
				g.setColor (Color.darkGray);
				g.fillRect (0, viewHeight - scrollBarSize, scrollBarSize, scrollBarSize);
			}
			triXPoints [0] = scrollBarSize - 4;
			triYPoints [0] = viewHeight - 4;
			triXPoints [1] = 4;
			triYPoints [1] = viewHeight - scrollBarSize / 2;
			triXPoints [2] = scrollBarSize - 4;
			triYPoints [2] = viewHeight - scrollBarSize + 4;
			g.setColor (Color.gray);
			g.fillPolygon (triXPoints, triYPoints, 3);

			offset = 0;
			if (needsVScroll)
				offset = scrollBarSize;
			if (rightArrowPressed)
			{
				g.setColor (Color.darkGray);
				g.fillRect (viewWidth - scrollBarSize - offset, viewHeight - scrollBarSize, scrollBarSize, scrollBarSize);
			}
			triXPoints [0] = viewWidth - scrollBarSize + 4 - offset;
			triYPoints [0] = viewHeight - 4;
			triXPoints [1] = viewWidth - 4 - offset;
			triYPoints [1] = viewHeight - scrollBarSize / 2;
			triXPoints [2] = viewWidth - scrollBarSize + 4 - offset;
			triYPoints [2] = viewHeight - scrollBarSize + 4;
			g.setColor (Color.gray);
			g.fillPolygon (triXPoints, triYPoints, 3);

			// The thumb sits at the left end unless scrollX is positive.
			hThumbPos = scrollBarSize;

			if (rows != null && rows.size () > 0)
			{
				if (scrollX > 0 && ((CellContainer) rows.elementAt (0)) != null)
				{
					int scrollRange = viewWidth - 2 * scrollBarSize - offset;
					// Inverse of the drag mapping in handleHover: scrollX between 0 and twice
					// viewWidth becomes a thumb x within the track.
					hThumbPos = (int) Chart.mapValue (scrollX, 0, viewWidth * 2, scrollBarSize, scrollRange);
				}
			}

			rect = new Rectangle (hThumbPos, viewHeight - scrollBarSize + 1, scrollBarSize - 2, scrollBarSize - 4);

			g.setColor (Color.lightGray);
			g.fillRect (rect.x, rect.y, rect.width, rect.height);
			
			// draw bevels
			g.setColor (Color.white);
			g.drawLine (rect.x, rect.y + rect.height - 1, rect.x, rect.y);
			g.drawLine (rect.x, rect.y, rect.x + rect.width, rect.y);

			g.setColor (Color.white);
			g.drawLine (rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);
			g.drawLine (rect.x + rect.width, rect.y + rect.height, rect.x, rect.y + rect.height);
		}
		if (needsVScroll)
		{
			g.setColor (Color.white);

			g.fillRect (viewWidth - scrollBarSize, 0, scrollBarSize - 1, viewHeight);

			g.setColor (Color.black);
			g.drawRect (viewWidth - scrollBarSize, 0, scrollBarSize - 1, viewHeight - 1);

			if (upArrowPressed)
			{
				g.setColor (Color.darkGray);
				g.fillRect (viewWidth - scrollBarSize, 0, scrollBarSize, scrollBarSize);
			}
			triXPoints [0] = viewWidth - scrollBarSize + 4;
			triYPoints [0] = scrollBarSize - 4;
			triXPoints [1] = viewWidth - scrollBarSize / 2;
			triYPoints [1] = 4;
			triXPoints [2] = viewWidth - 4;
			triYPoints [2] = scrollBarSize - 4;
			g.setColor (Color.gray);
			g.fillPolygon (triXPoints, triYPoints, 3);

			offset = 0;
			if (needsHScroll)
			{
				offset = scrollBarSize;
				g.drawLine (viewWidth - scrollBarSize, viewHeight - scrollBarSize, viewWidth, viewHeight - scrollBarSize);
			}
			if (downArrowPressed)
			{
				g.setColor (Color.darkGray);
				g.fillRect (viewWidth - scrollBarSize, viewHeight - scrollBarSize - offset, scrollBarSize, scrollBarSize);
			}
			triXPoints [0] = viewWidth - scrollBarSize + 4;
			triYPoints [0] = viewHeight - scrollBarSize + 4 - offset;
			triXPoints [1] = viewWidth - scrollBarSize / 2;
			triYPoints [1] = viewHeight - 4 - offset;
			triXPoints [2] = viewWidth - scrollBarSize + 4;
			triYPoints [2] = viewHeight - scrollBarSize + 4 - offset;
			g.setColor (Color.gray);
			g.fillPolygon (triXPoints, triYPoints, 3);

			rect = new Rectangle (viewWidth - scrollBarSize + 1, vThumbPos, scrollBarSize - 2, scrollBarSize - 2);

			g.setColor (devwin.backgroundColor);
			g.fillRect (rect.x, rect.y, rect.width, rect.height);
			
			// draw bevels
			g.setColor (Color.white);
			g.drawLine (rect.x, rect.y + rect.height - 1, rect.x, rect.y);
			g.drawLine (rect.x, rect.y, rect.x + rect.width, rect.y);

			g.setColor (Color.black);
			g.drawLine (rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);
			g.drawLine (rect.x + rect.width, rect.y + rect.height, rect.x, rect.y + rect.width);
		}

		// The border is drawn last so it lies over the cells; the second, inner rectangle shows
		// focus.
		if (borderStyle != 1)
		{
			g.setColor (Color.black);
			// do border last
			g.drawRect (0, 0, viewWidth - 1, viewHeight - 1);
			if (component.isFocusOwner ())
			{
				// second line marks focus
				g.drawRect (0, 0, viewWidth - 2, viewHeight - 2);
			}
		}
	}

	public void requestRepaint ()
	{
		repaintArea (null);
	}
	public void repaintArea (Rectangle r)
	{
		// The thumb is recomputed first so the next paint shows it where topRow now is.
		updateVThumb ();
		
		if (r == null)
		{
			component.repaint ();
		}
		else
		{
			component.repaint (r.x, r.y, r.width, r.height);
		}
	}
	void repaintScrollBar ()
	{
		component.repaint (viewWidth - scrollBarSize, 0, viewWidth, viewHeight);
	}

	/**
	 * Reads up to the next tab and moves past it; for "3\t-1\t" the first call returns 3 and
	 * leaves parsePos at 2. Every field must end with a tab, or substring receives -1 and throws.
	 */
	public int readInt (String line)
	{
		tabIndex = line.indexOf ('\t', parsePos);
		String result = line.substring (parsePos, tabIndex);
		parsePos = tabIndex + 1;
		return Integer.parseInt (result);
	}
	/**
	 * Same as readInt but returns the raw text; two tabs in a row give an empty string.
	 */
	public String readField (String line)
	{
		tabIndex = line.indexOf ('\t', parsePos);
		String result = line.substring (parsePos, tabIndex);
		parsePos = tabIndex + 1;
		return result;
	}

	/**
	 * With col -1 it returns the row's band; otherwise it returns the cell's rectangle, with
	 * scrolled columns taken into account. It returns null when the row is scrolled away, does not
	 * fit completely, or lacks that column.
	 */
	public Rectangle getCellBounds (int row, int col)
	{
		Rectangle ret = new Rectangle ();

		CellContainer rowObj;
		Cell cell;
		int cellY = 0;
		for (int i = 0; i < rows.size (); i++)
		{
			// if user has scrolled past it, we don't count it
			if (i < topRow && i >= frozenRows)
				continue;

			rowObj = getRow (i);

			// getRow returns null for padded slots, which take no room.
			if (rowObj == null)
				continue;
			if (cellY + rowObj.height > viewHeight)
				return null;

			if (i == row)
			{
				ret.setBounds (0, cellY, viewWidth, cellY + rowObj.height);
				if (col == -1)
					return ret;

				int scrX = 0;
				int cellWidth = 0;
				boolean foundFirst = true;
				for (int c = 0; c < rowObj.cells.size (); c++)
				{
					cell = rowObj.cellAt (c);
					cellWidth += cell.width;
					if (cellWidth < scrollX)
						continue;

					if (foundFirst)
					{
						scrX = -(cell.width - (cellWidth - scrollX));
						foundFirst = false;
					}

					if (c == col)
					{
						ret.setBounds (scrX, cellY, cell.width, rowObj.height);
						return ret;
					}
					scrX += cell.width;
				}

				return null;
			}
			cellY += rowObj.height;
		}

		return null;
	}
	/**
	 * Ends any press: it stops drags and resizing and releases pressed arrows, repainting only
	 * their squares; a pressed cell is released with a full repaint.
	 */
	void resetDrag ()
	{
		dragStart = null;
		resizing = false;
		draggingHScroll = draggingVScroll = false;
		if (upArrowPressed)
		{
			upArrowPressed = false;
			repaintArea (new Rectangle (viewWidth - scrollBarSize, 0, scrollBarSize, scrollBarSize));
		}
		if (downArrowPressed)
		{
			int offset = 0;
			if (needsHScroll)
				offset = scrollBarSize;
			downArrowPressed = false;
			repaintArea (new Rectangle (viewWidth - scrollBarSize, viewHeight - scrollBarSize - offset, scrollBarSize, scrollBarSize));
		}
		if (leftArrowPressed)
		{
			leftArrowPressed = false;
			repaintArea (new Rectangle (0, viewHeight - scrollBarSize, scrollBarSize, scrollBarSize));
		}
		if (rightArrowPressed)
		{
			rightArrowPressed = false;
			int offset = 0;
			if (needsVScroll)
				offset = scrollBarSize;
			repaintArea (new Rectangle (viewWidth - scrollBarSize - offset, viewHeight - scrollBarSize, scrollBarSize, scrollBarSize));
		}
		if (selectedCell != null && selectedCell.pressed)
		{
			devwin.pressedCell = null;
			selectedCell.pressed = false;
			repaintArea (null);
		}
	}
	/**
	 * Exchange-sorts the data rows by one column, comparing the image path when one is set and the
	 * text otherwise, and keeps selectedRow following its row through the swaps. With col -1
	 * nothing is sorted, but the header markers are still updated.
	 */
	void sortByColumn (int col, int ascending)
	{
		int lastRow = rows.size () - 1;
		CellContainer row1;
		CellContainer row2;
		Cell cell1, cell2;
		String str1, str2;
		CellContainer tmp;
		int cmp;

		int saveRow = -1;
		if (col != -1)
		{
			for (int i = frozenRows; i <= lastRow - 1; i++)
			{
				for (int j = i + 1; j <= lastRow; j++)
				{
					row1 = (CellContainer) rows.elementAt (i);
					row2 = (CellContainer) rows.elementAt (j);

					if (row1 == null || row2 == null)
						continue;
					cell1 = row1.cellAt (col);
					cell2 = row2.cellAt (col);

					if (cell1 == null || cell2 == null)
						continue;

					if (cell1.imagePath == null)
						str1 = cell1.text;
					else
						str1 = cell1.imagePath;
					if (cell2.imagePath == null)
						str2 = cell2.text;
					else
						str2 = cell2.imagePath;

					cmp = str2.compareTo (str1);
					// Example, ascending: "b" at i and "a" at j give a compareTo result below
					// zero, so the rows swap and "a" moves up.
					if (cmp < 0 && ascending != 0 || cmp > 0 && ascending == 0)
					{
						tmp = row1;

						rows.setElementAt (row2, i);
						rows.setElementAt (tmp, j);
						if (selectedRow == i)
							selectedRow = j;
						else if (selectedRow == j)
							selectedRow = i;
					}
				}
			}

			saveRow = selectedRow;
			// is offscreen above/below visible area?
			// reposition if so
			if (needsVScroll && saveRow != -1)
			{
				if (saveRow <= topRow)
					topRow = saveRow;
				else if (saveRow > topRow + visibleRows - (frozenRows + 1))
				{
					topRow = saveRow - visibleRows + (frozenRows + 1);
				}
				if (topRow > rows.size () - 1 || saveRow < topRow)
					topRow = saveRow;
			}
		}

		row1 = getRow (0);
		if (frozenRows > 0 && row1 != null)
		{
			String sub;
			int len;

			for (int i = 0; i < row1.cells.size (); i++)
			{
				cell1 = row1.cellAt (i);
				if (cell1 == null || cell1.text == null)
					continue;
				len = cell1.text.length ();
				if (len <= 3)
					continue;
				// Any old marker is removed from every header cell. Texts of three characters or
				// fewer are skipped entirely, so they never get a marker; the sorted column gets "
				// v " for descending and " ^ " for ascending.
				sub = cell1.text.substring (len - 3);
				if (sub.equals (" v ") || sub.equals (" ^ "))
					cell1.text = cell1.text.substring (0, len - 3);
				if (i == col)
				{
					if (ascending == 0)
						cell1.text += " v ";
					else
						cell1.text += " ^ ";
				}
			}
			// Columns are re-fitted because the marker changes the header widths.
			fitColumns ();
		}

		repaintArea (null);
	}

	public void showDialog (Object sender, String name)
	{
		// Builds a DialogHelper for this grid with the given name; any effect comes from that
		// constructor.
		DialogHelper helper = new DialogHelper (this, name);
	}

	/**
	 * Writes the rows to path, overwriting it, and adds the header rows only when toBottom is set.
	 * It returns false on any exception.
	 */
	public boolean saveToFile (String path, boolean toBottom, boolean asCommas)
	{
		Writer file = null;
		try
		{
			file = new BufferedWriter (new FileWriter (path, false));
			
			if (file == null)
				return false;

			// In padded mode, column indexes must stay below 1000; a higher one throws inside the
			// try, and the method returns false.
			int [] widths = new int [1000];
			for (int i = 0; i < 1000; i++)
				widths [i] = 0;

			int startRow = frozenRows;
			if (toBottom)
				startRow = 0;

			if (asCommas == false)
			{
				for (int i = startRow; i < rows.size (); i++)
				{
					CellContainer row = (CellContainer) rows.elementAt (i);
					if (row == null)
						continue;

					for (int j = 0; j < row.cells.size (); j++)
					{
						Cell cell = (Cell) row.cells.elementAt (j);
						if (cell == null)
							continue;
						String str;
						if (cell.imagePath == null)
							str = cell.text;
						else
							str = cell.imagePath;
						int len = str.length ();
						if (len > widths [j])
							widths [j] = len;
					}
				}
			}

			for (int i = startRow; i < rows.size (); i++)
			{
				CellContainer row = (CellContainer) rows.elementAt (i);
				if (row == null)
					continue;

				String line = "";
				for (int j = 0; j < row.cells.size (); j++)
				{
					Cell cell = (Cell) row.cells.elementAt (j);
					if (cell == null)
						continue;

					String str;
					if (cell.imagePath == null)
						str = cell.text;
					else
						str = cell.imagePath;

					if (asCommas == false)
					{
						// make each one at least a certain width
						int len = str.length ();
						// Each value is padded to its column's longest value and then gets one
						// space: with width 5, abc becomes abc followed by three spaces.
						while (len < widths [j])
						{
							str += " ";
							len += 1;
						}

						str += " ";

						line += str;
					}
					else
					{
						// Commas inside values become spaces, since values are not quoted; the
						// separator follows every cell except the last.
						str = str.replace ( ',', ' ');

						if (j != row.cells.size () - 1)
							str += ",";
						
						line += str;
					}
				}
				// Every line ends with CR LF.
				line += "\r\n";

				file.write (line);
			}

			if (file != null)
			{
				try
				{
					file.close ();
				} 
				catch (IOException e) 
				{
					return false;
				}
			}
		}
		catch (Exception ex)
		{
			try { if (file != null) file.close (); } catch (IOException e) {}
			return false;
		}

		return true;
	}
}
