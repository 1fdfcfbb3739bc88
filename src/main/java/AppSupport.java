import java.awt.Color;

import javax.swing.JComponent;

class AppSupport
{
	// Colours a slot component by its window's group: "b" is dark, "w" is light.
	static void addToGroup(String group, JComponent component)
	{
		if(group.startsWith("b"))
		{
			component.setBackground(Color.black);
			component.setForeground(Color.white);
		}
		else if(group.startsWith("w"))
			component.setBackground(Color.white);
		else component.setBackground(devwin.backgroundColor);
		component.setOpaque(true);
	}
}
