/*
 * Shows a message in an AWT dialog whose OK button disposes it; the constructor packs, centres on
 * the owner and shows it, returning only after OK when modal.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;

class ErrorDialog extends Dialog
{
	public ErrorDialog(String message, String title, Frame owner, boolean modal)
	{
		super(owner, title, modal);
		add(new Label(message), BorderLayout.CENTER);
		Button ok = new Button("OK");
		ok.addActionListener(e -> dispose());
		add(ok, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
}
