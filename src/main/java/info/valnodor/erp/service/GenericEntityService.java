/*
 * Generic CRUD contract over a Spring Data JpaRepository that each implementer supplies through
 * getRepository. The default methods add hooks: afterFindById runs on entities loaded by findById
 * and findAllById, and beforeSave runs before save, saveAndFlush and saveAll. saveWithoutBefore
 * skips beforeSave. beforeFindPaged and afterFindPaged wrap the paged search. update and delete
 * load the entity through findById first, so a missing id raises NotFoundException before any
 * write. The Unique variants rethrow integrity violations as MainException carrying the caller's
 * message.
 */
package info.valnodor.erp.service;

import info.valnodor.erp.dto.AbstractQueryDTO;
import info.valnodor.erp.exception.MainException;
import info.valnodor.erp.exception.NotFoundException;
import info.valnodor.erp.util.MapperUtil;

import java.util.List;

import org.hibernate.exception.ConstraintViolationException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.ExampleMatcher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface GenericEntityService<T, I> {

    JpaRepository<T, I> getRepository();

    default T findById(final I id) {
        // A missing id becomes NotFoundException whose message is the id as text, e.g. id 42 gives
        // "42".
        T entity = getRepository().findById(id).orElseThrow(() -> new NotFoundException("" + id));
        afterFindById(entity);
        return entity;
    }

    default List<T> findAllById(List<I> ids) {
        List<T> list = getRepository().findAllById(ids);
        // The hook runs once per returned entity; ids that match nothing simply produce no
        // element.
        list.forEach(this::afterFindById);
        return list;
    }

    default void afterFindById(T entity) {
    }

    default T save(final T entity) {
        beforeSave(entity);
        return getRepository().save(entity);
    }

    default T saveWithoutBefore(final T entity) {
        // Writes without calling beforeSave, for callers that must bypass the hook.
        return getRepository().save(entity);
    }

    default T saveAndFlush(final T entity) {
        beforeSave(entity);
        return getRepository().saveAndFlush(entity);
    }

    default List<T> saveAll(final List<T> entities) {
        entities.forEach(this::beforeSave);
        return getRepository().saveAll(entities);
    }

    default T saveUnique(final T entity, final String mensagem) {
        try {
            return save(entity);
        } catch (DataIntegrityViolationException e) {
            throw new MainException(mensagem, e);
        }
    }

    default void deleteAll() {
        getRepository().deleteAll();
    }

    default void update(final I id, T entity) {
        // Loading through findById also runs afterFindById, then the mapper copies the incoming
        // fields onto the managed entity before save runs beforeSave.
        T entityDb = findById(id);
        MapperUtil.getMapper().map(entity, entityDb);
        save(entityDb);
    }

    default void updateUnique(final I id, T entity, final String mensagem) {
        try {
            update(id, entity);
        } catch (DataIntegrityViolationException e) {
            throw new MainException(mensagem, e);
        }
    }

    default void delete(final I id) {
        // The lookup exists to throw NotFoundException for an absent id; its result is discarded.
        findById(id);
        getRepository().deleteById(id);
    }

    default void deleteUnique(final I id, final String mensagem) {
        try {
            delete(id);
        } catch (DataIntegrityViolationException | ConstraintViolationException e) {
            throw new MainException(mensagem, e);
        }
    }

    default boolean existsById(final I id) {
        return getRepository().existsById(id);
    }

    default Page<T> findPaged(final AbstractQueryDTO<T> queryDto, Pageable pageable, String... ignorePaths) {
        // The hook receives queryDto even when it is null.
        beforeFindPaged(queryDto);

        Page<T> pages;
        if (queryDto == null) {
            pages = getRepository().findAll(pageable);
        } else {
            // Filter fields match case-insensitively as substrings, and null fields are ignored,
            // e.g. a name filter "ana" matches "MARIANA".
            ExampleMatcher matcher = ExampleMatcher.matching()
                    .withIgnoreCase()
                    .withIgnoreNullValues()
                    .withStringMatcher(ExampleMatcher.StringMatcher.CONTAINING);

            // Paths are applied only when the first element is non-null, so both an empty varargs
            // call and a single null argument leave the matcher unchanged.
            if (ignorePaths != null && ignorePaths.length > 0 && ignorePaths[0] != null) {
                matcher = matcher.withIgnorePaths(ignorePaths);
            }
            pages = getRepository().findAll(Example.of(queryDto.toFilter(), matcher), pageable);
        }

        afterFindPaged(pages);
        return pages;
    }

    default void afterFindPaged(Page<T> pages) {
    }

    default void beforeSave(final T entity) {
    }

    default void beforeFindPaged(final AbstractQueryDTO<T> entity) {
    }
}
