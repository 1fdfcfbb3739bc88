/*
 * Button that registers one DialogWindow as its action, mouse, motion, key, focus and wheel
 * listener, and links its Widget model to itself and to that listener. Its paint bypasses the look
 * and feel: it hands painting to a frame owner, page view, grid view or scene canvas when one is
 * set. Otherwise it draws a gradient face, a centred label and a raised or sunken border. Colours
 * come from the listener's group prefix, the background and an optional model style.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JButton;

/** A button derivative with customized rendering */
class StyledButton extends JButton {

    /** Paints the button contents when set */
    public PageView page=null;

    /** Paints the button contents when set */
    public GridView grid=null;

    /** Drawing canvas painted into this button when set */
    public SceneCanvas canvas=null;

    /** Owning dialog window */
    public DialogWindow listener=null;

    /** Item model backing this widget */
    public Widget model=null;

    /** True when drawn with a sunken border */
    public boolean selected=false;

    /** True when the focus rectangle is drawn */
    public boolean focused=false;

    public int extraOffset=0;

    /** Optional frame that paints this button instead */
    public Frame frameOwner=null;

    public DragHandle panelOwner=null;

    boolean hasDecoration=false;
    /**
     * True only when the widget's label is exactly one space.
     */
    public boolean isSpacer=false;
    public Color normalColor=null;
    public Color pressedColor=null;

    /** Create a styled button */
    public StyledButton(DialogWindow listener, Widget widget) {
        // widget.text must not be null, because the label is compared with a single space.
        super(widget.text);
        if (widget.text.equals(" ")) {
            isSpacer=true;
        }
        model=widget;
        // Links the model to this button and to the listener in both directions.
        model.component=this;
        this.listener=listener;
        model.owner=this.listener;

        addActionListener(this.listener);
        addMouseListener(this.listener);
        addMouseMotionListener(this.listener);
        addKeyListener(this.listener);
        addFocusListener(this.listener);
        addMouseWheelListener(this.listener);

        // A mnemonic of 0 means none is set.
        if (model.mnemonic != 0) {
            setMnemonic(model.mnemonic);
        }

        // Slot 1 draws green text and slot 2 red text; other slots keep the default colour.
        if (model.id == 1) {
            setForeground(Color.green.darker());
        } else if (model.id == 2) {
            setForeground(Color.red);
        }

        setFont(devwin.titleFont);
    }

    /** Render the button contents without using the platform look and feel */
    @Override
    public void paint(Graphics graphics) {
        // A frame owner takes over painting completely, before the listener check and before any
        // fill.
        if (frameOwner != null) {
            if (frameOwner instanceof BaseWindow) {
                ((BaseWindow)frameOwner).paintContent(graphics);
            } else if (frameOwner instanceof BaseFrame) {
                ((BaseFrame)frameOwner).paintContent(graphics);
            }
            return;
        }

        Color borderColor;
        Color fillColor;
        Color highlightColor;
        Rectangle bounds=getBounds();
        borderColor=Color.black;

        // Without a listener nothing is painted at all.
        if (listener == null) {
            return;
        }

        // A group starting with "w" gives a white face, one starting with "b" or a black
        // background gives a black face with a white highlight, and any other group keeps
        // devwin.backgroundColor with a black border.
        if (listener.group.startsWith("w")) {
            fillColor=Color.white;
            highlightColor=devwin.backgroundColor;
            borderColor=Color.gray;
        } else if (listener.group.startsWith("b") || getBackground().equals(Color.black)) {
            fillColor=Color.black;
            highlightColor=Color.white;
            borderColor=Color.gray;
        } else {
            fillColor=devwin.backgroundColor;
            highlightColor=Color.white;
        }

        Color fg=getForeground();

        // A model style overrides the face colour and text colour but not the border colours.
        if (model.style != null) {
            fillColor=model.style.fillColor;
            fg=model.style.textColor;
        }

        graphics.setColor(fillColor);

        // Only plain buttons get the gradient, while hosted views are painted over a flat fill.
        if (page == null && grid == null && canvas == null) {
            devwin.fillGradient((Graphics2D)graphics, fillColor, 0, 0, bounds.width, bounds.height, false);
        } else {
            graphics.fillRect(0, 0, bounds.width, bounds.height);
        }

        int yadj=0;

        if (page != null) {
            page.paint(graphics);
            if (focused) {
                graphics.setColor(Color.darkGray);
                // The page's focus rectangle is drawn only when the button is focused, the page's
                // focusState is -1 and the button is enabled.
                if (page.focusState == -1 && isEnabled()) {
                    graphics.drawRect(2, 2, bounds.width - 4, bounds.height - 4);
                }
            }
            return;
        }

        if (grid != null) {
            grid.paint(graphics);
            return;
        }

        if (canvas != null) {
            canvas.paintContent(graphics);
            return;
        }

        Font font;
        // A style font also lowers the baseline by half of the style offset.
        if (model.style != null && model.style.font != null) {
            font=model.style.font;
            yadj=model.style.offset / 2;
        } else {
            font=devwin.titleFont;
        }

        graphics.setFont(font);

        FontMetrics metrics=graphics.getFontMetrics();
        String label=getText();
        int width=metrics.stringWidth(label);
        int height=metrics.getHeight();

        // Centres the label; e.g. a 100x30 button with text 40 wide and 16 high gives x = 30 and y
        // = 30 - 2 - 0 - 7 = 21.
        int x=(bounds.width - width) / 2;
        int y=bounds.height - 2 - yadj - (bounds.height - height) / 2;

        if (isEnabled()) {
            graphics.setColor(fg);
        } else {
            graphics.setColor(Color.gray);
        }

        graphics.drawString(label, x, y);

        if (focused) {
            graphics.setColor(Color.darkGray);
            // The focus rectangle hugs the label text, not the whole button.
            graphics.drawRect(x - 1, y - height + 3, width + 1, height - 2);
        }

        // selected chooses the sunken border; otherwise the border is raised, and both use the
        // colours picked from the group above.
        if (selected) {
            Widget.drawSunkenBorder(graphics, bounds, highlightColor, borderColor);
        } else {
            Widget.drawRaisedBorder(graphics, bounds, highlightColor, borderColor);
        }

    }
}
