package info.valnodor.erp.util;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Date and time conversions. Texts shown to the user are Brazilian: dates "dd/MM/yyyy", times
 * "HH:mm:ss", date-times "dd/MM/yyyy HH:mm:ss". Formatting null gives "" and parsing blank text
 * gives null.
 */
public class DataUtil {

    /** Pattern of the SEFAZ date-times with offset, e.g. 2024-05-10T14:30:00-03:00. */
    public static final String DTFZ = "yyyy-MM-dd'T'HH:mm:ssXXX";

    public static final String DATA = "dd/MM/yyyy";
    public static final String HORA = "HH:mm:ss";
    public static final String DATA_HORA = "dd/MM/yyyy HH:mm:ss";

    private static final ZoneId ZONA = ZoneId.of("America/Sao_Paulo");

    private DataUtil() {
    }

    // ----------------------------------------------------------------------------------------
    // LocalDate

    public static String asLocalDate(LocalDate data) {
        return asDate(data, DATA);
    }

    public static String asDate(LocalDate data) {
        return asDate(data, DATA);
    }

    public static String asDate(LocalDate data, String formato) {
        return data == null ? "" : data.format(DateTimeFormatter.ofPattern(formato));
    }

    /**
     * The pattern may hold time fields (e.g. yyyy-MM-dd'T'HH:mm:ss); only the date is kept. A text
     * without digits (blank, an empty cell read as "null", an empty mask) is no date: null.
     */
    public static LocalDate asLocalDate(String texto, String formato) {
        if (StringUtils.isBlank(StringUtils.getDigits(texto))) {
            return null;
        }
        return LocalDate.parse(texto.trim(), DateTimeFormatter.ofPattern(formato));
    }

    public static LocalDate asLocalDate(Date data) {
        if (data == null) {
            return null;
        }
        if (data instanceof java.sql.Date) {
            return ((java.sql.Date) data).toLocalDate();
        }
        return data.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date fromLocalDate(LocalDate data) {
        return data == null ? null : Date.from(data.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Moves a Saturday or Sunday to the following Monday; other days are returned as they are. */
    public static LocalDate isDiaUtil(LocalDate data) {
        if (data == null) {
            return null;
        }
        if (data.getDayOfWeek() == DayOfWeek.SATURDAY) {
            return data.plusDays(2);
        }
        if (data.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return data.plusDays(1);
        }
        return data;
    }

    /** Same month and year with the given day, capped at the month's last day (31 in February gives 28/29). */
    public static LocalDate setDiaMes(LocalDate data, int dia) {
        if (data == null) {
            return null;
        }
        return data.withDayOfMonth(Math.max(1, Math.min(dia, data.lengthOfMonth())));
    }

    // ----------------------------------------------------------------------------------------
    // java.util.Date

    public static String asDate(Date data) {
        return asDate(data, DATA_HORA);
    }

    public static String asDate(Date data, String formato) {
        return data == null ? "" : new SimpleDateFormat(formato).format(data);
    }

    public static Date asDate(LocalDateTime dataHora) {
        return dataHora == null ? null : Date.from(dataHora.atZone(ZoneId.systemDefault()).toInstant());
    }

    // ----------------------------------------------------------------------------------------
    // LocalDateTime

    public static String asLocalDateTime(LocalDateTime dataHora) {
        return asLocalDateTime(dataHora, DATA_HORA);
    }

    public static String asLocalDateTime(LocalDateTime dataHora, String formato) {
        return dataHora == null ? "" : dataHora.format(DateTimeFormatter.ofPattern(formato));
    }

    /**
     * Parses with the pattern; when the pattern has an offset (as {@link #DTFZ}) the time is
     * converted to the Sao Paulo zone.
     */
    public static LocalDateTime asLocalDateTime(String texto, String formato) {
        if (StringUtils.isBlank(texto)) {
            return null;
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(formato);
        String valor = texto.trim();
        if (formato.contains("X") || formato.contains("x") || formato.contains("Z")) {
            return OffsetDateTime.parse(valor, formatter).atZoneSameInstant(ZONA).toLocalDateTime();
        }
        return LocalDateTime.parse(valor, formatter);
    }

    /** ISO text, with or without offset (2024-05-10T14:30:00-03:00 or 2024-05-10T14:30:00). */
    public static LocalDateTime asLocalDateTime(String texto) {
        if (StringUtils.isBlank(texto)) {
            return null;
        }
        String valor = texto.trim();
        try {
            return OffsetDateTime.parse(valor).atZoneSameInstant(ZONA).toLocalDateTime();
        } catch (Exception e) {
            return LocalDateTime.parse(valor);
        }
    }

    public static ZonedDateTime asZonedDateTime(String texto, String formato) {
        if (StringUtils.isBlank(texto)) {
            return null;
        }
        return LocalDateTime.parse(texto.trim(), DateTimeFormatter.ofPattern(formato)).atZone(ZONA);
    }

    // ----------------------------------------------------------------------------------------
    // LocalTime

    public static String asLocalTime(LocalTime hora) {
        return asLocalTime(hora, HORA);
    }

    public static String asLocalTime(LocalTime hora, String formato) {
        return hora == null ? "" : hora.format(DateTimeFormatter.ofPattern(formato));
    }

    /** Accepts "HH:mm" and "HH:mm:ss" (with optional fraction, as MySQL TIME text). */
    public static LocalTime asLocalTime(String texto) {
        if (StringUtils.isBlank(texto)) {
            return null;
        }
        return LocalTime.parse(texto.trim());
    }

}
