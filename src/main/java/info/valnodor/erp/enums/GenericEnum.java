/*
 * Gives the enums a common getValue text, which each enum here builds in its own way.
 */
package info.valnodor.erp.enums;

public interface GenericEnum{
    String getValue();
}
