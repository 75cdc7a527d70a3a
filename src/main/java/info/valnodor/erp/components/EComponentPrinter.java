/*
 * Prints a component as an ActionListener. A click opens the system print dialog, and on
 * confirmation the PrinterJob calls back print(). print() draws the content pane of a window or
 * internal frame, or else the component itself, onto a single page, shrunk to fit but never
 * enlarged. Print errors are logged and shown in a dialog over the component.
 */
package info.valnodor.erp.components;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action that prints a screen as it is shown: the content of the window or internal frame, scaled
 * down to fit one page, after the system print dialog.
 */
public class EComponentPrinter implements ActionListener, Printable {

    private static final Logger log = LoggerFactory.getLogger(EComponentPrinter.class);

    private final Component component;

    public EComponentPrinter(Component component) {
        this.component = component;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException ex) {
                log.error("Erro ao imprimir tela", ex);
                JOptionPane.showMessageDialog(component, "Erro ao imprimir: " + ex.getMessage(), "Impressão", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        // Everything goes on one page, so any later page index ends the job.
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }
        Component alvo = component instanceof RootPaneContainer container ? container.getContentPane() : component;
        Graphics2D g2 = (Graphics2D) graphics;
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        // The scale is the smaller of the width and height ratios, capped at 1. For example,
        // 1000x500 content on a 500x700 printable area gives min(0.5, 1.4) = 0.5, so the screen
        // prints at half size. Math.max(1, …) avoids dividing by zero when the component has no
        // size yet.
        double scale = Math.min(1d, Math.min(pageFormat.getImageableWidth() / Math.max(1, alvo.getWidth()),
                pageFormat.getImageableHeight() / Math.max(1, alvo.getHeight())));
        g2.scale(scale, scale);
        alvo.printAll(g2);
        return PAGE_EXISTS;
    }
}
