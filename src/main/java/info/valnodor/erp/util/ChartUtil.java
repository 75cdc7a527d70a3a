/*
 * Turns a list of Doc records into chart data. One path groups documents by TipoDoc and counts
 * them per time of emission, producing one row per time with a count column for each type. It then
 * feeds these rows to a CurveLineChart along with a colored legend. The other path builds a
 * JFreeChart TimeSeriesCollection with one series per type. The COLORS map is the palette shared
 * by the legend.
 */
package info.valnodor.erp.util;

import info.valnodor.erp.components.raven.linechart.chart.CurveLineChart;
import info.valnodor.erp.components.raven.linechart.chart.ModelChart;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.util.enums.DocUtil;

import java.awt.Color;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class ChartUtil {

    /**
     * Each type maps to a two-color pair, which is passed as the two legend colors. The map is
     * unmodifiable after construction.
     */
    public static final Map<DocUtil.TipoDoc, Color[]> COLORS
            = Collections.unmodifiableMap(new HashMap<DocUtil.TipoDoc, Color[]>() {
        {
            this.put(DocUtil.TipoDoc.NFE, new Color[]{Color.decode("#41B3ED"), Color.decode("#3356AE")});
            this.put(DocUtil.TipoDoc.NFCE, new Color[]{Color.decode("#7b4397"), Color.decode("#dc2430")});
            this.put(DocUtil.TipoDoc.OS, new Color[]{Color.decode("#A48ED2"), Color.decode("#F8C0EA")});
            this.put(DocUtil.TipoDoc.PDV, new Color[]{Color.decode("#5FE4DE"), Color.decode("#B192CA")});
        }
    });

    public static void criarDataCurveLineChart(CurveLineChart curveLineChart, List<Doc> lista) {

        // An empty list returns without clearing or touching the chart, so whatever it showed
        // before stays visible.
        if (!lista.isEmpty()) {
            //  Agrega emissao e tipodoc
            Map<DocUtil.TipoDoc, List<Doc>> groupByTipoDocMap = lista.stream().collect(Collectors.groupingBy(Doc::getTipoDoc));

            // Produces, for each type, a map from the LocalTime each Doc reports to the number of
            // Docs sharing that time.
            Map<DocUtil.TipoDoc, Map<LocalTime, Long>> originalMap = groupByTipoDocMap.entrySet()
                    .stream()
                    .map(e -> new AbstractMap.SimpleEntry<>(e.getKey(),
                            e.getValue().stream()
                                    .collect(Collectors.groupingBy(Doc::getChartHoraEmissaoLocalTime, Collectors.counting()))))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

            // Tipos ordenados, cada um com sua posição nos arrays de valores
            List<DocUtil.TipoDoc> orderedTiposOriginalMap = new ArrayList<DocUtil.TipoDoc>(originalMap.keySet());
            // Sorting by the enum's natural order fixes each type's column index in the value
            // arrays. It also fixes the order in which legends are added.
            Collections.sort(orderedTiposOriginalMap);

            // Each time key holds one count per type, indexed by the sorted type list.
            Map<LocalTime, double[]> transformedMap = new LinkedHashMap<>();

            // Creates a zero array for every time seen under any type, so the fill step below can
            // index into it without a null check.
            originalMap.forEach((tipoDoc, innerMap) -> {

                innerMap.entrySet().stream()
                        .sorted(Map.Entry.comparingByKey())
                        .forEach(entry -> {
                            if (!transformedMap.containsKey(entry.getKey())) {
                                transformedMap.put(entry.getKey(), new double[orderedTiposOriginalMap.size()]);
                            }
                        });

            });

            // Walks the 24 whole hours from 00:00 to 23:00, adding a zero row for any hour not
            // already present. The loop ends when plusHours wraps back to midnight.
            LocalTime time = LocalTime.MIDNIGHT;

            do {

                if (!transformedMap.containsKey(time)) {
                    double[] zeros = new double[orderedTiposOriginalMap.size()];
                    Arrays.fill(zeros, 0);
                    transformedMap.put(time, zeros);
                }

                time = time.plusHours(1);

            } while (!time.equals(LocalTime.MIDNIGHT));

            // Transforma mapa acima contendo horário e tipodoc para um mapa com horário e arrays
            originalMap.forEach((tipoDoc, dateTimeMap) -> {

                int index = orderedTiposOriginalMap.indexOf(tipoDoc);

                dateTimeMap.forEach((dateTime, count) -> {
                    // Every key was given an array above, so this get never returns null. The Long
                    // count is widened to double.
                    transformedMap.get(dateTime)[index] = count;
                });

            });

            // Drops a row only when all its counts are zero and its hour is midnight or odd. Even
            // hours 02 to 22 therefore always stay, even when empty. For example, an empty 13:00
            // row is removed, while an empty 14:00 row is kept.
            transformedMap.entrySet().removeIf(entry -> {

                LocalTime key = entry.getKey();
                double[] values = entry.getValue();

                // Verificando se todos os valores são iguais a 0
                boolean allZeros = Arrays.stream(values).allMatch(v -> v == 0);

                // Verificando se a hora está na lista de horários não usados
                boolean isHorariosNaoUsados = Arrays.asList(0, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23).contains(key.getHour());

                // Retorna true se a condição for atendida, indicando que a entrada deve ser removida
                return allZeros && isHorariosNaoUsados;

            });

            // Clearing first makes each call replace the previous legends and data instead of
            // appending to them.
            curveLineChart.clear();

            for (DocUtil.TipoDoc tipoDoc : orderedTiposOriginalMap) {
                // Types missing from COLORS fall back to orange and yellow.
                Color[] legendColor = COLORS.getOrDefault(tipoDoc, new Color[]{Color.ORANGE, Color.YELLOW});
                curveLineChart.addLegend(tipoDoc.name(), legendColor[0], legendColor[1]);
            }

            // Adiciona os dados ao gráfico
            transformedMap.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry
                    -> curveLineChart.addData(new ModelChart(DataUtil.asLocalTime(entry.getKey(), "HH:mm"), entry.getValue()))
            );

            // Called last, after all legends and data points are in place.
            curveLineChart.start();

        }

    }

    /**
     * Unlike the curve chart, this adds no zero-filled slots. An empty list yields an empty
     * collection.
     */
    public static XYDataset getTimeSeriesDataSet(List<Doc> lista) {

        // Agrupar por tipo
        Map<DocUtil.TipoDoc, List<Doc>> groupByTipoDocMap = lista.stream().collect(Collectors.groupingBy(Doc::getTipoDoc));

        //  Agrega emissao e tipodoc
        Map<DocUtil.TipoDoc, Map<LocalDateTime, Long>> groupFinal = groupByTipoDocMap.entrySet()
                .stream()
                .map(e -> new AbstractMap.SimpleEntry<>(e.getKey(),
                        e.getValue().stream()
                                .collect(Collectors.groupingBy(Doc::getChartHoraEmissao, Collectors.counting()))))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        // Criar dataset para o framework do gráfico
        TimeSeriesCollection dataset = new TimeSeriesCollection();

        // Inserir os dados novos do gráfico
        groupFinal.entrySet().stream().forEach(entry -> {

            TimeSeries key = new TimeSeries(entry.getKey().name());

            entry.getValue().entrySet().forEach(e -> {
                // Each LocalDateTime becomes a Second period. If two keys fall in the same second,
                // addOrUpdate keeps the value added last.
                key.addOrUpdate(new Second(DataUtil.asDate(e.getKey())), e.getValue().doubleValue());
            });

            dataset.addSeries(key);
        });

        return dataset;

    }

}
