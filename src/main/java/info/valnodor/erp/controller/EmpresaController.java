/*
 * Reads and writes company rows of the empresas table over JDBC and maps each row, together with
 * two optional city joins, into an Empresa. Each method opens its own connection in
 * try-with-resources, so no connection or statement is shared between calls. save runs as one
 * transaction: it picks the next id, inserts the company, then copies the parametros, usuarios and
 * permissoes rows of the current company, taken from FrmPrincipal, over to the new id. update
 * writes the same column set and, when the edited row is the current company, swaps the object
 * FrmPrincipal holds. Failures are shown to the user through DialogException or ENotificacao,
 * except in updateAccessKey, which only logs them.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.enums.CrtEnum;
import info.valnodor.erp.enums.TipoEmpresaEnum;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * save and update return false on success and true once a failure has been reported, while
 * updateAccessKey uses the opposite sense and returns true on success.
 */
public class EmpresaController {

    /**
     * Only updateAccessKey writes to this logger; the other methods report errors through dialogs
     * or notifications.
     */
    private static final Logger log = LoggerFactory.getLogger(EmpresaController.class);

    /**
     * Sets accessKey and demo on the row with empresaId, the only place in this class that writes
     * those two columns, since save and update leave them out. It returns true as soon as
     * executeUpdate completes, even when zero rows match. It returns false when a SQLException is
     * thrown.
     */
    public boolean updateAccessKey(String accessKey, boolean demo, Long empresaId) {

        try (Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("update empresas set accessKey = ?, demo = ? where id = ? ");) {

            pst.setString(1, accessKey);
            pst.setBoolean(2, demo);
            pst.setLong(3, empresaId);
            pst.executeUpdate();
            return true;
        } catch (SQLException ex) {
            // Only the exception message is logged, on its own line after the heading, and the
            // stack trace is not passed to the logger.
            log.error("Erro ao inserir chave de acesso automáticamente, motivo:");
            log.error(ex.getMessage());
            return false;
        }

    }

    /**
     * Never returns null. When no row matches, or a SQLException is reported, the caller gets the
     * freshly built Empresa with none of the setters below applied. Unlike getAll, this also reads
     * rntrc and the Cte columns.
     */
    public Empresa findById(Long id) {

        Empresa entity = new Empresa();

        // Alias c is the company's city and cc the accountant's city. The three tables share names
        // such as id, nome and cep, so every read below uses the alias-qualified label.
        try (Connection conn = new Database().getConnection();
                PreparedStatement pst = conn.prepareStatement(
                        "select e.*, c.*, cc.* from empresas e \n"
                        + "left join cidades c on e.idCidade = c.id LEFT JOIN cidades cc ON e.contadorIdCidade = cc.id \n"
                        + "where e.id = ?")) {

            pst.setLong(1, id);
            try (ResultSet rs = pst.executeQuery();) {

                if (rs != null) {
                    // Only the first row is mapped, since the filter is on e.id.
                    if (rs.next()) {

                        entity.setId(rs.getLong("e.id"));
                        entity.setNome(rs.getString("e.nome"));
                        entity.setFantasia(rs.getString("e.fantasia"));
                        // valueOf needs the stored text to match a constant name exactly. A null
                        // or unknown value throws an unchecked exception, which the SQLException
                        // handler below does not catch, so it leaves the method.
                        entity.setTipo(TipoEmpresaEnum.valueOf(rs.getString("e.tipo")));
                        entity.setCpfCnpj(rs.getString("e.cpfCnpj"));
                        entity.setIe(rs.getString("e.ie"));
                        entity.setRgIm(rs.getString("e.rgIm"));
                        entity.setCrt(CrtEnum.from(rs.getString("e.crt")));
                        // dtCad and dtAtualizacao come back as LocalDateTime through typed
                        // getObject, while dtInclusao goes through java.sql.Date. The null test
                        // stops toLocalDate being called on a NULL column.
                        entity.setDtCadastro(rs.getObject("e.dtCad", LocalDateTime.class));
                        entity.setDtAtualizacao(rs.getObject("e.dtAtualizacao", LocalDateTime.class));
                        entity.setDtInclusao(rs.getDate("e.dtInclusao") != null ? rs.getDate("e.dtInclusao").toLocalDate() : null);
                        entity.setTelefone1(rs.getString("e.telefone1"));
                        entity.setTelefone2(rs.getString("e.telefone2"));
                        entity.setContato(rs.getString("e.contato"));
                        entity.setEmail(rs.getString("e.email"));
                        // getInt returns 0 for SQL NULL, so when the left join finds no city row,
                        // for example idCidade 0 or an id with no match in cidades, c.id reads 0
                        // and no Cidade is attached.
                        if (rs.getInt("c.id") != 0) {
                            Cidade cidade = new Cidade();
                            cidade.setId(rs.getLong("c.id"));
                            cidade.setNome(rs.getString("c.nome"));
                            cidade.setCodIbge(rs.getString("c.codIbge"));
                            cidade.setUf(rs.getString("c.uf"));
                            cidade.setCep(rs.getString("c.cep"));
                            entity.setCidade(cidade);
                        }
                        entity.setCep(rs.getString("e.cep"));
                        entity.setEndereco(rs.getString("e.endereco"));
                        entity.setNumero(rs.getString("e.numero"));
                        entity.setBairro(rs.getString("e.bairro"));
                        entity.setComplemento(rs.getString("e.complemento"));
                        // Numeric columns read through getInt come back as 0 when NULL, so an
                        // unset lote or numero reads as 0 rather than null.
                        entity.setNfeLote(rs.getInt("e.NfeLote"));
                        entity.setNfeSerie(rs.getString("e.NfeSerie"));
                        entity.setNfeNumero(rs.getInt("e.NfeNumero"));
                        entity.setNfeCaminhoXml(rs.getString("e.NfeCaminhoXML"));
                        entity.setNfceLote(rs.getInt("e.NfceLote"));
                        entity.setNfceSerie(rs.getString("e.NfceSerie"));
                        entity.setNfceNumero(rs.getInt("e.NfceNumero"));
                        entity.setNfceCaminhoXml(rs.getString("e.NfceCaminhoXML"));
                        entity.setCteSerie(rs.getString("e.CteSerie"));
                        entity.setCteNumero(rs.getInt("e.CteNumero"));
                        entity.setCteCaminhoXml(rs.getString("e.CteCaminhoXML"));
                        entity.setRntrc(rs.getString("e.rntrc"));
                        // Several column names differ from the property they fill: idToken to
                        // tokenId, useRepository to origemCertificado, senhaCertDig to
                        // senhaCertificado. save and update write back to the same columns, so any
                        // rename has to touch all of them.
                        entity.setTokenId(rs.getInt("e.idToken"));
                        entity.setTokenCsc(rs.getString("e.tokenCSC"));
                        entity.setAmbiente(rs.getString("e.ambiente"));
                        entity.setOrigemCertificado(rs.getInt("e.useRepository"));
                        entity.setCertificado(rs.getString("e.certificado"));
                        entity.setSenhaCertificado(rs.getString("e.senhaCertDig"));
                        // The same null guard as dtInclusao, applied to the certificate expiry
                        // date.
                        entity.setVencimentoCertificado(rs.getDate("e.vencimentoCertDig") != null ? rs.getDate("e.vencimentoCertDig").toLocalDate() : null);
                        entity.setTipoCertificado(rs.getInt("e.tipoCertDig"));
                        entity.setContabilEmail(rs.getString("e.contabil_email"));
                        entity.setContadorNome(rs.getString("e.contadorNome"));
                        entity.setContadorFantasia(rs.getString("e.contadorFantasia"));
                        entity.setContadorCpf(rs.getString("e.contadorCpf"));
                        entity.setContadorCnpj(rs.getString("e.contadorCnpj"));
                        entity.setContadorIe(rs.getString("e.contadorIe"));
                        entity.setContadorCrc(rs.getString("e.contadorCrc"));
                        entity.setContadorAutXml(rs.getBoolean("e.contadorAutXml"));
                        // The id comes from e.contadorIdCidade and the rest from cc. So if that id
                        // matches no city row, the Cidade is still attached with that id and with
                        // null nome, codIbge, uf and cep.
                        if (rs.getInt("e.contadorIdCidade") != 0) {
                            Cidade contadorCidade = new Cidade();
                            contadorCidade.setId(rs.getLong("e.contadorIdCidade"));
                            contadorCidade.setNome(rs.getString("cc.nome"));
                            contadorCidade.setCodIbge(rs.getString("cc.codIbge"));
                            contadorCidade.setUf(rs.getString("cc.uf"));
                            contadorCidade.setCep(rs.getString("cc.cep"));
                            entity.setContadorCidade(contadorCidade);
                        }
                        entity.setContadorCep(rs.getString("e.contadorCep"));
                        entity.setContadorEndereco(rs.getString("e.contadorEndereco"));
                        entity.setContadorNumero(rs.getString("e.contadorNumero"));
                        entity.setContadorBairro(rs.getString("e.contadorBairro"));
                        entity.setContadorComplemento(rs.getString("e.contadorComplemento"));

                        entity.setObservacao(rs.getString("e.observacao"));
                        // accessKey and demo are read here but written only by updateAccessKey.
                        entity.setChaveAcesso(rs.getString("e.accessKey"));
                        entity.setDemo(rs.getBoolean("e.demo"));
                        entity.setPosControleApiSubscriptionKey(rs.getString("e.pos_controle_api_subscription_key"));
                        entity.setPosControleApiUsername(rs.getString("e.pos_controle_api_username"));
                        entity.setPosControleApiPassword(rs.getString("e.pos_controle_api_password"));
                    }
                }
            }
        } catch (SQLException ex) {
            // The error is reported through DialogException, and execution then falls through to
            // return the entity as it stands.
            DialogException.open("Problemas ao obter empresa", ex).get();
        }

        return entity;
    }

    /**
     * Inserts entity as a new company and seeds it from the current company, with autocommit off
     * on one connection. A failure at any of the four statements therefore rolls back the earlier
     * ones. The entity's id is overwritten with the generated value. Returns false when everything
     * committed and true after any failure has been reported.
     */
    public boolean save(Empresa entity) {
        // The current company is read once, up front, and its id is the source for all three copy
        // steps. If it is null, the getId calls inside those steps throw and take their rollback
        // path.
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        try (Connection conn = Database.get()) {
            conn.setAutoCommit(false);

            // The 0L start stays only if the query returns no row, which COALESCE prevents.
            Long idEmpresa = 0L;
            // Next id is the highest existing id plus one. For example, ids 1, 2 and 7 give 8. An
            // empty table gives COALESCE(NULL, 0) + 1 = 1.
            try (PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id), 0)+1 as ID FROM empresas");
                    ResultSet rs = pst.executeQuery();) {

                if (rs.next()) {
                    idEmpresa = rs.getLong("ID");
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao cadastrar empresa", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                // Each failure branch rolls back, restores auto-commit before try-with-resources
                // closes the connection, and returns true to signal the error already shown.
                return true;
            }

            // The id is stored on the caller's entity before the insert, so after a later failure
            // the entity still carries the id that was never committed.
            entity.setId(idEmpresa);

            // There are 58 placeholders. dtCad and dtAtualizacao take now() between the 55th and
            // 56th, so indexes 56 to 58 are the three pos_controle_api columns. The setter indexes
            // below must follow this column list exactly.
            try (PreparedStatement pst = conn
                    .prepareStatement("INSERT INTO empresas (id, nome, fantasia, tipo, cpfCnpj, ie, rgIm, dtInclusao, "
                            + "telefone1, telefone2, contato, email, idCidade, nomeCidade, uf, cep, endereco, numero, bairro, complemento, "
                            + "NfeLote, NfeSerie, NfeNumero, NfeCaminhoXML, NfceLote, NfceSerie, NfceNumero, NfceCaminhoXML, "
                            + "ambiente, certificado, senhaCertDig, idToken, tokenCSC, crt, contabil_email, observacao, "
                            + "useRepository, tipoCertDig, vencimentoCertDig, contadorNome, contadorFantasia, "
                            + "contadorCpf, contadorCnpj, contadorIe, contadorCrc, contadorAutXml, contadorTelefone, contadorIdCidade, "
                            + "contadorNomeCidade, contadorUf, contadorEndereco, contadorNumero, contadorBairro, "
                            + "contadorComplemento, contadorCep, dtCad, dtAtualizacao, pos_controle_api_subscription_key, pos_controle_api_username, pos_controle_api_password) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),now(),?,?,?)");) {

                pst.setLong(1, entity.getId());
                pst.setString(2, entity.getNome());
                pst.setString(3, entity.getFantasia());
                // tipo and crt are stored as enum constant names, the same form findById reads
                // back. A null tipo or crt throws here and is handled by the catch below, which
                // rolls back.
                pst.setString(4, entity.getTipo().name());
                pst.setString(5, entity.getCpfCnpj());
                pst.setString(6, entity.getIe());
                pst.setString(7, entity.getRgIm());
                // The date is sent as the LocalDate text in ISO year-month-day form, or as SQL
                // NULL when absent.
                pst.setString(8, entity.getDtInclusao() == null ? null : String.valueOf(entity.getDtInclusao()));
                pst.setString(9, entity.getTelefone1());
                pst.setString(10, entity.getTelefone2());
                pst.setString(11, entity.getContato());
                pst.setString(12, entity.getEmail());
                // This is a null check. Without a city, idCidade gets 0, the same value the
                // readers treat as no city, and name and uf get NULL.
                if (Optional.ofNullable(entity.getCidade()).isPresent()) {
                    Cidade cidade = entity.getCidade();
                    pst.setLong(13, cidade.getId());
                    pst.setString(14, cidade.getNome());
                    pst.setString(15, cidade.getUf());
                } else {
                    pst.setInt(13, 0);
                    pst.setString(14, null);
                    pst.setString(15, null);
                }
                pst.setString(16, entity.getCep());
                pst.setString(17, entity.getEndereco());
                pst.setString(18, entity.getNumero());
                pst.setString(19, entity.getBairro());
                pst.setString(20, entity.getComplemento());
                pst.setInt(21, entity.getNfeLote());
                pst.setString(22, entity.getNfeSerie());
                pst.setInt(23, entity.getNfeNumero());
                pst.setString(24, entity.getNfeCaminhoXml());
                pst.setInt(25, entity.getNfceLote());
                pst.setString(26, entity.getNfceSerie());
                pst.setInt(27, entity.getNfceNumero());
                pst.setString(28, entity.getNfceCaminhoXml());
                pst.setString(29, entity.getAmbiente());
                pst.setString(30, entity.getCertificado());
                pst.setString(31, entity.getSenhaCertificado());
                pst.setInt(32, entity.getTokenId());
                pst.setString(33, entity.getTokenCsc());
                pst.setString(34, entity.getCrt().name());
                pst.setString(35, entity.getContabilEmail());
                pst.setString(36, entity.getObservacao());
                // Indexes 37 to 39 follow this INSERT's order: useRepository, tipoCertDig,
                // vencimentoCertDig. update lists vencimentoCertDig before tipoCertDig, so the two
                // methods use different indexes for those columns.
                pst.setInt(37, entity.getOrigemCertificado());
                pst.setInt(38, entity.getTipoCertificado());
                // Objects.toString with a null default sends SQL NULL instead of the text "null"
                // when there is no expiry date.
                pst.setString(39, Objects.toString(entity.getVencimentoCertificado(), null));
                pst.setString(40, entity.getContadorNome());
                pst.setString(41, entity.getContadorFantasia());
                pst.setString(42, entity.getContadorCpf());
                pst.setString(43, entity.getContadorCnpj());
                pst.setString(44, entity.getContadorIe());
                pst.setString(45, entity.getContadorCrc());
                pst.setBoolean(46, entity.isContadorAutXml());
                pst.setString(47, entity.getContadorTelefone());
                // The accountant's city follows the same rule as the company's, writing 0 and
                // NULLs when absent.
                if (Optional.ofNullable(entity.getContadorCidade()).isPresent()) {
                    Cidade cidade = entity.getContadorCidade();
                    pst.setLong(48, cidade.getId());
                    pst.setString(49, cidade.getNome());
                    pst.setString(50, cidade.getUf());
                } else {
                    pst.setInt(48, 0);
                    pst.setString(49, null);
                    pst.setString(50, null);
                }
                pst.setString(51, entity.getContadorEndereco());
                pst.setString(52, entity.getContadorNumero());
                pst.setString(53, entity.getContadorBairro());
                pst.setString(54, entity.getContadorComplemento());
                pst.setString(55, entity.getContadorCep());
                pst.setString(56, entity.getPosControleApiSubscriptionKey());
                pst.setString(57, entity.getPosControleApiUsername());
                pst.setString(58, entity.getPosControleApiPassword());

                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao cadastrar empresa", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // idEmpresa is concatenated as a literal into the SELECT list, so each copied row gets
            // the new id while its other columns come from the current company. For example, with
            // current company 1 and new id 8, every parametros row with idEmpresa 1 is inserted
            // again with idEmpresa 8.
            try (PreparedStatement pst = conn.prepareStatement(
                    "INSERT INTO parametros (idEmpresa, idParametro, valor) "
                    + "SELECT " + idEmpresa + ", idParametro, valor "
                    + "FROM parametros WHERE idEmpresa = ?");) {

                pst.setLong(1, empresaAtual.getId());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao cadastrar empresa", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // The question is asked after the parameters are copied and before any user is copied,
            // with the transaction still open. Any answer other than yes, including closing the
            // dialog, counts as no.
            int retorno = JOptionPane.showConfirmDialog(null, "Deseja copiar os usuários da empresa atual?",
                    "Atenção", JOptionPane.YES_NO_OPTION);
            boolean isCopiarUsuarios = retorno == JOptionPane.YES_OPTION;

            // With yes, every user of the current company is copied under the new idEmpresa,
            // keeping its id. With no, the extra filter id = 1 copies only the user whose id is 1.
            try (PreparedStatement pst = conn
                    .prepareStatement("INSERT INTO usuarios (idEmpresa, id, nome, login, senha, impressora, usuario, administrador, dtCadastro, dtAtualizacao) "
                            + "SELECT " + idEmpresa + ", id, nome, login, senha, impressora, usuario, administrador, dtCadastro, dtAtualizacao "
                            + "FROM usuarios WHERE idEmpresa = ? " + (isCopiarUsuarios == true ? "" : "AND id = 1 "));) {
                pst.setLong(1, empresaAtual.getId());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao cadastrar empresa", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // Permissions follow the same choice keyed by idUsuario, so each copied user keeps its
            // screen rights. With no, only the rights of idUsuario 1 are copied.
            try (PreparedStatement pst = conn.prepareStatement(
                    "INSERT INTO permissoes (idEmpresa, idUsuario, tela, acesso, incluir, alterar, excluir) "
                    + "SELECT " + idEmpresa + ", idUsuario, tela, acesso, incluir, alterar, excluir "
                    + "FROM permissoes WHERE idEmpresa = ? " + (isCopiarUsuarios == true ? "" : "AND idUsuario = 1 "));) {
                pst.setLong(1, empresaAtual.getId());
                pst.execute();
            } catch (Exception ex) {
                DialogException.open("Problemas ao cadastrar empresa", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // Commits the company row and all copied rows together, then restores auto-commit.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            // Reached when getting the connection, switching auto-commit, a rollback or the commit
            // itself throws. No rollback is attempted here, and it returns true like the inner
            // failures.
            DialogException.open("Problemas ao cadastrar empresa", ex).get();
            return true;
        }

        // false means the new company and its copied rows were committed.
        return false;
    }

    /**
     * Overwrites the row matching entity.getId() with the entity's values, inside a transaction,
     * and sets dtAtualizacao to now(). id, dtCad, accessKey, demo, rntrc and the Cte columns are
     * left unchanged. It uses the same return convention as save.
     */
    public boolean update(Empresa entity) {

        // Read before the update so the edited id can be compared with it afterwards. If it is
        // null, that comparison throws and the catch rolls the update back.
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try (Connection conn = Database.get();) {
            conn.setAutoCommit(false);

            // There are 58 placeholders, with the WHERE id last at 58. dtAtualizacao=now() sits
            // between complemento (19) and NfeLote (20) and takes no index.
            try (PreparedStatement pst = conn
                    .prepareStatement("UPDATE empresas SET nome=?, fantasia=?, tipo=?, cpfCnpj=?, ie=?, rgIm=?, "
                            + "dtInclusao=?, telefone1=?, telefone2=?, contato=?, email=?, "
                            + "idCidade=?, nomeCidade=?, uf=?, cep=?, endereco=?, numero=?, bairro=?, complemento=?, dtAtualizacao=now(), "
                            + "NfeLote=?, NfeSerie=?, NfeNumero=?, NfeCaminhoXML=?, "
                            + "NfceLote=?, NfceSerie=?, NfceNumero=?, NfceCaminhoXML=?, "
                            + "ambiente=?, certificado=?, senhaCertDig=?, idToken=?, tokenCSC=?, crt=?, contabil_email=?, observacao=?, "
                            + "useRepository=?, vencimentoCertDig=?, tipoCertDig=?, contadorNome = ?, contadorFantasia = ?, "
                            + "contadorCpf = ?, contadorCnpj = ?, contadorIe = ?, contadorCrc = ?, contadorAutXml = ?, "
                            + "contadorTelefone = ?, contadorIdCidade = ?, contadorNomeCidade = ?, "
                            + "contadorUf = ?, contadorEndereco = ?, contadorNumero = ?, contadorBairro = ?, "
                            + "contadorComplemento = ?, contadorCep = ?, pos_controle_api_subscription_key=?, pos_controle_api_username=?, pos_controle_api_password=? "
                            + "WHERE id=?");) {

                pst.setString(1, entity.getNome());
                pst.setString(2, entity.getFantasia());
                pst.setString(3, entity.getTipo().name());
                pst.setString(4, entity.getCpfCnpj());
                pst.setString(5, entity.getIe());
                pst.setString(6, entity.getRgIm());
                pst.setString(7, entity.getDtInclusao() == null ? null : String.valueOf(entity.getDtInclusao()));
                pst.setString(8, entity.getTelefone1());
                pst.setString(9, entity.getTelefone2());
                pst.setString(10, entity.getContato());
                pst.setString(11, entity.getEmail());
                if (Optional.ofNullable(entity.getCidade()).isPresent()) {
                    Cidade cidade = entity.getCidade();
                    pst.setLong(12, cidade.getId());
                    pst.setString(13, cidade.getNome());
                    pst.setString(14, cidade.getUf());
                } else {
                    pst.setInt(12, 0);
                    pst.setString(13, null);
                    pst.setString(14, null);
                }
                pst.setString(15, entity.getCep());
                pst.setString(16, entity.getEndereco());
                pst.setString(17, entity.getNumero());
                pst.setString(18, entity.getBairro());
                pst.setString(19, entity.getComplemento());
                pst.setInt(20, entity.getNfeLote());
                pst.setString(21, entity.getNfeSerie());
                pst.setInt(22, entity.getNfeNumero());
                pst.setString(23, entity.getNfeCaminhoXml());
                pst.setInt(24, entity.getNfceLote());
                pst.setString(25, entity.getNfceSerie());
                pst.setInt(26, entity.getNfceNumero());
                pst.setString(27, entity.getNfceCaminhoXml());
                pst.setString(28, entity.getAmbiente());
                pst.setString(29, entity.getCertificado());
                pst.setString(30, entity.getSenhaCertificado());
                pst.setInt(31, entity.getTokenId());
                pst.setString(32, entity.getTokenCsc());
                pst.setString(33, entity.getCrt().name());
                pst.setString(34, entity.getContabilEmail());
                pst.setString(35, entity.getObservacao());
                pst.setInt(36, entity.getOrigemCertificado());
                // Here the expiry date is 37 and tipoCertDig is 38, the reverse of the order used
                // in save.
                pst.setString(37, Objects.toString(entity.getVencimentoCertificado(), null));
                pst.setInt(38, entity.getTipoCertificado());
                pst.setString(39, entity.getContadorNome());
                pst.setString(40, entity.getContadorFantasia());
                pst.setString(41, entity.getContadorCpf());
                pst.setString(42, entity.getContadorCnpj());
                pst.setString(43, entity.getContadorIe());
                pst.setString(44, entity.getContadorCrc());
                pst.setBoolean(45, entity.isContadorAutXml());
                pst.setString(46, entity.getContadorTelefone());
                if (Optional.ofNullable(entity.getContadorCidade()).isPresent()) {
                    Cidade cidade = entity.getContadorCidade();
                    pst.setLong(47, cidade.getId());
                    pst.setString(48, cidade.getNome());
                    pst.setString(49, cidade.getUf());
                } else {
                    pst.setInt(47, 0);
                    pst.setString(48, null);
                    pst.setString(49, null);
                }
                pst.setString(50, entity.getContadorEndereco());
                pst.setString(51, entity.getContadorNumero());
                pst.setString(52, entity.getContadorBairro());
                pst.setString(53, entity.getContadorComplemento());
                pst.setString(54, entity.getContadorCep());
                pst.setString(55, entity.getPosControleApiSubscriptionKey());
                pst.setString(56, entity.getPosControleApiUsername());
                pst.setString(57, entity.getPosControleApiPassword());
                // If no row has this id, the statement changes nothing, yet the method still
                // commits and returns false.
                pst.setLong(58, entity.getId());

                pst.execute();

                // Comparing longValue avoids comparing two boxed Long references, which can be
                // distinct objects for equal values outside the small cached range. The caller's
                // entity object itself becomes the current company, and this happens before the
                // commit below.
                if (entity.getId().longValue() == empresaAtual.getId().longValue()) {
                    FrmPrincipal.setEmpresaAtual(entity);
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao atualizar empresa", ex).get();
                conn.rollback();
                conn.setAutoCommit(true);
                return true;
            }

            // Commits the single update and restores auto-commit.
            if (!conn.getAutoCommit()) {
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception ex) {
            // Covers failures in getting the connection, switching auto-commit, rolling back or
            // committing. No rollback is attempted here.
            DialogException.open("Problemas ao atualizar empresa", ex).get();
            return true;
        }

        return false;
    }

    /**
     * Maps every company row the query returns, in database order since there is no ORDER BY, with
     * the same mapping as findById except rntrc and the Cte fields. Never returns null. On a
     * SQLException it shows an error notification and returns the rows mapped so far, possibly
     * none.
     */
    public List<Empresa> getAll() {
        List<Empresa> empresas = new ArrayList<>();

        try (Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("SELECT e.*, c.*, cc.* FROM empresas e"
                        + " LEFT JOIN cidades c ON e.idCidade = c.id LEFT JOIN cidades cc ON e.contadorIdCidade = cc.id");
                ResultSet rs = pst.executeQuery(); ) {

            while (rs.next()) {
                Empresa empresa = new Empresa();
                empresa.setId(rs.getLong("e.id"));
                empresa.setNome(rs.getString("e.nome"));
                empresa.setFantasia(rs.getString("e.fantasia"));
                empresa.setTipo(TipoEmpresaEnum.valueOf(rs.getString("e.tipo")));
                empresa.setCpfCnpj(rs.getString("e.cpfCnpj"));
                empresa.setIe(rs.getString("e.ie"));
                empresa.setRgIm(rs.getString("e.rgIm"));
                empresa.setCrt(CrtEnum.from(rs.getString("e.crt")));
                empresa.setDtCadastro(rs.getObject("e.dtCad", LocalDateTime.class));
                empresa.setDtAtualizacao(rs.getObject("e.dtAtualizacao", LocalDateTime.class));
                empresa.setDtInclusao(rs.getDate("e.dtInclusao") != null ? rs.getDate("e.dtInclusao").toLocalDate() : null);
                empresa.setTelefone1(rs.getString("e.telefone1"));
                empresa.setTelefone2(rs.getString("e.telefone2"));
                empresa.setContato(rs.getString("e.contato"));
                empresa.setEmail(rs.getString("e.email"));
                // This check uses e.idCidade rather than c.id as findById does. So a nonzero
                // idCidade with no matching city row still yields a Cidade with that id and null
                // nome, codIbge, uf and cep.
                if (rs.getInt("e.idCidade") != 0) {
                    Cidade cidade = new Cidade();
                    cidade.setId(rs.getLong("e.idCidade"));
                    cidade.setNome(rs.getString("c.nome"));
                    cidade.setCodIbge(rs.getString("c.codIbge"));
                    cidade.setUf(rs.getString("c.uf"));
                    cidade.setCep(rs.getString("c.cep"));
                    empresa.setCidade(cidade);
                }
                empresa.setCep(rs.getString("e.cep"));
                empresa.setEndereco(rs.getString("e.endereco"));
                empresa.setNumero(rs.getString("e.numero"));
                empresa.setBairro(rs.getString("e.bairro"));
                empresa.setComplemento(rs.getString("e.complemento"));
                empresa.setNfeLote(rs.getInt("e.NfeLote"));
                empresa.setNfeSerie(rs.getString("e.NfeSerie"));
                empresa.setNfeNumero(rs.getInt("e.NfeNumero"));
                empresa.setNfeCaminhoXml(rs.getString("e.NfeCaminhoXML"));
                empresa.setNfceLote(rs.getInt("e.NfceLote"));
                empresa.setNfceSerie(rs.getString("e.NfceSerie"));
                empresa.setNfceNumero(rs.getInt("e.NfceNumero"));
                empresa.setNfceCaminhoXml(rs.getString("e.NfceCaminhoXML"));
                empresa.setTokenId(rs.getInt("e.idToken"));
                empresa.setTokenCsc(rs.getString("e.tokenCSC"));
                empresa.setAmbiente(rs.getString("e.ambiente"));
                empresa.setOrigemCertificado(rs.getInt("e.useRepository"));
                empresa.setCertificado(rs.getString("e.certificado"));
                empresa.setSenhaCertificado(rs.getString("e.senhaCertDig"));
                empresa.setVencimentoCertificado(rs.getDate("e.vencimentoCertDig") != null ? rs.getDate("e.vencimentoCertDig").toLocalDate() : null);
                empresa.setTipoCertificado(rs.getInt("e.tipoCertDig"));
                empresa.setContabilEmail(rs.getString("e.contabil_email"));
                empresa.setContadorNome(rs.getString("e.contadorNome"));
                empresa.setContadorFantasia(rs.getString("e.contadorFantasia"));
                empresa.setContadorCpf(rs.getString("e.contadorCpf"));
                empresa.setContadorCnpj(rs.getString("e.contadorCnpj"));
                empresa.setContadorIe(rs.getString("e.contadorIe"));
                empresa.setContadorCrc(rs.getString("e.contadorCrc"));
                empresa.setContadorAutXml(rs.getBoolean("e.contadorAutXml"));
                // The accountant's city uses the same test and id source as in findById.
                if (rs.getInt("e.contadorIdCidade") != 0) {
                    Cidade contadorCidade = new Cidade();
                    contadorCidade.setId(rs.getLong("e.contadorIdCidade"));
                    contadorCidade.setNome(rs.getString("cc.nome"));
                    contadorCidade.setCodIbge(rs.getString("cc.codIbge"));
                    contadorCidade.setUf(rs.getString("cc.uf"));
                    contadorCidade.setCep(rs.getString("cc.cep"));
                    empresa.setContadorCidade(contadorCidade);
                }
                empresa.setContadorCep(rs.getString("e.contadorCep"));
                empresa.setContadorEndereco(rs.getString("e.contadorEndereco"));
                empresa.setContadorNumero(rs.getString("e.contadorNumero"));
                empresa.setContadorBairro(rs.getString("e.contadorBairro"));
                empresa.setContadorComplemento(rs.getString("e.contadorComplemento"));
                empresa.setObservacao(rs.getString("e.observacao"));
                empresa.setChaveAcesso(rs.getString("e.accessKey"));
                empresa.setDemo(rs.getBoolean("e.demo"));
                empresa.setPosControleApiSubscriptionKey(rs.getString("e.pos_controle_api_subscription_key"));
                empresa.setPosControleApiUsername(rs.getString("e.pos_controle_api_username"));
                empresa.setPosControleApiPassword(rs.getString("e.pos_controle_api_password"));

                empresas.add(empresa);
            }

        } catch (SQLException ex) {
            // The notification carries the driver's message. The list built up to the failure is
            // still returned below.
            ENotificacao.monta(ENotificacao.Tipo.ERRO, "Cadastro Empresa",
                    "Problemas ao cadastrar, motivo:\n" + ex.getMessage()).get();
        }

        return empresas;
    }

    /**
     * Deletes the company row with this id. Every SQLException, whatever its cause, is shown as an
     * alert saying the company is used in some movement. A missing id deletes zero rows and shows
     * nothing. It returns nothing, so the alert is the only sign of failure.
     */
    public void deleteById(Long id) {

        try (Connection conn = Database.get();
                PreparedStatement pst = conn.prepareStatement("DELETE FROM empresas WHERE id = ?");) {

            pst.setLong(1, id);
            pst.executeUpdate();

        } catch (SQLException ex) {
            ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Excluir Empresa",
                    "Empresa " + id + " está presente em alguma movimentação, não pode ser excluído!").get();
        }
    }

    public void delete(Empresa entity) {
        // entity must be non-null. Only its id is used.
        deleteById(entity.getId());
    }
}
