import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Layout and display data for one dialog control: position and size in layout units, text with its
 * mnemonic removed, and scaling factors applied by layoutInto.
 */
class Widget
{
	public int          type;           // type of control
	public int          x;              // x pos of upper left corner of control
	public int          y;              // y pos of upper left corner of control
	public int          width;          // pixel width
	public int          height;         // pixel height
	public int          id;             // slot id of the control
	public String       text;           // text label of the control
	public int          index;
	public int          maxLength;
	public char         mnemonic = 0;   // mnemonic code
	boolean         enabled = false;
	String          originalText;		// a copy of the label before stripping the '&' code
	int         state;
	byte        alignment;			// alignment code
	double          scaleWidth;
	double          scaleHeight;
	double          scaleX;
	double          scaleY;
	int         offsetX;
	int     		offsetY;
	Component       component;		// Swing component associated with control
	DialogWindow      owner;			// view this control is on
	Vector          items;
	ActionList		   style = null;
	DialogWindow	 parent = null;
	int defaultWidth;
	int defaultHeight;
	
	// Construction of a control
	
	public Widget(int type, int id, int x, int y, int width, int height, String text, int index, int maxLength, boolean enabled)
	{
		this.type = type;
		this.id = id;
		this.text = text;
		this.index = index;
		this.x = x;
		this.y = y;

		// save the size of the control
		this.defaultWidth = width;
		this.width = this.defaultWidth;
		this.defaultHeight = height;
		this.height = this.defaultHeight;
		
		// save max length
		this.maxLength = maxLength;

		this.enabled = enabled;

		// remove any '&' characters in the text and set the mnemonic field
		if(this.text != null && !(this.text.equals(""))){
			// Only the first '&' is removed, and the mnemonic is the character that moves into its
			// place: "Fi&le" gives "File" with mnemonic 'l'. A trailing '&' leaves no such
			// character and no mnemonic.
			int amperstand = (this.text.indexOf('&', 0));
			if(amperstand != -1){
				// there is a mnemonic code
				if(amperstand == 0)
					this.text = this.text.substring(1);
				else this.text = this.text.substring(0, amperstand) + this.text.substring(amperstand+1);
				// get the mnemonic code
				if(amperstand < this.text.length())
					mnemonic = this.text.charAt(amperstand);}}

		// keep the label as it was passed in
		originalText = text;
		// initialize the state of the widget
		if(type == 7){
			state = -1;
			items = new Vector(50, 5);}
		else{
			state = 0;
			items = null;}
		
		// initialize text alignment
		alignment = -1;
		
		// reset scaling
		scaleHeight = scaleWidth = scaleX = scaleY = 1d;
		offsetX = offsetY = 0;

		// no component created yet
		component = null;
		owner = null;
	}

	/**
	 * Borders are drawn from (0,0) using only the rectangle's size, so the Graphics must already
	 * be translated to the control.
	 */
	public static void drawRaisedBorder(Graphics g, Rectangle r, Color hilight, Color shadow)
	{
		// Set the color off the border lines
		g.setColor(hilight);
		g.fillRect(0, 0,r.width, 1);
		g.fillRect(0, 0, 1, r.height);
		g.setColor(shadow);
		g.drawLine(1, r.height-1, r.width-1, r.height-1);
		g.drawLine(r.width-1, 1, r.width-1, r.height-1);
	}

	public static void drawSunkenBorder(Graphics g, Rectangle r, Color hilight, Color shadow)
	{
		g.setColor(shadow);
		g.fillRect(0, 0,r.width, 1);
		g.fillRect(0, 0, 1, r.height);
		g.setColor(hilight);
		g.drawLine(1, r.height-1, r.width-1, r.height-1);
		g.drawLine(r.width-1, 1, r.width-1, r.height-1);
	}

	// Normalize the widget position and bounds with respect to
	// the layout parameters
	
	public void layoutInto(Rectangle layoutBounds)
	{
		layoutBounds.x = x;
		layoutBounds.y = y;
		layoutBounds.height = height;
		layoutBounds.width = width;

		BoundsHelper.adjust(layoutBounds, owner.layout.dpiX,owner.layout.dpiY);

		// use a fixed height for controls of type 7 and 5
		if((type == 7) || (type == 5))
			layoutBounds.height = 2 * devwin.fontBaseSize;

		// Remove the layout origin offset
		layoutBounds.x -= owner.layout.originX;
		layoutBounds.y -= owner.layout.originY;

		// Perform control scaling

		if(owner.resizeLocked){
			owner.layout.zoomX = 1d;
			owner.layout.zoomY = 1d;
			scaleWidth = scaleHeight = scaleX = scaleY = 1d;}
		
		// Scaling is skipped only when zoom is 1, there are no cells and there is no offset;
		// otherwise position and size are scaled separately.
		if((owner.layout.zoomX != 1d) || (owner.layout.zoomY != 1d) || (owner.splitters != null) || (offsetX != 0) || (offsetY != 0)){
			int width;
			int height;
			int x = (int)(layoutBounds.x * scaleX) + offsetX;
			int y = (int)(layoutBounds.y * scaleY) + offsetY;

			width = (int)(layoutBounds.width * scaleWidth);
			height = (int)(layoutBounds.height * scaleHeight);

			// Make sure controls of type 7 and 5 are not grown vertically
			if((type == 7) || (type == 5)){
				// Don't grow in vertical direction
				height = layoutBounds.height;}
			else{
				// Change control size to default if the control has a panel or an icon
				if (component instanceof StyledButton){
					// In a panel, a 'V' panel fixes the height and any other panel fixes the
					// width.
					boolean sizeLocked = false;
					StyledButton b = (StyledButton)component;
					if(b.panelOwner != null){
						// Lock one dimension of this control according to the panel orientation
						if(b.panelOwner.orientation == 'V')
							height = layoutBounds.height;
						else width = layoutBounds.width;

						sizeLocked = true;}
					
					if(!sizeLocked){
						// A plain button keeps its unscaled size and is centered in the larger
						// scaled area; with a scaled width of 100 and a base of 60, x moves by 50
						// - 30 = 20.
						if((b.page == null) && (b.grid == null) && (b.canvas == null) && (b.frameOwner == null) && (b.panelOwner == null) && (b.hasDecoration == false)){
							// Make sure a regular button is centered and not stretched
							if(width > layoutBounds.width){
								// Center a regular button in the middle of the control
								x += (width / 2 - layoutBounds.width / 2);
								width = layoutBounds.width;}
							if(height > layoutBounds.height){
								// Center a regular button in the middle of the control
								y += (height / 2 - layoutBounds.height / 2);
								height = layoutBounds.height;}}
						else{
							// Stop button from being resized if it has an icon
							if((b.page != null) && (b.page.style == 1) && (b.page.focusState != -2)){
								height = layoutBounds.height;
								width = layoutBounds.width;}}}}
		
				// Make sure a link label control does not resize
				else if(component instanceof LinkLabel){
					LinkLabel l = (LinkLabel)component;
					if((l.page != null) && (l.page.style == 1) && (l.page.focusState != -2)){
						height = layoutBounds.height;
						width = layoutBounds.width;}}}

			layoutBounds.x = x;
			layoutBounds.y = y;
			layoutBounds.width = width;
			layoutBounds.height = height;}
	}
}
