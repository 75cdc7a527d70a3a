/*
 * Limits a Swing file chooser to directories, which stay visible for navigation, and to files with
 * extension "xml" whose name contains the given text.
 */
package info.valnodor.erp.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class XMLFilter extends FileFilter {
	private String filterName;

	public XMLFilter(String filterName) {
		super();
		this.filterName = filterName;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}

		String extension = Utils.getExtension(f);
		String name = Utils.getName(f);

		// A file whose name comes back null is rejected.
		if (null != name) {
			return name.contains(this.filterName) && extension.equals("xml");
		}
		return false;
	}

	@Override
	public String getDescription() {
		return "Arquivos XML's (*" + this.filterName + "*.xml)";
	}
}
