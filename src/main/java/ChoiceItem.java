import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** a boolean value choice between two alternatives, displayed as radiobox or checkbox. */
public class ChoiceItem extends IconItem {

    /** shared selected radio box image. */
    private static Image radioSelectedImage;

    /** shared unselected radio box image. */
    private static Image radioUnselectedImage;

    /** shared selected checkbox image. */
    private static Image checkedBoxImage;

    /** shared unselected checkbox image. */
    private static Image uncheckedBoxImage;

    /** box type (1: radio box, 2: checkbox, 3: list item, other: popup). */
    private int boxType;

    /** whether box is of a checkbox type. */
    private boolean checkbox;

    /** selected box image. */
    private Image selectedImage;

    /** unselected box image. */
    private Image unselectedImage;

    /** current box image. */
    private Image currentImage;

    /** whether item has an associated box. */
    private boolean hasBox;

    /** horizontal offset of the text, i.e. box width plus gap. */
    private int textOffsetX;

    /** vertical offset of the text (compared to box). */
    private int textOffsetY;

    /** vertical offset of the box (compared to text). */
    private int boxOffsetY;

    /** whether the item is selected. */
    public boolean selected;

    /** whether unselected state is hidden. */
    private boolean hideUnselected;

    /** whether selected state is hidden. */
    private boolean hideSelected;

    /**
     * Constructor with text label, creating a list item.
     * @param text label
     */
    public ChoiceItem(String text) {
        this(text, null, Choice.IMPLICIT, null);
    }

    /**
     * Constructor with icon, box type and style.
     * @param text label
     * @param icon icon image
     * @param boxType box type
     * @param style style data
     */
    public ChoiceItem(String text, Image icon, int boxType, ComponentData style) {
        super(text, icon, style, (byte) 0);

        this.boxType = boxType;
        hasBox = ((boxType == Choice.EXCLUSIVE) || (boxType == Choice.MULTIPLE));
        checkbox = (boxType == Choice.MULTIPLE);
        focusMode = 3;
    }

    /**
     * Gets the type, for debugging purpose.
     * @return type name of ChoiceItem
     */
    protected final String getTypeName() {
        if (boxType == Choice.EXCLUSIVE) return "radiobox";
        if (boxType == Choice.MULTIPLE) return "checkbox";
        if (boxType == Choice.IMPLICIT) return "listitem";
        return "popup";
    }

    /**
     * Computes the layout of the item.
     * @param firstWidth width of the first line
     * @param maxWidth width of the other lines
     */
    protected final void layout(int firstWidth, int maxWidth) {
        if (!hasBox) {
            super.layout(firstWidth, maxWidth);

        } else {
            if ((selectedImage == null) && (!hideSelected)) {
                Image mark = null;

                if (checkbox) {
                    if (checkedBoxImage == null) {
                        // draw an empty checkbox with a check mark.
                        checkedBoxImage = Image.createImage(12, 12);
                        Graphics g = checkedBoxImage.getGraphics();
                        g.setColor(0x00000000);
                        g.drawRect(0, 0, 11, 11);
                        g.drawRect(1, 1, 9, 9);
                        g.drawLine(0, 0, 11, 11);
                        g.drawLine(11, 0, 0, 11);
                    }

                    mark = checkedBoxImage;

                } else {
                    if (radioSelectedImage == null) {
                        // draw a white filled circle with a
                        // inner black filled circle.
                        radioSelectedImage = Image.createImage(11, 11);
                        Graphics g = radioSelectedImage.getGraphics();
                        g.setColor(0x00000000);
                        g.fillRect(0, 0, 12, 12);
                        g.setColor(0x00FFFFFF);
                        g.fillArc(1, 1, 9, 9, 0, 360);
                        g.setColor(0x00000000);
                        g.fillArc(3, 3, 5, 5, 0, 360);
                    }

                    mark = radioSelectedImage;
                }

                selectedImage = mark;
            }

            if ((unselectedImage == null) && (!hideUnselected)) {
                Image mark = null;

                if (checkbox) {
                    if (uncheckedBoxImage == null) {
                        // draw an empty checkbox.
                        uncheckedBoxImage = Image.createImage(12, 12);
                        Graphics g = uncheckedBoxImage.getGraphics();
                        g.setColor(0x00000000);
                        g.drawRect(0, 0, 11, 11);
                        g.drawRect(1, 1, 9, 9);
                    }

                    mark = uncheckedBoxImage;

                } else {
                    if (radioUnselectedImage == null) {
                        // draw a white filled circle.
                        radioUnselectedImage = Image.createImage(11, 11);
                        Graphics g = radioUnselectedImage.getGraphics();
                        g.setColor(0x00000000);
                        g.fillRect(0, 0, 12, 12);
                        g.setColor(0x00FFFFFF);
                        g.fillArc(1, 1, 9, 9, 0, 360);
                    }

                    mark = radioUnselectedImage;
                }

                unselectedImage = mark;
            }

            int boxWidth = 0;

            int boxHeight = 0;

            if (selectedImage != null) {
                boxHeight = selectedImage.getHeight();
                boxWidth = selectedImage.getWidth();
            }

            if ((!hideUnselected) && (unselectedImage.getWidth() > boxWidth)) {
                boxWidth = unselectedImage.getWidth();
            }

            boxWidth += gap;
            textOffsetX = boxWidth;

            if ((!hideUnselected) && (unselectedImage.getHeight() > boxHeight)) {
                boxHeight = unselectedImage.getHeight();
            }

            super.layout(firstWidth - boxWidth, maxWidth - boxWidth);

            contentWidth += boxWidth;

            // vertically align text and box.
            if (contentHeight < boxHeight) {
                boxOffsetY = 0;

                if ((flags & 0x10) == 0x10) {
                    textOffsetY = 0;
                } else if ((flags & 0x20) == 0x20) {
                    textOffsetY = boxHeight - contentHeight;
                } else {
                    textOffsetY = (boxHeight - contentHeight) / 2;
                }

                contentHeight = boxHeight;

            } else {
                if ((flags & 0x10) == 0x10) {
                    boxOffsetY = 0;
                } else if ((flags & 0x20) == 0x20) {
                    boxOffsetY = contentHeight - boxHeight;
                } else {
                    boxOffsetY = (contentHeight - boxHeight) / 2;
                }

                textOffsetY = 0;
            }

            if (selected) {
                currentImage = selectedImage;
            } else {
                currentImage = unselectedImage;
            }
        }
    }

    /**
     * Paints the item on the given graphics context, at the specified position.
     * Override to alter look or to draw extras.
     * @param px absolute horizontal position
     * @param py absolute vertical position
     * @param left left edge available to the content
     * @param right right edge available to the content
     * @param g graphics context
     */
    public final void paint(int px, int py, int left, int right, Graphics g) {
        if (hasBox) {
            if (currentImage != null) {
                g.drawImage(currentImage, px, py + boxOffsetY, Graphics.LEFT | Graphics.TOP);
            }

            px += textOffsetX;
            left += textOffsetX;
            py += textOffsetY;
        }

        super.paint(px, py, left, right, g);
    }

    /**
     * Loads style into default item. Radio box images are taken from the
     * item style or else from the parent style; "none" hides the state image.
     * @param cd style data
     */
    public final void loadStyle(ComponentData cd) {
        super.loadStyle(cd);

        if (hasBox) {
            ComponentData parentStyle = null;

            if (parent != null) {
                parentStyle = parent.style;
            }

            if (boxType == Choice.EXCLUSIVE) {
                String path = cd.getString(11);

                if ((path == null) && (parentStyle != null)) {
                    path = parentStyle.getString(11);
                }

                if ("none".equals(path)) {
                    hideSelected = true;
                } else {
                    loadImage(path, false);
                }
            }

            if (boxType == Choice.EXCLUSIVE) {
                String path = cd.getString(12);

                if ((path == null) && (parentStyle != null)) {
                    path = parentStyle.getString(12);
                }

                if ("none".equals(path)) {
                    hideUnselected = true;
                } else {
                    loadImage(path, true);
                }
            }
        }
    }

    /**
     * Loads a selected or unselected state image.
     * @param path image path
     * @param unselected true for unselected image, false for selected one.
     */
    private void loadImage(String path, boolean unselected) {
        if (path == null) {
            return;
        }

        try {
            if (unselected) {
                unselectedImage = App.loadImage(path, true);
            } else {
                selectedImage = App.loadImage(path, true);
            }
        } catch (IOException ioEx) {
        }
    }

    /**
     * Sets the selected state and uses the matching box image.
     * @param b selected state
     */
    public final void setSelected(boolean b) {
        selected = b;

        if (selected) {
            currentImage = selectedImage;
        } else {
            currentImage = unselectedImage;
        }
    }
}
