/*
 * A rounded primary-style button that can swap its label for an indeterminate spinner placed in
 * the centre of a BorderLayout. setText remembers the last non-blank label. setShowProgress
 * toggles the spinner's visibility and sets the text to empty or back to that remembered label.
 * The spinner is sized once from the button's preferred height.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.components.spinner.SpinnerProgress;
import info.valnodor.erp.util.FontUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import org.apache.commons.lang3.StringUtils;

public class EButtonProgress extends JButton {

  private boolean showProgress;
  private final SpinnerProgress progressBar;
  /**
   * Last non-blank text passed to setText. It is restored when progress is turned off, and stays
   * null if no text was ever set.
   */
  private String textOld;

  public boolean isShowProgress() {
    return showProgress;
  }

  public void setShowProgress(boolean showProgress) {
    this.showProgress = showProgress;
    progressBar.setVisible(showProgress);
    // Clearing the text with "" does not overwrite textOld, because setText skips blank values.
    setText(showProgress ? "" : textOld);
  }

  public SpinnerProgress getProgressBar() {
    return progressBar;
  }

  public EButtonProgress() {
    super.setLayout(new BorderLayout(2, 2));
    super.setPreferredSize(new Dimension(130, 30));
    super.setMargin(new Insets(8, 2, 8, 2));
    super.setHorizontalAlignment(CENTER);
    super.setCursor(new Cursor(Cursor.HAND_CURSOR));
    super.setFocusable(false);
    super.setFont(FontUtil.getFontButton(14));
    super.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary-svg rounded");
    progressBar = new SpinnerProgress();
    progressBar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    progressBar.setIndeterminate(true);
    // Uses the preferred height of 30 set above, giving a 22×22 spinner. It is not recalculated if
    // the preferred size changes later.
    int heightProgress = this.getPreferredSize().height - 8;
    progressBar.setPreferredSize(new Dimension(heightProgress, heightProgress));
    progressBar.setVisible(showProgress);
    add(progressBar, BorderLayout.CENTER);
  }

  @Override
  public void setText(String text) {
    // Only non-blank text is remembered, so hiding the label during progress does not lose it.
    if (StringUtils.isNotBlank(text)) {
      textOld = text;
    }
    super.setText(text);
  }
}
