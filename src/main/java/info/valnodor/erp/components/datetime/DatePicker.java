/*
 * Keeps a selection of one date or an ordered period and shows it in three places: the bound text
 * field, the day grid and the month label. Every route that changes the selection goes through
 * setSelection: typed text read by lerEditor, option buttons, setters, and the second click of a
 * period. setSelection orders the period, stores it, refreshes field and grid and fires listeners
 * only when the value changed. The first click of a period bypasses it, so listeners hear nothing
 * until the period is closed. The panel is the content of its own popup, which the editor's
 * trailing button opens below the field.
 */
package info.valnodor.erp.components.datetime;

import com.formdev.flatlaf.FlatClientProperties;
import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.datetime.event.DateSelectionEvent;
import info.valnodor.erp.components.datetime.event.DateSelectionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.URL;
import java.text.ParseException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calendar for picking one date or a period, tied to a text field by {@link #setEditor}: the
 * field gets a dd/MM/yyyy mask (two dates separated by " a " for a period) and a calendar button
 * that opens this panel in a popup. Dates typed in the field are taken when it loses the focus or
 * on Enter. With {@link #setUsePanelOption} a column of quick choices (Hoje, Este mês...) is shown
 * beside the calendar. Listeners are told of every change of selection; for a period, once both
 * ends are picked.
 * <p>
 * The "AsString" getters give the ISO form yyyy-MM-dd used in the SQL of the screens, or the
 * pattern given. Theme: selected days use "Component.accentColor".
 */
public class DatePicker extends JPanel {

    private static final Logger log = LoggerFactory.getLogger(DatePicker.class);

    public enum DateSelectionMode {
        SINGLE_DATE_SELECTED,
        BETWEEN_DATE_SELECTED
    }

    /**
     * STRICT resolution needs the uuuu year field, and it rejects impossible dates such as
     * 31/02/2024 instead of adjusting them.
     */
    private static final DateTimeFormatter EDITOR_FORMAT = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);
    /**
     * Used both in the mask and in the text written to the field. lerEditor splits on its trimmed
     * form, "a".
     */
    private static final String SEPARADOR = " a ";

    private final List<DateSelectionListener> listeners = new ArrayList<>();
    private DateSelectionMode dateSelectionMode = DateSelectionMode.SINGLE_DATE_SELECTED;
    private boolean usePanelOption;
    private boolean closeAfterSelected;

    /**
     * Null means no selection. For a single date selectedDateFinal stays null. For a period it is
     * null only between the first and second click.
     */
    private LocalDate selectedDateStart;
    private LocalDate selectedDateFinal;
    /**
     * The month shown in the grid. Navigation moves it freely; setSelection and showPopup move it
     * to the start date.
     */
    private YearMonth month = YearMonth.now();

    private JFormattedTextField editor;
    private JButton editorButton;
    private final JPopupMenu popup = new JPopupMenu();

    private final JLabel jlMes = new JLabel("", SwingConstants.CENTER);
    private final JPanel jpDias = new JPanel(new GridLayout(0, 7, 2, 2));
    private final JPanel jpOpcoes = new JPanel(new GridLayout(0, 1, 0, 4));

    public DatePicker() {
        super(new BorderLayout(8, 8));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JButton jbAnterior = navButton("‹", -1);
        JButton jbProximo = navButton("›", 1);
        jlMes.putClientProperty(FlatClientProperties.STYLE, "font:bold +1");
        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(false);
        header.add(jbAnterior, BorderLayout.WEST);
        header.add(jlMes, BorderLayout.CENTER);
        header.add(jbProximo, BorderLayout.EAST);

        JPanel calendario = new JPanel(new BorderLayout(0, 6));
        calendario.setOpaque(false);
        calendario.add(header, BorderLayout.NORTH);
        jpDias.setOpaque(false);
        calendario.add(jpDias, BorderLayout.CENTER);
        add(calendario, BorderLayout.CENTER);

        jpOpcoes.setOpaque(false);
        jpOpcoes.setVisible(false);
        add(jpOpcoes, BorderLayout.WEST);

        popup.setLayout(new BorderLayout());
        // The panel lives inside its own popup, so showing the popup shows this calendar.
        popup.add(this, BorderLayout.CENTER);
        // The options are built even while hidden, so setUsePanelOption only has to toggle
        // visibility.
        construirOpcoes();
        atualizarCalendario();
    }

    // ===== Configuração =====

    public void setDateSelectionMode(DateSelectionMode dateSelectionMode) {
        this.dateSelectionMode = dateSelectionMode;
        // The options, the mask and the field text all depend on the mode. The mask goes in before
        // the text is written, so the text fits the new pattern.
        construirOpcoes();
        instalarMascara();
        atualizarEditor();
        atualizarCalendario();
    }

    public DateSelectionMode getDateSelectionMode() {
        return dateSelectionMode;
    }

    public void setUsePanelOption(boolean usePanelOption) {
        this.usePanelOption = usePanelOption;
        // Visibility only; the buttons were already built by construirOpcoes.
        jpOpcoes.setVisible(usePanelOption);
    }

    /**
     * Read only by selecionarDia, after a click on a day. The option buttons always close the
     * popup.
     */
    public void setCloseAfterSelected(boolean closeAfterSelected) {
        this.closeAfterSelected = closeAfterSelected;
    }

    /**
     * Ties the picker to the field: mask, calendar button and parsing of typed dates.
     */
    public void setEditor(JFormattedTextField editor) {
        this.editor = editor;
        editorButton = new JButton();
        Icon icon = loadIcon();
        if (icon != null) {
            editorButton.setIcon(icon);
        } else {
            editorButton.setText("▾");
        }
        editorButton.setFocusable(false);
        editorButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        editorButton.putClientProperty(FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_TOOLBAR_BUTTON);
        editorButton.addActionListener(e -> showPopup());
        editor.putClientProperty(FlatClientProperties.TEXT_FIELD_TRAILING_COMPONENT, editorButton);
        // PERSIST keeps typed text when the focus leaves instead of reverting it; lerEditor then
        // parses it.
        editor.setFocusLostBehavior(JFormattedTextField.PERSIST);
        editor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                lerEditor();
            }
        });
        editor.addActionListener(e -> lerEditor());
        // Mask and text are set here because a mode chosen before setEditor had no field to apply
        // them to.
        instalarMascara();
        atualizarEditor();
    }

    public JFormattedTextField getEditor() {
        return editor;
    }

    private Icon loadIcon() {
        URL url = DatePicker.class.getClassLoader().getResource("icons/icons8_calendar_20px_1.png");
        // A missing resource gives null, and setEditor then shows a text arrow instead.
        return url != null ? new ImageIcon(url) : null;
    }

    private void instalarMascara() {
        if (editor == null) {
            return;
        }
        try {
            // The period mask is two date masks joined by " a ", the same layout atualizarEditor
            // writes.
            MaskFormatter mask = new MaskFormatter(isBetween() ? "##/##/####" + SEPARADOR + "##/##/####" : "##/##/####");
            mask.setPlaceholderCharacter('_');
            // The value then keeps the slashes and separator, matching the text passed to setValue
            // in atualizarEditor.
            mask.setValueContainsLiteralCharacters(true);
            editor.setFormatterFactory(new DefaultFormatterFactory(mask));
        } catch (ParseException ex) {
            log.error("Máscara de data inválida", ex);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (editor != null) {
            editor.setEnabled(enabled);
        }
        if (editorButton != null) {
            editorButton.setEnabled(enabled);
        }
    }

    @Override
    public void requestFocus() {
        if (editor != null) {
            editor.requestFocus();
        } else {
            super.requestFocus();
        }
    }

    // ===== Listeners =====

    public void addDateSelectionListener(DateSelectionListener listener) {
        listeners.add(listener);
    }

    public void removeDateSelectionListener(DateSelectionListener listener) {
        listeners.remove(listener);
    }

    private void fireDateSelected() {
        DateSelectionEvent event = new DateSelectionEvent(this);
        // Iterates over a copy, so a listener may add or remove listeners while being notified.
        for (DateSelectionListener listener : new ArrayList<>(listeners)) {
            listener.dateSelected(event);
        }
    }

    // ===== Seleção =====

    public boolean isDateSelected() {
        return selectedDateStart != null;
    }

    public LocalDate getSelectedDate() {
        return selectedDateStart;
    }

    public LocalDate getSelectedDateStart() {
        return selectedDateStart;
    }

    /**
     * End of the period; for a single date, the date itself.
     */
    public LocalDate getSelectedDateFinal() {
        // After only the first click of a period this is null, until the second click sets it.
        return isBetween() ? selectedDateFinal : selectedDateStart;
    }

    public void setSelectedDate(LocalDate date) {
        // In period mode a single date becomes a one-day period; in single mode setSelection drops
        // the end.
        setSelection(date, isBetween() ? date : null);
    }

    public void setSelectedDateRange(LocalDate start, LocalDate end) {
        setSelection(start, end);
    }

    public void clearSelectedDate() {
        setSelection(null, null);
    }

    /**
     * Today (a period of one day when selecting periods).
     */
    public void now() {
        LocalDate hoje = LocalDate.now();
        // In single mode setSelection drops the end, leaving just today.
        setSelection(hoje, hoje);
    }

    /**
     * From the first to the last day of the current month (the first day for a single date).
     */
    public void selectCurrentMonth() {
        YearMonth atual = YearMonth.now();
        // Passing both ends in single mode leaves only the first day.
        setSelection(atual.atDay(1), atual.atEndOfMonth());
    }

    public String getSelectedDateStartAsStringOrEmpty() {
        return format(getSelectedDateStart(), DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public String getSelectedDateStartAsStringOrEmpty(String pattern) {
        return format(getSelectedDateStart(), DateTimeFormatter.ofPattern(pattern));
    }

    public String getSelectedDateFinalAsStringOrEmpty() {
        return format(getSelectedDateFinal(), DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public String getSelectedDateFinalAsStringOrEmpty(String pattern) {
        return format(getSelectedDateFinal(), DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * {start, end} as yyyy-MM-dd; an open end repeats the start, no selection gives two empty
     * strings.
     */
    public String[] getSelectedDateRangeAsString() {
        String start = getSelectedDateStartAsStringOrEmpty();
        String end = getSelectedDateFinalAsStringOrEmpty();
        // The end is empty when there is no selection (start is then empty too) or when the period
        // is still open. Example: after a first click on 2024-05-03 the result is {"2024-05-03",
        // "2024-05-03"}.
        return new String[]{start, end.isEmpty() ? start : end};
    }

    private static String format(LocalDate date, DateTimeFormatter formatter) {
        return date == null ? "" : date.format(formatter);
    }

    private boolean isBetween() {
        return dateSelectionMode == DateSelectionMode.BETWEEN_DATE_SELECTED;
    }

    /**
     * Sets the selection (a reversed period is put in order), updates field and calendar and tells
     * the listeners when something changed.
     */
    private void setSelection(LocalDate start, LocalDate end) {
        if (!isBetween()) {
            // Any end given in single mode is dropped, so selectedDateFinal stays null there.
            end = null;
        } else if (start != null && end != null && end.isBefore(start)) {
            LocalDate tmp = start;
            start = end;
            end = tmp;
        }
        // Compared before storing, so setting the same dates again refreshes the display but fires
        // no event.
        boolean changed = !java.util.Objects.equals(start, selectedDateStart) || !java.util.Objects.equals(end, selectedDateFinal);
        selectedDateStart = start;
        selectedDateFinal = end;
        // Clearing leaves the grid on the month it was showing.
        if (start != null) {
            month = YearMonth.from(start);
        }
        atualizarEditor();
        atualizarCalendario();
        if (changed) {
            fireDateSelected();
        }
    }

    // ===== Editor =====

    private void atualizarEditor() {
        if (editor == null) {
            return;
        }
        String text;
        // No selection writes an empty field.
        if (selectedDateStart == null) {
            text = "";
        } else if (isBetween()) {
            // An open period (start only) is written with the start as its end.
            LocalDate fim = selectedDateFinal != null ? selectedDateFinal : selectedDateStart;
            text = selectedDateStart.format(EDITOR_FORMAT) + SEPARADOR + fim.format(EDITOR_FORMAT);
        } else {
            text = selectedDateStart.format(EDITOR_FORMAT);
        }
        // The field is touched only when its text differs, so re-setting the same dates leaves the
        // caret and typing untouched.
        if (!text.equals(editor.getText())) {
            editor.setValue(text.isEmpty() ? null : text);
            // The text is also cleared directly, so an empty selection shows as an empty field.
            if (text.isEmpty()) {
                editor.setText("");
            }
        }
    }

    /**
     * Takes the dates typed in the field; an empty field clears the selection, an invalid date
     * restores the field from the selection.
     */
    private void lerEditor() {
        if (editor == null) {
            return;
        }
        String text = editor.getText() == null ? "" : editor.getText();
        // Text with no digit counts as empty: nothing typed, or only the mask placeholders. It
        // clears an existing selection, which fires the listeners.
        if (!text.matches(".*\\d.*")) {
            if (selectedDateStart != null) {
                clearSelectedDate();
            }
            return;
        }
        try {
            if (isBetween()) {
                // Splitting on "a" gives ["01/05/2024 ", " 10/05/2024"]; trim removes the spaces
                // around each part.
                String[] partes = text.split(SEPARADOR.trim());
                LocalDate inicio = LocalDate.parse(partes[0].trim(), EDITOR_FORMAT);
                // An end with no digits, such as "__/__/____", makes a one-day period on the start
                // date.
                LocalDate fim = partes.length > 1 && partes[1].matches(".*\\d.*") ? LocalDate.parse(partes[1].trim(), EDITOR_FORMAT) : inicio;
                setSelection(inicio, fim);
            } else {
                setSelection(LocalDate.parse(text.trim(), EDITOR_FORMAT), null);
            }
        } catch (DateTimeParseException ex) {
            atualizarEditor();
        }
    }

    // ===== Calendário =====

    private void showPopup() {
        if (editor == null || !editor.isEnabled()) {
            return;
        }
        // Typed text is taken first, so the calendar opens on what the field shows.
        lerEditor();
        if (selectedDateStart != null) {
            month = YearMonth.from(selectedDateStart);
        }
        atualizarCalendario();
        popup.pack();
        // Drops the popup below the field, aligned to its left edge.
        popup.show(editor, 0, editor.getHeight());
    }

    private void closePopup() {
        popup.setVisible(false);
    }

    private JButton navButton(String text, int delta) {
        JButton button = new JButton(text);
        button.setFocusable(false);
        button.putClientProperty(FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_TOOLBAR_BUTTON);
        button.putClientProperty(FlatClientProperties.STYLE, "font:bold +4");
        button.addActionListener(e -> {
            // Moves only the view; the selection is not touched.
            month = month.plusMonths(delta);
            atualizarCalendario();
        });
        return button;
    }

    private void atualizarCalendario() {
        // Month and weekday names follow the JVM default locale.
        Locale locale = Locale.getDefault();
        String nomeMes = month.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, locale);
        // The first letter is upper-cased because month names come out in lowercase in some
        // locales.
        jlMes.setText(Character.toUpperCase(nomeMes.charAt(0)) + nomeMes.substring(1) + " " + month.getYear());

        // The whole grid is rebuilt on every refresh, so each day button captures its own date.
        jpDias.removeAll();
        // Week starts on Sunday, as in the Brazilian calendar.
        DayOfWeek[] semana = {DayOfWeek.SUNDAY, DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
                DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY};
        for (DayOfWeek dia : semana) {
            JLabel label = new JLabel(dia.getDisplayName(TextStyle.SHORT_STANDALONE, locale), SwingConstants.CENTER);
            label.putClientProperty(FlatClientProperties.STYLE, "font:-1");
            jpDias.add(label);
        }
        // getValue runs Monday=1 to Sunday=7, so the modulo maps Sunday to 0 blank cells. Example:
        // a month starting on Wednesday (3) gets 3 blanks before day 1.
        int offset = month.atDay(1).getDayOfWeek().getValue() % 7;
        for (int i = 0; i < offset; i++) {
            jpDias.add(new JLabel());
        }
        LocalDate hoje = LocalDate.now();
        Color accent = FlatUIUtils.getUIColor("Component.accentColor", new Color(0, 122, 255));
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            LocalDate date = month.atDay(d);
            JButton button = new JButton(String.valueOf(d));
            button.setFocusable(false);
            button.setPreferredSize(new Dimension(36, 30));
            button.setMargin(new java.awt.Insets(2, 2, 2, 2));
            // Both ends of a period get the solid accent; a single date uses only the start.
            boolean selecionado = date.equals(selectedDateStart) || date.equals(selectedDateFinal);
            // Strictly between the ends, so the ends themselves take the solid style above.
            boolean noPeriodo = isBetween() && selectedDateStart != null && selectedDateFinal != null
                    && date.isAfter(selectedDateStart) && date.isBefore(selectedDateFinal);
            if (selecionado) {
                button.setBackground(accent);
                button.setForeground(Color.WHITE);
            } else if (noPeriodo) {
                // Same accent at alpha 60 marks the days inside the period.
                button.setBackground(new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 60));
            } else {
                // Days outside the selection are drawn flat, as toolbar buttons.
                button.putClientProperty(FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_TOOLBAR_BUTTON);
            }
            if (date.equals(hoje)) {
                button.putClientProperty(FlatClientProperties.STYLE, "font:bold");
            }
            button.addActionListener(e -> selecionarDia(date));
            jpDias.add(button);
        }
        jpDias.revalidate();
        jpDias.repaint();
        // The number of week rows can change between months, so an open popup is resized to fit.
        if (popup.isVisible()) {
            popup.pack();
        }
    }

    /**
     * A click picks the date; for a period the first click starts a new period and the second
     * closes it.
     */
    private void selecionarDia(LocalDate date) {
        if (isBetween()) {
            // With no start, or with a period already complete, the click starts a new period.
            if (selectedDateStart == null || selectedDateFinal != null) {
                // First end only: shown in the calendar, listeners wait for the second click.
                selectedDateStart = date;
                selectedDateFinal = null;
                // The grid is redrawn to mark the start, but the field and listeners are not
                // updated here.
                atualizarCalendario();
                return;
            }
            LocalDate inicio = selectedDateStart;
            // Forces the change check to see a new period.
            selectedDateStart = null;
            // setSelection orders the ends, so clicking a day before the start gives the reverse
            // period.
            setSelection(inicio, date);
        } else {
            setSelection(date, null);
        }
        // An open period returns before this point, so the popup closes only after a complete
        // selection.
        if (closeAfterSelected) {
            closePopup();
        }
    }

    private void construirOpcoes() {
        // Rebuilt on every mode change, because the period options exist only in period mode.
        jpOpcoes.removeAll();
        addOpcao("Hoje", () -> now());
        addOpcao("Ontem", () -> {
            LocalDate ontem = LocalDate.now().minusDays(1);
            // In single mode setSelection drops the end, leaving just yesterday.
            setSelection(ontem, ontem);
        });
        if (isBetween()) {
            // minusDays(6) counts today as one of the seven: if today is the 10th, the period runs
            // from the 4th to the 10th. The 30-day option works the same way with 29.
            addOpcao("Últimos 7 dias", () -> setSelection(LocalDate.now().minusDays(6), LocalDate.now()));
            addOpcao("Últimos 30 dias", () -> setSelection(LocalDate.now().minusDays(29), LocalDate.now()));
            addOpcao("Este mês", this::selectCurrentMonth);
            addOpcao("Mês passado", () -> {
                YearMonth passado = YearMonth.now().minusMonths(1);
                setSelection(passado.atDay(1), passado.atEndOfMonth());
            });
            // From day 1 of the year to its last day, 365 or 366 depending on the year.
            addOpcao("Este ano", () -> setSelection(LocalDate.now().withDayOfYear(1), LocalDate.now().withDayOfYear(LocalDate.now().lengthOfYear())));
        }
        addOpcao("Limpar", this::clearSelectedDate);
        jpOpcoes.revalidate();
    }

    private void addOpcao(String text, Runnable action) {
        JButton button = new JButton(text);
        button.setFocusable(false);
        button.setHorizontalAlignment(SwingConstants.LEADING);
        button.putClientProperty(FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_TOOLBAR_BUTTON);
        button.addActionListener(e -> {
            // Every option closes the popup after its action, whatever closeAfterSelected says.
            action.run();
            closePopup();
        });
        jpOpcoes.add(button);
    }
}
