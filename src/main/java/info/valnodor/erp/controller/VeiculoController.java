/*
 * Reads and writes vehicle records in the veiculos table, always scoped to the company that
 * FrmPrincipal.getEmpresaAtual() returns at call time. Each method opens its own connection
 * through Database.get(), binds the company id first and reports any failure through a
 * DialogException dialog instead of throwing. save takes a new id from getProxId and then inserts,
 * update rewrites a row by id and company, and findById rebuilds one vehicle with its joined
 * natural operation, tax situation and fiscal class. getAll lists vehicles with the client's name,
 * deleteById removes a row, and isMovimentou checks movVeiculos for references.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.entity.Veiculo;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state of its own; a current company (and, for writes, a current user) must be selected
 * in FrmPrincipal before any call, because every query binds its id.
 */
public class VeiculoController {

    private static final Logger log = LoggerFactory.getLogger(VeiculoController.class);

    /**
     * Strips every non-digit before parsing, so "VE-0042" becomes "0042" and looks up id 42. Null,
     * or text with no digits, gives an empty Optional without touching the database. A digit run
     * too long for a long makes Long.parseLong throw NumberFormatException, which this method does
     * not catch.
     */
    public Optional<Veiculo> findById(String id) {
        if ((id != null) && !StringUtils.isBlank(id.replaceAll("\\D", ""))) {
            Veiculo veiculo = findById(Long.parseLong(id.replaceAll("\\D", "")));
            // Wraps the overload's result, which is null both when no row matches and when an
            // error was already shown.
            return Optional.ofNullable(veiculo);
        }
        return Optional.empty();
    }

    /**
     * Returns null when no row matches. On an exception the dialog is shown and whatever was built
     * so far is returned, so a failure partway through the mapping can yield a partly filled
     * vehicle.
     */
    public Veiculo findById(Long id) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Veiculo veiculo = null;
        
        StringBuilder query = new StringBuilder();
        // natOper and sitTrib are matched on company and id, but classFiscal only on id. Left
        // joins keep the vehicle when a referenced row is missing, and the joined columns then
        // read as null.
        query.append("SELECT v.*, n.*, cf.*, s.* FROM veiculos v ")
             .append("left join natOper n on v.idEmpresa = n.idEmpresa AND v.natOper = n.id ")
             .append("left join sitTrib s on v.idEmpresa = s.idEmpresa AND v.sitTrib = s.id ")
             .append("left join classFiscal cf on v.classFiscal = cf.id ")
             .append("WHERE v.idEmpresa = ? AND v.id = ?");
        try (Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement(query.toString())) {
            pst.setLong(1, empresaAtual.getId());
            pst.setLong(2, id);
            try (ResultSet rs = pst.executeQuery()) {
                if ((rs != null) && rs.next()) {
                    veiculo = new Veiculo();
                    // The id comes from the argument rather than the result set; the WHERE clause
                    // guarantees they are equal.
                    veiculo.setId(id);
                    veiculo.setMarca(rs.getString("v.marca"));
                    veiculo.setModelo(rs.getString("v.modelo"));
                    veiculo.setPlaca(rs.getString("v.placa"));
                    // Years are stored as dates and turned into text with DataUtil.asDate and the
                    // pattern yyyy.
                    veiculo.setAnoFab(DataUtil.asDate(rs.getDate("v.anoFab"), "yyyy"));
                    veiculo.setAnoMod(DataUtil.asDate(rs.getDate("v.anoMod"), "yyyy"));
                    // The combined label is set only when both years are non-blank, e.g. "2019 /
                    // 2020". Otherwise ano is left unset.
                    if (StringUtils.isNotBlank(veiculo.getAnoFab()) && StringUtils.isNotBlank(veiculo.getAnoMod())) {
                        veiculo.setAno(veiculo.getAnoFab() + " / " + veiculo.getAnoMod());
                    }
                    veiculo.setCor(rs.getString("v.cor"));
                    veiculo.setChassi(rs.getString("v.chassi"));
                    veiculo.setRenavan(rs.getString("v.renavan"));
                    veiculo.setKm(rs.getString("v.km"));
                    veiculo.setOpcionais(rs.getString("v.opcionais"));
                    veiculo.setSituacao(rs.getString("v.situacao"));
                    veiculo.setVlrCusto(rs.getBigDecimal("v.vlrCusto"));
                    veiculo.setVlrCotacao(rs.getBigDecimal("v.vlrCotacao"));
                    veiculo.setVlrMargem(rs.getBigDecimal("v.vlrMargem"));
                    veiculo.setVlrVenda(rs.getBigDecimal("v.vlrVenda"));
                    veiculo.setObservacao(rs.getString("v.observacao"));
                    veiculo.setInativo(rs.getBoolean("v.inativo"));
                    veiculo.setCilindradas(rs.getString("v.cilindradas"));

                    // Only the id is loaded here, and a Pessoa is created even when the column is
                    // 0 or NULL (getLong returns 0). getAll, by contrast, leaves cliente null in
                    // that case.
                    Pessoa cliente = new Pessoa();
                    cliente.setId(rs.getLong("v.cliente"));
                    veiculo.setCliente(cliente);
                    
                    Usuario usuario = new Usuario();
                    // Reads usuarioA, the user of the last update, not usuarioC, the creator.
                    usuario.setId(rs.getLong("v.usuarioA"));
                    veiculo.setUsuario(usuario);
                    
                    veiculo.setDataC(rs.getObject("v.dataC", LocalDate.class));
                    veiculo.setDataA(rs.getObject("v.dataA", LocalDate.class));
                    
                    NatOper natOper = null;
                    // getInt returns 0 for both 0 and SQL NULL, and either one means no natural
                    // operation. This matches the 0 that save and update write when the Optional
                    // is empty.
                    if(rs.getInt("v.natOper") != 0) {
                        natOper = new NatOper();
                        natOper.setId(rs.getLong("v.natOper")); 
                        natOper.setDescricao(rs.getString("n.descricao"));
                        natOper.setCfopDentro(rs.getString("n.cfopDentro"));
                        natOper.setCfopFora(rs.getString("n.cfopFora"));                    
                        // Flags are stored as text; only "S" gives true, and any other value,
                        // including null, gives false.
                        natOper.setDevolucao("S".equals(rs.getString("n.devolucao")));
                        natOper.setRetorno("S".equals(rs.getString("n.retorno")));   
                        natOper.setConsignado("S".equals(rs.getString("n.consignado")));
                        natOper.setCstIPI(rs.getString("n.cstIPI"));
                        natOper.setAliqIPI(rs.getBigDecimal("n.aliqIPI"));
                        natOper.setCstPIS(rs.getString("n.cstPIS"));
                        natOper.setAliqPIS(rs.getBigDecimal("n.aliqPIS"));
                        natOper.setCstCOFINS(rs.getString("n.cstCOFINS"));
                        natOper.setAliqCOFINS(rs.getBigDecimal("n.aliqCOFINS"));
                        natOper.setAliqFunrural(rs.getBigDecimal("n.aliqFunrural"));
                        natOper.setCodEnq(rs.getString("n.codEnq"));
                    }
                    veiculo.setNatOper(Optional.ofNullable(natOper));
                    
                    SitTrib sittrib = null;
                    if(rs.getInt("v.sitTrib") != 0) {
                        sittrib = new SitTrib();
                        // Unlike natOper and classFiscal, this id is read from the joined row. If
                        // no sitTrib row matched, s.id reads as 0 and the other fields as null.
                        sittrib.setId(rs.getLong("s.id"));
                        sittrib.setDescricao(rs.getString("s.descricao"));
                        sittrib.setAliqICMS(rs.getBigDecimal("s.aliqICMS"));
                        sittrib.setAliqICMSSN(rs.getBigDecimal("s.aliqICMSSN"));
                        sittrib.setAliqReducao(rs.getBigDecimal("s.aliqReducao"));
                        sittrib.setAliqReducaoSt(rs.getBigDecimal("s.aliq_reducao_st"));
                        sittrib.setAliqMVA(rs.getBigDecimal("s.aliqMVA"));
                        sittrib.setAliqST(rs.getBigDecimal("s.aliqST"));
                        sittrib.setPermiteCredICMSSN(rs.getBoolean("s.permiteCredICMSSN"));
                        sittrib.setCsosn(rs.getString("s.csosn"));
                        sittrib.setCst(rs.getString("s.cst"));
                        sittrib.setObservacao(rs.getString("s.observacao"));
                    }
                    veiculo.setSitTrib(Optional.ofNullable(sittrib));
                    
                    Classfiscal classFiscal = null;
                    if(rs.getInt("v.classFiscal") != 0) {
                        classFiscal = new Classfiscal();
                        classFiscal.setId(rs.getLong("v.classFiscal"));   
                        classFiscal.setNcm(rs.getString("cf.ncm"));
                        classFiscal.setDescricao(rs.getString("cf.descricao"));
                        classFiscal.setAliqNacional(rs.getBigDecimal("cf.aliqNacional"));
                        classFiscal.setAliqImportada(rs.getBigDecimal("cf.aliqImportada"));
                        classFiscal.setAliqEstadual(rs.getBigDecimal("cf.aliqEstadual"));                     
                        classFiscal.setAliqMunicipal(rs.getBigDecimal("cf.aliqMunicipal"));                    
                    }                        
                    // All three references are always set, as empty Optionals when absent, so
                    // callers can call isPresent without null checks.
                    veiculo.setClassfiscal(Optional.ofNullable(classFiscal));      
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter veiculo", ex).get();
        }
        return veiculo;
    }

    /**
     * Returns true when an error occurred and was shown, and false on success. The entity's id is
     * overwritten with the next id before the insert and keeps it even if the insert fails.
     */
    public boolean save(Veiculo entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        Long proxId = getProxId();
        if (proxId == null) {
            // A null id means getProxId already showed its own error, so nothing is inserted and
            // failure is reported.
            return true;
        }

        entity.setId(proxId);
        try (Connection conn = Database.get()) {
            // Manual commit lets a failed insert be rolled back below; autocommit is restored on
            // both paths because the connection may be reused.
            conn.setAutoCommit(false);
            try (PreparedStatement pst = conn.prepareStatement(
                    "insert into veiculos (idEmpresa, id, marca, modelo, placa, anoFab, anoMod,"
                    + " cor, chassi, renavan, km, opcionais, situacao, vlrCusto, vlrCotacao, vlrMargem, vlrVenda, natOper , sitTrib, classFiscal, observacao, usuarioC, cliente, dataC, inativo, cilindradas)"
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),?,?)")) {
                // Placeholders follow the column list in order. dataC is filled by now() in SQL,
                // so 26 columns take 25 parameters.
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, proxId);
                pst.setString(3, entity.getMarca());
                pst.setString(4, entity.getModelo());
                pst.setString(5, entity.getPlaca());
                // trimToNull stores blank years as SQL NULL and trims the others, so " 2019 " is
                // saved as "2019" and "  " as NULL.
                pst.setString(6, StringUtils.trimToNull(entity.getAnoFab()));
                pst.setString(7, StringUtils.trimToNull(entity.getAnoMod()));
                pst.setString(8, entity.getCor());
                pst.setString(9, entity.getChassi());
                pst.setString(10, entity.getRenavan());
                pst.setString(11, entity.getKm());
                pst.setString(12, entity.getOpcionais());
                pst.setString(13, entity.getSituacao());
                pst.setBigDecimal(14, entity.getVlrCusto());
                pst.setBigDecimal(15, entity.getVlrCotacao());
                pst.setBigDecimal(16, entity.getVlrMargem());
                pst.setBigDecimal(17, entity.getVlrVenda());
                // Empty Optionals are stored as 0, which findById reads back as absent. The
                // getters must return a non-null Optional.
                if (entity.getNatOper().isPresent()) {
                    pst.setLong(18, entity.getNatOper().get().getId());
                } else {
                    pst.setInt(18, 0);
                }
                if (entity.getSitTrib().isPresent()) {
                    pst.setLong(19, entity.getSitTrib().get().getId());
                } else {
                    pst.setInt(19, 0);
                }
                if (entity.getClassfiscal().isPresent()) {
                    pst.setLong(20, entity.getClassfiscal().get().getId());
                } else {
                    pst.setInt(20, 0);
                }
                pst.setString(21, entity.getObservacao());
                pst.setLong(22, usuarioAtual.getId());
                // A null client is stored as 0, which getAll then maps back to a null cliente.
                if (entity.getCliente() != null) {
                    pst.setLong(23, entity.getCliente().getId());
                } else {
                    pst.setInt(23, 0);
                }
                pst.setBoolean(24, entity.isInativo());
                pst.setString(25, entity.getCilindradas());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao cadastrar veiculos", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            // Commits only while still in manual mode.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            // The outer catch covers failures to get a connection, to switch autocommit or to
            // commit.
            DialogException.open("Problemas ao cadastrar veiculos", ex).get();
            return true;
        }
        return false;
    }

    /**
     * Same result convention as save: true on failure, false on success. Matching no row, whether
     * the id is wrong or belongs to another company, still counts as success. Only usuarioA and
     * dataA are stamped; usuarioC, dataC and the id keep their stored values.
     */
    public boolean update(Veiculo entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();

        try (Connection conn = Database.get()) {
            conn.setAutoCommit(false);
            try (PreparedStatement pst = conn.prepareStatement("UPDATE veiculos SET marca=?, modelo=?, "
                    + "placa=?, anoFab=?, anoMod=?, cor=?, chassi=?, renavan=?, km=?, opcionais=?, situacao=?, "
                    + "vlrCusto=?, vlrCotacao=?, vlrMargem=?, vlrVenda=?, natOper=?, sitTrib=?, classFiscal=?, "
                    + "observacao=?, usuarioA=?, cliente = ?, dataA=now(), inativo=?, cilindradas=? WHERE id=? AND idEmpresa = ?")) {
                pst.setString(1, entity.getMarca());
                pst.setString(2, entity.getModelo());
                pst.setString(3, entity.getPlaca());
                // Years are normalised the same way as in save, so blank values become NULL.
                pst.setString(4, StringUtils.trimToNull(entity.getAnoFab()));
                pst.setString(5, StringUtils.trimToNull(entity.getAnoMod()));
                pst.setString(6, entity.getCor());
                pst.setString(7, entity.getChassi());
                pst.setString(8, entity.getRenavan());
                pst.setString(9, entity.getKm());
                pst.setString(10, entity.getOpcionais());
                pst.setString(11, entity.getSituacao());
                pst.setBigDecimal(12, entity.getVlrCusto());
                pst.setBigDecimal(13, entity.getVlrCotacao());
                pst.setBigDecimal(14, entity.getVlrMargem());
                pst.setBigDecimal(15, entity.getVlrVenda());
                // Empty references become 0, as on insert.
                if (entity.getNatOper().isPresent()) {
                    pst.setLong(16, entity.getNatOper().get().getId());
                } else {
                    pst.setInt(16, 0);
                }
                if (entity.getSitTrib().isPresent()) {
                    pst.setLong(17, entity.getSitTrib().get().getId());
                } else {
                    pst.setInt(17, 0);
                }
                if (entity.getClassfiscal().isPresent()) {
                    pst.setLong(18, entity.getClassfiscal().get().getId());
                } else {
                    pst.setInt(18, 0);
                }
                pst.setString(19, entity.getObservacao());
                pst.setLong(20, usuarioAtual.getId());
                if (entity.getCliente() != null) {
                    pst.setLong(21, entity.getCliente().getId());
                } else {
                    pst.setInt(21, 0);
                }
                pst.setBoolean(22, entity.isInativo());
                pst.setString(23, entity.getCilindradas());
                // The id is bound after the SET values, followed by the company, matching the
                // WHERE order. A null id fails when unboxed, which lands in the catch below and
                // rolls back.
                pst.setLong(24, entity.getId());
                pst.setLong(25, empresaAtual.getId());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao alterar veiculo", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao alterar veiculo", ex).get();
            return true;
        }
        return false;
    }

    /**
     * An empty filter lists every vehicle of the current company.
     */
    public List<Veiculo> getAll() {
        return getAll(new StringBuilder());
    }

    /**
     * The text in where is appended verbatim after "WHERE v.idEmpresa = ? ". It must therefore
     * begin with a connective or clause, such as "AND v.inativo = false ORDER BY v.placa", and
     * contain no ? placeholders, since only the company id is bound.
     */
    public List<Veiculo> getAll(StringBuilder where) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        List<Veiculo> veiculos = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        query.append("SELECT v.*, p.id, p.nome FROM veiculos v ");
        // Only persons with tipoPessoa = 1 are joined, so a client id that points to another kind
        // of person yields no name.
        query.append("LEFT JOIN pessoas p ON p.idEmpresa = v.idEmpresa AND p.tipoPessoa = 1 AND v.cliente = p.id ");
        query.append("WHERE v.idEmpresa = ? ");
        query.append(where.toString());        
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(query.toString())) {
                pst.setLong(1, empresaAtual.getId());
                try (ResultSet rs = pst.executeQuery()) {
                    // On an error the dialog is shown and the rows mapped so far are returned. The
                    // list is never null but may be partial.
                    while ((rs != null) && rs.next()) {
                        Veiculo veiculo = new Veiculo();
                        veiculo.setId(rs.getLong("v.id"));
                        veiculo.setMarca(rs.getString("v.marca"));
                        veiculo.setModelo(rs.getString("v.modelo"));
                        veiculo.setPlaca(rs.getString("v.placa"));
                        veiculo.setAnoFab(DataUtil.asDate(rs.getDate("v.anoFab"), "yyyy"));
                        veiculo.setAnoMod(DataUtil.asDate(rs.getDate("v.anoMod"), "yyyy"));
                        if (StringUtils.isNotBlank(veiculo.getAnoFab()) && StringUtils.isNotBlank(veiculo.getAnoMod())) {
                            veiculo.setAno(veiculo.getAnoFab() + " / " + veiculo.getAnoMod());
                        }
                        veiculo.setCor(rs.getString("v.cor"));
                        veiculo.setChassi(rs.getString("v.chassi"));
                        veiculo.setRenavan(rs.getString("v.renavan"));
                        veiculo.setKm(rs.getString("v.km"));
                        veiculo.setOpcionais(rs.getString("v.opcionais"));
                        veiculo.setSituacao(rs.getString("v.situacao"));
                        veiculo.setVlrCusto(rs.getBigDecimal("v.vlrCusto"));
                        veiculo.setVlrCotacao(rs.getBigDecimal("v.vlrCotacao"));
                        veiculo.setVlrMargem(rs.getBigDecimal("v.vlrMargem"));
                        veiculo.setVlrVenda(rs.getBigDecimal("v.vlrVenda"));
                        veiculo.setObservacao(rs.getString("v.observacao"));
                        veiculo.setInativo(rs.getBoolean("v.inativo"));
                        veiculo.setCilindradas(rs.getString("v.cilindradas"));

                        Pessoa cliente = null;
                        // A client is attached only when the stored id is non-zero. If the join
                        // found no person, p.id reads 0 and nome null.
                        if(rs.getInt("v.cliente") != 0) {
                            cliente = new Pessoa();
                            cliente.setId(rs.getLong("p.id"));
                            cliente.setNome(rs.getString("p.nome"));
                        }
                        veiculo.setCliente(cliente);
                        
                        // Like findById, only the id of the last updating user is loaded.
                        Usuario usuario = new Usuario();
                        usuario.setId(rs.getLong("v.usuarioA"));
                        veiculo.setUsuario(usuario);
                        
                        veiculo.setDataC(rs.getObject("v.dataC", LocalDate.class));
                        veiculo.setDataA(rs.getObject("v.dataA", LocalDate.class));

                        veiculos.add(veiculo);
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter as veiculos", ex).get();
        }
        return veiculos;
    }

    /**
     * Deletes by company and id. The affected row count is ignored, so a missing vehicle is
     * silent, and movements in movVeiculos are not checked here.
     */
    public void deleteById(Long id) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();        
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement("DELETE FROM veiculos WHERE idEmpresa = ? AND id = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, id);
                pst.executeUpdate();
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao excluir veiculo", ex).get();
        }
    }

    public void delete(Veiculo entity) {
        // Delegates by the entity's id; the entity must not be null.
        this.deleteById(entity.getId());
    }

    /**
     * Computes MAX(id)+1 within the current company; COALESCE makes the first vehicle get 1. With
     * ids 1, 2 and 7 present it returns 8, so gaps are not reused. Returns null when the query
     * fails, which save treats as a failure.
     */
    public Long getProxId() {
        Long proxId = 1L;
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM veiculos WHERE idEmpresa = ?")) {
                pst.setLong(1, empresaAtual.getId());
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        // An aggregate query always yields one row, so the initial 1L is only a
                        // fallback.
                        proxId = rs.getLong("ID");
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter próximo ID de veiculo", ex).get();
            proxId = null;
        }
        return proxId;
    }

    /**
     * True when at least one movVeiculos row of the current company refers to this vehicle. Any
     * count above zero counts, and on an error the dialog is shown and false is returned.
     */
    public boolean isMovimentou(Veiculo entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        boolean movimentou = false;
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn
                    .prepareStatement("SELECT COUNT(*) as mov FROM movVeiculos WHERE idEmpresa = ? AND veiculo = ?")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, entity.getId());
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        movimentou = rs.getInt("mov") != 0;
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao verificar movimentação do veiculo", ex).get();
        }
        return movimentou;
    }
}
