import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

// Slot content holding the sheets created as tabs
class TabHost extends JPanel
{
	JTabbedPane tabs = new JTabbedPane();

	public TabHost()
	{
		super(new BorderLayout());
		add(tabs);
	}
}
