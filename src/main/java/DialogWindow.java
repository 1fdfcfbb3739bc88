/*
 * Hosts a panel of server-defined slots in a Swing frame, sends the user's actions to the server
 * as text lines, and routes mouse, key, focus and wheel events to the grid, canvas or page view a
 * control carries. Each window joins a static registry searched by connection port. Given a
 * parent, the window becomes a sheet that takes over one slot of the parent's panel, or adds a tab
 * to a TabHost placed there, and closeWindow undoes that placement. Splitter drags rewrite the
 * offsets and scale factors of the cells beside the splitter.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollBar;

// A window of slots driven by the server; a sheet shows its content in a slot of its parent
class DialogWindow extends JFrame implements ActionListener, MouseListener, MouseMotionListener, KeyListener, FocusListener, MouseWheelListener
{
	static Vector windows = new Vector(10, 10);
	static boolean popupVisible = false;

	devwin host;
	devwin owner;
	String hostAddress;
	Connection connection;
	String dialogName;
	String group;
	String savedTitle;
	Section controlModel;
	BoundsHelper layout;
	AutoFitPanel panel;
	ScrollHost scrollPane;
	JScrollBar hScroll;
	JScrollBar vScroll;
	boolean resizeLocked = false;
	boolean dragging = false;
	boolean dirty = false;
	boolean useBorder = true;
	boolean pressed = false;

	// splitters
	DragHandle splitters[] = null;
	int splitterCount = 0;
	DragHandle hoverSplitter = null;
	DragHandle draggedSplitter = null;

	PageView ledGroups[] = new PageView[100];
	int ledGroupCount = 0;
	JComponent focusTarget = null;

	// sheets and their grid
	DialogWindow parent = null;
	Widget hostControl = null;
	Component hostComponent = null;
	Vector children = new Vector(10, 10);
	int slotId = 0;
	int childCount, pendingIndex, gridRow, gridColumn, layoutWidth, layoutHeight, lastColumn, lastRow;
	int rowCount, columnCount, pageIndex, slotPos, weight;
	int columnLefts[], columnWidths[], rowHeights[], rowTops[], weights[];

	public DialogWindow(devwin host, String hostAddress, int id, PrintStream out, String name, String title, String group, DialogWindow parent, int slotId, boolean asTab)
	{
		super(title);
		this.host = this.owner = host;
		this.hostAddress = hostAddress;
		this.group = group;
		dialogName = name;
		connection = new Connection(this, id, out);
		controlModel = new Section(title, name, "", 0, 0, 0, 0, false, -1f, -1f);
		layout = new BoundsHelper(this);
		panel = new AutoFitPanel(this);
		AppSupport.addToGroup(group, panel);
		windows.add(this);

		TabHost tabHost = null;
		int idx = -1;
		// A sheet must name an existing slot of its parent. The slot's index in the parent's model
		// is also its index in the parent's panel. The cell's parent becomes this window, marking
		// which sheet owns the slot.
		if(parent != null)
		{
			this.parent = parent;
			this.slotId = slotId;
			parent.children.add(this);
			idx = parent.indexOfControl(slotId);
			hostControl = (Widget)parent.controlModel.cells.elementAt(idx);
			hostControl.parent = this;
			if(asTab)
			{
				if(parent.getControl(idx) instanceof TabHost)
					tabHost = (TabHost)parent.getControl(idx);
				else parent.replaceControl(idx, tabHost = new TabHost());
			}
		}
		scrollPane = new ScrollHost(this, tabHost, panel);
		hScroll = scrollPane.getHorizontalScrollBar();
		vScroll = scrollPane.getVerticalScrollBar();
		// There are three placements. As a tab, pageIndex records the tab's position when added.
		// In place of the slot, the displaced component is kept in hostComponent so closeWindow
		// can put it back. Without a parent, the window is its own packed, visible frame.
		if(tabHost != null)
		{
			pageIndex = tabHost.tabs.getTabCount();
			tabHost.tabs.addTab(title, scrollPane);
		}
		else if(parent != null)
			hostComponent = parent.replaceControl(idx, scrollPane);
		else
		{
			getContentPane().add(scrollPane);
			pack();
			setVisible(true);
		}
	}

	static DialogWindow findWindowById(int id)
	{
		for(int i = 0; i < windows.size(); i++)
			if(((DialogWindow)windows.elementAt(i)).connection.port == id)
				return (DialogWindow)windows.elementAt(i);
		return null;
	}

	int indexOfControl(int id)
	{
		return controlModel.indexOfCell(id);
	}

	Component getControl(int index)
	{
		return panel.getComponent(index);
	}

	// shows another component in the place of slot index and returns the one it had
	Component replaceControl(int index, Component component)
	{
		Component old = panel.getComponent(index);
		panel.remove(index);
		// The panel and the model share the index, and the cell's component is updated too so code
		// reading cell bounds, such as dragSplitter, sees the new one.
		panel.add(component, index);
		((Widget)controlModel.cells.elementAt(index)).component = component;
		panel.doLayout();
		panel.repaint();
		return old;
	}

	void removePanelControlAt(int index)
	{
		panel.remove(index);
	}

	PageView findLedGroup(int id)
	{
		for(int i = 0; i < ledGroupCount; i++)
			if(ledGroups[i].pageId == id)
				return ledGroups[i];
		return null;
	}

	void setResizeLocked(boolean locked)
	{
		resizeLocked = locked;
	}

	void setCursorOn(Cursor cursor)
	{
		panel.setCursor(cursor);
	}

	void closeWindow()
	{
		windows.remove(this);
		if(parent != null)
			parent.children.remove(this);
		// Removing a page shifts later tabs left, so each remaining sheet's pageIndex is set to
		// its new position; closing tab 1 of three makes the former tab 2 tab 1.
		if(scrollPane.tabHost != null)
		{
			scrollPane.tabHost.tabs.remove(scrollPane);
			for(int i = 0; i < scrollPane.tabHost.tabs.getTabCount(); i++)
				((ScrollHost)scrollPane.tabHost.tabs.getComponentAt(i)).owner.pageIndex = i;
		}
		else if(hostControl != null && hostControl.parent == this)
			parent.replaceControl(parent.indexOfControl(slotId), hostComponent);
		// Ownership only moves if this sheet still owns the slot, going to the sheet in the first
		// remaining tab or to nothing; the restore above is skipped in the same case, when another
		// sheet has taken the slot since.
		if(hostControl != null && hostControl.parent == this)
			hostControl.parent = scrollPane.tabHost != null && scrollPane.tabHost.tabs.getTabCount() > 0 ? ((ScrollHost)scrollPane.tabHost.tabs.getComponentAt(0)).owner : null;
		dispose();
	}

	void sendCommand(String text, int unused, boolean flush)
	{
		PrintStream out = connection.out;
		// Locking the stream shared by all windows keeps two writers from interleaving a line. A
		// sheet on port 5 sending CLICK:IDN=3 writes CHILDWND:5:CLICK:IDN=3 and CRLF; the main
		// window's text goes unprefixed.
		synchronized(out)
		{
			if(this != devwin.mainWindow)
				out.print("CHILDWND:" + connection.port + ":");
			out.print(text + "\r\n");
			out.flush();
		}
	}

	// Moves a splitter to the point; the nearest slots beside it before it end at it and those after
	// it start behind it.
	void dragSplitter(DragHandle handle, Point pt, boolean drag)
	{
		Rectangle h = handle.component.getBounds();
		boolean horizontal = handle.orientation == DragHandle.HORIZONTAL;
		int delta = horizontal ? pt.x - h.x : pt.y - h.y;
		if(delta == 0)
			return;
		// before becomes the largest end edge among cells beside the splitter that end at or ahead
		// of its start, and after the smallest start edge among those beginning at or behind its
		// end; only cells on exactly these edges are resized.
		int before = Integer.MIN_VALUE, after = Integer.MAX_VALUE;
		// Pass 0 only finds the two edges and pass 1 only changes cells, since resizing during the
		// search would shift the edges being compared.
		for(int pass = 0; pass < 2; pass++)
		for(int i = 0; i < controlModel.cells.size(); i++)
		{
			Widget widget = (Widget)controlModel.cells.elementAt(i);
			if(widget.component == null)
				continue;
			Rectangle r = widget.component.getBounds();
			// Cells sharing no extent with the splitter across its direction of motion are skipped
			// in both passes; for a splitter moving along x, a cell wholly above or below it plays
			// no part.
			int start = horizontal ? r.x : r.y, end = horizontal ? r.x + r.width : r.y + r.height;
			if(widget == handle.cell)
			{
				if(pass == 0)
					continue;
				if(horizontal)
					widget.offsetX += (int)(delta / devwin.fontScale);
				else widget.offsetY += (int)(delta / devwin.fontScale);
			}
			else if(horizontal ? r.y >= h.y + h.height || r.y + r.height <= h.y : r.x >= h.x + h.width || r.x + r.width <= h.x)
				continue;
			else if(pass == 0)
			{
				if(end <= (horizontal ? h.x : h.y))
					before = Math.max(before, end);
				else if(start >= (horizontal ? h.x + h.width : h.y + h.height))
					after = Math.min(after, start);
			}
			else if(horizontal && end == before && r.width + delta > 0)
				widget.scaleWidth = (r.width + delta) / (widget.width * devwin.fontScale);
			else if(horizontal && start == after && r.width - delta > 0)
			{
				// A cell ending at before grows by delta; a cell starting at after shifts by delta
				// and shrinks by it, so its far edge stays. Scale is new size over unscaled size
				// times fontScale. With delta 10 and fontScale 1, a 100 pixel cell of width 50
				// starting at after gets offset +10 and scaleWidth 90 / 50 = 1.8. A change leaving
				// a size of zero or less is skipped.
				widget.offsetX += (int)(delta / devwin.fontScale);
				widget.scaleWidth = (r.width - delta) / (widget.width * devwin.fontScale);
			}
			else if(!horizontal && end == before && r.height + delta > 0)
				widget.scaleHeight = (r.height + delta) / (widget.height * devwin.fontScale);
			else if(!horizontal && start == after && r.height - delta > 0)
			{
				widget.offsetY += (int)(delta / devwin.fontScale);
				widget.scaleHeight = (r.height - delta) / (widget.height * devwin.fontScale);
			}
		}
		panel.doLayout();
		panel.repaint();
	}

	/**
	 * These three helpers take the grid, canvas or page view off a StyledButton or LinkLabel,
	 * giving null for any other source, and the handlers below pick their target with them.
	 */
	static GridView gridOf(Object c)
	{
		if(c instanceof StyledButton)
			return ((StyledButton)c).grid;
		return c instanceof LinkLabel ? ((LinkLabel)c).grid : null;
	}

	static SceneCanvas canvasOf(Object c)
	{
		if(c instanceof StyledButton)
			return ((StyledButton)c).canvas;
		return c instanceof LinkLabel ? ((LinkLabel)c).canvas : null;
	}

	static PageView pageOf(Object c)
	{
		if(c instanceof StyledButton)
			return ((StyledButton)c).page;
		return c instanceof LinkLabel ? ((LinkLabel)c).page : null;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if(source instanceof StyledButton)
		{
			StyledButton b = (StyledButton)source;
			// Only plain buttons, with no grid, canvas, page or frame owner, send a CLICK with
			// their id.
			if(b.grid == null && b.canvas == null && b.page == null && b.frameOwner == null)
				sendCommand("CLICK:IDN=" + b.model.id, 0, true);
		}
		else if(source instanceof ChoiceSlot)
		{
			ChoiceSlot choice = (ChoiceSlot)source;
			if(choice.cell != null)
				choice.cell.parent.owner.commitEdit(true, null);
			else if(!choice.suppressEvents)
				sendCommand("CLICK:IDN=" + choice.model.id + ":LND=" + choice.getSelectedIndex(), 0, true);
		}
		else if(source instanceof CellTextField && ((CellTextField)source).model != null)
			((CellTextField)source).model.parent.owner.commitEdit(true, null);
	}

	public void mousePressed(MouseEvent e)
	{
		Object c = e.getSource();
		if(gridOf(c) != null)
			gridOf(c).handleClick(e.getX(), e.getY(), 0, false, null, null);
		else if(canvasOf(c) != null)
			canvasOf(c).handleMouse(e.getX(), e.getY(), 0, false, null);
	}

	public void mouseReleased(MouseEvent e)
	{
		Object c = e.getSource();
		if(gridOf(c) != null)
			gridOf(c).resetDrag();
		else if(canvasOf(c) != null)
		{
			// The canvas reports its click on release, with the count raised to at least 1; a
			// count of 2 makes a double click, as CanvasTest's DCLICK shows.
			canvasOf(c).handleMouse(e.getX(), e.getY(), Math.max(1, e.getClickCount()), false, null);
			canvasOf(c).applyPendingScroll();
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		Object c = e.getSource();
		if(gridOf(c) != null)
			gridOf(c).handleClick(e.getX(), e.getY(), e.getClickCount(), false, null, null);
		else if(pageOf(c) != null)
		{
			PageView page = pageOf(c);
			sendCommand("CLICK:IDN=" + page.pageId + ":XCO=" + e.getX() + ":YCO=" + e.getY() + ":LND=" + page.hitTest(e.getX(), e.getY()), 0, true);
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		Object c = e.getSource();
		if(gridOf(c) != null)
			gridOf(c).handleHover(e.getX(), e.getY(), false);
		else if(canvasOf(c) != null)
			canvasOf(c).dragScrollbar(e.getX(), e.getY(), false);
	}

	public void mouseMoved(MouseEvent e)
	{
		if(gridOf(e.getSource()) != null)
			gridOf(e.getSource()).handleHover(e.getX(), e.getY(), true);
	}

	public void keyPressed(KeyEvent e)
	{
		// Keys that reach the frame itself are passed on as if from the focused component, so a
		// grid or canvas still receives them.
		Object c = e.getSource() == this ? getFocusOwner() : e.getSource();
		if(gridOf(c) != null)
			gridOf(c).handleKey(e.getKeyCode());
		else if(canvasOf(c) != null)
			canvasOf(c).handleKey(e.getKeyCode());
	}

	public void focusGained(FocusEvent e)
	{
		if(e.getSource() instanceof StyledButton)
			((StyledButton)e.getSource()).focused = true;
		((Component)e.getSource()).repaint();
	}

	public void focusLost(FocusEvent e)
	{
		if(e.getSource() instanceof StyledButton)
			((StyledButton)e.getSource()).focused = false;
		((Component)e.getSource()).repaint();
	}

	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void keyTyped(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		GridView grid = gridOf(e.getSource());
		SceneCanvas canvas = canvasOf(e.getSource());
		// Each notch is one scroll step, so rotation -2 calls scrollUp twice; a grid takes
		// precedence over a canvas.
		for(int i = 0; i < Math.abs(e.getWheelRotation()); i++)
			if(grid != null && e.getWheelRotation() > 0)
				grid.scrollDown();
			else if(grid != null)
				grid.scrollUp();
			else if(canvas != null && e.getWheelRotation() > 0)
				canvas.scrollDown();
			else if(canvas != null)
				canvas.scrollUp();
	}
}
