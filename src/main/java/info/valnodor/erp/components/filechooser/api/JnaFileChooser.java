/*
 * Wraps a new Swing JFileChooser on each call. The setters store the title, start folder, default
 * name, mode and extension filters in fields. Each show call builds a chooser from those fields,
 * shows it modally as an open or save dialog, and keeps the picked file in selectedFile for
 * getSelectedFile. The settings persist between calls, so one instance can be reused, and every
 * show overwrites selectedFile.
 */
package info.valnodor.erp.components.filechooser.api;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File chooser used by the screens to open and save files or pick a folder, over Swing's
 * JFileChooser: title, start folder, default file name, filters by extension ("Excel", "xlsx") and
 * a files/folders mode. The show methods answer whether the user confirmed.
 */
public class JnaFileChooser {

    public enum Mode {
        Files,
        Directories
    }

    private File currentDirectory;
    private String title;
    private String defaultFileName;
    private Mode mode = Mode.Files;
    private final List<FileFilter> filters = new ArrayList<>();
    private File selectedFile;

    public JnaFileChooser() {
    }

    public JnaFileChooser(File currentDirectory) {
        this.currentDirectory = currentDirectory;
    }

    public JnaFileChooser(String currentDirectory) {
        setCurrentDirectory(currentDirectory);
    }

    public void setCurrentDirectory(String currentDirectory) {
        // Null or blank text gives no start folder, and JFileChooser then falls back to its own
        // default directory.
        this.currentDirectory = currentDirectory == null || currentDirectory.isBlank() ? null : new File(currentDirectory);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDefaultFileName(String defaultFileName) {
        this.defaultFileName = defaultFileName;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Adds a filter showing the files with any of the extensions (without the dot).
     */
    public void addFilter(String name, String... extensions) {
        // A null or empty extension list adds nothing, because FileNameExtensionFilter rejects an
        // empty one.
        if (extensions == null || extensions.length == 0) {
            return;
        }
        // Label example: name "Excel" with "xlsx" and "xls" gives "Excel (*.xlsx, *.xls)".
        filters.add(new FileNameExtensionFilter(name + " (*." + String.join(", *.", extensions) + ")", extensions));
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    public boolean showOpenDialog(Component parent) {
        return show(parent, true);
    }

    public boolean showSaveDialog(Component parent) {
        return show(parent, false);
    }

    private boolean show(Component parent, boolean open) {
        JFileChooser chooser = new JFileChooser(currentDirectory);
        if (title != null) {
            chooser.setDialogTitle(title);
        }
        chooser.setFileSelectionMode(mode == Mode.Directories ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        // Filters apply only in file mode. The first filter added becomes the selected one, and
        // the all-files filter is still offered.
        if (mode == Mode.Files && !filters.isEmpty()) {
            chooser.setAcceptAllFileFilterUsed(true);
            for (FileFilter filter : filters) {
                chooser.addChoosableFileFilter(filter);
            }
            chooser.setFileFilter(filters.get(0));
        }
        if (defaultFileName != null && !defaultFileName.isBlank()) {
            // With no start folder, new File(null, name) gives a path relative to the working
            // directory.
            chooser.setSelectedFile(new File(currentDirectory, defaultFileName));
        }
        int result = open ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);
        // Cancel, close or error all return false and clear selectedFile, so no file from an
        // earlier call is left behind.
        if (result == JFileChooser.APPROVE_OPTION) {
            selectedFile = chooser.getSelectedFile();
            return selectedFile != null;
        }
        selectedFile = null;
        return false;
    }
}
