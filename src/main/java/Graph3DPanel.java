/*
 * Shows an image produced by the server, fetched by URL, and turns mouse input into requests for
 * new images. requestImage builds a URL from the host, ports, controlId, coordinates and a mode
 * number, loads it through the applet helper into viewer.image, and asks for a repaint;
 * paintComponent draws that image and ends the loading state. While a load is under way, ordinary
 * requests are dropped and instant ones set pendingRepaint, so one full-size request follows the
 * next paint.
 */
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.swing.JPanel;

class Graph3DPanel extends JPanel implements MouseListener,MouseMotionListener
{
	boolean  loading = false;
	boolean pendingRepaint = false;
	static int counter = 0;
	ControlHelper viewer;

    public Graph3DPanel(ControlHelper viewer) {
    	this.viewer = viewer;
   	 	addMouseListener(this);
	   	addMouseMotionListener(this);
    }

   	/**
   	 * Drawing a non-null image clears loading; a pending request is then sent with 0,0, which
   	 * stands for the full view.
   	 */
   	public void paintComponent(Graphics g) {
		if(viewer.image != null) {
   			g.drawImage(viewer.image,0,0,viewer.width,viewer.height,viewer.frame);
            loading = false;
            if(pendingRepaint) {
                pendingRepaint = false;
      		    requestImage(0,0,0,false,null);
            }
    	}
    }


    public void requestImage(int x,int y,int landmark,boolean instant,String extraCommand)
    {
		String urlString;
		int portNumber;
		int mprPortNumber;
		int randValue;
        URL url = null;
        // While loading, requests with instant false are dropped, and those with instant true are
        // kept only as one pending repaint.
        if(loading == true) {
            if(instant == false)
                return;
            pendingRepaint = true;
            return;
        }

        loading = true;


        // Coordinates 0,0 are replaced by the view's width and height, with landmark 0.
        if((x == 0) && (y == 0)){
	        x = viewer.width;
    	    y = viewer.height;
    		landmark = 0;
		}

        portNumber = viewer.frame.connection.port;
        mprPortNumber = viewer.frame.host.mainWindow.connection.port;

        // The same random number goes both before LOADGIF and after the #.
        randValue = viewer.frame.host.appletHelper.random.nextInt();
        urlString = viewer.frame.host.protocol + "://" + viewer.frame.hostAddress;
        // A host address containing ':' is taken as an IPv6 literal, placed in brackets, and the
        // scheme is set to http.
        if(viewer.frame.hostAddress.indexOf(':') != -1) {
            urlString = "http://[" + viewer.frame.hostAddress + "]";
        }
		urlString = urlString + ":" + viewer.frame.host.webPort + "/" + randValue + "LOADGIF"
			+ ":BMP=3dimage.gif:PRT=" + portNumber + ":MPR=" + mprPortNumber + ":IDN=" + viewer.controlId + ":"
			+ ":YCO=" + y + ":XCO=" + x + ":LND=" + landmark + ":#" + randValue + ":";

		try{
			url = new URL(urlString);
			viewer.image = viewer.frame.host.appletHelper.loadImage(url);
		}catch(Exception e) {
			 System.out.println("problemd gettingr URL: " + urlString + " " + e.getMessage());
			// A failed load ends, so later requests are sent.
			loading = false;
			return;
		}

		repaint();
    }

	/**
	 * Records the button and the press point for mouseReleased and mouseDragged, and sends a CLICK
	 * with LND=2 at that point.
	 */
	public void mousePressed(MouseEvent e)
    {

        viewer.button = e.getButton();
        Point p = e.getPoint();
        viewer.dragPoint.setLocation(p.x,p.y);
	    String command = "CLICK:IDN=" + viewer.controlId + ":XCO=" + p.x + ":YCO=" + p.y + ":LND=2:DSC=MYGRAPH3D:";
	    viewer.frame.sendCommand(command,0,true);
    }
    /**
     * Only a release at exactly the press point, while enabled or armed, requests an image with
     * landmark 3; the press point is then reset to -1,-1 and the button to -1.
     */
    public void mouseReleased(MouseEvent e)
    {
        Point p = e.getPoint();
	    if(((viewer.enabled == true) || (viewer.armed == true))
        && ((viewer.dragPoint.x == p.x)
        && (viewer.dragPoint.y == p.y)))
	        requestImage(p.x,p.y,3,false,null);

        viewer.dragPoint.setLocation(-1,-1);
        viewer.button = -1;
    }
	/**
	 * Mode 4 for the right button or dragMode 1, mode 5 for the middle button or dragMode 2,
	 * otherwise 3; these requests are not instant, so drag events during a load are dropped.
	 */
	public void mouseDragged(MouseEvent e)
    {
        int mode;
        Point p = e.getPoint();

		if((viewer.button == MouseEvent.BUTTON3)
        || (viewer.dragMode == 1))
	   		mode = 4;
		else
			if ((viewer.button == MouseEvent.BUTTON2)
            ||  (viewer.dragMode == 2))
				mode = 5;
            else
 				mode = 3;

	    requestImage(p.x,p.y,mode,false,null);
    }

    public void mouseClicked(MouseEvent p1)
    {}
    public void mouseEntered(MouseEvent p1)
    {}
    public void mouseExited(MouseEvent p1)
    {}
    public void mouseMoved(MouseEvent p1)
    {}
}
