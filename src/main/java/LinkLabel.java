/*
 * A Swing label bound to a Widget model that can show text, act as a browser link, or serve as a
 * drawing surface for another view. The constructor links model and label both ways and sends all
 * input events to the owning DialogWindow. paint hands drawing to an owner frame if set, otherwise
 * to page, grid or canvas, falling back to normal label painting.
 */
import java.awt.Desktop;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

class LinkLabel extends JLabel
{
	public PageView page = null;
	public GridView grid = null;
	public SceneCanvas canvas = null;
	public DialogWindow listener = null;
	Widget model = null;
	public Frame ownerFrame= null;
	boolean hovered = false;
	boolean pressed = false;
	boolean active = false;
	MouseAdapter linkListener;
	public LinkLabel(DialogWindow lst, Widget wd)
	{
		super(wd.text);
		listener = lst;
		model = wd;
		model.component = this;
		model.owner = listener;
		setHorizontalAlignment (JLabel.LEFT);
		// Only models with a non-zero index get the etched border.
		if(model.index != 0)
			setBorder(BorderFactory.createEtchedBorder());
		addMouseListener(listener);
		addMouseMotionListener(listener);
		addKeyListener(listener);
		addFocusListener(listener);
		addMouseWheelListener(listener);
		setFont(devwin.labelFont);
	}
	@Override
	public void paint(Graphics g)
	{
		// An owner frame takes over all painting, so style, page, grid and canvas are ignored
		// while it is set.
		if(ownerFrame != null)
		{
			if(ownerFrame instanceof BaseWindow)
				((BaseWindow)ownerFrame).paintContent(g);
			else if(ownerFrame instanceof BaseFrame)
				((BaseFrame)ownerFrame).paintContent(g);
		}
		else
		{
			ActionList style = model.style;
			Rectangle r;
			// With a style, the background is filled across the label's full size before any
			// content is drawn over it.
			if(style != null)
			{
				r = getBounds();
				g.setColor(style.backgroundColor);
				g.fillRect(0,0, r.width, r.height);
			}
			if(page != null)
				page.paint(g);
			else if(grid != null)
				grid.paint(g);
			else if(canvas != null)
				canvas.paintContent(g);
			else
				super.paint(g);
		}
	}

	@Override
	public void setText(String label)
	{
		FontMetrics fm = getFontMetrics(devwin.labelFont);
		int singleLineWidth = fm.stringWidth(label);
		int lineHeight = fm.getHeight();
		int w = getWidth();
		int h = getHeight();

		if(label.startsWith("<html><A HREF=\"") || label.startsWith("<html><a href=\""))
		{
			// keep only the link target as the label text
			int endBodyIndex = label.indexOf('\"', 15);
			if(endBodyIndex!=-1)
			{
				label = label.substring(15,endBodyIndex);
			}
			setCursor(devwin.handCursor);
			// The click listener of an earlier call with a link is replaced, so a click opens one browser.
			removeMouseListener(linkListener);
			addMouseListener(linkListener = new MouseAdapter()
				{
					@Override
					public void mouseClicked( MouseEvent me )
					{
						try
						{
							// The target is read back from the label text at click time, which is
							// why only the URL is kept as the text. Any failure, including a
							// malformed URI, is only printed.
							final String value = ((LinkLabel)me.getComponent()).getText();
							Desktop.getDesktop().browse(new URI(value));
						}
						catch (Exception exc)
						{
							System.out.println("Trying to call browser " + exc.getMessage());
						}
					}
				});
		}
		else
		{
			// wrap in HTML so long text can span several lines
			if( w != 0 && h != 0 && singleLineWidth > w && h >= 2*lineHeight && !label.startsWith("<HTML>") && !label.startsWith("<html>"))
			label="<HTML>" + label + "</HTML>";
		}

		super.setText(label);
	}
	}
