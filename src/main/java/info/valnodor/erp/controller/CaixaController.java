/*
 * Reads and writes cash-register entries (table caixa) and cash sessions (table caixaHistorico)
 * over JDBC, always filtered by the company that FrmPrincipal.getEmpresaAtual() returns at call
 * time and often by the current user as well. Each database method opens its own connection from
 * Database.get(), runs its statements, maps rows into entity objects and reports failures through
 * DialogException instead of throwing; getCaixa(int, String, String) is the only method that lets
 * SQLException escape. Inserts supply their own ids, computed beforehand as MAX(id)+1 per company
 * by getProxId and getProxIdCaixaHistorico. A session is opened by abrirCaixaHistorico, which also
 * writes an opening entry carrying the session id in idCaixa, and is closed by
 * encerrarCaixaHistorico. Optional links (plano de conta, centro de custo, banco, forma de
 * pagamento) are stored as 0 when absent and read back as empty Optionals.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.dto.caixa.CaixaQueryDTO;
import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.CaixaHistorico;
import info.valnodor.erp.entity.CentroCusto;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.PlanoConta;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.enums.CaixaUtil.Status;
import info.valnodor.erp.util.enums.CaixaUtil.Tipo;
import info.valnodor.erp.util.enums.DocUtil.TipoDoc;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-instance data, so instances are interchangeable; company and user are read from
 * FrmPrincipal's static getters on every call, and the results depend on who is logged in when a
 * method runs.
 */
public class CaixaController {
    
    private static final Logger log = LoggerFactory.getLogger(CaixaController.class);
    
    /**
     * Inserts one entry for the current company and user and returns an error flag: true means the
     * insert did not happen or failed, false means it was committed. Callers must not read the
     * result as "success".
     */
    public boolean save(Caixa entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        
        // The id is worked out by a separate query that runs before this method's connection is
        // opened. getProxId returns null only after showing its own error dialog, so here the
        // method returns true without touching the table.
        Long proxId = getProxId();
        boolean erro = false;
        if (proxId == null) {
            return true;
        }
        
        try {
            
            try (Connection conn = Database.get()) {
                
                // With auto-commit off, the insert becomes visible only through the explicit
                // commit below, and the catch can still undo it with rollback.
                conn.setAutoCommit(false);

                try (PreparedStatement pst = conn.prepareStatement("INSERT INTO caixa (id, idEmpresa, dataLanc, horaLanc, descricao, tipo, "
                        + "planoConta, centroCusto, vlrEntrada, vlrSaida, tipoDoc, numero, serie, idCaixa, usuario, parcela, idPgt,"
                        + " idBanco, idFormaPag, dtCadastro, dtAtualizacao) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now())")) {

                    pst.setLong(1, proxId);
                    pst.setLong(2, empresaAtual.getId());
                    pst.setObject(3, entity.getDataLanc());
                    // The time is bound as the text produced by DataUtil.asLocalTime, while the
                    // date is passed as an object through setObject.
                    pst.setString(4, DataUtil.asLocalTime(entity.getHoraLanc()));
                    pst.setString(5, entity.getDescricao());
                    pst.setString(6, entity.getTipo().name());
                    
                    // An absent plan is written as 0. The readers treat 0 in this column as "no
                    // plan" and turn it back into Optional.empty().
                    if (entity.getPlanoConta().isPresent()) {
                        pst.setLong(7, entity.getPlanoConta().get().getId());
                    } else {
                        pst.setInt(7, 0);
                    }
                    
                    if (entity.getCentroCusto().isPresent()) {
                        pst.setLong(8, entity.getCentroCusto().get().getId());
                    } else {
                        pst.setInt(8, 0);
                    }
                    
                    pst.setBigDecimal(9, entity.getVlrEntrada());
                    pst.setBigDecimal(10, entity.getVlrSaida());
                    // Only the numeric code of the document type is stored. The list methods
                    // rebuild the enum from that code with TipoDoc.get.
                    pst.setInt(11, entity.getTipoDoc().getCodigo());
                    pst.setInt(12, entity.getNumero());
                    pst.setString(13, entity.getSerie());
                    pst.setInt(14, entity.getIdCaixa());
                    pst.setLong(15, usuarioAtual.getId());
                    pst.setInt(16, entity.getParcela());
                    pst.setLong(17, entity.getIdPgt());
                    // Bank and payment method follow the same 0-means-absent rule. getAll and
                    // getCaixa(Usuario, ...) read the 0 back as an empty Optional and as
                    // idBanco/idFormaPag 0.
                    pst.setLong(18, entity.getBanco().isPresent() ? entity.getBanco().get().getId() : 0);
                    pst.setLong(19, entity.getFormaPagamento().isPresent() ? entity.getFormaPagamento().get().getId() : 0);
                    pst.execute();

                } catch (Exception ex) {
                    // Handles any failure while binding or executing. It shows the error, undoes
                    // the transaction, puts auto-commit back and returns true before the commit
                    // block is reached. The connection is still closed by the outer
                    // try-with-resources.
                    DialogException.open("Problemas ao cadastrar caixa", ex).get();                    
                    erro = true;
                    conn.rollback();   
                    conn.setAutoCommit(true);
                    return erro;
                }
                
                // This is always true at this point, because auto-commit was switched off above
                // and only the catch switches it back on, and that path has already returned.
                // Auto-commit is then put back after the commit.
                if (!conn.getAutoCommit()) { 
                    conn.commit();
                    conn.setAutoCommit(true);
                }
                
            }
            
        } catch (Exception ex) {
            // Catches failures outside the statement block, such as obtaining the connection,
            // changing auto-commit, or commit and rollback themselves. No rollback is attempted
            // here.
            DialogException.open("Problemas ao cadastrar caixa", ex).get();            
            erro = true;
        }
        
        return erro; 
    } 

    /**
     * Rewrites the editable fields of one entry, matched by company and id, and returns true on
     * error just as save does. tipoDoc, numero, serie, idCaixa, parcela, idPgt and dtCadastro are
     * left untouched. The usuario column is overwritten with the user who makes the change. An id
     * that matches no row is not reported as an error, because the update count is never checked.
     */
    public boolean update(Caixa entity) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        
        boolean erro = false;
        
        try {
            
            try (Connection conn = Database.get()) {
                
                conn.setAutoCommit(false);

                try (PreparedStatement pst = conn.prepareStatement("UPDATE caixa SET dataLanc=?, horaLanc=?, descricao=?, tipo=?, planoConta=?, "
                        + "centroCusto=?, vlrEntrada=?, vlrSaida=?, usuario=?, idBanco=?, idFormaPag=?, dtAtualizacao=now() WHERE idEmpresa = ? AND id=?")) {
                    
                    pst.setObject(1, entity.getDataLanc());
                    pst.setString(2, DataUtil.asLocalTime(entity.getHoraLanc()));
                    pst.setString(3, entity.getDescricao());
                    pst.setString(4, entity.getTipo().name());
                    
                    if (entity.getPlanoConta().isPresent()) {
                        pst.setLong(5, entity.getPlanoConta().get().getId());
                    } else {
                        pst.setInt(5, 0);
                    }
                    
                    if (entity.getCentroCusto().isPresent()) {  
                        pst.setLong(6, entity.getCentroCusto().get().getId());
                    } else {
                        pst.setInt(6, 0);
                    }
                    pst.setBigDecimal(7, entity.getVlrEntrada());
                    pst.setBigDecimal(8, entity.getVlrSaida());
                    pst.setLong(9, usuarioAtual.getId());
                    pst.setLong(10, entity.getBanco().isPresent() ? entity.getBanco().get().getId() : 0);
                    pst.setLong(11, entity.getFormaPagamento().isPresent() ? entity.getFormaPagamento().get().getId() : 0);
                    
                    // The company is part of the WHERE clause, so an id that belongs to another
                    // company updates nothing.
                    pst.setLong(12, empresaAtual.getId());
                    pst.setLong(13, entity.getId());
                    pst.execute();

                } catch (Exception ex) {
                    DialogException.open("Problemas ao atualizar caixa", ex).get();                    
                    erro = true;
                    conn.rollback();   
                    conn.setAutoCommit(true);
                    return erro;
                }
                
                if (!conn.getAutoCommit()) { 
                    conn.commit();
                    conn.setAutoCommit(true);
                }
                
            }
            
        } catch (Exception ex) {
            DialogException.open("Problemas ao atualizar caixa", ex).get();            
            erro = true;
        }
        
        return erro; 
    }  
    
    /**
     * Lists every entry of the company that is not soft-deleted, across all sessions, ordered by
     * date and then time. Amounts, parcela and idPgt are not copied into the entities. On error
     * the dialog is shown and the rows gathered so far are returned, which may be an empty list.
     */
    public List<Caixa> getAll() {          
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();  
        
        List<Caixa> lancamentos = new ArrayList<>(); 
        try (Connection conn = Database.get()) {
            
            // The plan join also requires c.tipo = p.tipo, so a plan matches only if its type
            // equals the entry's type. The payment-method join matches on id alone, while the
            // bank, centro de custo and user joins also match on company.
            String query = "SELECT c.*, p.*, cc.*, u.id, u.nome, b.descricao, fp.nome "
                         + "FROM caixa c "                         
                         + "LEFT JOIN bancos b ON c.idBanco = b.id AND b.idEmpresa = c.idEmpresa "
                         + "LEFT JOIN formaPagamento fp ON c.idFormaPag = fp.id "
                         + "LEFT JOIN planoConta p ON c.idEmpresa = p.idEmpresa AND c.planoConta = p.id AND c.tipo = p.tipo "
                         + "LEFT JOIN centroCusto cc ON c.idEmpresa = cc.idEmpresa "
                         + "AND c.centroCusto = cc.id "
                         + "LEFT JOIN usuarios u ON c.idEmpresa = u.idEmpresa AND c.usuario = u.id "
                         + "WHERE c.idEmpresa = ? AND c.deletedAt IS NULL "
                         + "ORDER BY c.dataLanc ASC, c.horaLanc ASC";
            
            try (PreparedStatement pst = conn.prepareStatement(query)) {
                pst.setLong(1, empresaAtual.getId());
                
                try (ResultSet rs = pst.executeQuery()) {
                   
                    while (rs.next()) {
                        Caixa caixa = new Caixa();
                        caixa.setId(rs.getLong("c.id"));
                        caixa.setIdEmpresa(rs.getLong("c.idEmpresa"));
                        // tipoDoc holds the code written by save, and TipoDoc.get maps it back to
                        // the enum.
                        caixa.setTipoDoc(TipoDoc.get(rs.getInt("c.tipoDoc")));
                        caixa.setNumero(rs.getInt("c.numero"));
                        caixa.setSerie(rs.getString("c.serie"));
                        caixa.setIdCaixa(rs.getInt("c.idCaixa"));
                        
                        Usuario usuario = new Usuario();
                        usuario.setId(rs.getLong("u.id"));
                        usuario.setNome(rs.getString("u.nome"));
                        caixa.setUsuario(usuario);
                        
                        caixa.setDataLanc(rs.getObject("c.dataLanc", LocalDate.class));
                        caixa.setHoraLanc(rs.getObject("c.horaLanc", LocalTime.class));
                        caixa.setDescricao(rs.getString("c.descricao"));
                        // The stored text must equal an enum constant name exactly, as save writes
                        // it with name(). Any other value makes valueOf throw, which ends the
                        // whole listing in the catch.
                        caixa.setTipo(Tipo.valueOf(rs.getString("c.tipo")));
                        
                        PlanoConta planoConta = null;
                        // 0 means no plan, following save's convention. The id is taken from the
                        // entry row and the type and description from the joined plan row.
                        if (rs.getInt("c.planoConta") != 0) {
                            planoConta = new PlanoConta();
                            planoConta.setId(rs.getLong("c.planoConta"));
                            planoConta.setTipo(Tipo.valueOf(rs.getString("p.tipo")));
                            planoConta.setDescricao(rs.getString("p.descricao"));
                        }                        
                        caixa.setPlanoConta(Optional.ofNullable(planoConta));
                        
                        CentroCusto centroCusto = null;
                        if (rs.getInt("c.centroCusto") != 0) {
                            centroCusto = new CentroCusto();
                            centroCusto.setId(rs.getLong("c.centroCusto"));
                            centroCusto.setDescricao(rs.getString("cc.descricao"));
                        }                        
                        caixa.setCentroCusto(Optional.ofNullable(centroCusto));
                        
                        FormaPagamento formaPagamento = null;
                        if (rs.getInt("c.idFormaPag") != 0) {
                            formaPagamento = new FormaPagamento();
                            formaPagamento.setId(rs.getLong("c.idFormaPag"));
                            formaPagamento.setNome(rs.getString("fp.nome"));
                        }
                        caixa.setFormaPagamento(Optional.ofNullable(formaPagamento));
                        // Both the Optional and the raw id are filled, so idFormaPag reads 0 when
                        // there is no payment method.
                        caixa.setIdFormaPag(rs.getLong("c.idFormaPag"));
                        
                        Banco banco = null;
                        if (rs.getInt("c.idBanco") != 0) {
                            banco = new Banco();
                            banco.setId(rs.getLong("c.idBanco"));
                            banco.setDescricao(rs.getString("b.descricao"));
                        }                        
                        caixa.setBanco(Optional.ofNullable(banco)); 
                        caixa.setIdBanco(rs.getLong("c.idBanco"));
                        
                        lancamentos.add(caixa);
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter as categorias", ex).get();            
        }
        
        return lancamentos;
    } 
    
    /**
     * Lists the entries of one session (idCaixa equals queryDTO.getCaixaHistoricoId()), optionally
     * narrowed by a date range and a description. Each entity receives a running balance. Unlike
     * getAll(), this version also loads amounts, parcela and idPgt.
     */
    public List<Caixa> getAll(CaixaQueryDTO queryDTO) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        
        StringBuilder where = new StringBuilder();
        
        // Applied only when both bounds are present; a single bound is ignored. The bounds go into
        // the SQL text in their string form, and BETWEEN includes both end dates.
        if (queryDTO.getDataInicial() != null && queryDTO.getDataFinal() != null) {
            where.append(" AND c.dataLanc BETWEEN '")
                .append(queryDTO.getDataInicial())
                .append("' AND '")
                .append(queryDTO.getDataFinal())
                .append("' ");
        }
        
        // The description filter is the only optional placeholder. It always sits in position 3,
        // because the date filter adds text but no placeholders.
        boolean filtraDescricao = StringUtils.isNotBlank(queryDTO.getDescricao());
        if (filtraDescricao) {
            where.append(" AND c.descricao LIKE ? ");            
        }
        
        List<Caixa> lancamentos = new ArrayList<>(); 
        try (Connection conn = Database.get()) {
            
            String query = "SELECT c.*, p.*, cc.*, u.id, u.nome, b.descricao, fp.nome "
                         + "FROM caixa c "                         
                         + "LEFT JOIN bancos b ON c.idBanco = b.id AND b.idEmpresa = c.idEmpresa "
                         + "LEFT JOIN formaPagamento fp ON c.idFormaPag = fp.id "
                         + "LEFT JOIN planoConta p ON c.idEmpresa = p.idEmpresa AND c.planoConta = p.id AND c.tipo = p.tipo "
                         + "LEFT JOIN centroCusto cc ON c.idEmpresa = cc.idEmpresa "
                         + "AND c.centroCusto = cc.id "                         
                         + "LEFT JOIN usuarios u ON c.idEmpresa = u.idEmpresa AND c.usuario = u.id "
                         + "WHERE c.idEmpresa = ? "
                         + "AND c.idCaixa = ? "
                         + "AND c.deletedAt IS NULL "
                         + where.toString()
                         + "ORDER BY c.dataLanc ASC, c.horaLanc ASC";
            
            try (PreparedStatement pst = conn.prepareStatement(query)) {
                pst.setLong(1, empresaAtual.getId());
                // Position 2 is the session id, which limits the result to entries whose idCaixa
                // matches. abrirCaixaHistorico writes the session id into that column for the
                // opening entry.
                pst.setInt(2, queryDTO.getCaixaHistoricoId());
                
                if (filtraDescricao) {
                    // Wrapping the text in % gives a substring match: "luz" matches any
                    // description that contains it. A % or _ typed by the user also acts as a LIKE
                    // wildcard.
                    pst.setString(3, "%" + queryDTO.getDescricao() + "%");
                }
                
                // The balance starts at zero on every call and follows the ORDER BY. The opening
                // entry carries the session's initial amount, so it is counted only if the filters
                // keep that row.
                BigDecimal vlrSaldo = BigDecimal.ZERO;
                
                try (ResultSet rs = pst.executeQuery()) {
                   
                    while (rs.next()) {
                        Caixa caixa = new Caixa();
                        caixa.setId(rs.getLong("c.id"));
                        caixa.setIdEmpresa(rs.getLong("c.idEmpresa"));
                        caixa.setTipoDoc(TipoDoc.get(rs.getInt("c.tipoDoc")));
                        caixa.setNumero(rs.getInt("c.numero"));
                        caixa.setSerie(rs.getString("c.serie"));
                        caixa.setParcela(rs.getInt("c.parcela"));
                        caixa.setIdPgt(rs.getLong("c.idPgt"));
                        caixa.setIdCaixa(rs.getInt("c.idCaixa"));
                        
                        
                        Usuario usuario = new Usuario();
                        usuario.setId(rs.getLong("u.id"));
                        usuario.setNome(rs.getString("u.nome"));
                        caixa.setUsuario(usuario);
                        
                        caixa.setDataLanc(rs.getObject("c.dataLanc", LocalDate.class));
                        caixa.setHoraLanc(rs.getObject("c.horaLanc", LocalTime.class));
                        caixa.setDescricao(rs.getString("c.descricao"));
                        caixa.setTipo(Tipo.valueOf(rs.getString("c.tipo")));
                        
                        PlanoConta planoConta = null;
                        // Unlike getAll(), the plan is built only when the join actually found a
                        // plan row (p.id non-zero), not merely when the entry holds a plan id.
                        if (rs.getInt("p.id") != 0) {
                            planoConta = new PlanoConta();
                            planoConta.setId(rs.getLong("p.id"));
                            planoConta.setTipo(Tipo.valueOf(rs.getString("p.tipo")));
                            planoConta.setDescricao(rs.getString("p.descricao"));
                        }                        
                        caixa.setPlanoConta(Optional.ofNullable(planoConta));
                        
                        CentroCusto centroCusto = null;
                        if (rs.getInt("c.centroCusto") != 0) {
                            centroCusto = new CentroCusto();
                            centroCusto.setId(rs.getLong("c.centroCusto"));
                            centroCusto.setDescricao(rs.getString("cc.descricao"));
                        }                        
                        caixa.setCentroCusto(Optional.ofNullable(centroCusto));
                        
                        FormaPagamento formaPagamento = null;
                        if (rs.getInt("c.idFormaPag") != 0) {
                            formaPagamento = new FormaPagamento();
                            formaPagamento.setId(rs.getLong("c.idFormaPag"));
                            formaPagamento.setNome(rs.getString("fp.nome"));
                        }
                        caixa.setFormaPagamento(Optional.ofNullable(formaPagamento));
                        caixa.setIdFormaPag(rs.getLong("c.idFormaPag"));
                        
                        Banco banco = null;
                        if (rs.getInt("c.idBanco") != 0) {
                            banco = new Banco();
                            banco.setId(rs.getLong("c.idBanco"));
                            banco.setDescricao(rs.getString("b.descricao"));
                        }                        
                        caixa.setBanco(Optional.ofNullable(banco)); 
                        caixa.setIdBanco(rs.getLong("c.idBanco"));
                        
                        caixa.setVlrEntrada(rs.getBigDecimal("c.vlrEntrada"));
                        caixa.setVlrSaida(rs.getBigDecimal("c.vlrSaida"));  
                        
                        // Running balance = previous balance + entrada − saida. For example, rows
                        // (100, 0), (0, 30), (20, 5) give balances 100, 70 and 85. With a date or
                        // description filter, the balance covers only the rows returned.
                        vlrSaldo = vlrSaldo.add(caixa.getVlrEntrada()).subtract(caixa.getVlrSaida());
                        
                        caixa.setVlrSaldo(vlrSaldo);
                        
                        lancamentos.add(caixa);
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter as lançamentos", ex).get();            
        }
               
        return lancamentos;
    } 
        
    /**
     * Passing 0 selects the current user's session with status 'A', not a session with id 0.
     */
    public CaixaHistorico getCaixaHistorico() {
        return this.getCaixaHistorico(0);
    }
    
    /**
     * A non-zero idCaixa loads that session by id, whatever its user or status. Zero loads the
     * current user's session with status 'A'. Returns null when no row matches or on error. Only
     * the first row is used, and the query has no ORDER BY.
     */
    public CaixaHistorico getCaixaHistorico(int idCaixa) {        
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        
        StringBuilder query = new StringBuilder();
        query.append("SELECT ch.*, u.id, u.nome FROM caixaHistorico ch ");
        query.append("LEFT JOIN usuarios u ON ch.idEmpresa = u.idEmpresa AND ch.usuario = u.id ");
        query.append("WHERE ch.idEmpresa = ? ");
        
        // The id or user id is appended into the SQL text as a number. The company is the only
        // bound placeholder.
        if (idCaixa != 0) {            
            query.append("AND ch.id = ").append(idCaixa);
        } else {
            query.append(" AND ch.usuario = ").append(usuarioAtual.getId());
            query.append(" AND ch.status = 'A' ");
        }
        
        CaixaHistorico caixaHistorico = null;
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(query.toString())) {                
                pst.setLong(1, empresaAtual.getId());
                
                try (ResultSet rs = pst.executeQuery()) {
                   
                    if (rs.next()) {
                        caixaHistorico = new CaixaHistorico();
                        
                        Usuario usuario = new Usuario();
                        // The user id comes from ch.usuario rather than u.id, so it is set even
                        // when the user join finds no row; in that case the name stays null.
                        usuario.setId(rs.getLong("ch.usuario"));
                        usuario.setNome(rs.getString("u.nome"));
                        caixaHistorico.setUsuario(usuario);
                        
                        caixaHistorico.setId(rs.getInt("ch.id"));
                        caixaHistorico.setIdEmpresa(rs.getLong("ch.idEmpresa"));
                        caixaHistorico.setDtAbertura(rs.getObject("ch.dtAbertura", LocalDate.class));
                        caixaHistorico.setHrAbertura(rs.getObject("ch.hrAbertura", LocalTime.class));
                        caixaHistorico.setDtFechamento(rs.getObject("ch.dtFechamento", LocalDate.class));
                        caixaHistorico.setHrFechamento(rs.getObject("ch.hrFechamento", LocalTime.class));
                        caixaHistorico.setVlrInicial(rs.getBigDecimal("ch.vlrInicial"));
                        caixaHistorico.setVlrFinal(rs.getBigDecimal("ch.vlrFinal"));
                        // A is the value abrirCaixaHistorico writes and F the value
                        // encerrarCaixaHistorico writes. Any text that is not an enum constant
                        // name makes valueOf throw.
                        caixaHistorico.setStatus(Status.valueOf(rs.getString("ch.status")));
                       
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter caixa histórico", ex).get();            
        }        
        
        return caixaHistorico;
    } 
    
    /**
     * Lists the company's sessions, newest opening first. The where argument is appended verbatim
     * right after the company condition, so it must be empty or start with a joiner and use the
     * alias ch, e.g. " AND ch.status = 'F'". Errors give a dialog and the rows read so far.
     */
    public List<CaixaHistorico> getAllCaixaHistorico(String where) {          
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();  
        
        List<CaixaHistorico> caixaHistoricos = new ArrayList<>(); 
        
        StringBuilder query = new StringBuilder();
        query.append("SELECT ch.*, u.id, u.nome FROM caixaHistorico ch ");
        query.append("LEFT JOIN usuarios u ON ch.idEmpresa = u.idEmpresa AND ch.usuario = u.id ");
        query.append("WHERE ch.idEmpresa = ? ").append(where);
        query.append(" ORDER BY ch.dtAbertura DESC, ch.hrAbertura DESC ");
        
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement(query.toString())) {                
                pst.setLong(1, empresaAtual.getId());
                
                try (ResultSet rs = pst.executeQuery()) {
                   
                    while (rs.next()) {
                        var caixaHistorico = new CaixaHistorico();
                        
                        var usuario = new Usuario();
                        usuario.setId(rs.getLong("ch.usuario"));
                        usuario.setNome(rs.getString("u.nome"));
                        caixaHistorico.setUsuario(usuario);
                        
                        caixaHistorico.setId(rs.getInt("ch.id"));
                        caixaHistorico.setIdEmpresa(rs.getLong("ch.idEmpresa"));
                        caixaHistorico.setDtAbertura(rs.getObject("ch.dtAbertura", LocalDate.class));
                        caixaHistorico.setHrAbertura(rs.getObject("ch.hrAbertura", LocalTime.class));
                        caixaHistorico.setDtFechamento(rs.getObject("ch.dtFechamento", LocalDate.class));
                        caixaHistorico.setHrFechamento(rs.getObject("ch.hrFechamento", LocalTime.class));
                        caixaHistorico.setVlrInicial(rs.getBigDecimal("ch.vlrInicial"));
                        caixaHistorico.setVlrFinal(rs.getBigDecimal("ch.vlrFinal"));
                        caixaHistorico.setStatus(Status.valueOf(rs.getString("ch.status")));
                        
                        caixaHistoricos.add(caixaHistorico);
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter caixa histórico", ex).get();            
        }
        
        return caixaHistoricos;
    } 
    
    /**
     * Soft delete: the row stays in the table with deletedAt set. Every listing query here filters
     * on deletedAt IS NULL, so the entry disappears from them. Its id still counts in getProxId's
     * MAX, so the id is not handed out again.
     */
    public void deleteById(Long id) {
        var empresaAtual = FrmPrincipal.getEmpresaAtual(); 
        
        try (Connection conn = Database.get()) {
            
            try (PreparedStatement pst = conn.prepareStatement("UPDATE caixa SET deletedAt = now() WHERE id = ? AND idEmpresa = ?")) {
                pst.setLong(1, id);
                pst.setLong(2, empresaAtual.getId());
                
                pst.executeUpdate();
            }
            
        } catch (Exception ex) {
            DialogException.open("Problemas ao excluir categoria", ex).get();
        }
    }
    
    /**
     * Delegates to deleteById with the entity's id, so only id and the current company decide
     * which row is marked.
     */
    public void delete(Caixa entity) {
        this.deleteById(entity.getId());
    }

    /**
     * Next entry id for the company: MAX(id)+1, or 1 when the company has no rows because COALESCE
     * turns the missing max into 0. For example, existing ids 1, 2 and 5 give 6, with soft-deleted
     * rows included. Returns null after a dialog on error; save relies on that null.
     */
    public Long getProxId() {
        
        // An aggregate without GROUP BY always returns one row, so this initial value is normally
        // replaced by the query result.
        Long proxId = 1L;
        
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try {
            
            try (Connection conn = Database.get()) {
                try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM caixa WHERE idEmpresa = ?")) {
                    
                    pst.setLong(1, empresaAtual.getId());
                    
                    try (ResultSet rs = pst.executeQuery()) {
                        
                        if (rs.next()) {
                            proxId = rs.getLong("ID");
                        }
                        
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter próximo ID do caixa", ex).get();            
            proxId = null;
        }

        return proxId;
    }
    
    /**
     * Same MAX(id)+1 rule for caixaHistorico, returned as int. On error the dialog is shown and
     * the initial 0 is returned, since proxId is not changed in the catch.
     */
    public int getProxIdCaixaHistorico() {
        
        int proxId = 0;
        
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try {
            
            try (Connection conn = Database.get()) {
                try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM caixaHistorico WHERE idEmpresa = ?")) {
                    
                    pst.setLong(1, empresaAtual.getId());
                    
                    try (ResultSet rs = pst.executeQuery()) {
                        
                        if (rs.next()) {
                            proxId = rs.getInt("ID");
                        }
                        
                    }
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter próximo ID do caixa", ex).get();            
        }

        return proxId;
    }

    /**
     * True when the current user has at least one session with status 'A' in the current company.
     * False when there is none, and also after an error dialog.
     */
    public boolean isCaixaAberto() {
        var empresaAtual = FrmPrincipal.getEmpresaAtual();
        var usuarioAtual = FrmPrincipal.getUsuarioAtual();
        
        var aberto = false;
                
        try (Connection conn = Database.get()) {
            // COUNT(*) always yields one row, so the if below runs whenever the query succeeds.
            try (PreparedStatement pst = conn.prepareStatement("SELECT COUNT(*) AS status FROM caixaHistorico WHERE status = 'A' AND idEmpresa = ? AND usuario = ?")) {
                
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, usuarioAtual.getId());
                
                try (ResultSet rs = pst.executeQuery()) {
                    
                    if (rs.next()) {
                        aberto = rs.getInt("status") != 0;
                    }                    
                }
             }
        } catch (Exception ex) {
            DialogException.open("Problemas ao verificar abertura do caixa", ex).get();            
        }
        
        return aberto;
    }

    /**
     * Closes a session: it stamps the closing date and time, stores valorFinal and sets status F.
     * The row must also belong to the current user, so a session opened by someone else is left
     * unchanged without any error.
     */
    public void encerrarCaixaHistorico(CaixaHistorico caixaHistorico, BigDecimal valorFinal) {
        var empresaAtual = FrmPrincipal.getEmpresaAtual();
        var usuarioAtual = FrmPrincipal.getUsuarioAtual();
        
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement("UPDATE caixaHistorico SET dtFechamento=?, hrFechamento=?, vlrFinal=?, status=? WHERE idEmpresa = ? AND id=? AND usuario=?;")) {
                
                // Closing date and time come from the application's clock (JVM default zone), not
                // from the database's now().
                pst.setObject(1, LocalDate.now());
                pst.setObject(2, LocalTime.now());
                pst.setBigDecimal(3, valorFinal);
                pst.setString(4, Status.F.name());

                pst.setLong(5, empresaAtual.getId());
                pst.setInt(6, caixaHistorico.getId());
                pst.setLong(7, usuarioAtual.getId());
                
                pst.execute();
             }
        } catch (Exception ex) {
            DialogException.open("Problemas ao encerrar o caixa", ex).get();            
        }
    }
    
    /**
     * Changes only vlrFinal, matched by company and session id with no user condition. Status and
     * closing date and time stay as they are, so this can adjust a session that is already closed.
     */
    public void atualizaCaixaHistoricoEncerrado(CaixaHistorico caixaHistorico, BigDecimal valorFinal) {
        var empresaAtual = FrmPrincipal.getEmpresaAtual();
        
        try (Connection conn = Database.get()) {
            try (PreparedStatement pst = conn.prepareStatement("UPDATE caixaHistorico SET vlrFinal=? WHERE idEmpresa = ? AND id=?")) {
                
                pst.setBigDecimal(1, valorFinal);
                pst.setLong(2, empresaAtual.getId());
                pst.setInt(3, caixaHistorico.getId());
                
                pst.execute();
             }
        } catch (Exception ex) {
            DialogException.open("Problemas ao encerrar o caixa", ex).get();            
        }
    }

    /**
     * Opens a session for the current user. Both ids are fetched first, each on its own
     * connection. Then one transaction inserts the session with status A and an opening entry of
     * type R whose entrada is valorInicial. Either both rows are committed or both are rolled
     * back.
     */
    public void abrirCaixaHistorico(BigDecimal valorInicial) {
        var empresaAtual = FrmPrincipal.getEmpresaAtual();
        var usuarioAtual = FrmPrincipal.getUsuarioAtual();
        
        int proxIdCaixaHistorico = this.getProxIdCaixaHistorico();
        Long proxIdCaixa = this.getProxId();
        
        try (Connection conn = Database.get()) {
            
            conn.setAutoCommit(false);
            try {
            try (PreparedStatement pst = conn.prepareStatement("INSERT INTO caixahistorico (idEmpresa, id, dtAbertura, hrAbertura, vlrInicial, usuario, status) VALUES (?,?,?,?,?,?,?)")) {
                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, proxIdCaixaHistorico);

                // dtAbertura and hrAbertura come from the application's clock.
                // getCaixaHistorico(Long) and getAllCaixaHistorico order sessions by these two
                // columns.
                pst.setObject(3, LocalDate.now());
                pst.setObject(4, LocalTime.now());
                pst.setBigDecimal(5, valorInicial);
                pst.setLong(6, usuarioAtual.getId());
                pst.setString(7, Status.A.name());

                pst.execute();
            }
            
            // This insert leaves out parcela, idPgt, idBanco and idFormaPag, so those columns take
            // the table's defaults.
            try (PreparedStatement pstCaixa = conn.prepareStatement("INSERT INTO caixa (id, idEmpresa, dataLanc, horaLanc, descricao, tipo, planoConta, centroCusto, vlrEntrada, vlrSaida, tipoDoc, numero, serie, idCaixa, usuario, dtCadastro, dtAtualizacao) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now())")) {

                pstCaixa.setLong(1, proxIdCaixa);
                pstCaixa.setLong(2, empresaAtual.getId());
                pstCaixa.setObject(3, LocalDate.now());
                // dataLanc and horaLanc come from the application's clock, while dtCadastro and
                // dtAtualizacao use the database's now().
                pstCaixa.setObject(4, LocalTime.now());
                pstCaixa.setString(5, "Abertura de caixa");
                pstCaixa.setString(6, Tipo.R.name());
                // Plan and cost center are set to 0, meaning "no link" under the same convention
                // save uses.
                pstCaixa.setInt(7,0);
                pstCaixa.setInt(8, 0);
                pstCaixa.setBigDecimal(9, valorInicial);
                pstCaixa.setBigDecimal(10, BigDecimal.ZERO);
                pstCaixa.setInt(11, TipoDoc.AE.getCodigo());
                // numero and idCaixa both hold the new session id. idCaixa is what
                // getAll(CaixaQueryDTO) and getCaixa(int, ...) filter on, so the opening amount
                // appears first in that session's listing.
                pstCaixa.setInt(12, proxIdCaixaHistorico);
                pstCaixa.setString(13, "999");
                pstCaixa.setInt(14, proxIdCaixaHistorico);
                pstCaixa.setLong(15, usuarioAtual.getId());

                pstCaixa.execute();
                // The commit sits after the second insert, inside its block, so it runs only when
                // both statements succeeded.
                conn.commit();
                conn.setAutoCommit(true);

            }
            
             
            } catch (Exception ex) {
                // Undoes whichever insert had already run, puts auto-commit back, and rethrows so
                // the outer catch shows the dialog.
                conn.rollback();
                conn.setAutoCommit(true);
                throw ex;
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao abrir o caixa", ex).get();            
        }
    }

    /**
     * Returns the given user's most recent session by opening date and time, whatever its status.
     * Calls with an int argument, including the no-arg overload's 0, resolve to the int overload
     * instead; this one takes a Long. It never returns null: with no row, or after an error
     * dialog, it returns a fresh CaixaHistorico with nothing set. idEmpresa and usuario are not
     * filled in.
     */
    public CaixaHistorico getCaixaHistorico(Long usuario) {
        
        var empresaAtual = FrmPrincipal.getEmpresaAtual();
        
        var historico = new CaixaHistorico();
        try (Connection conn = Database.get()) {
        
            // COALESCE makes a missing initial or final value read as 0, so a session that has a
            // row never gets null amounts here.
            String query = "select id, dtAbertura, hrAbertura, dtFechamento, hrFechamento,"
                + "coalesce(vlrInicial, 0) as vlrInicial, coalesce(vlrFinal, 0) as vlrFinal, usuario, status"
                + " from caixahistorico "
                + "where idEmpresa = ? and usuario = ? "
                + "order by dtAbertura desc, hrAbertura desc "
                + "limit 1 ";
            
            try (PreparedStatement pst = conn.prepareStatement(query)) {
                
                pst.setLong(1, empresaAtual.getId());
                pst.setLong(2, usuario);
                
                try (ResultSet rs = pst.executeQuery()) {
                    
                    if (rs != null) {
                        
                        if (rs.next()) {
                            historico.setId(rs.getInt("id"));
                            historico.setDtAbertura(rs.getObject("dtAbertura", LocalDate.class));
                            historico.setHrAbertura(rs.getObject("hrAbertura", LocalTime.class));
                            historico.setDtFechamento(rs.getObject("dtFechamento", LocalDate.class));
                            historico.setHrFechamento(rs.getObject("hrFechamento", LocalTime.class));
                            historico.setVlrInicial(rs.getBigDecimal("vlrInicial"));
                            historico.setVlrFinal(rs.getBigDecimal("vlrFinal"));
                            historico.setStatus(Status.valueOf(rs.getString("status")));

                            
                        }
                    }        
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter caixa historico", ex).get();
        }
        
        return historico;
    }

    /**
     * Lists one user's non-deleted entries whose dataLanc lies within the inclusive string bounds.
     * The plan and cost-center filters apply only when the Optional is present and its id is
     * non-zero. Errors give a dialog and the rows read so far.
     */
    public List<Caixa> getCaixa(Usuario usuario, String dataInicial, String dataFinal, Optional<PlanoConta> optPlanoConta, Optional<CentroCusto> optCentroCusto) {
        
        var empresaAtual = FrmPrincipal.getEmpresaAtual();
        
        var queryString = new StringBuilder();
        queryString.append("SELECT c.id, c.idEmpresa, c.tipoDoc, c.numero, c.usuario, ");
        queryString.append("c.serie, c.idCaixa, c.dataLanc, c.horaLanc, c.descricao, ");
        // COALESCE makes a NULL link read as 0, like the stored 0 default. It also provides the
        // unqualified labels planoConta and centroCusto that are read below.
        queryString.append("c.tipo, coalesce(c.planoConta, 0) as planoConta, ");
        queryString.append("coalesce(c.centroCusto, 0) as centroCusto, c.vlrEntrada, ");
        queryString.append("c.vlrSaida, p.descricao, cc.descricao, b.descricao, c.idFormaPag, c.idBanco, fp.nome ");
        queryString.append("FROM caixa c ");
        queryString.append("LEFT JOIN bancos b ON c.idBanco = b.id AND b.idEmpresa = c.idEmpresa ");
        queryString.append("LEFT JOIN formaPagamento fp ON c.idFormaPag = fp.id ");
        queryString.append("LEFT JOIN planoconta p ON c.idEmpresa = p.idEmpresa ");
        queryString.append("AND c.planoConta = p.id AND c.tipo = p.tipo ");
        queryString.append("LEFT JOIN centrocusto cc ON c.idEmpresa = cc.idEmpresa AND c.centroCusto = cc.id ");
        queryString.append("WHERE c.idEmpresa = ? and c.deletedAt is null ");
        queryString.append("AND c.dataLanc between ? and ? ");
        queryString.append("AND c.usuario = ? ");
        
        // The plan id is appended into the SQL text as a number. A present Optional whose id is 0
        // adds no filter.
        if (optPlanoConta.isPresent() && optPlanoConta.get().getId() != 0) {
            queryString.append(" AND c.planoConta = ").append(optPlanoConta.get().getId());
        }
        
        if (optCentroCusto.isPresent() && optCentroCusto.get().getId() != 0) {
            queryString.append(" AND c.centroCusto = ").append(optCentroCusto.get().getId());
        }
        
        queryString.append(" order by c.dataLanc asc, c.horaLanc asc ");
        
        var retorno = new ArrayList<Caixa>();
        try (Connection conn = Database.get()) {

            try (PreparedStatement pst = conn.prepareStatement(queryString.toString())) {

                pst.setLong(1, empresaAtual.getId());
                pst.setString(2, dataInicial);
                pst.setString(3, dataFinal);
                pst.setLong(4, usuario.getId());
                
                try (ResultSet rs = pst.executeQuery()) {  
                    
                    while (rs != null && rs.next()) {
                        
                        var caixa = new Caixa();
                        caixa.setId(rs.getLong("c.id"));
                        caixa.setIdEmpresa(rs.getLong("c.idEmpresa"));
                        caixa.setTipoDoc(TipoDoc.get(rs.getInt("c.tipoDoc")));
                        caixa.setNumero(rs.getInt("c.numero"));
                        caixa.setSerie(rs.getString("c.serie"));
                        caixa.setIdCaixa(rs.getInt("c.idCaixa"));
                        caixa.setDataLanc(rs.getObject("c.dataLanc", LocalDate.class));
                        caixa.setHoraLanc(rs.getObject("c.horaLanc", LocalTime.class));
                        caixa.setDescricao(rs.getString("c.descricao"));
                        caixa.setTipo(Tipo.valueOf(rs.getString("c.tipo")));
                        caixa.setVlrEntrada(rs.getBigDecimal("c.vlrEntrada"));
                        caixa.setVlrSaida(rs.getBigDecimal("c.vlrSaida"));
                        
                        // Plan and cost center are set only when a link exists. Otherwise the
                        // entity keeps whatever initial value Caixa gives those fields, unlike
                        // getAll, which always sets an Optional. The plan's type is taken from
                        // c.tipo, which equals p.tipo whenever the join matched.
                        if (rs.getInt("planoConta") != 0) {
                            var planoConta = new PlanoConta();
                            planoConta.setId(rs.getLong("planoConta"));
                            planoConta.setTipo(Tipo.valueOf(rs.getString("c.tipo")));
                            planoConta.setDescricao(rs.getString("p.descricao"));
                            caixa.setPlanoConta(Optional.ofNullable(planoConta));
                        }
                        
                        if (rs.getInt("centroCusto") != 0) {
                            var centroCusto = new CentroCusto();
                            centroCusto.setId(rs.getLong("centroCusto"));
                            centroCusto.setDescricao(rs.getString("cc.descricao"));
                            caixa.setCentroCusto(Optional.ofNullable(centroCusto));
                        }
                        
                        FormaPagamento formaPagamento = null;
                        if (rs.getInt("c.idFormaPag") != 0) {
                            formaPagamento = new FormaPagamento();
                            formaPagamento.setId(rs.getLong("c.idFormaPag"));
                            formaPagamento.setNome(rs.getString("fp.nome"));
                        }
                        caixa.setFormaPagamento(Optional.ofNullable(formaPagamento));
                        caixa.setIdFormaPag(rs.getLong("c.idFormaPag"));
                        
                        Banco banco = null;
                        if (rs.getInt("c.idBanco") != 0) {
                            banco = new Banco();
                            banco.setId(rs.getLong("c.idBanco"));
                            banco.setDescricao(rs.getString("b.descricao"));
                        }                        
                        caixa.setBanco(Optional.ofNullable(banco)); 
                        caixa.setIdBanco(rs.getLong("c.idBanco"));
                        
                        retorno.add(caixa);
                    }              
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao obter as categorias", ex).get();            
        }
        
        return retorno;
    }
    
    /**
     * Lists the non-deleted entries of one session (by idCaixa) within the inclusive date bounds.
     * Unlike the other methods, SQL errors reach the caller as SQLException and no dialog is
     * shown. Bank, payment method, user, parcela and idPgt are not loaded.
     */
    public List<Caixa> getCaixa(int idCaixa, String dataInicial, String dataFinal) throws SQLException {
        var empresaAtual = FrmPrincipal.getEmpresaAtual();
        
        var caixaLista = new ArrayList<Caixa>();
        try (Connection conn = Database.get()) {
        
            // The two descriptions are aliased to planoDesc and centroCustoDesc, so the plain
            // label descricao below refers only to the entry's own description.
            var opcoesSql = "SELECT c.id, c.idEmpresa, c.tipoDoc, c.numero, c.usuario,\n"
                    + "c.serie, c.idCaixa, c.dataLanc, c.horaLanc, c.descricao,\n"
                    + "c.tipo, coalesce(c.planoConta, 0) as planoConta, \n"
                    + "coalesce(c.centroCusto, 0) as centroCusto, c.vlrEntrada, \n"
                    + "c.vlrSaida, p.descricao as planoDesc, cc.descricao as centroCustoDesc \n"
                    + "FROM caixa c\n"
                    + "left join planoconta p on c.idEmpresa = p.idEmpresa \n"
                    + "and c.planoConta = p.id and c.tipo = p.tipo\n"
                    + "left join centrocusto cc on c.idEmpresa = cc.idEmpresa \n"
                    + "and c.centroCusto = cc.id \n"
                    + "WHERE c.idEmpresa = ? and c.deletedAt is null \n"
                    + "and c.idCaixa = ? \n"
                    + "and c.dataLanc between ? and ? \n"
                    + "order by c.dataLanc asc, c.horaLanc asc";

            try (PreparedStatement pst = conn.prepareStatement(opcoesSql)) {
                pst.setLong(1, empresaAtual.getId());
                pst.setInt(2, idCaixa);
                pst.setString(3, dataInicial);
                pst.setString(4, dataFinal);
                
                try (ResultSet rs = pst.executeQuery()) {
                    while (rs != null && rs.next()) {
                        
                        var caixa = new Caixa();
                        caixa.setId(rs.getLong("id"));
                        caixa.setIdEmpresa(rs.getLong("idEmpresa"));
                        caixa.setTipoDoc(TipoDoc.get(rs.getInt("tipoDoc")));
                        caixa.setNumero(rs.getInt("numero"));
                        caixa.setSerie(rs.getString("serie"));
                        caixa.setIdCaixa(rs.getInt("idCaixa"));
                        caixa.setDataLanc(rs.getObject("dataLanc", LocalDate.class));
                        caixa.setHoraLanc(rs.getObject("horaLanc", LocalTime.class));
                        caixa.setDescricao(rs.getString("descricao"));
                        caixa.setTipo(Tipo.valueOf(rs.getString("tipo")));
                        caixa.setVlrEntrada(rs.getBigDecimal("vlrEntrada"));
                        caixa.setVlrSaida(rs.getBigDecimal("vlrSaida"));
                        
                        // As in getCaixa(Usuario, ...), the Optionals are set only for non-zero
                        // links. The plan's type comes from the entry's tipo, which the join
                        // requires to equal the plan's.
                        if (rs.getInt("planoConta") != 0) {
                            var planoConta = new PlanoConta();
                            planoConta.setId(rs.getLong("planoConta"));
                            planoConta.setTipo(Tipo.valueOf(rs.getString("tipo")));
                            planoConta.setDescricao(rs.getString("planoDesc"));
                            caixa.setPlanoConta(Optional.ofNullable(planoConta));
                        }
                        
                        if (rs.getInt("centroCusto") != 0) {
                            var centroCusto = new CentroCusto();
                            centroCusto.setId(rs.getLong("centroCusto"));
                            centroCusto.setDescricao(rs.getString("centroCustoDesc"));
                            caixa.setCentroCusto(Optional.ofNullable(centroCusto));
                        }
                        
                        caixaLista.add(caixa);
                    }
              }
           }
        }
        
        // Rows are in date-then-time order, and no balance is computed here.
        return caixaLista;
    }
    
}
