/*
 * Adapts the JasperReports viewer for use inside a dialog: it adds a PDF export button and a print
 * dropdown to the built-in toolbar, restyles the toolbar's components, keeps the last chosen zoom
 * between sessions, and limits the save formats. createToolbar builds the toolbar with the save
 * contributors from the extensions list, and the constructor then walks its components, matching
 * them by type and tooltip text to set icons, sizes and style classes. The dialog passed in owns
 * the toast, file chooser and printing windows opened from the toolbar.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.components.filechooser.api.JnaFileChooser;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.components.util.Extension;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.ResourceUtil;
import info.valnodor.erp.util.impressao.ConfigAtalhosImpressao;
import info.valnodor.erp.util.impressao.EscolherImpressoraUsuario;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerToolbar;
import net.sf.jasperreports.view.JRSaveContributor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EJRViewer extends JRViewer {

    private static final Logger log = LoggerFactory.getLogger(EJRViewer.class);
    private static final Extension[] extensions = new Extension[]{Extension.PDF, Extension.RTF, Extension.DOCX,
        Extension.ODT, Extension.HTML};
    /**
     * User preferences node for this class's package; it stores the last chosen zoom under
     * ZOOM_PREF_KEY.
     */
    private final Preferences preferences;
    private static final String ZOOM_PREF_KEY = "jasperPrintlastZoom";
    private final JDialog dialog;

    public EJRViewer(JDialog dialog, JasperPrint jasperPrint, String titulo) {
        super(jasperPrint);
        this.dialog = dialog;
        preferences = Preferences.userNodeForPackage(getClass());
        // Falls back to 150% when no zoom was saved; the value has to equal a zoom combo item for
        // the selection below to take effect.
        String zoom = preferences.get(ZOOM_PREF_KEY, "150%");
        // Relies on the toolbar being the viewer's first child; any other component at index 0
        // makes this cast fail.
        JRViewerToolbar toolbar = (JRViewerToolbar) super.getComponent(0);
        toolbar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        Dimension prefferedSize = new Dimension(50, 40);
        toolbar.setSize(prefferedSize);
        toolbar.setPreferredSize(prefferedSize);

        Dimension prefferedSizeButton = new Dimension(45, 30);
        Dimension prefferedSizeComboBox = new Dimension(80, 30);
        Dimension prefferedSizeTextField = new Dimension(55, 30);

        JButton jbExportPDF = new JButton("");
        jbExportPDF.setName("ExportarEmPDF");
        jbExportPDF.setToolTipText("Exportar para PDF");
        jbExportPDF.setPreferredSize(new Dimension(45, 30));
        // The report and title given to the constructor are captured here and used for each
        // export.
        jbExportPDF.addActionListener(evt -> exportarEmPDF(jasperPrint, titulo));

        // Index 0 puts the export button first; the print dropdown is then inserted at index 2,
        // counting this new button.
        toolbar.add(jbExportPDF, 0);

        EButtonDropdown jbPrintConfig = new EButtonDropdown();
        jbPrintConfig.setText("");
        jbPrintConfig.setName("ImprimirConfig");
        jbPrintConfig.setToolTipText("Imprimir...");
        jbPrintConfig.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbPrintConfig.setPreferredSize(new Dimension(64, 30));
        // A click on the main part opens the printer chooser; the popup's single item opens the
        // print shortcut settings, and the popup opens below the button.
        jbPrintConfig.addActionListener(evt -> impressaoDireta(jasperPrint));
        jbPrintConfig.putClientProperty(FlatClientProperties.STYLE_CLASS, "purple");
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem();
        menuItem.setText("Configurações");
        menuItem.addActionListener(evt -> {
            ConfigAtalhosImpressao.getInstancia(dialog).setVisible(true);
        });
        popupMenu.add(menuItem);
        jbPrintConfig.setAbrirPopMenuEmBaixo(true);
        jbPrintConfig.setPopupMenu(popupMenu);
        toolbar.add(jbPrintConfig, 2);

        // Toolbar icons keyed by tooltip text
        Map<String, Icon> icons = new HashMap<>();
        icons.put("Exportar para PDF", ResourceUtil.getJrViewer("PDF.png"));
        icons.put("Salvar", ResourceUtil.getJrViewer("Save.png"));
        icons.put("Imprimir...", ResourceUtil.getJrViewer("Print.png"));
        icons.put("Imprimir", ResourceUtil.getJrViewer("Administrative Tools.png"));
        icons.put("Recarregar", ResourceUtil.getJrViewer("Reboot.png"));
        icons.put("Tamanho Atual", ResourceUtil.getJrViewer("File.png"));
        icons.put("Ajustar À Página", ResourceUtil.getJrViewer("Full Page View.png"));
        icons.put("Ajustar À Largura", ResourceUtil.getJrViewer("Add White Space.png"));
        icons.put("Primeira Página", ResourceUtil.getJrViewer("Prev.png"));
        icons.put("Página Anterior", ResourceUtil.getJrViewer("Back.png"));
        icons.put("Próxima Página", ResourceUtil.getJrViewer("Forward.png"));
        icons.put("Ultima Página", ResourceUtil.getJrViewer("Right Button.png"));
        icons.put("Aproxima Zoom", ResourceUtil.getJrViewer("Zoom In.png"));
        icons.put("Distanciar Zoom", ResourceUtil.getJrViewer("Zoom Out.png"));
        // Visits every toolbar child once, including the two added above; the order of the
        // instanceof checks decides which styling a component gets.
        for (int i = 0; i < toolbar.getComponentCount(); i++) {
            Component comp = toolbar.getComponent(i);
            // Dropdown buttons are checked first, so they only receive their icon and keep the
            // size and purple style set above.
            if (comp instanceof EButtonDropdown) {
                EButtonDropdown button = (EButtonDropdown) comp;
                if (icons.containsKey(button.getToolTipText())) {
                    button.setIcon(icons.get(button.getToolTipText()));
                }

            } else if (comp instanceof JButton) {
                JButton button = (JButton) comp;
                if (icons.containsKey(button.getToolTipText())) {
                    button.setIcon(icons.get(button.getToolTipText()));
                }
                // A button with the 'Imprimir...' tooltip keeps its own size instead of the shared
                // 45x30.
                if (!"Imprimir...".equalsIgnoreCase(button.getToolTipText())) {
                    button.setSize(prefferedSizeButton);
                    button.setPreferredSize(prefferedSizeButton);
                }
                button.setCursor(new Cursor(Cursor.HAND_CURSOR));
                // Save is styled as success, PDF export as danger, and every other plain button as
                // primary.
                if ("Salvar".equalsIgnoreCase(button.getToolTipText())) {
                    button.putClientProperty(FlatClientProperties.STYLE_CLASS, "success");
                } else if ("Exportar para PDF".equalsIgnoreCase(button.getToolTipText())) {
                    button.putClientProperty(FlatClientProperties.STYLE_CLASS, "danger");
                } else {
                    button.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
                }
            } else if (comp instanceof JToggleButton) {
                JToggleButton button = (JToggleButton) comp;
                if (icons.containsKey(button.getToolTipText())) {
                    button.setIcon(icons.get(button.getToolTipText()));
                }
                button.setSize(prefferedSizeButton);
                button.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
                button.setPreferredSize(prefferedSizeButton);
                button.setCursor(new Cursor(Cursor.HAND_CURSOR));
            } else if (comp instanceof JComboBox) {
                JComboBox combobox = (JComboBox) comp;
                combobox.setSize(prefferedSizeComboBox);
                combobox.setPreferredSize(prefferedSizeComboBox);
                combobox.setCursor(new Cursor(Cursor.HAND_CURSOR));
                // Applied before the listener is attached, so restoring the saved zoom does not
                // write it back to the preferences.
                combobox.setSelectedItem(zoom);
                combobox.addItemListener(evt -> {
                    // Only SELECTED events are stored; the DESELECTED event fired for the previous
                    // item is ignored.
                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                        JComboBox source = (JComboBox) evt.getSource();
                        preferences.put(ZOOM_PREF_KEY, (String) source.getSelectedItem());
                    }
                });
            } else if (comp instanceof JTextField) {
                JTextField textfield = (JTextField) comp;
                textfield.setSize(prefferedSizeTextField);
                textfield.setPreferredSize(prefferedSizeTextField);
                textfield.setCursor(new Cursor(Cursor.HAND_CURSOR));
                textfield.setHorizontalAlignment(SwingConstants.CENTER);
            } else if (comp instanceof JPanel) {
                JPanel panel = (JPanel) comp;
                panel.setSize(prefferedSizeTextField);
                panel.setPreferredSize(prefferedSizeTextField);
                // Made transparent so the toolbar background shows through the panel.
                panel.setOpaque(false);
            } else if (comp != null) {
                // Any other component gets the button size and a hand cursor.
                comp.setPreferredSize(prefferedSizeButton);
                comp.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

        }
    }

    // Restricts the save contributors to the configured extensions
    @Override
    protected JRViewerToolbar createToolbar() {
        // Builds one save contributor per entry of extensions, in that order, by calling each
        // class's (Locale, ResourceBundle) constructor with the viewer's locale and bundle, then
        // replaces the toolbar's save contributors with that array.
        JRViewerToolbar toolbar = super.createToolbar();
        Locale locale = viewerContext.getLocale();
        ResourceBundle resBundle = viewerContext.getResourceBundle();
        JRSaveContributor[] jrsc = new JRSaveContributor[extensions.length];
        Class[] type = {Locale.class, ResourceBundle.class};
        Object[] args = {locale, resBundle};
        for (int i = 0; i < extensions.length; i++) {
            try {
                Constructor cons = extensions[i].getClazz().getConstructor(type);
                jrsc[i] = (JRSaveContributor) cons.newInstance(args);
            } catch (Exception e) {
            }
        }
        toolbar.setSaveContributors(jrsc);
        return toolbar;
    }

    private void impressaoDireta(JasperPrint jasperPrint) {
        EscolherImpressoraUsuario.getInstancia(dialog, jasperPrint).setVisible(true);
    }

    /**
     * Lets the user choose a folder, builds a file name from the title plus a timestamp, and
     * writes the PDF there; a success toast follows, and any exception opens an error dialog
     * instead.
     */
    private void exportarEmPDF(JasperPrint jasperPrint, String titulo) {
        try {
            final JnaFileChooser jfc = new JnaFileChooser(FileSystemView
                    .getFileSystemView().getHomeDirectory());
            // Only folders can be chosen; the file name is generated, not typed.
            jfc.setMode(JnaFileChooser.Mode.Directories);
            if (jfc.showOpenDialog(dialog)) {
                File diretorio = jfc.getSelectedFile();
                StringBuilder arquivo = new StringBuilder();
                arquivo.append(diretorio.getPath()).append(File.separator);
                // After trimming, lowercasing and the whitespace helper, runs of whitespace become
                // one hyphen and runs of hyphens collapse to one, so text reaching the
                // replacements as 'vendas  mensais' gives 'vendas-mensais'.
                arquivo.append(ErpUtil.removerEspacosEmBranco(StringUtils.trimToEmpty(titulo).toLowerCase())
                        .replaceAll("\\s+", "-")
                        .replaceAll("--+", "-"));
                arquivo.append("-exportado-");
                // The timestamp has second precision, so two exports of the same report get the
                // same name only within the same second.
                arquivo.append(DataUtil.asLocalDateTime(LocalDateTime.now(), "dd-MM-yyyy_HH-mm-ss"));
                arquivo.append(".pdf");
                JasperExportManager.exportReportToPdfFile(jasperPrint, arquivo.toString());
                Toast.show(dialog, Toast.Type.SUCCESS, "Arquivo exportado com sucesso!", ToastLocation.TOP_CENTER);
            }

        } catch (Exception ex) {
            DialogException.open("Problemas ao exportar arquivo!", ex)
                    .get();
        }

    }

}
