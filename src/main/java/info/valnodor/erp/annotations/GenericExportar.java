/*
 * Declares one contract: implementers supply a string through getColunaVazia.
 */
package info.valnodor.erp.annotations;

public interface GenericExportar {
    String getColunaVazia();
}
