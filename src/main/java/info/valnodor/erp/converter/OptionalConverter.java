/*
 * Maps Optional entity attributes to plain nullable column values and back; JPA applies it
 * automatically to matching attributes.
 */
package info.valnodor.erp.converter;

import java.util.Optional;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class OptionalConverter<T> implements AttributeConverter<Optional<T>, T> {

    @Override
    public T convertToDatabaseColumn(Optional<T> attribute) {
        // An empty Optional is stored as SQL null.
        return attribute.orElse(null);
    }

    @Override
    public Optional<T> convertToEntityAttribute(T dbData) {
        return Optional.ofNullable(dbData);
    }
}
