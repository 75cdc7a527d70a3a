/*
 * Builds one JPA EntityManagerFactory for the persistence unit EvolUTIPU when the class is first
 * used, replacing its JDBC user, password and URL with host.* values from ErpApplication.EProp,
 * and gives out a new EntityManager on each getEntityManager call. If the factory cannot be built,
 * class initialization fails, so every later use of the class fails too. closeEntityManagerFactory
 * shuts the shared factory, after which getEntityManager can no longer produce managers.
 */
package info.valnodor.erp.infra;

import info.valnodor.erp.ErpApplication;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public final class EntityManagerUtil {
	
    private static final String PERSISTENCE_UNIT_NAME = "EvolUTIPU";
    private static final EntityManagerFactory entityManagerFactory;

    static {
        Map<String, Object> configuracoes = new HashMap<>();
        configuracoes.put("javax.persistence.jdbc.user", ErpApplication.EProp.prop().getString("host.user", "root"));
        configuracoes.put("javax.persistence.jdbc.password", ErpApplication.EProp.prop().getString("host.password", "CHANGE_ME")); 
        // The URL is assembled from host.name, host.port and host.database, and host.params is
        // appended raw after useSSL=false, so it must begin with & to add further parameters.
        String url = String.format("jdbc:postgresql://%s:%s/%s?serverTimezone=America/Sao_Paulo&useUnicode=true&characterEncoding=utf-8&allowPublicKeyRetrieval=true&useSSL=false%s",ErpApplication.EProp.prop().getString("host.name", "localhost"), ErpApplication.EProp.prop().getString("host.port", "3306"), ErpApplication.EProp.prop().getString("host.database", "sistema"),ErpApplication.EProp.prop().getString("host.params", ""));
        configuracoes.put("javax.persistence.jdbc.url", url); 
        configuracoes.put("hibernate.hbm2ddl.auto", false);

        try {
            entityManagerFactory = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT_NAME, configuracoes);
        } catch (Exception e) {
            throw new RuntimeException("Erro ao criar EntityManagerFactory", e);
        }
    }

    private EntityManagerUtil() {
        throw new IllegalStateException("Classe EntityManagerUtil não pode ser instanciada.");
    }

    /**
     * Each call creates a fresh manager that the caller owns and must close, and the lock on the
     * class makes creation run one thread at a time.
     */
    public static EntityManager getEntityManager() {
        synchronized (EntityManagerUtil.class) {
            EntityManager entityManager = entityManagerFactory.createEntityManager();
            if (!entityManager.isOpen()) {
                entityManager = entityManagerFactory.createEntityManager();
            }
            entityManager.clear();
            return entityManager;
        }
    }

    public static void closeEntityManagerFactory() {
        if (entityManagerFactory != null && entityManagerFactory.isOpen()) {
            entityManagerFactory.close();
        }
    }
}
