/*
 * Inserts a fixed list of fiscal classification rows into classfiscal, one statement per row, and
 * skips any code that is already present. The rows are built as one string with "/" between them
 * and then split apart again. For each piece the eight-digit code is cut out and counted in
 * classfiscal, and the piece is appended to the INSERT prefix only when that count is zero. Every
 * row sets all four rates to 0, usuario to 1 and both dates to now().
 */
package info.valnodor.erp.migrations.V2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_1_4_5__Adicionar_novos_ncms extends BaseJavaMigration {

    /**
     * Replaces the description Flyway would otherwise derive from the class name; this text is
     * what the migration history shows for this version.
     */
    @Override
    public String getDescription() {
        return "Adicionando NCM's vigência 07/21, aguarde...";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // Only the prefix; each piece from the split is appended after VALUES to form a complete
        // single-row statement. INSERT IGNORE makes MySQL skip a row that would collide on a
        // unique key instead of failing, which is a second guard besides the count check below.
        String INSERT = "INSERT IGNORE INTO classfiscal (ncm, descricao, aliqNacional, aliqImportada, aliqEstadual, aliqMunicipal, usuario, dtCadastro, dtAtualizacao) VALUES ";
        StringBuilder values = new StringBuilder();
        // Every piece ends in its own ");" and every later piece starts with "/", so splitting on
        // "/" yields one row per append. A description containing "/" would cut a row in two, and
        // neither the substring nor the INSERT would then get a whole tuple.
        values.append("('29032910', 'Hexaclorobutadieno', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('29032990', 'Outros', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('29038120', 'Alfa-Hexaclorocicloexano', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('29038130', 'Beta-Hexaclorocicloexano', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('29038910', 'Hexabromociclododecano', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('29038990', 'Outros', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('29081916', 'Pentaclorofenato de sódio', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('29093022', 'Pentacloroaniso', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('29093023', 'Éteres tetra- ou pentabromodifenílicos', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('29093024', 'Éteres hexa-, heptaou octabromodifenílicos ', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('29093025', 'Éter decabromodifenílico', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('29159043', 'Laurato de pentaclorobifenila', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('29159049', 'Outros ', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('30039025', 'Alfa-Agalsidase; alfavelaglicerase', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('30049015', 'Alfa-Agalsidase; alfavelaglicerase ', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('38085924', 'À base de 1,2,3,4,5,6-hexaclorocicloexano (HCH(ISO)), incluindo o lindano (ISO, DCI)', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('38248210', 'Que contenham policlorobifenilas (PCB)', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('38248290', 'Outras', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('38248810', 'Que contenham éteres tetra- ou pentabromodifenílicos', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('38248820', 'Que contenham éteres hexa-, hepta- ou octabromodifenílicos ', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('38249984', 'Que contenham éteres decabromodifenilicos ', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('39233010', 'RECIPIENTES PARA GÁS LIQUEFEITO DE PETRÓLEO (GLP)', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('39233090', 'Outros', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('73269020', 'Discos próprios para cunhagem de moedas', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('74199940', 'Discos próprios para cunhagem de moedas', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('75052210', 'À base de niqueltitânio (nitinol)', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('75052290', 'Outros', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('82071910', 'BROCAS (DRILL BITS)', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('82071990', 'OUTRAS', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85359010', 'Comutadores com ampolas a vácuo, sem interrupção de circulação de corrente durante a comutação, para uma corrente nominal igual ou superior a 100 A', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85359090', 'Outros', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393111', 'Que contenham mais de 5 mg de mercúrio por cada invólucro (tubo)', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393119', 'Outras ', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393120', 'Outras lâmpadas', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393131', 'Com fósforo tribanda e que contenham mais de 5 mg de mercúrio', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393132', 'Com fósforo em halofosfato e que contenham mais de 10 mg de mercúrio', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393139', 'Outros ', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393210', 'De vapor mercúrio', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393220', 'De vapor sódio', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393230', 'De halogeneto metálico', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393911', 'De comprimento não superior a 500mm e que contenham mais de 3,5 mg de mercúrio', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393912', 'De comprimento superior a 500 mm, mas não superior a 1.500 mm e que contenham mais de 5 mg de mercúrio', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393913', 'De comprimento superior a 1.500 mm e que contenham mais de 13 mg de mercúrio', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393919', 'Outros ', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('85393990', 'Outros ', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('90021111', 'Para câmeras fotográficas', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('90021119', 'Outras', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('90189061', 'Que contenham mercúrio', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('90189069', 'Outros', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('90251111', 'Que contenham mercúrio ', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('90251119', 'Outros', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('90251191', 'Que contenham mercúrio', 0, 0, 0, 0, 1, now(), now());");
        values.append("/('90251199', 'Outros', 0, 0, 0, 0, 1, now(), now());");

        // Each iteration handles one row: a lookup by code, then at most one insert. A code
        // already in the table leaves that row untouched, so running the migration again adds
        // nothing twice.
        for (String value : values.toString().split("/")) {
            try (PreparedStatement pst = context.getConnection().prepareStatement("select count(ncm) as TOTAL from classfiscal where ncm = ?")) {
                // The code sits at fixed positions: index 0 is "(" and index 1 is the opening
                // quote, so substring(2, 10) takes eight characters. For example, "('29032910',
                // 'Hexaclorobutadieno', ..." gives "29032910". Every code must stay exactly eight
                // digits for this to hold.
                pst.setString(1, value.substring(2, 10));
                try (ResultSet rs = pst.executeQuery()) {
                    // COUNT without GROUP BY always returns one row, so rs.next() is true here; a
                    // total of 0 means the code is absent.
                    if (rs.next()) {
                        int total = rs.getInt("TOTAL");
                        if (total == 0) {
                            // The row text is appended to the SQL rather than bound as parameters,
                            // because it already holds the whole tuple including its trailing ";".
                            try (PreparedStatement pst2 = context.getConnection().prepareStatement(INSERT + value)) {
                                pst2.execute();
                            }
                        }
                    }
                }
            }
        }
    }
}
