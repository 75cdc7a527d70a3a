/*
 * Writes a list of objects as a table, one row per object and one column per selected field, with
 * values read by reflection. exportToExcel builds an Apache POI workbook with a styled header,
 * alternating row fills and a SUM row, and writes it to a file. exportToFastExcel builds a
 * fastexcel workbook in memory and returns its bytes. exportToCSV writes delimited text. Each
 * method first builds the list of field names to export: every declared field, or the caller's
 * list when it is non-empty. The POI and CSV paths take columns in declared field order and need
 * @Resolvable; the fastexcel path follows the order of the name list, needs @ResolvableExport, and
 * falls back to a field named colunaVazia for names the class lacks.
 */
package info.valnodor.erp.util;

import com.towel.bean.Formatter;
import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.annotations.ResolvableExport;
import info.valnodor.erp.annotations.formatter.ExportFormatter;
import info.valnodor.erp.exception.MainException;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.dhatim.fastexcel.Worksheet;

/**
 * Holds only static methods and keeps no state between calls.
 */
public class ExportUtil {

    public static <T> void exportToExcel(List<T> list, Class<T> clazz, File filePath, String tableName, List<String> fieldsToExport) throws IOException {

        try (Workbook workbook = new XSSFWorkbook()) {
            // A null or blank tableName falls back to the class simple name plus " Table", e.g. a
            // class Item gives "Item Table".
            Sheet sheet = workbook.createSheet(StringUtils.isNotBlank(tableName) ? tableName : clazz.getSimpleName() + " Table");
            Row row;
            Row headerRow = sheet.createRow(0); // Header row formatation

            Field[] fields = clazz.getDeclaredFields();
            // Starts with every declared field name, so with no explicit list every @Resolvable
            // field is exported; the list is cleared and refilled below when a non-empty list is
            // given.
            List<String> onlyExport = Arrays.asList(fields).stream().map(Field::getName).collect(Collectors.toList());

            if (fieldsToExport != null && !fieldsToExport.isEmpty()) {
                onlyExport.clear();
                onlyExport.addAll(fieldsToExport);
            }

            Font headerFont = workbook.createFont();
            headerFont.setBold(true);
            headerFont.setColor(IndexedColors.WHITE.getIndex());
            headerFont.setFontHeightInPoints((short) 12);

            CellStyle headerCellStyle = workbook.createCellStyle();
            headerCellStyle.setFont(headerFont);
            headerCellStyle.setFillForegroundColor(IndexedColors.DARK_BLUE.getIndex());
            headerCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            headerCellStyle.setAlignment(HorizontalAlignment.CENTER);

            // Create header row
            int cellIndex = 0;
            for (Field field : fields) {
                if (field.isAnnotationPresent(Resolvable.class) && onlyExport.contains(field.getName())) {
                    Resolvable resolvable = field.getAnnotation(Resolvable.class);
                    Cell header = headerRow.createCell(cellIndex);
                    header.setCellValue(resolvable.colName());
                    header.setCellStyle(headerCellStyle);
                    // Sized here on the title alone; the data loop resizes each column again as
                    // its cells are filled.
                    sheet.autoSizeColumn(cellIndex);
                    cellIndex++;
                }
            }

            Font recordFont = workbook.createFont();
            recordFont.setColor(IndexedColors.BLACK.getIndex());
            recordFont.setFontHeightInPoints((short) 10);

            // Two fill styles, white and light blue, plus the two matching currency styles below,
            // let rows alternate; numeric cells take the currency pair and all other cells the
            // plain pair.
            XSSFCellStyle recordCellStyle1 = (XSSFCellStyle) workbook.createCellStyle();
            recordCellStyle1.setFont(recordFont);
            recordCellStyle1.setFillForegroundColor(IndexedColors.WHITE.getIndex());
            recordCellStyle1.setFillPattern(FillPatternType.SOLID_FOREGROUND);

            XSSFCellStyle recordCellStyle2 = (XSSFCellStyle) workbook.createCellStyle();
            recordCellStyle2.setFont(recordFont);
            XSSFColor altRowColor = new XSSFColor(new byte[]{(byte) 220, (byte) 221, (byte) 255}, null); // light blue
            recordCellStyle2.setFillForegroundColor(altRowColor);
            recordCellStyle2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

            XSSFCellStyle cellStyleCurrency1 = (XSSFCellStyle) workbook.createCellStyle();
            cellStyleCurrency1.setFont(recordFont);
            cellStyleCurrency1.setFillForegroundColor(IndexedColors.WHITE.getIndex());
            cellStyleCurrency1.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            // The R$ format with two decimals and thousands grouping is applied to every numeric
            // cell, whether the field holds money or not.
            cellStyleCurrency1.setDataFormat(workbook.createDataFormat().getFormat("R$ #,##0.00"));

            XSSFCellStyle cellStyleCurrency2 = (XSSFCellStyle) workbook.createCellStyle();
            cellStyleCurrency2.setFont(recordFont);
            cellStyleCurrency2.setFillForegroundColor(new XSSFColor(new byte[]{(byte) 220, (byte) 221, (byte) 255}, null)); // light blue
            cellStyleCurrency2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            cellStyleCurrency2.setDataFormat(workbook.createDataFormat().getFormat("R$ #,##0.00"));

            // rowIndex is incremented as each row is created, so inside the loop it is one past
            // the current row's index; after the loop it equals list.size() + 1, the first free
            // row.
            int rowIndex = 1;
            // Indexes of columns that held at least one BigDecimal or Double; only these get a SUM
            // in the total row.
            Set<Integer> numericColumns = new HashSet<>();
            for (T object : list) {
                row = sheet.createRow(rowIndex++);
                cellIndex = 0;

                for (Field field : fields) {
                    if (field.isAnnotationPresent(Resolvable.class) && onlyExport.contains(field.getName())) {
                        field.setAccessible(true);
                        try {
                            Object value = field.get(object);
                            Cell cell = row.createCell(cellIndex);
                            // Integer and Long values are stored as text, so their columns get
                            // neither the currency format nor a total.
                            if (value != null && value instanceof Integer) {
                                cell.setCellValue("" + value);
                                cell.setCellType(CellType.STRING);
                            } else if (value != null && value instanceof Long) {
                                cell.setCellValue("" + value);
                                cell.setCellType(CellType.STRING);
                            } else if (value != null && value instanceof BigDecimal) {
                                cell.setCellValue(((BigDecimal) value).doubleValue());
                                cell.setCellType(CellType.NUMERIC);
                                numericColumns.add(cellIndex);
                            } else if (value != null && value instanceof Double) {
                                cell.setCellValue(((Double) value).doubleValue());
                                cell.setCellType(CellType.NUMERIC);
                                numericColumns.add(cellIndex);
                            } else if (value == null) {
                                cell.setCellValue("");
                                cell.setCellType(CellType.BLANK);
                            } else {
                                // Any other type goes through a new instance of the annotation's
                                // formatter class, created for each cell; the toString of its
                                // result becomes the cell text.
                                Resolvable resolvable = field.getAnnotation(Resolvable.class);
                                Formatter formatter = resolvable.formatter().newInstance();
                                Object formattedValue = formatter.format(value);
                                cell.setCellValue(formattedValue.toString());
                            }

                            // The parity test uses the already advanced rowIndex: the first data
                            // row (index 1, rowIndex 2) gets the white style, the second (index 2,
                            // rowIndex 3) the light-blue one.
                            if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                                cell.setCellStyle(rowIndex % 2 == 0 ? cellStyleCurrency1 : cellStyleCurrency2);
                            } else {
                                cell.setCellStyle(rowIndex % 2 == 0 ? recordCellStyle1 : recordCellStyle2);
                            }

                            sheet.autoSizeColumn(cellIndex);
                            cellIndex++;
                        } catch (IllegalAccessException | InstantiationException e) {
                            // Reflection failures stop the whole export; since the workbook is
                            // written only at the end, the target file is not touched.
                            throw new MainException("Problemas com geração de excel", e);
                        }
                    }
                }
            }

            // Adding totalizer row
            Row totalRow = sheet.createRow(rowIndex);
            // The total row sits at rowIndex, directly below the last data row, with one cell per
            // header column. With an empty list it lands at index 1 and, having no numeric
            // columns, is all blank.
            for (int i = 0; i < headerRow.getLastCellNum(); i++) {
                Cell totalCell = totalRow.createCell(i);
                if (numericColumns.contains(i)) {
                    totalCell.setCellType(CellType.FORMULA);
                    String columnLetter = CellReference.convertNumToColString(i);
                    // Excel rows are 1-based, so data rows at indexes 1..n are rows 2..n+1, and
                    // rowIndex equals n+1: with three records in column B this gives SUM(B2:B4).
                    totalCell.setCellFormula("SUM(" + columnLetter + "2:" + columnLetter + (rowIndex) + ")");
                    // The parity test is reversed relative to the data loop because rowIndex here
                    // is the row's own index, so the total row continues the alternation; with
                    // three records it is index 4 and gets the light-blue currency style.
                    totalCell.setCellStyle(rowIndex % 2 == 0 ? cellStyleCurrency2 : cellStyleCurrency1);
                } else {
                    totalCell.setCellType(CellType.BLANK);
                    totalCell.setCellStyle(rowIndex % 2 == 0 ? recordCellStyle2 : recordCellStyle1);
                    totalCell.setCellValue("");
                }
            }

            // Creates or truncates the target file; nothing is written to disk before this point.
            try (FileOutputStream fileOut = new FileOutputStream(filePath)) {
                workbook.write(fileOut);
            }
        }
    }

    /**
     * Returns the declared fields as a fixed-size list backed by the reflection array.
     */
    private static <T> List<Field> getFields(Class<T> clazz) {
        return Arrays.asList(clazz.getDeclaredFields());
    }

    public static <T> byte[] exportToFastExcel(List<T> list, Class<T> clazz, String tableName, List<String> fieldsToExport) throws IOException {
        String exportName = StringUtils.isNotBlank(tableName) ? tableName : clazz.getSimpleName() + " Table";

        try (ByteArrayOutputStream stream = new ByteArrayOutputStream();
                org.dhatim.fastexcel.Workbook workbook = new org.dhatim.fastexcel.Workbook(stream, "Tracker " + exportName, "1.0")) {

            // Criando a planilha
            Worksheet sheet = workbook.newWorksheet(exportName);

            // Obtendo os campos da classe
            List<Field> fields = getFields(clazz);
            List<String> onlyExport = getOnlyExportFields(fieldsToExport, fields);

            // Campo usado quando um nome exportado não existe na classe
            Field notFound = fields.stream()
                    .filter(f -> f.getName().equals("colunaVazia"))
                    .findFirst()
                    .orElseThrow(() -> new MainException("Classe sem implementação correta (colunaVazia)!"));

            // Configurando o cabeçalho
            int cellIndex = 0;
            // A name the class lacks maps to colunaVazia, so it yields that field's column title
            // when colunaVazia has @ResolvableExport, and no column otherwise.
            for (String fieldExportString : onlyExport) {
                Field field = fields.stream()
                        .filter(f -> f.getName().equals(fieldExportString))
                        .findFirst()
                        .orElse(notFound);

                if (field.isAnnotationPresent(ResolvableExport.class)) {
                    ResolvableExport resolvable = field.getAnnotation(ResolvableExport.class);
                    sheet.value(0, cellIndex, resolvable.colName());
                    sheet.style(0, cellIndex)
                            .fillColor("273C75")
                            .fontColor("FFFFFF")
                            .bold()
                            .horizontalAlignment("center")
                            .set();

                    // Ocultar coluna se necessário
                    if (resolvable.ocultarColuna()) {
                        // A hidden column is still written and still counted, so the indexes of
                        // the columns after it do not shift.
                        sheet.hideColumn(cellIndex);
                    }
                    cellIndex++;
                }
            }

            // Preenchendo os dados
            int rowIndex = 1;
            for (T object : list) {
                cellIndex = 0;

                // Each row repeats the header's name-to-field lookup with the same filter, so its
                // cells line up with the header columns; the lookup scans the field list again for
                // every cell.
                for (String fieldExportString : onlyExport) {
                    Field field = fields.stream()
                            .filter(f -> f.getName().equals(fieldExportString))
                            .findFirst()
                            .orElse(notFound);

                    if (field.isAnnotationPresent(ResolvableExport.class)) {
                        field.setAccessible(true);
                        Object value = field.get(object);
                        ResolvableExport resolvable = field.getAnnotation(ResolvableExport.class);

                        if (value == null) {
                            sheet.value(rowIndex, cellIndex, "");
                        } else {
                            // The annotation's formatType decides how the value is written. When
                            // the value's runtime type does not match the case, e.g. a String
                            // under REAIS, the cell is left unwritten but cellIndex still
                            // advances.
                            switch (resolvable.formatType()) {
                                case NUMERO:
                                    if (value instanceof Number) {
                                        Number number = (Number) value;
                                        sheet.value(rowIndex, cellIndex, number);
                                    }
                                    break;

                                case REAIS:
                                    if (value instanceof Number) {
                                        Number number = (Number) value;
                                        sheet.value(rowIndex, cellIndex, number.doubleValue()); // Usando double para números decimais
                                        sheet.style(rowIndex, cellIndex).format("R$ #,##0.00").set();
                                    }
                                    break;

                                case PERCENTUAL:
                                    if (value instanceof Number) {
                                        Number number = (Number) value;
                                        // A value of 50 is shown as 50.00% by this format.
                                        sheet.value(rowIndex, cellIndex, number.doubleValue() / 100); // 50 para 0.5
                                        sheet.style(rowIndex, cellIndex).format("#,##0.00%").set();
                                    }
                                    break;

                                case LOCALDATE:
                                    if (value instanceof LocalDate) {
                                        LocalDate localDate = (LocalDate) value;
                                        sheet.value(rowIndex, cellIndex, localDate);
                                        sheet.style(rowIndex, cellIndex).format("dd/MM/yyyy").set();
                                    }
                                    break;

                                case LOCALDATETIME:
                                    if (value instanceof LocalDateTime) {
                                        LocalDateTime localDateTime = (LocalDateTime) value;
                                        sheet.value(rowIndex, cellIndex, localDateTime);
                                        sheet.style(rowIndex, cellIndex).format("dd/MM/yyyy HH:mm:ss").set();
                                    }
                                    break;

                                // Any other formatType uses the annotation's formatter, created
                                // anew for each cell, and writes its result as text.
                                default:
                                    ExportFormatter formatter = resolvable.formatter().newInstance(); // Utiliza o formatter definido na anotação
                                    Object formattedValue = formatter.format(value);
                                    sheet.value(rowIndex, cellIndex, formattedValue.toString());
                                    break;
                            }
                        }
                        // Advances for every annotated field, whether a value was written or not,
                        // so each row has the same column count as the header.
                        cellIndex++;
                    }
                }
                rowIndex++;
            }

            // Shades alternate rows from the first data row to the last one written. cellIndex
            // still equals the number of columns, since every row walks the same names as the
            // header.
            sheet.range(1, 0, rowIndex - 1, cellIndex - 1).style().shadeAlternateRows("BAD7F2").set();

            // Finalizando o Workbook
            workbook.finish();

            // The bytes are read only after finish() has completed the workbook in the stream.
            return stream.toByteArray();
        } catch (IllegalAccessException | InstantiationException e) {
            // A reflection failure in any row aborts the export and is wrapped in MainException.
            throw new MainException("Problemas com geração de excel", e);
        }
    }

    /**
     * By default this lists every declared field name except colunaVazia, so the fallback field
     * becomes a column only when named explicitly. A non-empty fieldsToExport replaces the default
     * entirely, keeping its order and any repeated names.
     */
    private static List<String> getOnlyExportFields(List<String> fieldsToExport, List<Field> fields) {
        // Obtendo os campos a serem exportados
        List<String> onlyExport = fields.stream()
                .map(Field::getName)
                .filter(name -> !"colunaVazia".equals(name))
                .collect(Collectors.toList());

        if (fieldsToExport != null && !fieldsToExport.isEmpty()) {
            onlyExport.clear();
            onlyExport.addAll(fieldsToExport);
        }
        return onlyExport;
    }

    /**
     * Delimiter choices for exportToCSV; the chosen character also decides which values escapeCsv
     * quotes.
     */
    public enum Separator {
        COMMA(","),
        SEMICOLON(";"),
        TAB("\t");

        private final String character;

        Separator(String character) {
            this.character = character;
        }

        public String getCharacter() {
            return character;
        }
    }

    public static <T> void exportToCSV(List<T> list, Class<T> clazz, File filePath, Separator separator, List<String> fieldsToExport) throws IOException, IllegalArgumentException, IllegalAccessException, InstantiationException {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {
            // Obter os campos da classe
            Field[] fields = clazz.getDeclaredFields();

            // Lista de campos a serem exportados
            List<String> onlyExport = Arrays.asList(fields).stream().map(Field::getName).collect(Collectors.toList());

            if (fieldsToExport != null && !fieldsToExport.isEmpty()) {
                onlyExport.clear();
                onlyExport.addAll(fieldsToExport);
            }

            // Escrever o cabeçalho
            StringJoiner header = new StringJoiner(separator.getCharacter());
            for (Field field : fields) {
                if (field.isAnnotationPresent(Resolvable.class) && onlyExport.contains(field.getName())) {
                    Resolvable resolvable = field.getAnnotation(Resolvable.class);
                    header.add(escapeCsv(resolvable.colName(), separator.getCharacter()));
                }
            }
            writer.write(header.toString());
            writer.newLine();

            // Escrever os dados
            for (T object : list) {
                StringJoiner row = new StringJoiner(separator.getCharacter());
                for (Field field : fields) {
                    if (field.isAnnotationPresent(Resolvable.class) && onlyExport.contains(field.getName())) {
                        field.setAccessible(true);
                        Object value = field.get(object);
                        Resolvable resolvable = field.getAnnotation(Resolvable.class);
                        // Unlike the Excel export, every value, null included, goes through the
                        // field's formatter, which is created for each cell; a null result becomes
                        // an empty cell.
                        Formatter formatter = resolvable.formatter().newInstance();
                        Object formattedValue = formatter.format(value);
                        String cellValue = formattedValue != null ? formattedValue.toString() : "";
                        row.add(escapeCsv(cellValue, separator.getCharacter()));
                    }
                }
                writer.write(row.toString());
                writer.newLine();
            }
        }
    }

    /**
     * Quotes a value that contains the delimiter, a double quote or a line feed, doubling the
     * quotes inside it: with ";" the text a"b;c becomes "a""b;c". Any other value is returned as
     * it is.
     */
    private static String escapeCsv(String value, String delimiter) {
        if (value.contains(delimiter) || value.contains("\"") || value.contains("\n")) {
            value = "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
