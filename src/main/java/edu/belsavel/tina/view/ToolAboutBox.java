package edu.belsavel.tina.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel for an about box, showing a centered label over a textured background.
 */
public class ToolAboutBox extends JPanel {
    
    /** An empty JPanel */
    protected JPanel fAboutPanel = new JPanel();
    /** The label displaying the about box text */
    protected JLabel displayString;
    /** The background texture */
    protected TexturePaint paint;
    /** The rectangle that houses the texture */
    protected Rectangle textureRectangle;
    /** The texture used to fill the page */
    protected String fBackgroundImage = "/resources/images/AboutBoxBG.gif";
    
    /** 
     * Construct the about box with the following content in a simple 
     * pre-designed panel that is tuned to look good for an about box.
     * 
     * @param title a description of the title of of product being represented
     */
    public ToolAboutBox(String title, String description)
    {
        // The html prefix makes the label render markup, and title and description are inserted as
        // they are, so any markup in them is rendered too.
        this("<html><center><b><font color=\"#0000A0\"><font size=+4>" + title + "</font></font></b><br><i><font color=\"#000000\"><font size=+1>" + description + "</font></font></i></center></html>");
    }
    
    /**
     * Alternative constructor, creating a panel for a more complicated about
     * box.  
     */
    public ToolAboutBox(String aboutBoxString)
    {
        // Field initializers run after super() and before the lines below, so fBackgroundImage is
        // already set when the texture loads.
        super();
        
        // Create a string to display in the about box
        initializeLabel(aboutBoxString);
        
        // Texture the background
        initializeTexture(fBackgroundImage);
    }
    
    /**
     * Initialize the displayed label
     */
    private void initializeLabel(String stringToDisplay) {
        // Create a label to display the string
        displayString = new JLabel(stringToDisplay);

        // Add the label to the component
        displayString.setOpaque(false);
        // The default FlowLayout position is replaced on every paint by the centering in
        // paintComponent.
        this.add(displayString);
    }
    
    /**
     * Prepare the texture to draw the background
     */
    private void initializeTexture (String initialTextureFileName) {
        // load the background texture 
        ImageIcon defaultTexture = new ImageIcon(this.getClass().getResource(initialTextureFileName));
        // The leading slash resolves the path from the classpath root rather than this class's
        // package.
        textureRectangle = new Rectangle(0, 0, defaultTexture.getIconWidth(), defaultTexture.getIconHeight());
        // TYPE_INT_RGB has no alpha, so transparent pixels in the image end up black.
        BufferedImage textureImage = new BufferedImage(defaultTexture.getIconWidth(), defaultTexture.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        textureImage.createGraphics().drawImage(defaultTexture.getImage(), 0, 0, this);
        // Anchoring the texture at the origin at its native size repeats it across the panel from
        // the top-left corner.
        paint = new TexturePaint(textureImage, textureRectangle);
    }
    
    /**
     * Paint the textured background and keep the label centered
     * within the panel
     */
    public void paintComponent(Graphics g) {
    	
    	Graphics2D g2D = (Graphics2D) g;
        
        int panelWidth = this.getWidth();
        int panelHeight = this.getHeight();
        
        // draw a texture
        g2D.setPaint(paint);
        g2D.fillRect(0,0,panelWidth,panelHeight);
        
        // keep the display string centered in the panel
        Dimension size = displayString.getPreferredSize();
        // A 400-pixel panel and a 200-pixel label give x = 100; a label wider than the panel gets
        // a negative x.
        int x = (panelWidth / 2) - (size.width / 2);
        int y = (panelHeight / 2) - (size.height / 2);
        // This overrides the layout manager's placement every time the panel paints.
        displayString.setBounds(x, y, size.width, size.height);
        // The superclass paintComponent is not called, so the panel's own background is never
        // painted and the texture fills it instead.
        super.paintChildren(g);
    }
}
