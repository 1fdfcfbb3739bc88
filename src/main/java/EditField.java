import javax.swing.JTextField;

class EditField extends JTextField
{
}
