/*
 * Scales the label's font so the text fills the component width, capped by the component height.
 * The size is recalculated whenever the text changes or the component is resized, and both paths
 * run the same computation. They act only after the first paint, because the stored Graphics
 * serves only as a marker that painting has happened. Before that, setText and resize events leave
 * the font unchanged.
 */
package info.valnodor.erp.components;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;

public class ELabelFontResize extends JLabel {
    /**
     * Set on every paint. It is only tested for null and is never drawn with.
     */
    private Graphics g;
    
    public ELabelFontResize() {
        super.addComponentListener(new LabelListener());
    }

    public ELabelFontResize( String text ) {
        super(text);
        super.addComponentListener(new LabelListener());
    }    
    
    @Override
    public void setText( String text ) {
        super.setText(text);
        if (g == null) return;
        Font labelFont = getFont();
        String labelText = getText();
        
        int stringWidth = getFontMetrics(labelFont).stringWidth(labelText);
        
        int componentWidth = getWidth();
        
        // Example: a width of 200 and a text 100 pixels wide at size 12 give a ratio of 2.0 and a
        // size of 24, which the height cap of 20 reduces to 20.
        double widthRatio = (double) componentWidth / (double) stringWidth;
        
        int newFontSize = (int) (labelFont.getSize() * widthRatio);
        
        int componentHeight = getHeight();
        
        int fontSizeToUse = Math.min(newFontSize, componentHeight);
        
        // Keeps the current style and replaces only the size.
        setFont(labelFont.deriveFont(labelFont.getStyle(), fontSizeToUse));
        
        repaint();
    }
    
    private class LabelListener extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent e) {
            if (g == null)
                    return;
            Font labelFont = getFont();
            String labelText = getText();
            
            int stringWidth = getFontMetrics(labelFont).stringWidth(labelText);
            
            int componentWidth = getWidth();
            
            double widthRatio = (double) componentWidth / (double) stringWidth;
            
            int newFontSize = (int) (labelFont.getSize() * widthRatio);
            
            int componentHeight = getHeight();
            
            int fontSizeToUse = Math.min(newFontSize, componentHeight);
            
            setFont(labelFont.deriveFont(labelFont.getStyle(), fontSizeToUse));
            
            repaint();
        }
    }
    
    @Override
    protected void paintComponent( Graphics g ) {
        super.paintComponent(g);
        this.g = g;
    }
}
