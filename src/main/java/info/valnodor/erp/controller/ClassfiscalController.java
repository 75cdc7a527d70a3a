/*
 * Reads and writes rows of the classfiscal table over JDBC, copying each row's columns into a
 * Classfiscal entity and back. Each method gets its own connection from Database.get and closes it
 * through try-with-resources, so calls share no connection or transaction. count and findAll take
 * a caller-built clause appended to the SQL, so a paged screen can call count for the total and
 * findAll for one page with the same clause. save and update stamp the row with the id of
 * FrmPrincipal's current user and return true when something failed. Failures are passed to
 * DialogException and the method returns what it has so far.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassfiscalController {

    private static final Logger log = LoggerFactory.getLogger(ClassfiscalController.class);

    /**
     * Counts the rows matching where, which is appended right after the table name, so it must be
     * empty or begin with a clause such as WHERE. A null where fails inside the try and is caught,
     * so the method returns 0, the same as a failed query.
     */
    public int count(StringBuilder where) {
        int total = 0;

        try (Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("SELECT COUNT(*) as TOTAL FROM classfiscal " + where.toString());
                ResultSet rs = pst.executeQuery();) {
            // COUNT(*) without grouping yields a single row; if the clause adds GROUP BY, the loop
            // keeps only the last group's count.
            while (rs.next()) {
                total = rs.getInt("TOTAL");
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter contagem de classfiscal", ex).get();
        }

        return total;
    }

    /**
     * Pages are 1-based: the offset is pageSize * (page - 1), so page 3 with pageSize 20 binds
     * LIMIT 40,20 and returns rows 41 to 60. A page below 1 gives a negative offset; any failure
     * ends in the catch and returns the list built so far, usually empty.
     */
    public List<Classfiscal> findAll(StringBuilder where, int page, int pageSize) {
        StringBuilder select = new StringBuilder();
        select.append("SELECT * FROM classfiscal ");
        select.append(where.toString());
        // The two placeholders are offset then row count, in MySQL's LIMIT form, and are bound
        // only after the where text is fixed.
        select.append(" LIMIT ?,? ");
        List<Classfiscal> classFiscals = new ArrayList<>();

        try (Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement(select.toString());) {

            pst.setInt(1, (pageSize * (page - 1)));
            pst.setInt(2, pageSize);

            // The ResultSet is opened in a nested try because the LIMIT parameters must be bound
            // before the query runs.
            try (ResultSet rs = pst.executeQuery()) {

                while (rs.next()) {
                    // The same column-to-field mapping is repeated in findById and getAll, so a
                    // new column must be added in all three, and in the INSERT and UPDATE of save
                    // and update.
                    Classfiscal classFiscal = new Classfiscal();
                    classFiscal.setId(rs.getLong("id"));
                    classFiscal.setNcm(rs.getString("ncm"));
                    classFiscal.setDescricao(rs.getString("descricao"));
                    classFiscal.setAliqNacional(rs.getBigDecimal("aliqNacional"));
                    classFiscal.setAliqImportada(rs.getBigDecimal("aliqImportada"));
                    classFiscal.setAliqEstadual(rs.getBigDecimal("aliqEstadual"));
                    classFiscal.setAliqMunicipal(rs.getBigDecimal("aliqMunicipal"));

                    classFiscal.setCstPIS(rs.getString("cstPIS"));
                    classFiscal.setAliqPIS(rs.getBigDecimal("aliqPIS"));
                    classFiscal.setCstCOFINS(rs.getString("cstCOFINS"));
                    classFiscal.setAliqCOFINS(rs.getBigDecimal("aliqCOFINS"));

                    classFiscal.setCstPISEntrada(rs.getString("cstPISEntrada"));
                    classFiscal.setAliqPISEntrada(rs.getBigDecimal("aliqPISEntrada"));
                    classFiscal.setCstCOFINSEntrada(rs.getString("cstCOFINSEntrada"));
                    classFiscal.setAliqCOFINSEntrada(rs.getBigDecimal("aliqCOFINSEntrada"));
                    classFiscal.setAliqIPI(rs.getBigDecimal("aliqIPI"));

                    classFiscals.add(classFiscal);
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter NCM's", ex).get();
        }

        return classFiscals;
    }

    /**
     * Strips every non-digit and parses the rest as an id, so "NCM 12.34" becomes 1234. Null or
     * digit-free input gives an empty Optional without touching the database. More digits than a
     * long can hold throws NumberFormatException to the caller.
     */
    public Optional<Classfiscal> findById(String buscar) {
        if (buscar != null && !StringUtils.isBlank(buscar.replaceAll("\\D", ""))) {
            Classfiscal classfiscal = this.findById(Long.parseLong(buscar.replaceAll("\\D", "")));
            // ofNullable is needed because the Long overload returns null both when no row matches
            // and when the query fails.
            return Optional.ofNullable(classfiscal);
        }
        return Optional.empty();
    }

    /**
     * Returns null when no row has this id or when a SQLException is caught. A null id fails on
     * unboxing in setLong with a NullPointerException, which this catch does not handle.
     */
    public Classfiscal findById(Long id) {
        Classfiscal classFiscal = null;

        try (Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("SELECT * FROM classfiscal WHERE id = ?")) {
            pst.setLong(1, id);

            try (ResultSet rs = pst.executeQuery()) {
                // Only the first matching row is mapped.
                if (rs != null && rs.next()) {
                    classFiscal = new Classfiscal();
                    classFiscal.setId(rs.getLong("id"));
                    classFiscal.setNcm(rs.getString("ncm"));
                    classFiscal.setDescricao(rs.getString("descricao"));
                    classFiscal.setAliqNacional(rs.getBigDecimal("aliqNacional"));
                    classFiscal.setAliqImportada(rs.getBigDecimal("aliqImportada"));
                    classFiscal.setAliqEstadual(rs.getBigDecimal("aliqEstadual"));
                    classFiscal.setAliqMunicipal(rs.getBigDecimal("aliqMunicipal"));
                    classFiscal.setCstPIS(rs.getString("cstPIS"));
                    classFiscal.setAliqPIS(rs.getBigDecimal("aliqPIS"));
                    classFiscal.setCstCOFINS(rs.getString("cstCOFINS"));
                    classFiscal.setAliqCOFINS(rs.getBigDecimal("aliqCOFINS"));

                    classFiscal.setCstPISEntrada(rs.getString("cstPISEntrada"));
                    classFiscal.setAliqPISEntrada(rs.getBigDecimal("aliqPISEntrada"));
                    classFiscal.setCstCOFINSEntrada(rs.getString("cstCOFINSEntrada"));
                    classFiscal.setAliqCOFINSEntrada(rs.getBigDecimal("aliqCOFINSEntrada"));
                    classFiscal.setAliqIPI(rs.getBigDecimal("aliqIPI"));
                }
            }
        } catch (SQLException ex) {
            DialogException.open("Problemas ao obter NCM", ex).get();
        }

        return classFiscal;
    }

    /**
     * Inserts the entity and, on success, writes the generated key back into its id. Returns false
     * on success and true on failure. The current user's id is read before any SQL, so a null user
     * fails inside the insert block and is reported as a failed insert.
     */
    public boolean save(Classfiscal entity) {
        boolean status = false;
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement("INSERT INTO classfiscal (ncm, descricao, aliqNacional, aliqImportada, aliqEstadual, aliqMunicipal, usuario, cstPIS, aliqPIS, cstCOFINS, aliqCOFINS, cstPISEntrada, aliqPISEntrada, cstCOFINSEntrada, aliqCOFINSEntrada, aliqIPI, dtCadastro, dtAtualizacao) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now())")) {
                pst.setString(1, entity.getNcm());
                pst.setString(2, entity.getDescricao());
                pst.setBigDecimal(3, entity.getAliqNacional());
                pst.setBigDecimal(4, entity.getAliqImportada());
                pst.setBigDecimal(5, entity.getAliqEstadual());
                pst.setBigDecimal(6, entity.getAliqMunicipal());
                pst.setLong(7, usuarioAtual.getId());
                pst.setString(8, entity.getCstPIS());
                pst.setBigDecimal(9, entity.getAliqPIS());
                pst.setString(10, entity.getCstCOFINS());
                pst.setBigDecimal(11, entity.getAliqCOFINS());
                pst.setString(12, entity.getCstPISEntrada());
                pst.setBigDecimal(13, entity.getAliqPISEntrada());
                pst.setString(14, entity.getCstCOFINSEntrada());
                pst.setBigDecimal(15, entity.getAliqCOFINSEntrada());
                pst.setBigDecimal(16, entity.getAliqIPI());
                pst.execute();
            } catch (Exception ex) {
                status = true;
                DialogException.open("Problemas ao cadastrar NCM", ex).get();
                return status;
            }

            // LAST_INSERT_ID is kept per connection, so it must run on the same conn as the INSERT
            // and before that connection is closed.
            try (PreparedStatement pst = conn.prepareStatement("SELECT LAST_INSERT_ID() AS ID")) {
                try (ResultSet rs = pst.executeQuery();) {
                    // If no row comes back, the entity's id stays as it was and the method still
                    // returns false.
                    if (rs.next()) {
                        Long novoId = rs.getLong("ID");
                        entity.setId(novoId);
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao cadastrar NCM", ex).get();
            status = true;
        }

        return status;
    }

    /**
     * Overwrites every column of the row whose id matches the entity, inside a manual transaction.
     * Like save, it returns false on success and true on failure; a missing id matches no row and
     * still counts as success.
     */
    public boolean update(Classfiscal entity) {
        boolean status = false;
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try (Connection conn = Database.get()) {
            // Autocommit is off so the UPDATE takes effect only through the explicit commit below.
            conn.setAutoCommit(false);

            try (PreparedStatement pst = conn.prepareStatement("UPDATE classfiscal SET ncm=?, descricao=?, aliqNacional=?, aliqImportada=?, aliqEstadual=?, aliqMunicipal=?, usuario=?, cstPIS=?, aliqPIS=?, cstCOFINS=?, aliqCOFINS=?, cstPISEntrada=?, aliqPISEntrada=?, cstCOFINSEntrada=?, aliqCOFINSEntrada=?, aliqIPI=?, dtAtualizacao=now() WHERE id=?")) {
                pst.setString(1, entity.getNcm());
                pst.setString(2, entity.getDescricao());
                pst.setBigDecimal(3, entity.getAliqNacional());
                pst.setBigDecimal(4, entity.getAliqImportada());
                pst.setBigDecimal(5, entity.getAliqEstadual());
                pst.setBigDecimal(6, entity.getAliqMunicipal());
                pst.setLong(7, usuarioAtual.getId());
                pst.setString(8, entity.getCstPIS());
                pst.setBigDecimal(9, entity.getAliqPIS());
                pst.setString(10, entity.getCstCOFINS());
                pst.setBigDecimal(11, entity.getAliqCOFINS());
                pst.setString(12, entity.getCstPISEntrada());
                pst.setBigDecimal(13, entity.getAliqPISEntrada());
                pst.setString(14, entity.getCstCOFINSEntrada());
                pst.setBigDecimal(15, entity.getAliqCOFINSEntrada());
                pst.setBigDecimal(16, entity.getAliqIPI());
                pst.setLong(17, entity.getId());
                pst.execute();
            } catch (Exception ex) {
                status = true;
                DialogException.open("Problemas ao atualizar NCM", ex).get();
                // Rolling back and turning autocommit back on here marks the failure for the check
                // below, so the commit is skipped.
                conn.rollback();
                conn.setAutoCommit(true);
            }

            // Autocommit is still false only when the UPDATE succeeded, so this branch commits
            // only that case.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao atualizar NCM", ex).get();
            status = true;
        }

        return status;
    }

    /**
     * Loads the whole table with no filter or paging, in whatever order the database returns; on
     * failure it returns the rows mapped before the error.
     */
    public List<Classfiscal> getAll() {
        List<Classfiscal> classFiscals = new ArrayList<>();

        try (Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("SELECT * FROM classfiscal");
                ResultSet rs = pst.executeQuery();) {
            while (rs.next()) {
                Classfiscal classFiscal = new Classfiscal();
                classFiscal.setId(rs.getLong("id"));
                classFiscal.setNcm(rs.getString("ncm"));
                classFiscal.setDescricao(rs.getString("descricao"));
                classFiscal.setAliqNacional(rs.getBigDecimal("aliqNacional"));
                classFiscal.setAliqImportada(rs.getBigDecimal("aliqImportada"));
                classFiscal.setAliqEstadual(rs.getBigDecimal("aliqEstadual"));
                classFiscal.setAliqMunicipal(rs.getBigDecimal("aliqMunicipal"));
                classFiscal.setCstPIS(rs.getString("cstPIS"));
                classFiscal.setAliqPIS(rs.getBigDecimal("aliqPIS"));
                classFiscal.setCstCOFINS(rs.getString("cstCOFINS"));
                classFiscal.setAliqCOFINS(rs.getBigDecimal("aliqCOFINS"));
                classFiscal.setCstPISEntrada(rs.getString("cstPISEntrada"));
                classFiscal.setAliqPISEntrada(rs.getBigDecimal("aliqPISEntrada"));
                classFiscal.setCstCOFINSEntrada(rs.getString("cstCOFINSEntrada"));
                classFiscal.setAliqCOFINSEntrada(rs.getBigDecimal("aliqCOFINSEntrada"));
                classFiscal.setAliqIPI(rs.getBigDecimal("aliqIPI"));

                classFiscals.add(classFiscal);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter NCM's", ex).get();
        }

        return classFiscals;
    }

    /**
     * Deletes by primary key without checking the affected-row count, so an unknown id deletes
     * nothing and reports nothing.
     */
    public void deleteById(Long id) {
        try (Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("DELETE FROM classfiscal WHERE id = ?");) {
            pst.setLong(1, id);
            pst.executeUpdate();
        } catch (Exception ex) {
            DialogException.open("Problemas ao excluir NCM", ex).get();
        }
    }

    /**
     * Dereferences entity before the call, so a null entity throws outside deleteById's catch.
     */
    public void delete(Classfiscal entity) {
        this.deleteById(entity.getId());
    }

}
