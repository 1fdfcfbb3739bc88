import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Repaints a page on each tick of its blink timer, so blinking items change picture
class BlinkListener implements ActionListener
{
	PageView page;

	public BlinkListener(PageView page)
	{
		this.page = page;
	}

	public void actionPerformed(ActionEvent e)
	{
		page.repaintAll();
	}
}
