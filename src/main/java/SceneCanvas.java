/*
 * Keeps a list of drawable items (lines, text boxes and images) and an optional background image
 * for a host Swing component. It paints them shifted by two scroll positions, and turns mouse and
 * key input into scrolling, arrow highlighting or click messages sent to the owning dialog.
 * paintContent recomputes on every paint which scrollbars are shown and stores the bounds of text
 * and image items. handleMouse and dragScrollbar then hit-test against those flags and bounds, so
 * hit testing reflects the most recent paint. Each scroll position is both the pixel coordinate of
 * its scrollbar thumb and the content offset, and the starting value arrowSize means no offset.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;

/** In-panel drawing canvas supporting primitive lines, text boxes, and images */
class SceneCanvas {
    static final int ICON_SIZE=18;

    static final int PADDING=6;

    static final int SCROLL_BAR_SIZE=11;

    /** Drawable kind codes */
    static final byte KIND_LINE=1;
    static final byte KIND_IMAGE=2;
    static final byte KIND_TEXT=3;

    static final byte ALIGN_START=1;
    static final byte ALIGN_CENTER=2;
    static final byte ALIGN_END=3;

    /**
     * Set by every non-probe handleMouse call to the canvas that last received real mouse input.
     */
    static SceneCanvas activeCanvas=null;
    /**
     * Side length of each scroll arrow square and the thickness of the scrollbars; it is also the
     * scroll position at which content is drawn unshifted.
     */
    int arrowSize=15;

    /**
     * Location of the last non-probe press (clicks == 0); a later non-probe click event resets it
     * to null.
     */
    Point pressPoint=null;
    int componentId=0;
    DialogWindow owner=null;
    /**
     * Index into owner.owner.images of the background image, or -1 when there is none.
     */
    int imageIndex=-1;
    JComponent component=null;
    int reserved=0;

    int pendingCounter=0;

    /**
     * CellTip items, painted in index order and hit-tested in reverse order, so the item added
     * last wins where items overlap.
     */
    Vector items=null;
    Font font=null;

    /**
     * Taken from the component's size at construction and used for every layout and clamping
     * computation below.
     */
    int viewWidth, viewHeight;
    /**
     * Zero makes every scroll method return immediately and stops paintContent from drawing the
     * scrollbars.
     */
    int scrollEnabled=0;
    boolean hasVerticalScroll=false;
    boolean hasHorizontalScroll=false;

    /**
     * Y coordinate of the vertical thumb; content is drawn shifted up by vScrollPos - arrowSize,
     * e.g. 45 - 15 = 30 pixels.
     */
    int vScrollPos;
    /**
     * Item under the last non-probe mouse event, or null; handleMouse compares it with its
     * previous value to decide whether a click is reported.
     */
    CellTip focusedItem=null;

    /**
     * Each arrow flag is set on a press over that arrow, drawn as a dark square by paintContent,
     * and cleared by applyPendingScroll.
     */
    boolean leftArrowPressed=false;
    boolean rightArrowPressed=false;
    boolean upArrowPressed=false;
    boolean downArrowPressed=false;

    int hScrollPos;
    /**
     * Index of the item hit by the last non-probe hit test, or -1.
     */
    int hoverItem=-1;
    boolean repaintPending=false;

    /**
     * Packed RGB value that fills the whole view on each paint.
     */
    int backgroundRgb;
    /**
     * A value of 1 suppresses the border unless the component has focus; any other value is used
     * as a packed RGB border colour, so 0 gives black.
     */
    int borderColorMode;

    Rectangle visibleBounds=null;

    /** Construct a scene canvas for a given component */
    public SceneCanvas(int componentId, DialogWindow owner, JComponent comp) {
        this.owner=owner;
        this.componentId=componentId;
        this.component=comp;
        imageIndex=-1;
        items=new Vector(10, 12);

        // The bounds are rebuilt at origin 0,0 because all drawing and hit testing use
        // component-relative coordinates.
        visibleBounds=this.component.getBounds();
        visibleBounds=new Rectangle(0, 0, visibleBounds.width, visibleBounds.height);

        viewWidth=visibleBounds.width;
        viewHeight=visibleBounds.height;

        font=owner.owner.labelFont;

        backgroundRgb=Color.white.getRGB();
        // Both positions start at arrowSize, which means zero content offset and leaves the
        // position test in paintContent showing no scrollbar.
        hScrollPos=vScrollPos=arrowSize;

        // Linking back lets the component's paint delegate to this canvas, as StyledButton.paint
        // does through paintContent.
        if (this.component instanceof StyledButton) {
            ((StyledButton)this.component).canvas=this;
        } else if (this.component instanceof LinkLabel) {
            ((LinkLabel)this.component).canvas=this;
        }
        // Focus is needed because handleMouse requests it, and paintContent draws the double black
        // border only when the component owns focus.
        this.component.setFocusable(true);
    }

    /** Get drawing item by index */
    CellTip getItem(int index) {
        // Any index outside the vector, including -1, yields null.
        if (index >= 0 && index < items.size()) {
            return (CellTip)items.elementAt(index);
        }

        return null;
    }

    /** Drag panel scrollbars with the mouse in probe or execute mode */
    void dragScrollbar(int x, int y, boolean probe) {
        // When both bars are shown, the bottom-right corner square is reserved and shortens the
        // vertical track by one arrow.
        int offset=0;
        if (hasHorizontalScroll && hasVerticalScroll) {
            offset=arrowSize;
        }

        // Accepts a pointer within three arrow widths of the right edge, below the top arrow,
        // above the bottom arrows and within three arrow sizes of the thumb; e.g. with viewWidth
        // 300, arrowSize 15 and thumb at 100, x must exceed 255 and y must lie between 55 and 145.
        if (x > (viewWidth - (3 * arrowSize)) && (y > arrowSize) && (y < (viewHeight - 2 * arrowSize - offset))
                && (y > (vScrollPos - 3 * arrowSize) && y < (vScrollPos + 3 * arrowSize))) {
            // Only a non-probe call while the owner is not dragging moves the thumb, and it moves
            // straight to the pointer without further clamping.
            if (!probe && !owner.dragging) {
                vScrollPos=y;
                component.repaint();
            }
        } else if ((y > viewHeight - 3 * arrowSize) && (x > arrowSize) && (x < viewWidth - (2 * arrowSize) - offset)) {
            if ((x > (hScrollPos - 3 * arrowSize) && x < (hScrollPos + 3 * arrowSize))) {
                if (!probe && !owner.dragging) {
                    hScrollPos=x;
                    component.repaint();
                }
            }
        }
    }

    /** Handle mouse input over the panel area, used for both event dispatch and item hit testing */
    void handleMouse(int x, int y, int clicks, boolean probe, int[] result) {
        // Probe calls leave activeCanvas, the press point, the focus and the arrow flags untouched
        // and only report the item index through result.
        if (!probe) {
            SceneCanvas.activeCanvas=this;

            if (clicks == 0) {
                pressPoint=new Point(x, y);
            } else {
                pressPoint=null;
            }
        }

        int spare=0;
        int offset=0;

        // Scrollbar areas are tested only for real input and only for bars shown by the last
        // paint; a hit on a bar returns before any item is hit-tested.
        if (!probe && hasVerticalScroll) {
            if (hasHorizontalScroll) {
                offset=arrowSize;
            }

            // A press on an arrow only sets its highlight flag, while a click event scrolls one
            // small step.
            if (x > (viewWidth - arrowSize) && y < arrowSize) {
                if (clicks != 0) {
                    scrollUp();
                } else {
                    upArrowPressed=true;
                }
                return;
            }

            if (x > (viewWidth - arrowSize) && y > (viewHeight - arrowSize - offset)) {
                if (clicks != 0) {
                    scrollDown();
                } else {
                    downArrowPressed=true;
                }
                return;
            }

            // In the vertical track, the thumb itself does nothing, and clicks above or below it
            // page up or down by 20%.
            if (x > (viewWidth - arrowSize)) {
                if (y >= vScrollPos && y <= vScrollPos + arrowSize) {
                    return;
                } else if (y < vScrollPos) {
                    if (clicks != 0) {
                        pageUp();
                    }
                    return;
                } else {
                    if (clicks != 0) {
                        pageDown();
                    }
                    return;
                }
            }
        }

        if (!probe && hasHorizontalScroll) {
            if (hasVerticalScroll) {
                offset=arrowSize;
            }

            // The left arrow occupies the bottom-left square; on the right, the arrow moves one
            // square inwards when the vertical bar owns the corner.
            if (x < arrowSize && y > viewHeight - arrowSize) {
                if (clicks != 0) {
                    scrollLeft();
                } else {
                    leftArrowPressed=true;
                }
                return;

            }
            if (x > viewWidth - arrowSize - offset && y > viewHeight - arrowSize) {
                if (clicks != 0) {
                    scrollRight();
                } else {
                    rightArrowPressed=true;
                }
                return;
            } else if (x < hScrollPos && y > viewHeight - arrowSize) {
                if (clicks != 0) {
                    scrollLeft();
                } else {
                    leftArrowPressed=true;
                }
                return;
            } else if (x > hScrollPos + arrowSize && y > viewHeight - arrowSize) {
                if (clicks != 0) {
                    scrollRight();
                } else {
                    rightArrowPressed=true;
                }
                return;
            } else if (y > viewHeight - arrowSize) {
                return;
            }
        }

        boolean needsFocus=false;
        int originalHover=hoverItem;
        boolean hit=false;
        Rectangle oldBounds=new Rectangle();
        Rectangle newBounds=new Rectangle();

        // hoverItem is cleared first so that it ends at -1 when nothing is hit; probe calls
        // restore it afterwards.
        hoverItem=-1;
        CellTip prevFocus=focusedItem;

        // Real input clears the focus item before the search, so focusedItem ends up as the hit
        // item or null.
        if (!probe) {
            focusedItem=null;
            needsFocus=true;
            component.requestFocus();
        }

        // Searches from the last item backwards and stops at the first whose stored bounds contain
        // the point.
        for (int i=items.size() - 1; i >= 0; i--) {
            CellTip item=(CellTip)items.elementAt(i);

            if (item == null) {
                continue;
            }

            // Passing the previously hovered item invalidates the component so the change of hover
            // can be laid out again.
            if (!probe) {
                if (i == originalHover) {
                    oldBounds.setBounds(item.bounds);
                    component.invalidate();
                }
            }

            if ((item.bounds.contains(x, y))) {
                hoverItem=i;

                if (!probe) {
                    newBounds.setBounds(item.bounds);
                    component.invalidate();

                    // Only mode 99999 items track a pressed state: true on a press and false on
                    // the following click, which paintContent shows as a 1-pixel shift and a
                    // pressed bevel.
                    if (item.mode == 99999) {
                        if (clicks == 0) {
                            item.pressed=true;
                        } else {
                            item.pressed=false;
                        }
                    }
                    needsFocus=true;
                    focusedItem=item;
                }
                hit=true;
                break;
            }

        }

        // result must have at least one slot; it receives the hit index or -1.
        if (probe) {
            result[0]=hoverItem;
            hoverItem=originalHover;
            return;
        }

        if (hit) {
            if (hoverItem != originalHover || needsFocus) {
                component.validate();
            }
        } else {
            component.validate();
        }

        int hitIndex=-1;
        if (hit) {
            hitIndex=hoverItem;
        }

        // A click is reported only when it lands on the same item that was focused before this
        // event, e.g. "CLICK:IDN=7:XCO=40:YCO=12:LND=2"; clicks of 2 or more send DCLICK, and LND
        // is -1 when no item was hit.
        if (clicks != 0 && prevFocus == focusedItem) {
            String msg;
            if (clicks <= 1) {
                msg="CLICK"+":"+"IDN="+componentId+":"+"XCO="+x+":"+"YCO="+y+":"+"LND="+hitIndex;
            } else {
                msg="DCLICK"+":"+"IDN="+componentId+":"+"XCO="+x+":"+"YCO="+y+":"+"LND="+hitIndex;
            }
            owner.sendCommand(msg, 0, true);
        }

    }

    /** Clear pressed arrow and button states and repaint them */
    void applyPendingScroll() {
        // Each cleared arrow repaints only its own square, and the down and right squares shift
        // inwards when the other bar occupies the corner.
        if (upArrowPressed) {
            upArrowPressed=false;
            repaintRegion(new Rectangle(viewWidth - arrowSize, 0, arrowSize, arrowSize));
        }

        if (downArrowPressed) {
            int h=0;
            if (hasHorizontalScroll) {
                h=arrowSize;
            }
            downArrowPressed=false;
            repaintRegion(new Rectangle(viewWidth - arrowSize, viewHeight - arrowSize - h, arrowSize, arrowSize));
        }

        if (leftArrowPressed) {
            leftArrowPressed=false;
            repaintRegion(new Rectangle(0, viewHeight - arrowSize, arrowSize, arrowSize));
        }

        if (rightArrowPressed) {
            rightArrowPressed=false;
            int w=0;
            if (hasVerticalScroll) {
                w=arrowSize;
            }
            repaintRegion(new Rectangle(viewWidth - arrowSize - w, viewHeight - arrowSize, arrowSize, arrowSize));
        }

        // A pressed button item is released here and the whole view is repainted to redraw its
        // bevel.
        if (focusedItem != null && focusedItem.pressed) {
            focusedItem.pressed=false;
            repaintRegion(null);
        }
    }

    /** Scroll the canvas contents left by repainting */
    void scrollLeft() {
        if (scrollEnabled == 0) {
            return;
        }
        // The step is 5% of the track length with integer division; e.g. viewWidth 300 and
        // arrowSize 15 give (270 * 5) / 100 = 13 pixels, and the result is clamped at arrowSize.
        hScrollPos-=((viewWidth - 2 * arrowSize) * 5) / 100;
        if (hScrollPos <= arrowSize) {
            hScrollPos=arrowSize;
        }
        repaintRegion(null);
    }

    /** Scroll the canvas contents right by repainting */
    void scrollRight() {
        if (scrollEnabled == 0) {
            return;
        }

        int w=0;
        if (hasVerticalScroll) {
            w=arrowSize;
        }

        hScrollPos+=((viewWidth - 2 * arrowSize) * 5) / 100;
        // The right limit leaves room for both arrows and, with a vertical bar, the corner square;
        // e.g. 300 - 30 - 15 = 255.
        if (hScrollPos > viewWidth - 2 * arrowSize - w) {
            hScrollPos=viewWidth - 2 * arrowSize - w;
        }

        repaintRegion(null);
    }

    /** Scroll the canvas contents up by repainting */
    void scrollUp() {
        if (scrollEnabled == 0) {
            return;
        }

        // The same 5% step and lower clamp as scrollLeft, applied to the height.
        vScrollPos-=((viewHeight - 2 * arrowSize) * 5) / 100;
        if (vScrollPos < arrowSize) {
            vScrollPos=arrowSize;
        }
        repaintRegion(null);
    }

    /** Scroll the canvas up one page at a time */
    void pageUp() {
        if (scrollEnabled == 0) {
            return;
        }

        // A page is 20% of the track; e.g. viewHeight 300 with arrowSize 15 gives (270 * 2) / 10 =
        // 54 pixels.
        vScrollPos-=((viewHeight - 2 * arrowSize) * 2) / 10;
        if (vScrollPos < arrowSize) {
            vScrollPos=arrowSize;
        }
        repaintRegion(null);
    }

    /** Scroll the canvas contents down by repainting */
    void scrollDown() {
        if (scrollEnabled == 0) {
            return;
        }

        int h=0;
        if (hasHorizontalScroll) {
            h=arrowSize;
        }

        vScrollPos+=((viewHeight - 2 * arrowSize) * 5) / 100;
        // The lower limit excludes both arrows and, when a horizontal bar is shown, the corner
        // square.
        if (vScrollPos > viewHeight - 2 * arrowSize - h) {
            vScrollPos=viewHeight - 2 * arrowSize - h;
        }
        repaintRegion(null);
    }

    /** Scroll the canvas down one page at a time */
    void pageDown() {
        if (scrollEnabled == 0) {
            return;
        }

        int h=0;
        if (hasHorizontalScroll) {
            h=arrowSize;
        }

        vScrollPos+=((viewHeight - 2 * arrowSize) * 2) / 10;
        if (vScrollPos > viewHeight - 2 * arrowSize - h) {
            vScrollPos=viewHeight - 2 * arrowSize - h;
        }
        repaintRegion(null);
    }

    /** Handle keyboard scrolling for the canvas */
    void handleKey(int keyCode) {
        // Keys other than the four arrows and page up/down are ignored.
        if (keyCode == KeyEvent.VK_UP) {
            scrollUp();
        } else if (keyCode == KeyEvent.VK_DOWN) {
            scrollDown();
        } else if (keyCode == KeyEvent.VK_PAGE_UP) {
            pageUp();
        } else if (keyCode == KeyEvent.VK_PAGE_DOWN) {
            pageDown();
        } else if (keyCode == KeyEvent.VK_LEFT) {
            scrollLeft();
        } else if (keyCode == KeyEvent.VK_RIGHT) {
            scrollRight();
        }
    }

    /** Repaint the entire panel */
    public void refresh() {
        repaintRegion(null);
    }

    /** Repaint the specified panel region */
    public void repaintRegion(Rectangle rect) {
        // Null repaints the whole component; otherwise only the given rectangle is repainted.
        if (rect == null) {
            component.repaint();
        } else {
            component.repaint(rect.x, rect.y, rect.width, rect.height);
        }
    }

    /** Paint the current canvas content and feedback state */
    public void paintContent(Graphics graphics) {
        // A bar is shown when its position has moved off the start, or, as set further down, when
        // any painted content extends past the view.
        hasHorizontalScroll=false;
        hasVerticalScroll=false;

        if (hScrollPos > arrowSize) {
            hasHorizontalScroll=true;
        }

        if (vScrollPos > arrowSize) {
            hasVerticalScroll=true;
        }

        Font savedFont=null;

        graphics.setColor(new Color(backgroundRgb));
        graphics.fillRect(0, 0, viewWidth, viewHeight);

        // The thumb position is used directly as the content offset; e.g. hScrollPos 40 with
        // arrowSize 15 gives offsetX -25.
        int offsetX=-hScrollPos + arrowSize;
        int offsetY=-vScrollPos + arrowSize;

        // The background image is drawn at its natural size under all items, and it also decides
        // whether bars are shown.
        if (imageIndex != -1) {
            Image image=owner.owner.images[imageIndex];
            int imgWidth=image.getWidth(component);
            int imgHeight=image.getHeight(component);

            if (imgWidth + offsetX > viewWidth) {
                hasHorizontalScroll=true;
            }
            if (imgHeight + offsetY > viewHeight) {
                hasVerticalScroll=true;
            }

            graphics.drawImage(image, offsetX, offsetY, imgWidth, imgHeight, component);
        }

        // The cast requires the caller to pass a Graphics2D, which line strokes rely on.
        Graphics2D g2=(Graphics2D)graphics;

        for (int i=0; i < items.size(); i++) {
            CellTip item=(CellTip)items.elementAt(i);
            BasicStroke stroke=null;

            if (item.kind == SceneCanvas.KIND_LINE) {
                g2.setColor(new Color(item.color));
                // Style 1 is solid, 2 a long dash, 3 a short dash; any other style draws with the
                // current pen.
                if (item.strokeStyle == 1) {
                    stroke=new BasicStroke(item.strokeWidth);
                } else if (item.strokeStyle == 2) {
                    stroke=new BasicStroke(item.strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] {9}, 0.0f);
                } else if (item.strokeStyle == 3) {
                    stroke=new BasicStroke(item.strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] {2}, 0.0f);
                }
                if (stroke != null) {
                    g2.setStroke(stroke);
                }
                // Line items store no bounds; only endpoints past the right or bottom edge turn on
                // the bars.
                g2.drawLine(item.x1 + offsetX, item.y1 + offsetY, item.x2 + offsetX, item.y2 + offsetY);

                // The pen is reset to width 1 so that a custom stroke does not carry over to later
                // items.
                if (stroke != null) {
                    g2.setStroke(new BasicStroke(1.0f));
                }

                if (item.x1 + offsetX > viewWidth || item.x2 + offsetX > viewWidth) {
                    hasHorizontalScroll=true;
                }
                if (item.y1 + offsetY > viewHeight || item.y2 + offsetY > viewHeight) {
                    hasVerticalScroll=true;
                }
            } else if (item.kind == SceneCanvas.KIND_TEXT) {
                Font newFont=null;
                Font old=null;
                int ascentAdjust=0;

                // A non-zero fontSize builds a font of devwin.fontBaseSize plus that amount, with
                // style 1 bold, 2 italic and 3 both; otherwise style 1, 2 or 3 picks one of the
                // owner's prebuilt fonts.
                if (item.fontSize != 0) {
                    int style=0;

                    if (item.fontStyle == 1) {
                        style|=Font.BOLD;
                    } else if (item.fontStyle == 2) {
                        style|=Font.ITALIC;
                    } else if (item.fontStyle == 3) {
                        style=Font.BOLD | Font.ITALIC;
                    }
                    newFont=new Font(devwin.defaultFontFamily, style, devwin.fontBaseSize + item.fontSize);
                    ascentAdjust=-item.fontSize;
                } else if (item.fontStyle == 1) {
                    newFont=owner.owner.boldFont;
                } else if (item.fontStyle == 2) {
                    newFont=owner.owner.italicFont;
                } else if (item.fontStyle == 3) {
                    newFont=owner.owner.obliqueFont;
                }

                if (newFont != null) {
                    old=graphics.getFont();
                    graphics.setFont(newFont);
                }

                FontMetrics metrics=graphics.getFontMetrics();
                int ascent;

                if (metrics != null) {
                    ascent=metrics.getAscent();
                } else {
                    ascent=7;
                }
                // The trailing space pads the box width, and the stored bounds become the hit area
                // used by handleMouse.
                int width=metrics.stringWidth(item.text + " ");
                int height=metrics.getHeight();

                graphics.setColor(new Color(item.background));
                graphics.fillRect(item.x1 + offsetX, item.y1 + offsetY, width, height);
                graphics.setColor(new Color(item.color));
                item.bounds.setBounds(item.x1 + offsetX, item.y1 + offsetY, width, height);

                if (item.bounds.x + width > viewWidth) {
                    hasHorizontalScroll=true;
                }

                if (item.bounds.y + height > viewHeight) {
                    hasVerticalScroll=true;
                }

                // Plain text is drawn 2 pixels in from the left with its baseline at the font
                // ascent, then outlined in borderColor.
                if (item.mode != 99999) {
                    graphics.drawString(item.text, item.x1 + 2 + offsetX, item.y1 + ascent + offsetY);
                    graphics.setColor(new Color(item.borderColor));
                    graphics.drawRect(item.x1 + offsetX, item.y1 + offsetY, width, height);
                } else {
                    // For button text the bevel rectangle is inset 1 pixel; e.g. box width 60 and
                    // text width 40 put x at x1 + 10, and y stays at y1 because the box height
                    // equals the font height.
                    Rectangle rect=new Rectangle(item.x1 + 1 + offsetX, item.y1 + 1 + offsetY, width - 2, height - 2);
                    int x=item.x1 + (width - metrics.stringWidth(item.text)) / 2;
                    int y=item.y1 + (height - metrics.getHeight()) / 2;
                    if (item.pressed) {
                        x++;
                        y++;
                    }
                    // Text wider than the box is pinned 1 pixel inside the left edge instead of
                    // centring.
                    if (x < item.x1 + 1) {
                        x=item.x1 + 1;
                    }
                    graphics.drawString(item.text, x + offsetX, y + ascent + offsetY);
                    owner.owner.drawBevel(graphics, rect, item.pressed);
                }
                // The previous font is restored so that later items and the scrollbars are not
                // affected.
                if (old != null) {
                    graphics.setFont(old);
                }
            } else if (item.kind == SceneCanvas.KIND_IMAGE) {
                // With imageIndex -1 nothing is drawn and the item's bounds keep their old value.
                if (item.imageIndex != -1) {
                    Image image=owner.owner.images[item.imageIndex];
                    int imgWidth=image.getWidth(component);
                    int imgHeight=image.getHeight(component);

                    item.bounds.setBounds(item.x1 + offsetX, item.y1 + offsetY, imgWidth, imgHeight);

                    if (item.bounds.x + imgWidth > viewWidth) {
                        hasHorizontalScroll=true;
                    }

                    if (item.bounds.y + imgHeight > viewHeight) {
                        hasVerticalScroll=true;
                    }

                    if (item.mode != 99999) {
                        graphics.drawImage(image, item.x1 + offsetX, item.y1 + offsetY, imgWidth, imgHeight, component);
                    } else {
                        // The bevel frame is one pixel larger on each side than the image, and a
                        // pressed button shifts the image by 1 pixel.
                        Rectangle rect=new Rectangle(item.x1 + offsetX - 1, item.y1 - 1 + offsetY, imgWidth + 1, imgHeight + 1);
                        int x=item.x1;
                        int y=item.y1;
                        if (item.pressed) {
                            x++;
                            y++;
                        }
                        graphics.drawImage(image, x + offsetX, y + offsetY, imgWidth, imgHeight, component);
                        owner.owner.drawBevel(graphics, rect, item.pressed);

                    }
                }
            }
        }

        // The bar flags are computed even when scrolling is disabled, but the bars are drawn only
        // when it is enabled.
        if (scrollEnabled != 0) {
            int[] xCoords=new int[3];
            int[] yCoords=new int[3];

            // The horizontal bar is a white strip along the bottom; e.g. arrowSize 15 and
            // viewHeight 200 give a left-pointing triangle at (11,196), (4,192), (11,189).
            if (hasHorizontalScroll) {
                graphics.setColor(Color.white);
                graphics.fillRect(0, viewHeight - arrowSize, viewWidth, arrowSize);
                graphics.setColor(Color.black);
                graphics.drawRect(0, viewHeight - arrowSize, viewWidth, arrowSize);

                if (leftArrowPressed) {
                    graphics.setColor(Color.darkGray);
                    graphics.fillRect(0, viewHeight - arrowSize, arrowSize, arrowSize);
                }

                xCoords[0]=arrowSize - 4;
                yCoords[0]=viewHeight - 4;

                xCoords[1]=4;
                yCoords[1]=viewHeight - arrowSize / 2;

                xCoords[2]=arrowSize - 4;
                yCoords[2]=viewHeight - arrowSize + 4;

                graphics.setColor(Color.gray);
                graphics.fillPolygon(xCoords, yCoords, 3);

                // The right arrow shifts left by one square when the vertical bar is shown, so
                // that the corner stays free.
                int h=0;
                if (hasVerticalScroll) {
                    h=arrowSize;
                }

                if (rightArrowPressed) {
                    graphics.setColor(Color.darkGray);
                    graphics.fillRect(viewWidth - arrowSize - h, viewHeight - arrowSize, arrowSize, arrowSize);
                }

                xCoords[0]=viewWidth - arrowSize + 4 - h;
                yCoords[0]=viewHeight - 4;

                xCoords[1]=viewWidth - 4 - h;
                yCoords[1]=viewHeight - arrowSize / 2;

                xCoords[2]=viewWidth - arrowSize + 4 - h;
                yCoords[2]=viewHeight - arrowSize + 4;

                graphics.setColor(Color.gray);
                graphics.fillPolygon(xCoords, yCoords, 3);

                // The thumb sits at x = hScrollPos and is drawn raised, with white top and left
                // edges and black bottom and right edges.
                Rectangle rect=new Rectangle(hScrollPos, viewHeight - arrowSize + 2, arrowSize - 2, arrowSize - 4);
                graphics.setColor(devwin.backgroundColor);
                graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
                graphics.setColor(Color.white);
                graphics.drawLine(rect.x, rect.y + rect.height - 1, rect.x, rect.y);
                graphics.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
                graphics.setColor(Color.black);
                graphics.drawLine(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);
                graphics.drawLine(rect.x + rect.width, rect.y + rect.height, rect.x, rect.y + rect.height);
            }

            // The vertical bar mirrors the horizontal one along the right edge, with its up arrow
            // at the top.
            if (hasVerticalScroll) {
                graphics.setColor(Color.white);
                graphics.fillRect(viewWidth - arrowSize, 0, arrowSize, viewHeight);
                graphics.setColor(Color.black);
                graphics.drawRect(viewWidth - arrowSize, 0, arrowSize, viewHeight);

                if (upArrowPressed) {
                    graphics.setColor(Color.darkGray);
                    graphics.fillRect(viewWidth - arrowSize, 0, arrowSize, arrowSize);
                }

                xCoords[0]=viewWidth - arrowSize + 4;
                yCoords[0]=arrowSize - 4;

                xCoords[1]=viewWidth - arrowSize / 2;
                yCoords[1]=4;

                xCoords[2]=viewWidth - 4;
                yCoords[2]=arrowSize - 4;

                graphics.setColor(Color.gray);
                graphics.fillPolygon(xCoords, yCoords, 3);

                int h=0;
                if (hasHorizontalScroll) {
                    h=arrowSize;
                    // With both bars, a gray line separates the corner square from the vertical
                    // track.
                    graphics.drawLine(viewWidth - arrowSize, viewHeight - arrowSize, viewWidth, viewHeight - arrowSize);
                }

                if (downArrowPressed) {
                    graphics.setColor(Color.darkGray);
                    graphics.fillRect(viewWidth - arrowSize, viewHeight - arrowSize - h, arrowSize, arrowSize);
                }

                xCoords[0]=viewWidth - arrowSize + 4;
                yCoords[0]=viewHeight - arrowSize + 4 - h;

                xCoords[1]=viewWidth - arrowSize / 2;
                yCoords[1]=viewHeight - 4 - h;

                xCoords[2]=viewWidth - 4;
                yCoords[2]=viewHeight - arrowSize + 4 - h;

                graphics.setColor(Color.gray);
                graphics.fillPolygon(xCoords, yCoords, 3);

                // The vertical thumb sits at y = vScrollPos and uses the same raised edges as the
                // horizontal thumb.
                Rectangle rect=new Rectangle(viewWidth - arrowSize + 2, vScrollPos, arrowSize - 2, arrowSize - 2);
                graphics.setColor(devwin.backgroundColor);
                graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
                graphics.setColor(Color.white);
                graphics.drawLine(rect.x, rect.y + rect.height - 1, rect.x, rect.y);
                graphics.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
                graphics.setColor(Color.black);
                graphics.drawLine(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);
                graphics.drawLine(rect.x + rect.width, rect.y + rect.height, rect.x, rect.y + rect.height);
            }
        }

        // A focused component gets two black rectangles that form a 2-pixel border; otherwise a
        // single border is drawn in borderColorMode's colour unless that value is 1.
        if (borderColorMode != 1 || component.isFocusOwner()) {
            if (component.isFocusOwner()) {
                graphics.setColor(Color.black);
            } else {
                graphics.setColor(new Color(borderColorMode));
            }
            graphics.drawRect(0, 0, viewWidth - 1, viewHeight - 1);

            if (component.isFocusOwner()) {
                graphics.setColor(Color.black);
                graphics.drawRect(0, 0, viewWidth - 2, viewHeight - 2);
            }
        }
    }

    /** Set an item's text and image source, or the background image when item is null; queues a load when the image is not yet known */
    public void setItemLabel(CellTip item, String source) {
        // The source string becomes the item's text and is also the name used to look up the
        // image.
        if (item != null) {
            item.text=source;
        }

        int imageIndex=owner.owner.appletHelper.findImage(source, owner.dialogName);
        // A known image is assigned immediately, to the item or, when item is null, to the canvas
        // background.
        if (imageIndex != -1) {
            if (item != null) {
                item.imageIndex=imageIndex;
            } else {
                this.imageIndex=imageIndex;
            }
        } else {

            // Unknown images are queued for loading and the helper is resumed; only the background
            // case links the task to this canvas, while the item case passes the item to the
            // task's constructor.
            ImageLoadTask op=new ImageLoadTask(source, componentId, owner, null, null, 0, 9, owner.dialogName, null, null, item, null);
            if (item == null) {
                op.canvas=this;
            }
            owner.owner.appletHelper.taskQueue.add(op);
            owner.owner.appletHelper.resume();

        }
    }
}
