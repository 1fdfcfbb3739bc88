/*
 * Places and sizes the controls (slots) of dialog windows and lays out windows nested in a grid of
 * rows and columns. Slot positions are kept in units that are multiplied by devwin.fontScale only
 * when a Swing component's bounds are set. applyLayoutCommand reads the grid shape, weights and
 * cells; for "doit" it calls computeLayout to measure the grid bottom-up, then computeRowOffsets,
 * layoutChildren and relayout. relayout spreads spare space by weight and recurses into nested
 * grids. setChildVisible reruns the same chain of calls after a child is shown or hidden, and
 * AutoFitPanel.layoutBusy is set true around each top-level relayout call.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

class SlotLayout {

/**
 * Alignment and size codes lie far above any pixel value, so one int parameter can hold either a
 * code or a plain coordinate. alignedPosition also reads their negations as the same alignment
 * taken from the far edge.
 */
static final int FILL = 100001;
static final int CENTER = 100002;
static final int THIRD = 100003;
static final int QUARTER = 100004;
static final int LEFT = 100005;
static final int KEEP = 100006;
static final int MOUSE_X = 100007;
static final int MOUSE_Y = 100008;
static final int SPACING_LARGE = 100;
static final int SPACING_MEDIUM = 1000;
static final int SPACING_SMALL = 10000;
static final int START = 0;
static final int END = 1;
static final int OFFSET_A = 2;
static final int OFFSET_B = 0;
static final int OFFSET_C = 1;

/**
 * Writes one slot's x, y, width and height into the first element of each array and returns true,
 * or prints a message and returns false. Id 0 gives the window's own bounds and id -1 the screen
 * size.
 */
static boolean getSlotBounds(DialogWindow dw, int id, int[] p_x, int[] p_y, int[] p_width, int[] p_height) {
    if (id == 0) {
        Rectangle r = dw.getBounds();
        p_x[0] = r.x;
        p_y[0] = r.y;
        p_width[0] = r.width;
        p_height[0] = r.height;
        BoundsHelper.scaleRect(r);
        return (true);
    }
    // Screen size, divided by fontScale into the unscaled units that setSlotBounds later
    // multiplies back. With a 1920 × 1080 screen and fontScale 1.5 the result is 1280 × 720.
    if (id == -1) {
        p_y[0] = 0;
        p_x[0] = 0;
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        p_height[0] = dim.height;
        p_width[0] = dim.width;
        p_width[0] /= devwin.fontScale;
        p_height[0] /= devwin.fontScale;
        return (true);
    }
    // Any other id is looked up among the controls and needs a Widget with a component.
    int idx = dw.indexOfControl(id);
    if (idx == -1) {
        System.out.println("**getSlotPos error id=" + id);
        return (false);
    }
    Widget widget = (Widget) (dw.controlModel.cells.elementAt(idx));
    Component component = widget.component;
    if (component == null) {
        System.out.println("**getSlotPos no component at " + idx + " for id=" + id);
        return (false);
    }
    Rectangle r = component.getBounds();
    // An all-zero rectangle is taken to mean the component has not been placed yet, so the
    // widget's own layout fills r instead.
    if (r.width == 0 && r.height == 0 && r.x == 0 && r.y == 0) {
        widget.layoutInto(r);
    }
    BoundsHelper.scaleRect(r);
    p_x[0] = r.x;
    p_y[0] = r.y;
    p_width[0] = r.width;
    p_height[0] = r.height;
    return (true);
}

/**
 * Moves and resizes one slot. The rectangle is updated in three places: the component in pixels,
 * dw.layout, and the widget's fields in unscaled units. Returns false when the id is unknown.
 */
static boolean setSlotBounds(DialogWindow dw, int id, int x, int y, int width, int height) {
    int idx = dw.indexOfControl(id);
    if (idx == -1) {
        System.out.println("changeSlotPos error id=" + id);
        return (false);
    }
    Widget widget;
    widget = (Widget) (dw.controlModel.cells.elementAt(idx));
    Rectangle r = widget.component.getBounds();
    if (r.width == 0 && r.height == 0 && r.x == 0 && r.y == 0) widget.layoutInto(r);
    BoundsHelper.scaleRect(r);
    // values beyond +/-32000 are offsets relative to the current position
    if (x == KEEP) r.x = r.x; else if (x > 32000) r.x += x - 32000; else if (x >= 0) r.x = x; else if (x < -32000) r.x += x + 32000;
    // y follows the same rule as x. For example, 32010 moves the slot down 10 and -32010 moves it
    // up 10. A value from -32000 to -1 leaves y unchanged, which is why callers pass -1 to resize
    // a slot in place.
    if (y == KEEP) r.y = r.y; else if (y > 32000) r.y += y - 32000; else if (y >= 0) r.y = y; else if (y < -32000) r.y += y + 32000;
    // Sizes have no offset form, and any negative value other than the codes leaves the size as it
    // is.
    if (width == KEEP) r.width = r.width; else if (width >= 0) r.width = width;
    if (height == KEEP) r.height = r.height; else if (height >= 0) r.height = height;
    // Only the component gets scaled pixels. With fontScale 1.5, a slot at x 10 and width 40 gets
    // pixel x 15 and width 60.
    Rectangle rr = new Rectangle((int) (r.x * devwin.fontScale), (int) (r.y * devwin.fontScale), (int) (r.width * devwin.fontScale), (int) (r.height * devwin.fontScale));
    widget.component.setBounds(rr);
    dw.layout.setInnerBounds(r);
    widget.x = r.x;
    widget.y = r.y;
    widget.width = r.width;
    widget.height = r.height;
    widget.component.validate();
    // An LED group tied to this id, if any, is validated too so it follows the new bounds.
    PageView lg = dw.findLedGroup(id);
    if (lg != null) lg.component.validate();
    return (true);
}

/**
 * Climbs through enclosing grids whose slotId is nonzero, clearing pendingIndex on each window
 * passed, and returns the outermost one. When the walk below reaches a grid whose grandparent is a
 * top-level window, the root is marked dirty and that window's vertical scroll bar is reset to the
 * top.
 */
static DialogWindow findModalRoot(DialogWindow dw) {
    DialogWindow top;
    top = dw;
    // Climbs while the parent is a grid (childCount nonzero) with a nonzero slotId, so the walk
    // stops below a top-level window or a window that is not a grid.
    while (top.parent != null && !(top.parent.childCount == 0 || top.parent.slotId == 0)) {
        top.pendingIndex = 0;
        top = top.parent;
    }
    dw = top;
    // From the root found above, walks up through grid windows looking for one whose grandparent
    // has slotId 0.
    while (dw.childCount != 0) {
        if (dw.parent == null) break;
        // This condition holds when dw.parent.parent exists and has slotId 0.
        if (!(dw.parent == null || dw.parent.parent == null || dw.parent.parent.slotId != 0)) {
            top.dirty = true;
            System.out.println("Modal parent for mp with n_kids=" + top.childCount + " vbar.isVisible=" + (dw.parent.parent.vScroll.isVisible()));
            if (dw.parent.parent.vScroll != null && dw.parent.parent.vScroll.isVisible()) dw.parent.parent.vScroll.setValue(0);
            break;
        }
        dw = dw.parent;
    }
    return top;
}

/**
 * Shows (visible 1) or hides (visible 0) the child window in slot id, then resizes its row and
 * column and every enclosing grid. Other values of visible, or a child already in the requested
 * state, change nothing. Returns at once while dw has no computed columns.
 */
static void setChildVisible(DialogWindow dw, int id, int visible) {
    if (dw.columnLefts == null) return;
    // Called only for its side effects: it clears pendingIndex on the enclosing grids and may mark
    // the root dirty and scroll it to the top.
    findModalRoot(dw);
    DialogWindow changed_child = null;
    // Finds the first child in slot id and records it as changed_child only when its component's
    // visibility actually flipped.
    for (int i = 0; i < dw.children.size(); i++) {
        DialogWindow child = (DialogWindow) dw.children.elementAt(i);
        if (child == null || child.slotId != id) continue;
        Component comp = getSlotComponent(child.parent, child.slotId);
        if (visible == 0 && comp.isVisible()) {
            comp.setVisible(false);
            changed_child = child;
            break;
        } else {
            if (visible == 1 && !comp.isVisible()) {
                comp.setVisible(true);
                changed_child = child;
                break;
            }
        }
        // Only the first child whose slotId matches is looked at, whether or not its
        // visibility changed.
        break;
    }
    // From here on, only the changed child's row and column are re-measured.
    if (changed_child == null) return;
    int max_height = 0;
    int max_width = 0;
    // Re-measures the changed row from the visible children in it, and the changed column the same
    // way.
    for (int i = 0; i < dw.children.size(); i++) {
        DialogWindow child = (DialogWindow) dw.children.elementAt(i);
        Component comp = getSlotComponent(child.parent, child.slotId);
        if (comp == null) continue;
        // Only visible children in the changed row or column count.
        if (child.gridRow == changed_child.gridRow && comp.isVisible()) {
            if (child.layoutHeight > max_height) max_height = child.layoutHeight;
        }
        if (child.gridColumn == changed_child.gridColumn && comp.isVisible()) {
            if (child.layoutWidth > max_width) max_width = child.layoutWidth;
        }
    }
    // -1 marks a row or column with no visible child. computeRowSizes clears only positive
    // entries, so the mark stays, and computeRowOffsets and layoutChildren skip it until a child
    // there is shown again.
    if (max_height <= 0) dw.rowHeights[changed_child.gridRow] = -1; else dw.rowHeights[changed_child.gridRow] = max_height;
    if (max_width <= 0) dw.columnWidths[changed_child.gridColumn] = -1; else dw.columnWidths[changed_child.gridColumn] = max_width;
    computeRowSizes(dw);
    computeRowOffsets(dw);
    layoutChildren(dw);
    DialogWindow child = dw;
    // Repeats the measure, place and apply steps on each enclosing window while its parent is a
    // grid. child ends as the outermost window reached.
    while (child.parent != null && child.parent.childCount != 0) {
        child = child.parent;
        computeRowSizes(child);
        computeRowOffsets(child);
        layoutChildren(child);
    }
    if (child.columnLefts == null || child.columnWidths == null) return;
    // Full size of the outermost window reached: the far edge of its last used column and row.
    int newLayoutX = child.columnLefts[child.lastColumn] + child.columnWidths[child.lastColumn];
    int newLayoutY = child.rowTops[child.lastRow] + child.rowHeights[child.lastRow];
    child.layoutWidth = newLayoutX;
    child.layoutHeight = newLayoutY;
    // When the grandparent is a top-level window, the grid is laid out to its own measured size.
    // Otherwise it is fitted to the current size of its slot in the parent, and its bounds are
    // then reset to the grid's extent.
    if (child.parent != null && child.parent.parent != null && child.parent.parent.slotId == 0) {
        AutoFitPanel.layoutBusy = true;
        relayout(child, newLayoutX, newLayoutY, true);
        AutoFitPanel.layoutBusy = false;
    } else {
        AutoFitPanel.layoutBusy = true;
        int[] p_x = new int[1];
        int[] p_y = new int[1];
        int[] p_width = new int[1];
        int[] p_height = new int[1];
        getSlotBounds(child.parent, child.slotId, p_x, p_y, p_width, p_height);
        relayout(child, p_width[0], p_height[0], true);
        child.layout.bounds.width = child.columnLefts[child.lastColumn] + child.columnWidths[child.lastColumn];
        child.layout.bounds.height = child.rowTops[child.lastRow] + child.rowHeights[child.lastRow];
        AutoFitPanel.layoutBusy = false;
        child.panel.resizeListener.componentResized(null);
    }
}

/**
 * Positions and sizes a window inside a reference area. A top-level window (slotId 0) uses the
 * screen with a margin of one tenth of each side. A nested window uses its slot's component with a
 * 2 pixel margin and zero extras.
 */
static void placeWindow(DialogWindow dw, int xpos, int ypos, int wid, int hgt) {
    int my_bw;
    int my_bh;
    double dw_cx;
    double dw_cy;
    if (dw.slotId == 0) {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        dw_cy = dim.getHeight();
        my_bh = ((int) dw_cy) / 10;
        dw_cx = dim.getWidth();
        my_bw = ((int) dw_cx) / 10;
    } else {
        DialogWindow parent = dw.parent;
        int idx = parent.controlModel.indexOfCell(dw.slotId);
        Widget widget = (Widget) (parent.controlModel.cells.elementAt(idx));
        dw_cx = widget.component.getWidth();
        my_bw = 2;
        dw_cy = widget.component.getHeight();
        my_bh = 2;
        dw.layout.extraWidth = 0;
        dw.layout.extraHeight = 0;
    }
    // The pointer location is read even when no mouse code is used.
    Point mousePos = MouseInfo.getPointerInfo().getLocation();
    Rectangle r = new Rectangle(dw.layout.bounds);
    int new_x;
    int new_y;
    int new_width;
    int new_height;
    // KEEP keeps the current value and LEFT uses the margin. CENTER centers only when the size is
    // KEEP: with height 1080 and window height 400, y = (1080 - 400) / 2 = 340. Either mouse code
    // places the window at the pointer, and any other value is taken as a coordinate.
    if (xpos == KEEP) new_x = r.x; else if (xpos == LEFT) new_x = my_bw; else if (xpos == CENTER && wid == KEEP) new_x = (((int) dw_cx) - r.width) / 2; else if (xpos == MOUSE_X || xpos == MOUSE_Y) new_x = mousePos.x; else new_x = xpos;
    if (ypos == KEEP) new_y = r.y; else if (ypos == LEFT) new_y = my_bh; else if (ypos == CENTER && hgt == KEEP) new_y = (((int) dw_cy) - r.height) / 2; else if (ypos == MOUSE_X || ypos == MOUSE_Y) new_y = mousePos.y; else new_y = ypos;
    // FILL spans the area less a margin on each side. On a 1920-wide screen the margin is 192, so
    // the width is 1920 - 384 = 1536.
    if (wid == KEEP) new_width = r.width; else if (wid == FILL) new_width = ((int) dw_cx) - my_bw * 2; else new_width = wid;
    if (hgt == KEEP) new_height = r.height; else if (hgt == FILL) new_height = ((int) dw_cy) - my_bh * 2; else new_height = hgt;
    // With MOUSE_X as xpos the right edge lands at the pointer; MOUSE_Y as ypos puts the bottom
    // edge there.
    if (xpos == MOUSE_X) new_x -= new_width;
    if (ypos == MOUSE_Y) new_y -= new_height;
    // Extras are added to the stored size; for a nested window they were zeroed above.
    dw.layout.bounds.height = new_height + dw.layout.extraHeight;
    dw.layout.bounds.width = new_width + dw.layout.extraWidth;
    dw.layout.bounds.x = new_x;
    dw.layout.bounds.y = new_y;
    // A top-level window is packed, moved and sent an ACTION_EVENT. A nested window has its slot
    // in the parent grid updated, then its panel is resized and laid out.
    if (dw.slotId == 0) {
        dw.panel.invalidate();
        dw.pack();
        dw.setLocation(new_x, new_y);
        dw.postEvent(new Event(dw, Event.ACTION_EVENT, dw));
    } else {
        if (dw.parent.childCount != 0) {
            int[] p_x = new int[1];
            int[] p_y = new int[1];
            int[] p_width = new int[1];
            int[] p_height = new int[1];
            getSlotBounds(dw.parent, dw.slotId, p_x, p_y, p_width, p_height);
            // The slot is set to its current position plus the margin, with the new size.
            setSlotBounds(dw.parent, dw.slotId, p_x[0] + my_bw, p_y[0] + my_bh, dw.layout.bounds.width, dw.layout.bounds.height);
        }
        if (dw.useBorder) {
            dw.useBorder = true;
            dw.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            dw.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }
        // The panel is sized before doLayout and pack so that both work from the new bounds.
        dw.panel.setSize(dw.layout.bounds.width, dw.layout.bounds.height);
        dw.panel.doLayout();
        dw.pack();
        dw.panel.resizeListener.componentResized(null);
    }
}

// resolves an alignment code or a plain coordinate into a start position within parent_size
static int alignedPosition(int pos, int size, int parent_size, boolean recompute) {
    // When recompute is false, the width is first resolved by alignedSize so a FILL-style width
    // becomes a real number. alignedSize is then called with recompute true, which stops the two
    // methods from calling each other again.
    int start_pos;
    int local_width;
    local_width = size;
    start_pos = pos;
    // LEFT starts at 0, and -LEFT ends flush with the far edge. The third and quarter codes center
    // the slot on a one-third, two-thirds, one-quarter or three-quarter line. For example, parent
    // 300 with width 60: CENTER gives 150 - 30 = 120, and THIRD gives 100 - 30 = 70.
    if (pos == LEFT) start_pos = 0; else if (pos == -LEFT) {
        if (!recompute) local_width = alignedSize(pos, size, parent_size, true);
        start_pos = parent_size - local_width;
    } else if (pos == CENTER || pos == -CENTER) {
        if (!recompute) local_width = alignedSize(pos, size, parent_size, true);
        start_pos = (parent_size / 2 - local_width / 2);
    } else if (pos == THIRD) {
        if (!recompute) local_width = alignedSize(pos, size, parent_size, true);
        start_pos = (parent_size / 3) - local_width / 2;
    } else if (pos == -THIRD) {
        if (!recompute) local_width = alignedSize(pos, size, parent_size, true);
        start_pos = (2 * parent_size / 3) - local_width / 2;
    } else if (pos == QUARTER) {
        if (!recompute) local_width = alignedSize(pos, size, parent_size, true);
        start_pos = (parent_size / 4) - local_width / 2;
    } else if (pos == -QUARTER) {
        if (!recompute) local_width = alignedSize(pos, size, parent_size, true);
        start_pos = (3 * parent_size / 4) - local_width / 2;
    } else if (pos < 0) {
        if (!recompute) local_width = alignedSize(pos, size, parent_size, true);
        // Any other negative pos is the gap between the slot's far edge and the parent's far edge.
        // With parent 300, width 60 and pos -10, the start is 300 - 10 - 60 = 230.
        start_pos = parent_size + pos - local_width;
    }
    return start_pos;
}

// resolves a size code or a plain size; negative sizes are measured from the far edge
static int alignedSize(int pos, int size, int parent_size, boolean recompute) {
    // Size codes split what is left after the start position. For example, start 100 in parent 300
    // gives FILL 200, CENTER 100, THIRD 66 and QUARTER 50, all by integer division.
    int width;
    int start_pos;
    width = size;
    start_pos = pos;
    if (width == FILL) {
        if (!recompute) start_pos = alignedPosition(pos, size, parent_size, true);
        width = parent_size - start_pos;
    } else if (width == CENTER) {
        if (!recompute) start_pos = alignedPosition(pos, size, parent_size, true);
        width = (parent_size - start_pos) / 2;
    } else if (width == THIRD) {
        if (!recompute) start_pos = alignedPosition(pos, size, parent_size, true);
        width = (parent_size - start_pos) / 3;
    } else if (width == QUARTER) {
        if (!recompute) start_pos = alignedPosition(pos, size, parent_size, true);
        width = (parent_size - start_pos) / 4;
    } else if (size < 0) {
        // A negative size leaves that gap before the far edge. With pos 20, size -10 and parent
        // 300 the width is 300 - 20 - 10 = 270.
        width = parent_size - pos + size;
    }
    return width;
}

/**
 * Vertical twin of alignedPosition with the same rules; addSlot uses it for the top coordinate.
 */
static int alignedPositionAlt(int pos, int size, int parent_size, boolean recompute) {
    int start_pos;
    int local_width;
    local_width = size;
    start_pos = pos;
    if (pos == LEFT) start_pos = 0; else if (pos == -LEFT) {
        if (!recompute) local_width = alignedSizeAlt(pos, size, parent_size, true);
        start_pos = parent_size - local_width;
    } else if (pos == CENTER || pos == -CENTER) {
        if (!recompute) local_width = alignedSizeAlt(pos, size, parent_size, true);
        start_pos = (parent_size / 2 - local_width / 2);
    } else if (pos == THIRD) {
        if (!recompute) local_width = alignedSizeAlt(pos, size, parent_size, true);
        start_pos = (parent_size / 3) - local_width / 2;
    } else if (pos == -THIRD) {
        if (!recompute) local_width = alignedSizeAlt(pos, size, parent_size, true);
        start_pos = (2 * parent_size / 3) - local_width / 2;
    } else if (pos == QUARTER) {
        if (!recompute) local_width = alignedSizeAlt(pos, size, parent_size, true);
        start_pos = (parent_size / 4) - local_width / 2;
    } else if (pos == -QUARTER) {
        if (!recompute) local_width = alignedSizeAlt(pos, size, parent_size, true);
        start_pos = (3 * parent_size / 4) - local_width / 2;
    } else if (pos < 0) {
        if (!recompute) local_width = alignedSizeAlt(pos, size, parent_size, true);
        start_pos = parent_size + pos - local_width;
    }
    return start_pos;
}

/**
 * Vertical twin of alignedSize with the same rules; addSlot uses it for the height.
 */
static int alignedSizeAlt(int pos, int size, int parent_size, boolean recompute) {
    int width;
    int start_pos;
    width = size;
    start_pos = pos;
    if (width == FILL) {
        if (!recompute) start_pos = alignedPositionAlt(pos, size, parent_size, true);
        width = parent_size - start_pos;
    } else if (width == CENTER) {
        if (!recompute) start_pos = alignedPositionAlt(pos, size, parent_size, true);
        width = (parent_size - start_pos) / 2;
    } else if (width == THIRD) {
        if (!recompute) start_pos = alignedPositionAlt(pos, size, parent_size, true);
        width = (parent_size - start_pos) / 3;
    } else if (width == QUARTER) {
        if (!recompute) start_pos = alignedPosition(pos, size, parent_size, true);
        width = (parent_size - start_pos) / 4;
    } else if (size < 0) {
        width = parent_size - pos + size;
    }
    return width;
}

/**
 * Removes the slot with slot_id from dw, along with any LED group page tied to it and any child
 * window it holds. Unknown ids are ignored.
 */
static void removeSlot(DialogWindow dw, int slot_id) {
    int idx = dw.indexOfControl(slot_id);
    if (idx == -1) return;
    // The first LED group with a matching pageId is dropped by shifting the later entries down one
    // place.
    for (int i = 0; i < dw.ledGroupCount; i++) {
        if (dw.ledGroups[i].pageId != slot_id) continue;
        for (int j = i + 1; j < dw.ledGroupCount; j++) {
            dw.ledGroups[j - 1] = dw.ledGroups[j];
        }
        dw.ledGroupCount--;
        break;
    }
    Widget widget = (Widget) (dw.controlModel.cells.elementAt(idx));
    // The cell and the panel component are removed at the same index, so this relies on cells and
    // panel children being kept in the same order, as addSlot adds them.
    dw.controlModel.cells.remove(idx);
    dw.getControl(idx);
    dw.panel.remove(idx);
    widget.component = null;
    // A slot that holds a child window is unlinked before that window is closed.
    if (widget.parent != null) {
        DialogWindow dw2 = widget.parent;
        widget.parent = null;
        dw2.closeWindow();
    }
    dw.panel.doLayout();
    dw.pack();
    dw.panel.repaint();
}

/**
 * Adds a control of slot_type to dw, placed from position and size specs that may be codes. A
 * nested window is grown to fit the new control.
 */
static void addSlot(DialogWindow dw, int slot_type, int slot_id, int leftSpec, int topSpec, int widthSpec, int heightSpec, int style, String text) {
    boolean moved = false;
    int dialog_width;
    int dialog_height;
    // The specs are resolved against the dialog's scaled bounds plus its extras.
    Rectangle r = new Rectangle(dw.layout.bounds);
    int save_extraWidth = dw.layout.extraWidth;
    int save_extraHeight = dw.layout.extraHeight;
    BoundsHelper.scaleRect(r);
    dialog_width = r.width + save_extraWidth;
    dialog_height = r.height + save_extraHeight;
    // Horizontal specs use alignedPosition and alignedSize, vertical ones the Alt twins. end_x and
    // end_y hold a width and a height, not far edges.
    int start_x = alignedPosition(leftSpec, widthSpec, dialog_width, false);
    int start_y = alignedPositionAlt(topSpec, heightSpec, dialog_height, false);
    int end_x = alignedSize(leftSpec, widthSpec, dialog_width, false);
    int end_y = alignedSizeAlt(topSpec, heightSpec, dialog_height, false);
    r = new Rectangle(start_x, start_y, end_x, end_y);
    dw.layout.setInnerBounds(r);
    // The widget goes into controlModel.cells before its component is added to the panel, keeping
    // the two in the same order for removeSlot.
    Widget widget = new Widget(slot_type, slot_id, r.x, r.y, r.width, r.height, text, style, 1, false);
    widget.owner = dw;
    dw.controlModel.cells.add(widget);
    // Types handled: 3 button, 4 link label, 5 text field, 7 and 13 choice, 8 list, 12 titled
    // etched panel. For any other type the widget is stored with no component.
    switch(slot_type) {
        // A button with empty text gets decoration; addGridSlots uses this for its cells and
        // separator lines.
        case 3:
            StyledButton but = new StyledButton(dw, widget);
            AppSupport.addToGroup(dw.group, but);
            if (text.equals("")) moved = true;
            but.hasDecoration = moved;
            dw.panel.add(but);
            break;
        // A link label is made active when either size spec is FILL.
        case 4:
            LinkLabel ll = new LinkLabel(dw, widget);
            AppSupport.addToGroup(dw.group, ll);
            if (widthSpec == FILL || heightSpec == FILL) moved = true;
            ll.active = moved;
            dw.panel.add(ll);
            break;
        case 5:
            CellTextField text_field = new CellTextField(dw, widget);
            dw.panel.add(text_field);
            break;
        // Type 13 is stored as type 7 with enabled set, so later code sees an ordinary choice.
        case 7:
        case 13:
            if (slot_type == 13) {
                widget.type = 7;
                widget.enabled = true;
            }
            ChoiceSlot cs = new ChoiceSlot(dw, widget);
            dw.panel.add(cs);
            break;
        case 8:
            ListSlot ls = new ListSlot(dw, widget);
            dw.panel.add(ls);
            break;
        case 12:
            TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            tb.setTitle(widget.text);
            tb.setTitleFont(devwin.labelFont);
            tb.setTitleColor(Color.black);
            JPanel jp = new JPanel();
            AppSupport.addToGroup(dw.group, jp);
            jp.setBorder(tb);
            widget.component = jp;
            dw.panel.add(jp);
            break;
    }
    // Only a nested window grows its bounds to fit the new control. With fontScale 1.25, start 200
    // and width 80 reach 250 + 100 = 350, so a width of 300 grows to 350.
    if (dw.slotId != 0) {
        boolean resize = false;
        int scaled_x = (int) (start_x * devwin.fontScale);
        int scaled_y = (int) (start_y * devwin.fontScale);
        int scaled_width = (int) (end_x * devwin.fontScale);
        int scaled_height = (int) (end_y * devwin.fontScale);
        if (scaled_x + scaled_width > dw.layout.bounds.width) {
            dw.controlModel.width = dw.layout.bounds.width = scaled_x + scaled_width;
            resize = true;
        }
        if (scaled_y + scaled_height > dw.layout.bounds.height) {
            dw.controlModel.height = dw.layout.bounds.height = scaled_y + scaled_height;
            resize = true;
        }
        if (resize) {
            if (dw.useBorder) {
                dw.useBorder = true;
                dw.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                dw.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            }
            dw.panel.setSize(dw.layout.bounds.width, dw.layout.bounds.height);
        }
    }
    dw.panel.doLayout();
    dw.pack();
    dw.panel.resizeListener.componentResized(null);
}

/**
 * Fills dw with a rows × column_count grid of buttons, numbered from base_id row by row, and
 * optional separator lines numbered from 10000. rows and column_count must be at least 1 or the
 * divisions below fail.
 */
static void addGridSlots(DialogWindow dw, int base_id, int rows, int column_count, int draw_lines, int button_type, int line_type, int gap_h, int gap_v) {
    // Cells are 1 pixel apart, or 5 when lines are drawn, to leave room for them.
    int horiz_gap = 1;
    int vert_gap = 1;
    int line_count = 0;
    int button_count = 0;
    if (draw_lines != 0) {
        horiz_gap = 5;
        vert_gap = 5;
    }
    // A nested window with no bounds yet takes them from its control model's origin and size.
    if (dw.layout.bounds.width <= 0 && dw.layout.bounds.height <= 0 && dw.layout.bounds.x <= 0 && dw.layout.bounds.y <= 0 && dw.slotId != 0) {
        dw.layout.bounds = new Rectangle(dw.controlModel.originX, dw.controlModel.originY, dw.controlModel.width, dw.controlModel.height);
        dw.layout.applyExtras(dw.layout.bounds);
    }
    Rectangle r = new Rectangle(dw.layout.bounds);
    int save_extraWidth = dw.layout.extraWidth;
    int save_extraHeight = dw.layout.extraHeight;
    dw.layout.getInnerBounds(r);
    BoundsHelper.clampRect(r, 6, 13);
    int dialog_width = r.width + save_extraWidth;
    int dialog_height = r.height + save_extraHeight;
    // For example, width 400, 4 columns and gap 5 leave 400 - 15 = 385, so each cell is 96 wide.
    int available_width = dialog_width - (column_count - 1) * horiz_gap;
    int cell_height = (dialog_height - (rows - 1) * vert_gap) / rows;
    int cell_width = available_width / column_count;
    int cy = 0;
    // gap_h and gap_v are shared as margins inside each cell. With gap_h 40 and 4 columns, col_gap
    // is 5: each button starts 3 into its cell (5 - 5 / 2) and is 91 wide.
    int col_gap = gap_h / (column_count * 2);
    int row_gap = gap_v / (rows * 2);
    for (int i = 0; i < rows; i++) {
        int cx = 0;
        for (int j = 0; j < column_count; j++) {
            addSlot(dw, 3, base_id + button_count, cx + col_gap - col_gap / 2, cy + row_gap - row_gap / 2, cell_width - col_gap, cell_height - row_gap, button_type, "");
            button_count++;
            // separator lines get ids from 10000 upwards
            if (draw_lines == 1 && j < column_count - 1) {
                // Mode 1: a vertical line after each cell except the last in the row.
                addSlot(dw, 3, 10000 + line_count, cx + cell_width, cy, horiz_gap, cell_height, line_type, "");
                line_count++;
            }
            // Mode 2: a horizontal line under each cell except in the last row.
            if (draw_lines == 2 && i < rows - 1) {
                addSlot(dw, 3, 10000 + line_count, cx, cy + cell_height, cell_width, vert_gap, line_type, "");
                line_count++;
            }
            cx += (cell_width + horiz_gap);
            // Mode 2, last row: vertical lines that run from the top to the bottom of the grid
            // between columns.
            if (draw_lines == 2 && i == rows - 1 && j < column_count - 1) {
                addSlot(dw, 3, 10000 + line_count, cx - horiz_gap, 0, horiz_gap, cy + cell_height, line_type, "");
                line_count++;
            }
        }
        // Mode 1: after each row except the last, a horizontal line across the full width.
        if (draw_lines == 1 && i < rows - 1) {
            addSlot(dw, 3, 10000 + line_count, 0, cy + cell_height, cx - horiz_gap, vert_gap, line_type, "");
            line_count++;
        }
        cy += (cell_height + vert_gap);
    }
}

/**
 * Stores a grid's shape and title and clears everything computed from them. relayout and
 * setChildVisible do nothing until computeLayout rebuilds the arrays. dw.parent must not be null.
 */
static void setLayoutParams(DialogWindow dw, int nrows, int ncols, int n_kids, String caption) {
    // Resetting to no rows, columns or children also drops a trailing child with slotId 0.
    if (n_kids == 0 & (nrows == -1) & (ncols == -1)) {
        if (dw.children.size() > 0) {
            DialogWindow lastChild = (DialogWindow) (dw.children.elementAt(dw.children.size() - 1));
            if (lastChild.slotId == 0) dw.children.remove(dw.children.size() - 1);
        }
    }
    dw.savedTitle = caption;
    dw.rowCount = nrows;
    dw.columnCount = ncols;
    dw.childCount = n_kids;
    dw.pageIndex = 0;
    dw.slotPos = 0;
    dw.lastColumn = 0;
    dw.lastRow = 0;
    dw.weight = 0;
    dw.rowTops = null;
    dw.columnLefts = null;
    dw.rowHeights = null;
    dw.columnWidths = null;
    dw.weights = null;
    // The host control goes back to its default size before the parent's resize listener runs.
    dw.hostControl.width = dw.hostControl.defaultWidth;
    dw.hostControl.height = dw.hostControl.defaultHeight;
    dw.parent.panel.resizeListener.componentResized(null);
}

/**
 * Sizes the window so its bottom meets the bottom of the below_id control and its right side meets
 * the right edge of the right_id control. Nothing changes if either id is unknown.
 */
static void setWindowSizeFromSlots(DialogWindow dw, int below_id, int right_id) {
    int idx;
    idx = dw.indexOfControl(below_id);
    if (idx == -1) {
        System.out.println("setWindowSize error id=" + below_id);
        return;
    }
    int idx2;
    idx2 = dw.indexOfControl(right_id);
    if (idx2 == -1) {
        System.out.println("setWindowSize error id=" + right_id);
        return;
    }
    Component comp = dw.getControl(idx);
    Component comp2 = dw.getControl(idx2);
    dw.setResizeLocked(true);
    Rectangle r;
    r = comp.getBounds();
    Rectangle r2 = comp2.getBounds();
    dw.layout.bounds.height = r.y + r.height;
    // On Windows the height is 15 less.
    if (devwin.isWindows) dw.layout.bounds.height = dw.layout.bounds.height - 15;
    dw.layout.bounds.width = r2.x + r2.width;
    dw.panel.invalidate();
    dw.pack();
    dw.doLayout();
}

/**
 * Sets the text or label of a slot's component, chosen by its type. Returns false when the id has
 * no component or the type isn't handled.
 */
static boolean setText2(DialogWindow dw, int id, String text) {
    Component comp = getSlotComponent(dw, id);
    if (comp == null) {
        System.out.println("setText:: error id=" + id + " text=[" + text + "]");
        return (false);
    }
    if (comp instanceof LinkLabel) ((LinkLabel) comp).setText(text); else if (comp instanceof CellTextField) {
        ((CellTextField) comp).setText(text);
    } else if (comp instanceof JTextField) {
        ((JTextField) comp).setText(text);
    } else if (comp instanceof CellScrollPane) {
        ((CellScrollPane) comp).textArea.setText(text);
    } else if (comp instanceof StyledButton) {
        ((StyledButton) comp).setLabel(text);
    } else if (comp instanceof JCheckBox) {
        ((JCheckBox) comp).setLabel(text);
    } else if (comp instanceof JRadioButton) {
        ((JRadioButton) comp).setLabel(text);
    } else {
        System.out.println("setText: bad component class)" + id);
        return (false);
    }
    return (true);
}

/**
 * Reads the text, label or selected choice of a slot's component. Returns "" when the id has no
 * component and "Er:getText" for types it doesn't handle.
 */
static String getText2(DialogWindow dw, int id) {
    Component comp = getSlotComponent(dw, id);
    if (comp == null) {
        System.out.println("getText:: error id=" + id);
        return ("");
    }
    String result = "";
    if (comp instanceof LinkLabel) result = ((LinkLabel) comp).getText(); else if (comp instanceof CellTextField) {
        result = ((CellTextField) comp).getText();
    } else if (comp instanceof JTextField) {
        result = ((JTextField) comp).getText();
    } else if (comp instanceof CellScrollPane) {
        // Newlines become backticks so that a multi-line text area gives one line.
        result = ((CellScrollPane) comp).textArea.getText().replace('\n', '`');
    } else if (comp instanceof StyledButton) {
        result = ((StyledButton) comp).getLabel();
    } else if (comp instanceof JCheckBox) {
        result = ((JCheckBox) comp).getLabel();
    } else if (comp instanceof JRadioButton) {
        result = ((JRadioButton) comp).getLabel();
    } else if (comp instanceof ChoiceSlot) {
        result = (String) (((ChoiceSlot) comp).getSelectedItem());
    } else {
        result = "Er:getText";
    }
    // An empty result is replaced by the owner's emptyMarker, so an empty text is never returned
    // for a found component.
    if (result.equals("")) result = dw.owner.emptyMarker;
    return (result);
}

static Component getSlotComponent(DialogWindow dw, int id) {
    int i = dw.indexOfControl(id);
    if (i != -1) return (dw.getControl(i));
    return null;
}

/**
 * Measures a leaf window from the right and bottom edges of its controls, plus 4. The width and
 * height are returned in the first array elements.
 */
static void getContentSize(DialogWindow dw, int[] p_width, int[] p_height) {
    int max_x = 0;
    int max_y = 0;
    for (int i = 0; i < dw.controlModel.cells.size(); i++) {
        Widget widget = (Widget) (dw.controlModel.cells.elementAt(i));
        int right = widget.x + widget.width;
        if (right > max_x) max_x = right;
        int bottom = widget.y + widget.height;
        // Type 7 controls (choices) don't add to the height.
        if ((bottom > max_y) && widget.type != 7) max_y = bottom;
    }
    Rectangle r = new Rectangle(0, 0, max_x + 4, max_y + 4);
    BoundsHelper parentLayout = dw.parent.layout;
    BoundsHelper.clampRect(r, 6, 13);
    // When no control reaches past x 0, for example when there are no cells, the size of the
    // window's slot in its parent is used instead.
    if (max_x == 0) {
        int[] p_x = new int[1];
        int[] p_y = new int[1];
        int[] p_width2 = new int[1];
        int[] p_height2 = new int[1];
        getSlotBounds(dw.parent, dw.slotId, p_x, p_y, p_width2, p_height2);
        r.width = p_width2[0];
        r.height = p_height2[0];
    }
    p_width[0] = r.width;
    p_height[0] = r.height;
}

/**
 * Re-measures each used row and column from the largest visible child in it. It also rebuilds
 * the grid's weight, the summed weight used by relayout.
 */
static void computeRowSizes(DialogWindow dw) {
    if (dw.rowHeights == null) return;
    DialogWindow win = dw;
    for (int i = 0; i < win.rowCount; i++) {
        // Only positive rows and columns are cleared; -1 marks from setChildVisible stay.
        if (win.rowHeights[i] > 0) win.rowTops[i] = win.rowHeights[i] = 0;
    }
    for (int i = 0; i < win.columnCount; i++) {
        if (win.columnWidths[i] > 0) win.columnLefts[i] = win.columnWidths[i] = 0;
    }
    win.weight = 0;
    for (int i = 0; i < win.children.size(); i++) {
        DialogWindow win2 = (DialogWindow) (win.children.elementAt(i));
        // Children in a collapsed row or column add neither weight nor size.
        if ((win.rowHeights[win2.gridRow] < 0) || (win.columnWidths[win2.gridColumn] < 0)) continue;
        Component comp = getSlotComponent(win2.parent, win2.slotId);
        // A missing component counts as visible. A leaf child takes its weight from weights at
        // its own child index, and the grid's weight becomes the sum of all weights.
        if (comp == null || comp.isVisible()) {
            if (win2.childCount == 0) win2.weight = win.weights[i];
            win.weight += win2.weight;
        } else continue;
        // Sizes come from layoutWidth and layoutHeight as set by computeLayout or an earlier
        // layout pass.
        int child_width = win2.layoutWidth;
        int child_height = win2.layoutHeight;
        if (child_height > win.rowHeights[win2.gridRow]) win.rowHeights[win2.gridRow] = child_height;
        if (child_width > win.columnWidths[win2.gridColumn]) win.columnWidths[win2.gridColumn] = child_width;
    }
}

/**
 * Each used row starts at the inset (20 when a title is shown) plus the heights of the earlier
 * used rows, each followed by a 4 pixel gap. With heights 30, -1 and 50 and a title, row 0 is at
 * 20 and row 2 at 54. lastRow ends as the last used row, so rowTops[lastRow] +
 * rowHeights[lastRow] is the full grid height.
 */
static void computeRowOffsets(DialogWindow dw) {
    if (dw.rowHeights == null) return;
    int my_inset = 20;
    // A title of "" or "..." counts as no title.
    if (dw.savedTitle == null || dw.savedTitle.equals("") || dw.savedTitle.equals("...")) my_inset = 0;
    dw.lastRow = 0;
    for (int i = 0; i < dw.rowCount; i++) {
        if (dw.rowHeights[i] > 0) {
            dw.lastRow = i;
            dw.rowTops[i] = my_inset;
            for (int j = 0; j < i; j++) {
                if (dw.rowHeights[j] > 0) dw.rowTops[i] = dw.rowTops[i] + dw.rowHeights[j] + 4;
            }
        }
    }
    dw.lastColumn = 0;
    // Columns work the same way without the inset. lastColumn ends as the last used column, so
    // columnLefts[lastColumn] + columnWidths[lastColumn] is the full width.
    for (int i = 0; i < dw.columnCount; i++) {
        if (dw.columnWidths[i] > 0) {
            dw.lastColumn = i;
            dw.columnLefts[i] = 0;
            for (int j = 0; j < i; j++) if (dw.columnWidths[j] > 0) dw.columnLefts[i] = dw.columnLefts[i] + dw.columnWidths[j] + 4;
        }
    }
}

/**
 * Sets each child's slot to the full cell of its used row and column. A nested grid then resizes
 * its own slot in the parent to the grid's extent.
 */
static void layoutChildren(DialogWindow dw) {
    if (dw.rowHeights == null) return;
    int new_layoutWidth;
    int new_layoutHeight;
    for (int i = 0; i < dw.children.size(); i++) {
        DialogWindow win2 = (DialogWindow) (dw.children.elementAt(i));
        if (dw.rowHeights[win2.gridRow] > 0 && dw.columnWidths[win2.gridColumn] > 0) setSlotBounds(dw, win2.slotId, dw.columnLefts[win2.gridColumn], dw.rowTops[win2.gridRow], dw.columnWidths[win2.gridColumn], dw.rowHeights[win2.gridRow]);
    }
    new_layoutWidth = dw.columnLefts[dw.lastColumn] + dw.columnWidths[dw.lastColumn];
    new_layoutHeight = dw.rowTops[dw.lastRow] + dw.rowHeights[dw.lastRow];
    if (dw.slotId != 0 && dw.parent.childCount != 0) {
        // -1 for x and y keeps the slot's position and changes only its size.
        setSlotBounds(dw.parent, dw.slotId, -1, -1, new_layoutWidth, new_layoutHeight);
        dw.layout.bounds.width = new_layoutWidth;
        dw.layout.bounds.height = new_layoutHeight;
        dw.layoutWidth = new_layoutWidth;
        dw.layoutHeight = new_layoutHeight;
    }
}

/**
 * Visible children at the given row and column. The result is empty, not null, when dw has no
 * children.
 */
static Vector getChildrenAt(DialogWindow dw, int row, int col) {
    Vector result = new Vector(12, 1);
    if (dw.children == null) return (result);
    for (int i = 0; i < dw.children.size(); i++) {
        DialogWindow child = (DialogWindow) (dw.children.elementAt(i));
        Component comp = getSlotComponent(child.parent, child.slotId);
        if (comp != null && comp.isVisible() && child.gridColumn == col && child.gridRow == row) result.add(child);
    }
    return result;
}

/**
 * Fits a grid to width × height, spreading any spare space over weighted children, then repeats
 * for each nested grid using its cell's size.
 */
static void relayout(DialogWindow dw, int width, int height, boolean root) {
    if (dw.columnLefts == null) return;
    int dial_diff_x;
    int dial_diff_y;
    computeRowSizes(dw);
    computeRowOffsets(dw);
    dial_diff_x = dw.columnLefts[dw.lastColumn] + dw.columnWidths[dw.lastColumn];
    dial_diff_y = dw.rowTops[dw.lastRow] + dw.rowHeights[dw.lastRow];
    // Spare space is the target size less the grid's extent and 4. If negative, nothing is spread.
    dial_diff_y = height - dial_diff_y - 4;
    dial_diff_x = width - dial_diff_x - 4;
    // spread the spare space over the cells of children that have a weight
    if (dw.weight > 0) {
        // Each weighted, visible child in a used cell adds spare / weight to its row and column.
        // With spare 100 and total weight 4, each such child adds 25, and two in one row give it
        // 50. A spare smaller than the weight adds 0.
        for (int i = 0; i < dw.children.size(); i++) {
            DialogWindow win2 = (DialogWindow) (dw.children.elementAt(i));
            if (win2.weight <= 0 || !getSlotComponent(dw, win2.slotId).isVisible()) continue;
            if (dw.weight > 0) {
                int child_parent_width = dw.columnWidths[win2.gridColumn];
                int child_parent_height = dw.rowHeights[win2.gridRow];
                if ((child_parent_width > 0) && (child_parent_height > 0)) {
                    if (dial_diff_y > 0) {
                        dw.rowHeights[win2.gridRow] += dial_diff_y / dw.weight;
                        if (dw.rowHeights[win2.gridRow] < win2.layoutHeight && win2.childCount != 0) dw.rowHeights[win2.gridRow] = win2.layoutHeight;
                    }
                    if (dial_diff_x > 0) {
                        dw.columnWidths[win2.gridColumn] += dial_diff_x / dw.weight;
                        if (dw.columnWidths[win2.gridColumn] < win2.layoutWidth && win2.childCount != 0) dw.columnWidths[win2.gridColumn] = win2.layoutWidth;
                    }
                }
            }
        }
    }
    // The offsets are recomputed because the row and column sizes above have grown.
    computeRowOffsets(dw);
    layoutChildren(dw);
    // Nested grids are fitted to the final size of their cell, after the parent's cells are
    // placed.
    for (int i = 0; i < dw.children.size(); i++) {
        DialogWindow win2 = (DialogWindow) (dw.children.elementAt(i));
        if (dw.columnWidths[win2.gridColumn] <= 0 || dw.rowHeights[win2.gridRow] <= 0 || win2.childCount == 0) continue;
        relayout(win2, dw.columnWidths[win2.gridColumn], dw.rowHeights[win2.gridRow], root);
    }
    // A grid nested in another grid shows no scroll bars, since its cell already fits it.
    if (dw.parent.childCount != 0) {
        dw.useBorder = false;
        dw.hScroll.setVisible(false);
        dw.vScroll.setVisible(false);
        dw.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        dw.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }
    int new_layoutWidth = dw.columnLefts[dw.lastColumn] + dw.columnWidths[dw.lastColumn];
    int new_layoutHeight = dw.rowTops[dw.lastRow] + dw.rowHeights[dw.lastRow];
    dw.layout.bounds.width = new_layoutWidth;
    dw.layout.bounds.height = new_layoutHeight;
    // Under a top-level window, the first grandchild's slot gets the grid size. Slot 4 of that
    // window gets the grid size plus 15, and the window is then sized from slot 4.
    if (dw.parent != null && dw.parent.parent != null && dw.parent.parent.slotId == 0) {
        AutoFitPanel.layoutBusy = true;
        DialogWindow first = (DialogWindow) (dw.parent.parent.children.elementAt(0));
        DialogWindow child = (DialogWindow) (first.children.elementAt(0));
        setSlotBounds(child.parent, child.slotId, -1, -1, new_layoutWidth, new_layoutHeight);
        child.useBorder = false;
        child.hScroll.setVisible(false);
        child.vScroll.setVisible(false);
        child.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        child.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        setSlotBounds(dw.parent.parent, 4, -1, -1, new_layoutWidth + 15, new_layoutHeight + 15);
        setWindowSizeFromSlots(dw.parent.parent, 4, 4);
        dw.parent.parent.pressed = true;
        dw.parent.parent.resizeLocked = false;
        AutoFitPanel.layoutBusy = false;
    } else if (dw.parent.childCount == 0) {
        // When the parent is not a grid, a "treenodepanel" parent's own parent gets scroll bars
        // back, and the wait dialog is hidden.
        if (dw.parent.dialogName.indexOf("treenodepanel") != -1 && dw.parent.parent != null) {
            dw = dw.parent.parent;
            dw.useBorder = true;
            dw.hScroll.setVisible(true);
            dw.vScroll.setVisible(true);
            dw.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            dw.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }
        devwin.hideWaitDialog();
    }
}

/**
 * Measures the grid bottom-up. A nested grid is computed before its cell is read, and a leaf uses
 * its content size. The result goes into layoutWidth and layoutHeight.
 */
static void computeLayout(DialogWindow dw) {
    int dialog_width;
    int[] p_x = new int[1];
    int[] p_y = new int[1];
    int[] p_width = new int[1];
    int[] p_height = new int[1];
    int total_height = 0;
    // Old arrays are cleared first. A grid with no rows or columns is left with null arrays, so
    // the other layout methods return early for it.
    dw.rowHeights = null;
    dw.rowTops = null;
    dw.columnWidths = null;
    dw.columnLefts = null;
    if (dw.rowCount != 0) {
        // Fixed at 100 entries, so rowCount, columnCount and every child's row and column must
        // stay below 100.
        dw.rowHeights = new int[100];
        dw.rowTops = new int[100];
    }
    if (dw.columnCount != 0) {
        dw.columnWidths = new int[100];
        dw.columnLefts = new int[100];
    }
    for (int i = 0; i < dw.rowCount; i++) dw.rowTops[i] = dw.rowHeights[i] = 0;
    for (int i = 0; i < dw.columnCount; i++) dw.columnLefts[i] = dw.columnWidths[i] = 0;
    // weights is created only when missing, so weights already read by parseWeights are kept.
    if (dw.weights == null) dw.weights = new int[100];
    if (dw.weight == 0) dw.weight = 1;
    for (int i = 0; i < dw.rowCount; i++) {
        for (int j = 0; j < dw.columnCount; j++) {
            Vector children_at = getChildrenAt(dw, i, j);
            if (children_at.size() >= 2) System.out.println("more than 2 members for " + i + "," + j);
            for (int k = 0; k < children_at.size(); k++) {
                DialogWindow child = (DialogWindow) (children_at.elementAt(k));
                // Children of a grid are fitted to their cells, so their scroll bars are turned
                // off.
                child.pendingIndex = 0;
                child.useBorder = false;
                child.hScroll.setVisible(false);
                child.vScroll.setVisible(false);
                if (child.scrollPane != null) {
                    child.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                    child.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                }
                int child_width;
                int child_height;
                // Nested grids are measured by recursion first, so their layoutWidth and
                // layoutHeight are ready when the cell is sized.
                if (child.childCount > 0) {
                    computeLayout(child);
                } else {
                    getContentSize(child, p_width, p_height);
                    child.layoutWidth = child_width = p_width[0];
                    child.layoutHeight = child_height = p_height[0];
                }
                if (child.layoutHeight > dw.rowHeights[i]) dw.rowHeights[i] = child.layoutHeight;
                if (child.layoutWidth > dw.columnWidths[j]) dw.columnWidths[j] = child.layoutWidth;
            }
        }
        // Gaps are counted here for every row, but computeRowOffsets adds a gap only after rows
        // with positive height, so the two totals can differ when a row is empty.
        total_height += dw.rowHeights[i];
    }
    dialog_width = 0;
    for (int i = 0; i < dw.columnCount; i++) {
        dialog_width += dw.columnWidths[i];
    }
    // For example, columns 100, 50 and 80 give 230 + 2 × 4 = 238. The height includes 20 for a
    // title.
    dw.layoutWidth = dialog_width + 4 * (dw.columnCount - 1);
    if (dw.savedTitle != null && !dw.savedTitle.equals("") && !dw.savedTitle.equals("...")) total_height += 20;
    dw.layoutHeight = total_height + 4 * (dw.rowCount - 1);
}

/**
 * Reads a row and a column token for each child in child order, moving the shared cursor p_j. Both
 * tokens are always used, and a -1 in either keeps the child's current cell.
 */
static void parseCells(DialogWindow dw, String toks[], int[] p_j) {
    for (int i = 0; i < dw.children.size(); i++) {
        DialogWindow child = (DialogWindow) (dw.children.elementAt(i));
        int new_row = Integer.parseInt(toks[p_j[0]++]);
        int new_col = Integer.parseInt(toks[p_j[0]++]);
        if (new_row == -1 || new_col == -1) continue;
        child.gridRow = new_row;
        child.gridColumn = new_col;
    }
}

/**
 * Reads one weight token per child into weights by child index.
 */
static void parseWeights(DialogWindow dw, String toks[], int p_j[]) {
    for (int i = 0; i < dw.children.size(); i++) {
        // The cursor is shared, so parseCells then continues right after the last weight. weights
        // must already exist.
        dw.weights[i] = Integer.parseInt(toks[p_j[0]++]);
    }
}

/**
 * Applies a layout command. Tokens 1 to 3 give rows, columns and child count, and token 4 gives a
 * title or the keyword "donotchange" or "doit". Then come one weight per child and a row and
 * column per child. For example, with two children, "…,2,1,2,Title,1,0,0,0,1,0" gives weights 1
 * and 0 and cells (0,0) and (1,0).
 */
static void applyLayoutCommand(DialogWindow dw, String toks[]) {
    int new_rowCount = Integer.parseInt(toks[1]);
    int new_columnCount = Integer.parseInt(toks[2]);
    int new_n_kids = Integer.parseInt(toks[3]);
    Component comp;
    dw.weights = new int[100];
    dw.rowCount = new_rowCount;
    dw.childCount = new_n_kids;
    dw.columnCount = new_columnCount;
    // Plain controls (no child window, not type 4, with a component) are hidden so only grid
    // children show.
    for (int i = 0; i < dw.controlModel.cells.size(); i++) {
        Widget widget = (Widget) (dw.controlModel.cells.elementAt(i));
        if (!(widget.parent == null && widget.type != 4 && widget.component != null)) continue;
        comp = widget.component;
        comp.setVisible(false);
        System.out.println("hiding extra button " + widget.id + " in " + dw.dialogName);
    }
    String savedTitle = toks[4];
    // Either keyword leaves the stored title as it is.
    if (!savedTitle.equals("donotchange") && !savedTitle.equals("doit")) dw.savedTitle = savedTitle;
    // Slot 30000 holds the caption. It shows the new title when there is one and is hidden and
    // emptied when there isn't. Neither keyword touches it.
    comp = getSlotComponent(dw, 30000);
    if (dw.savedTitle != null && !dw.savedTitle.equals("") && !dw.savedTitle.equals("...")) {
        if (!savedTitle.equals("donotchange") && !savedTitle.equals("doit") && comp != null) {
            setText2(dw, 30000, savedTitle);
            comp.setVisible(true);
        }
    } else {
        if (!savedTitle.equals("donotchange") && !savedTitle.equals("doit") && comp != null) {
            setText2(dw, 30000, "");
            comp.setVisible(false);
        }
    }
    int[] p_j = new int[1];
    p_j[0] = 5;
    parseWeights(dw, toks, p_j);
    parseCells(dw, toks, p_j);
    // Only "doit" lays out; any other token 4 just stores the data.
    if (!savedTitle.equals("doit")) return;
    // Layout always starts from the enclosing root grid, so changes in a nested grid reach the
    // whole tree.
    DialogWindow root = findModalRoot(dw);
    computeLayout(root);
    computeRowOffsets(root);
    layoutChildren(root);
    if (root.dirty) root.weight = 0;
    int new_layoutWidth = root.columnLefts[root.lastColumn] + root.columnWidths[root.lastColumn];
    int new_layoutHeight = root.rowTops[root.lastRow] + root.rowHeights[root.lastRow];
    // A grid with a title is at least 20 high, the height of the title inset.
    if (root.savedTitle != null && !root.savedTitle.equals("") && !root.savedTitle.equals("...")) {
        new_layoutHeight = Math.max(new_layoutHeight, 20);
    }
    // Under a top-level window the root is fitted to its own measured size.
    if (root.parent != null && root.parent.parent != null && root.parent.parent.slotId == 0) {
        root.layout.bounds.width = new_layoutWidth;
        root.layout.bounds.height = new_layoutHeight;
        AutoFitPanel.layoutBusy = true;
        relayout(root, new_layoutWidth, new_layoutHeight, true);
        AutoFitPanel.layoutBusy = false;
    } else {
        // A root whose parent is itself a grid is left as computeLayout and layoutChildren placed
        // it.
        if (root.parent.childCount != 0) return;
        int[] p_x = new int[1];
        int[] p_y = new int[1];
        int[] p_width = new int[1];
        int[] p_height = new int[1];
        AutoFitPanel.layoutBusy = true;
        // p_width and p_height are still 0 here, so relayout sees negative spare space and spreads
        // nothing. The bounds are then set from the grid's extent.
        relayout(root, p_width[0], p_height[0], true);
        root.layout.bounds.width = root.columnLefts[root.lastColumn] + root.columnWidths[root.lastColumn];
        root.layout.bounds.height = root.rowTops[root.lastRow] + root.rowHeights[root.lastRow];
        if (root.savedTitle != null && !root.savedTitle.equals("") && !root.savedTitle.equals("...")) {
            root.layout.bounds.height = Math.max(root.layout.bounds.height, 20);
        }
        AutoFitPanel.layoutBusy = false;
        root.panel.resizeListener.componentResized(null);
    }
}
}
