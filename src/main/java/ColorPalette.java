/*
 * Shared AWT colours used by the renderers, held as public static fields that can be reassigned,
 * some taken from AWT built-ins and others built from explicit RGB values.
 */
import java.awt.Color;

/** Predefined colors used by the UI renderers */
class ColorPalette {
    public static Color BLACK=Color.black;
    public static Color WHITE=Color.white;
    public static Color GRAY=new Color(128, 128, 128);
    public static Color LIGHT_GRAY=new Color(192, 192, 192);
    public static Color BLUE=new Color(0, 0, 255);
    public static Color DARK_GREEN=new Color(0, 128, 0);
    public static Color GREEN=new Color(0, 255, 0);
    public static Color YELLOW=new Color(255, 255, 0);
    public static Color RED=Color.red;
    public static Color MAGENTA=new Color(255, 0, 255);
    public static Color DARK_ORANGE=new Color(255, 128, 0);
    public static Color SKY_BLUE=new Color(0, 192, 255);
    /**
     * Copies the GREEN reference when the class is initialised, so reassigning GREEN later does
     * not change DEFAULT_GREEN.
     */
    public static Color DEFAULT_GREEN=GREEN;
    /**
     * Reads devwin.backgroundColor once, when this class is initialised, so later changes to that
     * field are not reflected here.
     */
    public static Color DEFAULT_HIGHLIGHT=devwin.backgroundColor;
    public static Color ORANGE=Color.orange;
    public static Color CYAN=Color.cyan;
}
