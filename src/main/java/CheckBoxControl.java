import javax.swing.JCheckBox;

class CheckBoxControl extends JCheckBox
{
}
