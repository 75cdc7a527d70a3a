package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.DataUtil;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Formatador para ZonedDateTime para uso no Towel Framework.
 *
 * format(...) usa FORMATTER_OUTPUT (dd/MM/yyyy HH:mm:ss).
 * parse(...) tenta primeiro o formatter ISO (ISO_ZONED_DATE_TIME). Se falhar,
 * usa DataUtil.asZonedDateTime com o padrão de entrada "dd/MM/yyyy HH:mm:ss".
 */
public class ZonedDateTimeFormatter implements Formatter {

    // saída
    private static final DateTimeFormatter FORMATTER_OUTPUT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    // formato ISO
    private static final DateTimeFormatter FORMATTER_ISO = DateTimeFormatter.ISO_ZONED_DATE_TIME;

    @Override
    public String format(Object obj) {
        // Se não for ZonedDateTime, devolve null
        if (obj instanceof ZonedDateTime) {
            // The output drops the zone and offset, so this text never matches the ISO branch of
            // parse.
            return FORMATTER_OUTPUT.format((ZonedDateTime) obj);
        }
        return null;
    }

    @Override
    public ZonedDateTime parse(Object obj) {
        if (obj instanceof ZonedDateTime) {
            return (ZonedDateTime) obj;
        }
        if (obj instanceof String) {
            // Trimming first lets padded input still match either pattern.
            String valor = ((String) obj).trim();

            // 1) tenta ISO primeiro
            try {
                // ISO_ZONED_DATE_TIME requires an offset, which may be followed by a bracketed
                // zone id. Any other text falls through to the fallback.
                return ZonedDateTime.parse(valor, FORMATTER_ISO);
            } catch (Exception ignore) {
                // não é ISO — tenta o padrão dd/MM/yyyy HH:mm:ss
            }

            // 2) fallback para o padrão dd/MM/yyyy HH:mm:ss
            return DataUtil.asZonedDateTime(valor, "dd/MM/yyyy HH:mm:ss");
        }
        // Null input, and input that is neither a String nor a ZonedDateTime, gives null.
        return null;
    }

    public String getName() {
        return "dataHora timezone";
    }
}
