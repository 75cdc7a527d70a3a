/*
 * Spring Data repository for Usuario, keyed by the composite UsuarioId. It adds a per-company
 * next-id query and lookups limited to active users.
 */
package info.valnodor.erp.repository;

import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.entity.UsuarioId;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Repository;

@Repository
public interface UsuarioRepository extends JpaRepository<Usuario, UsuarioId>, JpaSpecificationExecutor<Usuario> {

    /**
     * Lists the company's users whose inativo is false, matching through the empresa association's
     * id.
     */
    List<Usuario> findByEmpresa_IdAndInativoFalse(@NonNull Long idEmpresa);

    /**
     * Highest id in the company plus one, and 1 for a company with no users.
     */
    @Query("SELECT COALESCE(MAX(c.id), 0) + 1 FROM Usuario c WHERE c.idEmpresa = ?1")
    Long findNextIdByIdEmpresa(Long idEmpresa);
    /**
     * Returns the first active manager whose senhaLiberacaoAcesso equals the given value, or an
     * empty Optional.
     */
    Optional<Usuario> findFirstByIdEmpresaAndInativoFalseAndSenhaLiberacaoAcessoAndGerenteTrue(Long empresaId, String senha);
}
