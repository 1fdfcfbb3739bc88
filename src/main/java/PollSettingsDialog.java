/*
 * Builds a dialog that edits the polling and range settings of a GraphWindow: labels, three text
 * fields (min, max, interval), an auto-range checkbox, OK and Cancel, and three exclusive
 * value-mode options. The fields are filled from the parent graph's current state. applySettings
 * reads them back by control id, validates them, writes them into the graph and sends a command
 * when the interval changes. closeDialog clears the parent's record of the open dialog and
 * repaints one of its areas.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Label;
import java.awt.TextField;

class PollSettingsDialog extends BaseDialog
{
  public PollSettingsDialog(String s, BaseWindow panel)
  {
    super(s, panel);
    // k counts the filled control specs; controlCount is set from it at the end, giving 15 in all.
    int k = 0;
    controls[k++] = new ControlSpec(4, -1, 4, 9, 80, 11, "Poll Interval(sec)", 0);
    controls[k++] = new ControlSpec(4, -1, 57, 28, 27, 10, "Y", 0);
    controls[k++] = new ControlSpec(4, -1, 4, 40, 26, 10, "Min", 0);
    controls[k++] = new ControlSpec(4, -1, 4, 60, 26, 10, "Max", 0);
    controls[k++] = new ControlSpec(4, -1, 36, 81, 105, 10, "Automatic change of ranges", 0);
    controls[k++] = new ControlSpec(4, -1, 4, 113, 105, 10, "Show in the graph:", 0);
    // Only the six specs created so far get plain labels.
    for(int j = 0; j < k; j++)
      add(new Label(controls[j].text));
    controls[k++] = new ControlSpec(5, 101, 30, 38, 70, 12, " ", 0);
    controls[k++] = new ControlSpec(5, 103, 30, 58, 70, 12, " ", 0);
    controls[k++] = new ControlSpec(5, 100, 87, 7, 88, 12, " ", 0);
    GraphWindow graphPanel = (GraphWindow)parentWindow;
    // The range k-3 to k-1 covers exactly the three field specs just added.
    for(int j = k-3; j < k; j++)
    {
      TextField field = new TextField();
      add(field);
      field.setEditable(true);
        // relativeMode picks which min/max pair is shown; the cast to long drops fractions, so 2.7
        // shows as 2.
        if(graphPanel.relativeMode == 0)
        {
            if(controls[j].id == 101)
                field.setText(String.valueOf((long)graphPanel.minValue));
            else
            if(controls[j].id == 103)
                field.setText(String.valueOf((long)graphPanel.maxValue));
        } else
        {
            if(controls[j].id == 101)
                field.setText(String.valueOf((long)graphPanel.relativeMin));
            else
            if(controls[j].id == 103)
                field.setText(String.valueOf((long)graphPanel.relativeMax));
        }
        // The interval field (id 100) shows the interval in either mode.
        if(controls[j].id == 100)
            field.setText(String.valueOf(graphPanel.interval));
    }

    controls[k++] = new ControlSpec(1, 105, 30, 92, 20, 10, " ", 0);
    Checkbox checkbox = new Checkbox(controls[k-1].text);
    add(checkbox);
    if(graphPanel.autoRange != 0)
        checkbox.setState(true);
    else
        checkbox.setState(false);
    controls[k++] = new ControlSpec(3, 1, 40, 172, 40, 16, "OK", 0);
    controls[k++] = new ControlSpec(3, 2, 123, 172, 40, 16, "Cancel", 0);
    for(int j = k-2; j < k; j++)
        add(new Button(controls[j].text));

        // The three options share one CheckboxGroup, so at most one stays selected; each starts
        // checked when its mode flag is nonzero.
        controls[k++] = new ControlSpec(2, 707, 15, 125, 130, 10, "Absolute value", 0);
        controls[k++] = new ControlSpec(2, 708, 15, 137, 130, 10, "Relative to X (e.g:packets/sec)", 0);
        controls[k++] = new ControlSpec(2, 709, 15, 149, 130, 10, "Value in percents (%)", 0);
        CheckboxGroup chk = new CheckboxGroup();
        for(int j = k-3; j < k; j++)
        {
            Checkbox option = new Checkbox(controls[j].text);
            option.setCheckboxGroup(chk);
            add(option);
            if(controls[j].id == 707)
                if(graphPanel.absoluteMode != 0)
                    option.setState(true);
                else
                    option.setState(false);
            else
            if(controls[j].id == 708)
                if(graphPanel.relativeMode != 0)
                    option.setState(true);
                else
                    option.setState(false);
            if(controls[j].id == 709)
                if(graphPanel.percentMode != 0)
                    option.setState(true);
                else
                    option.setState(false);
        }

    controlCount = k;
    width = 278;
    height = 290;
    layoutControls();
  }

/**
 * Entry 2 of dialogFlags and openDialog are cleared before area 2 is repainted, so the graph no
 * longer treats this dialog as open.
 */
void closeDialog()
  {
    if(parentWindow != null)
    {
      GraphWindow graphPanel = (GraphWindow)parentWindow;
      graphPanel.dialogFlags[2] = 0;
      graphPanel.openDialog = null;
      graphPanel.canvas.repaint(graphPanel.areas[2].x, graphPanel.areas[2].y, graphPanel.areas[2].width, graphPanel.areas[2].height);
    }
    hide();
    dispose();
  }

  @Override
  public boolean applySettings()
  {
    double doubleValue[] = new double[1];
    double maxValue[] = new double[1];
    int intValue[] = new int[1];
    GraphWindow graphPanel = (GraphWindow)parentWindow;
    // All three fields are parsed before anything is changed, so a bad entry returns false and
    // leaves the graph untouched.
    if(readDouble(101, doubleValue, "Error in min") == false)
      return false;
    if(readDouble(103, maxValue, "Error in max") == false)
      return false;
    if(readInt(100, intValue, "Error in polling interval") == false)
      return false;
    // Intervals under 5 seconds are rejected before any setting is applied.
    if(intValue[0] < 5)
    {
      new ErrorDialog("Polling interval should be not less than 5 sec!", "Error!", devwin.mainWindow, true);
      return false;
    }
    graphPanel.minValue = doubleValue[0];
    graphPanel.maxValue = maxValue[0];
    
    graphPanel.pollInterval = intValue[0];
    // The command goes out only on a change, e.g. moving from 10 to 30 seconds sends
    // "CLICK:IDN=32764:LND=30".
    if(graphPanel.interval != graphPanel.pollInterval)
    {
      graphPanel.interval = graphPanel.pollInterval;
      String com = "CLICK:IDN=32764:LND=" + graphPanel.pollInterval;
      graphPanel.send(com, 0, false);
    }
    graphPanel.absoluteMode = isCheckedOption(707);
    graphPanel.relativeMode = isCheckedOption(708);
    graphPanel.percentMode = isCheckedOption(709);
    graphPanel.autoRange = isCheckedOption(105);
    // Min and max are swapped when reversed, e.g. 50 and 10 become 10 and 50.
    if(graphPanel.minValue > graphPanel.maxValue)
    {
      double d = graphPanel.minValue;
      graphPanel.minValue = graphPanel.maxValue;
      graphPanel.maxValue = d;
    }
    if(graphPanel.xMin > graphPanel.xMax)
    {
      double d = graphPanel.xMin;
      graphPanel.xMin = graphPanel.xMax;
      graphPanel.xMax = d;
    }
    // For a type code starting with 't', the x range keeps its width but moves to startTime, e.g.
    // 100..160 with startTime 500 becomes 500..560.
    if(graphPanel.typeCode.charAt(0) == 't')
    {
      double dst = graphPanel.xMax - graphPanel.xMin;
      graphPanel.xMin = graphPanel.startTime;
      graphPanel.xMax = graphPanel.xMin + dst;
    }
    // In relative mode the entered bounds are stored as relative ones and min/max fall back to the
    // saved absolute bounds; otherwise the entered bounds are saved as absolute.
    if(graphPanel.relativeMode != 0)
    {
      graphPanel.relativeMin = graphPanel.minValue;
      graphPanel.relativeMax = graphPanel.maxValue;
      graphPanel.minValue = graphPanel.absoluteMin;
      graphPanel.maxValue = graphPanel.absoluteMax;
    } else
    {
      graphPanel.absoluteMin = graphPanel.minValue;
      graphPanel.absoluteMax = graphPanel.maxValue;
    }
    // The view position is reset and a redraw is flagged, so the new ranges take effect on the
    // next paint.
    graphPanel.viewOffset = 0;
    graphPanel.viewIndex = 0;
    graphPanel.needsRedraw = 1;
    return true;
  }

/**
 * Returns 1 only when a component with this control id exists and is checked, else 0; the found
 * component is assumed to be a Checkbox.
 */
public int isCheckedOption(int i)
  {
    int j = findComponentIndex(i);
    if(j == -1)
      return 0;
    Checkbox checkbox = (Checkbox)getComponent(j);
    if(checkbox == null)
      return 0;
    if(checkbox.getState() == true)
      return 1;
    else
      return 0;
  }
}
