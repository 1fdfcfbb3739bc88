/*
 * Shows a borderless, screen-centred window with one bold centred message, sized by
 * devwin.fontScale; the constructor builds it and shows it at once.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

class SplashWindow extends JWindow
{
    String message;
    JLabel messageLabel;
    
    public SplashWindow(String message_)
    {
    	message = message_;
    	buildLayout();
    }

    public void buildLayout()
    {
    	JPanel panel = (JPanel)getContentPane();
        panel.setBackground(Color.white);

		// At a fontScale of 1.5 the window is 675 by 172 pixels, the cast truncating 172.5.
		int width = (int)(450*devwin.fontScale);
		int height = (int)(115*devwin.fontScale);
        
        Dimension scrRect = Toolkit.getDefaultToolkit().getScreenSize();
        // Half the spare screen space on each side centres the window.
        setBounds((scrRect.width - width)/2, (scrRect.height - height)/2, width, height);

        messageLabel = new JLabel(message, JLabel.CENTER);
        messageLabel.setFont(new Font("Sans-Serif", Font.BOLD,  (int)(12*devwin.fontScale)));
        panel.add(messageLabel, BorderLayout.CENTER);

        panel.setBorder(BorderFactory.createLineBorder(new Color(156,20,20,255),10) );
        setVisible (true);
   }
}
