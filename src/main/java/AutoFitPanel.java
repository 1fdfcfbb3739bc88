/*
 * Sizes and places the slots of a window's content panel. zoom runs on every resize: it derives
 * the zoom from the panel size against the window's bounds in layout units and rescales each
 * widget's factors. doLayout then converts each widget's rectangle, times devwin.fontScale, into
 * component bounds.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

// Content panel of a window: places each slot from its widget, zoomed to the window's size;
// a zoom keeps the room and the offset that a splitter gave a slot
class AutoFitPanel extends JPanel
{
	/**
	 * Static, so setting it pauses zooming in every panel at once.
	 */
	static boolean layoutBusy = false;
	DialogWindow owner;
	ComponentListener resizeListener;

	public AutoFitPanel(DialogWindow owner)
	{
		super(null);
		this.owner = owner;
		resizeListener = new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{
				zoom();
			}
		};
		addComponentListener(resizeListener);
	}

	void zoom()
	{
		BoundsHelper layout = owner.layout;
		// Skipped when the window is locked, a layout is under way, or a size is zero, which also
		// keeps the divisions below off zero.
		if(owner.resizeLocked || layoutBusy || layout.bounds.width <= 0 || layout.bounds.height <= 0 || getWidth() <= 0)
			return;
		// E.g. bounds 400 wide and panel 600 wide give zoomX 1.5.
		layout.zoomX = getWidth() / (double)layout.bounds.width;
		layout.zoomY = getHeight() / (double)layout.bounds.height;
		for(int i = 0; i < owner.controlModel.cells.size(); i++)
		{
			Widget widget = (Widget)owner.controlModel.cells.elementAt(i);
			// Multiplying by the ratio of the new zoom to the old keeps any extra factor from a
			// splitter: scaleX 1.0, scaleWidth 1.2, offsetX 10 and zoom 1.5 give scaleWidth 1.8,
			// offsetX 15, scaleX 1.5.
			widget.scaleWidth *= layout.zoomX / widget.scaleX;
			widget.scaleHeight *= layout.zoomY / widget.scaleY;
			widget.offsetX = (int)Math.round(widget.offsetX * layout.zoomX / widget.scaleX);
			widget.offsetY = (int)Math.round(widget.offsetY * layout.zoomY / widget.scaleY);
			widget.scaleX = layout.zoomX;
			widget.scaleY = layout.zoomY;
		}
		doLayout();
		repaint();
	}

	@Override
	public void doLayout()
	{
		Rectangle r = new Rectangle();
		for(int i = 0; i < owner.controlModel.cells.size(); i++)
		{
			Widget widget = (Widget)owner.controlModel.cells.elementAt(i);
			Component component = widget.component;
			// Widgets without a component or owner get no bounds.
			if(component == null || widget.owner == null)
				continue;
			widget.layoutInto(r);
			component.setBounds((int)(r.x * devwin.fontScale), (int)(r.y * devwin.fontScale), (int)(r.width * devwin.fontScale), (int)(r.height * devwin.fontScale));
			component.validate();
		}
	}

	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(owner.layout.bounds.width, owner.layout.bounds.height);
	}
}
