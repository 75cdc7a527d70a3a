/*
 * Placeholder controller offering find, save, update, list and delete for GerenciamentoEmail
 * entities. Every method immediately throws UnsupportedOperationException, so no call returns a
 * result or touches storage.
 */
package info.valnodor.erp.controller;

import info.valnodor.erp.entity.GerenciamentoEmail;

import java.util.List;

public class GerenciamentoEmailController {
    
    /**
     * Callers must be ready to catch the unchecked exception, because none of the boolean, entity
     * or list results is ever produced.
     */
    public GerenciamentoEmail findById(Long id) {
        throw new java.lang.UnsupportedOperationException("Not supported yet.");
    }
    
    public boolean save(GerenciamentoEmail entity) {
        throw new java.lang.UnsupportedOperationException("Not supported yet.");
    }
    
    public boolean update(GerenciamentoEmail entity) {
        throw new java.lang.UnsupportedOperationException("Not supported yet.");
    }
    
    public List<GerenciamentoEmail> getAll() {
        throw new java.lang.UnsupportedOperationException("Not supported yet.");
    }
    
    public void deleteById(Long id) {
        throw new java.lang.UnsupportedOperationException("Not supported yet.");
    }
    
    public void delete(GerenciamentoEmail entity) {
        throw new java.lang.UnsupportedOperationException("Not supported yet.");
    }
    
}
