import javax.swing.JRadioButton;

class RadioControl extends JRadioButton
{
}
