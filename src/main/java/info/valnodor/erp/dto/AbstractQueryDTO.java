/*
 * Lets query DTOs convert themselves into a filter object of their type argument.
 */
package info.valnodor.erp.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import info.valnodor.erp.util.MapperUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.ParameterizedType;

@Schema(name = "Query")
public abstract class AbstractQueryDTO<T> extends AbstractDTO {

    @JsonIgnore
    public T toFilter() {
        // T is read from the runtime class's generic superclass, so this works only for direct
        // subclasses that name a concrete type argument.
        return MapperUtil.converte(this, (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }
}
