/*
 * Reads and writes the acesso_remoto table, whose rows are matched by chaveAcesso. Each method
 * takes its own connection from Database.get() and closes it through try-with-resources. No method
 * lets an exception reach its caller: errors are shown through DialogException instead, so callers
 * cannot tell a failed write from a successful one.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.AcessoRemoto;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.exception.DialogException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcessoRemotoController {

    private static final Logger log = LoggerFactory.getLogger(AcessoRemotoController.class);

    /**
     * Changes only the conectado flag of the row whose chaveAcesso equals the given value. If no
     * row matches, zero rows are updated and nothing reports it.
     */
    public void save(String macAddress, boolean conectado) {
        try( Connection conn = Database.get()){
                
            try( PreparedStatement pst = conn.prepareStatement("update acesso_remoto set conectado=? where chaveAcesso = ?")){
                  pst.setBoolean(1, conectado);
                  pst.setString(2, macAddress);
                  pst.execute();
            }
        } catch(Exception ex){
            DialogException.open("Problemas ao salvar acesso do computador", ex).get();
        }
    }
    
    public void deleteById(Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void delete(AcessoRemoto entity) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * When atualizar is false a new row is inserted. When it is true the row with the entity's
     * chaveAcesso is overwritten.
     */
    public void save(AcessoRemoto entity, boolean atualizar) {

        try( Connection conn = Database.get()){
            
            if(!atualizar){
                try( PreparedStatement pst = conn.prepareStatement("insert into acesso_remoto (nome, chaveAcesso, ativo, conectado) values (?, ?, ?, ?);")){
                    pst.setString(1, entity.getNome());
                    pst.setString(2, entity.getChaveAcesso());
                    pst.setBoolean(3, entity.isAtivo());
                    pst.setBoolean(4, entity.isConectado());                
                    pst.execute();
                }
            }
            else{
               // The WHERE clause and the SET clause take the same chaveAcesso, so this path can
               // never change a row's key. A renamed key updates no row.
               try( PreparedStatement pst = conn.prepareStatement("update acesso_remoto set nome=?, chaveAcesso=?, ativo=?, conectado=? where chaveAcesso = ?")){
                  pst.setString(1, entity.getNome());
                  pst.setString(2, entity.getChaveAcesso());
                  pst.setBoolean(3, entity.isAtivo());
                  pst.setBoolean(4, entity.isConectado());
                  pst.setString(5, entity.getChaveAcesso());
                  pst.execute();
               }
            }            
        } catch(Exception ex){
            DialogException.open("Problemas ao salvar acesso remoto", ex).get();
        }
    }
    
    /**
     * Replaces the whole table with the given list. All rows are deleted and then one row is
     * inserted per entity, so an empty list leaves the table empty.
     */
    public void saveAll(List<AcessoRemoto> listaAcessos) {
        
        try( Connection conn = Database.get()){
            
            // Auto-commit is turned off so that the delete and every insert commit together. The
            // previous setting is kept so it can be restored in the finally block.
            boolean autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            try{
            try( PreparedStatement pst = conn.prepareStatement("delete from acesso_remoto")){
                pst.execute();
            }
            
            for(AcessoRemoto entity: listaAcessos){
                try( PreparedStatement pst = conn.prepareStatement("insert into acesso_remoto (nome, chaveAcesso, ativo, conectado) values (?, ?, ?, ?);")){
                    pst.setString(1, entity.getNome());
                    pst.setString(2, entity.getChaveAcesso());
                    pst.setBoolean(3, entity.isAtivo());
                    pst.setBoolean(4, entity.isConectado());                
                    pst.execute();
                }
            }
            conn.commit();
            } catch(Exception e){
                // A failure in any statement rolls back the delete as well, so the earlier rows
                // stay. The rethrow reaches the outer catch, which shows the dialog.
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(autoCommit);
            }
        } catch(Exception ex){
            DialogException.open("Problemas ao salvar acesso remoto", ex).get();
        }
    }
    
    /**
     * Maps every row to an entity, reading only nome, chaveAcesso, ativo and conectado.
     */
    public List<AcessoRemoto> getAll() {
          
          List<AcessoRemoto> list = new ArrayList<>();
          try(Connection conn = Database.get()){
               try(PreparedStatement pst = conn.prepareStatement("select * from acesso_remoto")){

                     try(ResultSet rs = pst.executeQuery()){
                          while(rs.next()){
                               AcessoRemoto acesso = new AcessoRemoto();
                               
                               acesso.setNome(rs.getString("nome"));
                               acesso.setChaveAcesso(rs.getString("chaveAcesso"));
                               acesso.setAtivo(rs.getBoolean("ativo"));
                               acesso.setConectado(rs.getBoolean("conectado"));
                               list.add(acesso);
                          }
                     }
               }
          } catch (Exception ex){
               DialogException.open("Problemas ao obter acessos remotos", ex).get();
          }
          // After an error the list is still returned, holding the rows read before the failure,
          // or nothing at all.
          return list;
     }

}
