/*
 * Turns a widget's button into a draggable splitter for a DialogWindow. Mouse events on the button
 * update the owner's shared hoverSplitter and draggedSplitter fields and its resize cursor. Drag
 * points are shifted into layout coordinates and passed to owner.dragSplitter. setPosition sends a
 * programmatic move down the same path by setting both fields around the call and clearing them
 * afterwards.
 */
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;

class DragHandle implements MouseListener, MouseMotionListener {
	static final char HORIZONTAL = 'H';
	static final char VERTICAL = 'V';
	static final char ANCHOR = 'A';
	static final char PLACEHOLDER = 'P';

	DialogWindow owner;
	int index;
	char orientation;
	char axis;
	StyledButton component;
	Widget cell = null;
	int position;

	/**
	 * Registers itself in the owner's splitters array, which starts at five slots and grows by five.
	 */
	public DragHandle(DialogWindow owner, StyledButton component, int index, char orientation, char axis, Widget cell, int position) {
		this.owner = owner;
		this.index = index;
		this.orientation = orientation;
		this.axis = axis;
		this.cell = cell;
		this.position = position;
		this.component = component;
		this.component.panelOwner = this;
		if (this.owner.splitters == null) {
			this.owner.splitters = new DragHandle[5];
		} else if (this.owner.splitterCount == this.owner.splitters.length) {
			this.owner.splitters = Arrays.copyOf(this.owner.splitters, this.owner.splitterCount + 5);
		}
		this.owner.splitters[this.owner.splitterCount++] = this;
		// The component argument is replaced here by the cell's component, which must be a
		// StyledButton or the cast throws. The listeners below are attached only to that button.
		this.component = (StyledButton) this.cell.component;
		this.component.panelOwner = this;
		this.component.setEnabled(false);
		this.component.addMouseListener(this);
		this.component.addMouseMotionListener(this);
		// A position of -1 means no initial placement; otherwise the panel is laid out before the
		// splitter is moved.
		if (this.position != -1) {
			this.owner.panel.doLayout();
			setPosition(this.position);
		}
	}

	public void setPosition(int newPosition) {
		Point pt;
		position = newPosition;
		if (orientation == HORIZONTAL) {
			// Only x (horizontal) or y (vertical) carries the position; the other coordinate is
			// fixed at 99.
			pt = new Point(position, 99);
		} else {
			pt = new Point(99, position);
		}
		// Both fields are set so that dragSplitter treats this handle as the active one, and they
		// are cleared afterwards so that no drag stays recorded.
		owner.hoverSplitter = this;
		owner.draggedSplitter = this;
		owner.dragSplitter(this, pt, true);
		owner.hoverSplitter = null;
		owner.draggedSplitter = null;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent evt) {
		owner.draggedSplitter = this;
		if (orientation == HORIZONTAL) {
			owner.setCursorOn(new Cursor(Cursor.W_RESIZE_CURSOR));
		} else {
			owner.setCursorOn(new Cursor(Cursor.N_RESIZE_CURSOR));
		}
		Point loc = evt.getPoint();
		// The event point is relative to the button; adding the cell's layout origin moves it into
		// layout space, so a point (3,40) in a cell at (200,0) becomes (203,40).
		loc.translate(owner.layout.getCellX(cell), owner.layout.getCellY(cell));
		owner.dragSplitter(this, loc, true);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// The cursor is reset only when a drag was recorded; hoverSplitter is left unchanged.
		if (owner.draggedSplitter != null) {
			owner.setCursorOn(devwin.defaultCursor);
			owner.draggedSplitter = null;
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent evt) {
		owner.hoverSplitter = this;
		if (orientation == HORIZONTAL) {
			owner.setCursorOn(new Cursor(Cursor.W_RESIZE_CURSOR));
		} else {
			owner.setCursorOn(new Cursor(Cursor.N_RESIZE_CURSOR));
		}
	}

	@Override
	public void mouseExited(MouseEvent evt) {
		// The cursor is reset only when this handle is the hovered one and no drag is in progress,
		// so leaving the button mid-drag keeps the resize cursor.
		if ((((owner.hoverSplitter != null) && (owner.hoverSplitter == this)) && (owner.draggedSplitter == null))) {
			owner.hoverSplitter = null;
			owner.setCursorOn(devwin.defaultCursor);
		}
	}

}
