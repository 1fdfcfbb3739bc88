import java.awt.Event;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

/**
 * Scroll pane for a dialog view's content that forwards events to the owning dialog and sets icons
 * on the host's tabs.
 */
class ScrollHost extends JScrollPane
{
	DialogWindow      owner;
	AutoFitPanel   view;
	ImageIcon currentIcon = null;
	TabHost tabHost;
	
	// Constructor
	
	public ScrollHost(DialogWindow owner, TabHost tabHost, AutoFitPanel view)
	{
		super(view);
		this.view = view;
		this.owner = owner;
		this.tabHost = tabHost;
	}
	
	// Pass on the event
	
	@Override
	public boolean handleEvent(Event evt){	return owner.handleEvent(evt);}
	
	// Set icon for specified tab
	
	public void setTabIcon(int tabIndex, int imageIndex)
	{
		// Create an image icon from the requested image
		currentIcon = new ImageIcon(devwin.images[imageIndex]);
		
		// set image on specified tab
		if (tabIndex < tabHost.tabs.getTabCount()){
			// The icon is built fresh on each call, so this reference check only skips the set
			// when getIconAt returns that same object.
			if (currentIcon != tabHost.tabs.getIconAt(tabIndex))
				tabHost.tabs.setIconAt(tabIndex, currentIcon);}
	}
	
	// Set image on the specified tab
	
	public void setTabImage(String key, int id)
	{
		// Check to see if the image is already in the image list
		int imageIndex = devwin.appletHelper.findImage(key, owner.dialogName);
		// -1 means the image is not loaded yet; the tab is updated later by the queued task on the
		// helper thread.
		if (imageIndex != -1){
			// Yes, show the image on the tab
			setTabIcon(id, imageIndex);}
		else{
			// Submit the task to the task queue for later
			// execution and resume the helper thread
			devwin.appletHelper.taskQueue.add(new ImageLoadTask(key, -3, owner, null, null, id, 8, owner.dialogName, null, null, null, null));
			// The helper is resumed after queuing so it picks up the new task.
			devwin.appletHelper.resume();}
	}
}
