package info.valnodor.erp.util;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe utilitária para construção de especificações com Criteria API.
 *
 * <p>Fornece métodos auxiliares para ordenação e filtros comuns (igualdade, LIKE, IN, ranges e datas)
 * com suporte a propriedades relacionadas por {@code joins} (propriedades embedded).
 */
public class SpecificationUtil {

	private SpecificationUtil() {
		// classe utilitária
	}

	/**
	 * Ordena o resultado em ordem ascendente por uma ou mais propriedades.
	 *
	 * @param cb criteria builder
	 * @param query consulta original
	 * @param from raiz da consulta
	 * @param propriedade propriedades para ordenação
	 */
	public static void orderByAsc(CriteriaBuilder cb, CriteriaQuery<?> query, From<?, ?> from, String... propriedade) {
		// The order of the names is the sort priority: with "nome", "codigo", rows are sorted by
		// nome and then by codigo.
		final List<Order> order = Arrays.stream(propriedade).map(p -> cb.asc(from.get(p))).collect(Collectors.toList());
		// orderBy replaces any ordering already set on the query. If orderByAsc and orderByDesc
		// are both called, only the last one counts, and calling with no names clears the
		// ordering.
		query.orderBy(order);
	}

	/**
	 * Ordena o resultado em ordem descendente por uma ou mais propriedades.
	 *
	 * @param cb criteria builder
	 * @param query consulta original
	 * @param from raiz da consulta
	 * @param propriedade propriedades para ordenação
	 */
	public static void orderByDesc(CriteriaBuilder cb, CriteriaQuery<?> query, From<?, ?> from, String... propriedade) {
		final List<Order> order = Arrays.stream(propriedade).map(p -> cb.desc(from.get(p))).collect(Collectors.toList());
		query.orderBy(order);
	}

	/**
	 * Helper para verificar se ao menos um valor informado não é nulo.
	 *
	 * @param valores lista de valores
	 * @return true se houver ao menos um valor não nulo
	 */
	public static boolean possuiValor(Object... valores) {
		// Returns false when called with no arguments or when every value is null.
		return Arrays.stream(valores).anyMatch(Objects::nonNull);
	}

	/**
	 * Both bounds are inclusive and either one may be null. Both set gives BETWEEN, only one gives
	 * >= or <=, and neither adds no predicate.
	 */
	public static <Y extends Comparable<? super Y>> void filtroDatas(Y dataInicio, Y dataFim, String propriedade, CriteriaBuilder cb, From<?, ?> from, List<Predicate> predicates) {
		if (dataInicio != null) {
			if (dataFim != null) {
				// BETWEEN with dataInicio after dataFim matches no rows, because the bounds are
				// not swapped.
				predicates.add(cb.between(from.get(propriedade), dataInicio, dataFim));
			} else {
				predicates.add(cb.greaterThanOrEqualTo(from.get(propriedade), dataInicio));
			}
		} else if (dataFim != null) {
			predicates.add(cb.lessThanOrEqualTo(from.get(propriedade), dataFim));
		}
	}

	/**
	 * Adiciona um predicado de igualdade se o filtro não for nulo.
	 *
	 * @param filtro valor de filtro
	 * @param propriedade nome da propriedade
	 * @param cb criteria builder
	 * @param from raiz da consulta
	 * @param predicates lista de predicados (mutadas)
	 */
	public static void filtroEquals(Object filtro, String propriedade, CriteriaBuilder cb, From<?, ?> from, List<Predicate> predicates) {
		if (filtro != null) {
			predicates.add(cb.equal(from.get(propriedade), filtro));
		}
	}

	/**
	 * Adiciona um predicado IN se o filtro não for nulo.
	 *
	 * @param filtro lista de valores para IN
	 * @param propriedade propriedade a ser filtrada
	 * @param cb criteria builder
	 * @param from raiz
	 * @param predicates lista de predicados
	 */
	public static void filtroIn(List<?> filtro, String propriedade, CriteriaBuilder cb, From<?, ?> from, List<Predicate> predicates) {
		// Only null skips the filter; an empty list still adds an IN predicate.
		if (filtro != null) {
			predicates.add(from.get(propriedade).in(filtro));
		}
	}

	/**
	 * Adiciona um predicado NOT IN se a lista de valores não for nula e não vazia.
	 *
	 * @param filtro lista de valores para NOT IN
	 * @param propriedade propriedade a ser filtrada
	 * @param cb criteria builder
	 * @param from raiz
	 * @param predicates lista de predicados
	 */
	public static void filtroNotIn(List<?> filtro, String propriedade, CriteriaBuilder cb, From<?, ?> from, List<Predicate> predicates) {
		// An empty list is treated as no restriction and adds nothing.
		if (filtro != null && !filtro.isEmpty()) {
			predicates.add(cb.not(from.get(propriedade).in(filtro)));
		}
	}

	/**
	 * Adiciona um predicado LIKE (case-insensitive via LOWER) se o filtro não for blank.
	 *
	 * @param filtro string a ser usada para LIKE
	 * @param propriedade propriedade a ser filtrada
	 * @param cb criteria builder
	 * @param from raiz
	 * @param predicates lista de predicados
	 */
	public static void filtroLike(String filtro, String propriedade, CriteriaBuilder cb, From<?, ?> from, List<Predicate> predicates) {
		if (StringUtils.isNotBlank(filtro)) {
			// Both sides are lowered, so the match ignores case: "Ana" becomes the pattern
			// "%ana%". Any % or _ inside the filter also acts as a wildcard.
			predicates.add(cb.like(cb.lower(from.get(propriedade)), "%" + filtro.toLowerCase() + "%"));
		}
	}

	/**
	 * Adiciona filtros de range (>=, <=) para tipos Comparable.
	 *
	 * @param filtroIni valor inicial
	 * @param filtroFim valor final
	 * @param clazz classe usada para cast da propriedade
	 * @param propriedade propriedade a ser filtrada
	 * @param cb criteria builder
	 * @param from raiz
	 * @param predicates lista de predicados
	 */
	public static <Y extends Comparable<? super Y>> void filtroRange(Y filtroIni, Y filtroFim, Class<Y> clazz, String propriedade, CriteriaBuilder cb, From<?, ?> from, List<Predicate> predicates) {
		// Each bound is a separate predicate, so filtroIni greater than filtroFim yields no rows.
		// as(clazz) casts the property so it compares with Y.
		if (filtroIni != null) {
			predicates.add(cb.greaterThanOrEqualTo(from.get(propriedade).as(clazz), filtroIni));
		}
		if (filtroFim != null) {
			predicates.add(cb.lessThanOrEqualTo(from.get(propriedade).as(clazz), filtroFim));
		}
	}

	/**
	 * Adiciona filtros de range para inteiros.
	 *
	 * @param filtroIni valor inicial
	 * @param filtroFim valor final
	 * @param propriedade propriedade a ser filtrada
	 * @param cb criteria builder
	 * @param from raiz
	 * @param predicates lista de predicados
	 */
	public static void filtroRange(Integer filtroIni, Integer filtroFim, String propriedade, CriteriaBuilder cb, From<?, ?> from, List<Predicate> predicates) {
		if (filtroIni != null) {
			// Same inclusive, independent bounds as the generic overload, with the property cast
			// to Integer.
			predicates.add(cb.greaterThanOrEqualTo(from.get(propriedade).as(Integer.class), filtroIni));
		}
		if (filtroFim != null) {
			predicates.add(cb.lessThanOrEqualTo(from.get(propriedade).as(Integer.class), filtroFim));
		}
	}

	/**
	 * Adiciona um predicado de igualdade em uma propriedade embedded via join.
	 *
	 * @param filtro valor de filtro
	 * @param propriedade propriedade que referencia a entidade embedded
	 * @param propriedadeEmbedded campo dentro da entidade embedded
	 * @param cb builder
	 * @param from raiz
	 * @param predicates lista de predicados
	 */
	public static void filtroEmbeddedEqual(Object filtro, String propriedade, String propriedadeEmbedded, CriteriaBuilder cb, From<?, ?> from, List<Predicate> predicates) {
		if (filtro != null) {
			// The join is created only when a filter is given, so an unused filter adds no join.
			// Each call creates a new join, so two filters on the same propriedade join it twice.
			Join<?, ?> embeddedJoin = from.join(propriedade, JoinType.LEFT);
			// Even though the join is LEFT, rows without the related entity have null here and
			// fail the equality, so they are left out.
			predicates.add(cb.equal(embeddedJoin.get(propriedadeEmbedded), filtro));
		}
	}

	/**
	 * Adiciona um predicado LIKE em uma propriedade embedded via join.
	 *
	 * @param filtro string para LIKE
	 * @param propriedade nome da propriedade embedded
	 * @param propriedadeEmbedded campo dentro do embedded
	 * @param cb builder
	 * @param from raiz
	 * @param predicates lista de predicados
	 */
	public static void filtroEmbeddedLike(String filtro, String propriedade, String propriedadeEmbedded, CriteriaBuilder cb, From<?, ?> from, List<Predicate> predicates) {
		if (StringUtils.isNotBlank(filtro)) {
			// Follows the same join rules as filtroEmbeddedEqual, and the pattern is lowered as in
			// filtroLike.
			Join<?, ?> embeddedJoin = from.join(propriedade, JoinType.LEFT);
			predicates.add(cb.like(cb.lower(embeddedJoin.get(propriedadeEmbedded)), "%" + filtro.toLowerCase() + "%"));
		}
	}

	/**
	 * Adiciona filtros de range para propriedades embedded via join.
	 *
	 * @param filtroIni valor inicial
	 * @param filtroFim valor final
	 * @param propriedade nome da propriedade embedded
	 * @param propriedadeEmbedded campo dentro do embedded
	 * @param clazz classe para cast
	 * @param cb builder
	 * @param from raiz
	 * @param predicates lista de predicados
	 */
	public static <Y extends Comparable<? super Y>> void filtroEmbeddedRange(Y filtroIni, Y filtroFim, String propriedade, String propriedadeEmbedded, Class<Y> clazz, CriteriaBuilder cb, From<?, ?> from, List<Predicate> predicates) {
		if (filtroIni != null || filtroFim != null) {
			// A single join is shared by both bounds, so a full range joins only once.
			Join<?, ?> embeddedJoin = from.join(propriedade, JoinType.LEFT);
			if (filtroIni != null) {
				predicates.add(cb.greaterThanOrEqualTo(embeddedJoin.get(propriedadeEmbedded).as(clazz), filtroIni));
			}
			if (filtroFim != null) {
				predicates.add(cb.lessThanOrEqualTo(embeddedJoin.get(propriedadeEmbedded).as(clazz), filtroFim));
			}
		}
	}

	/**
	 * Adiciona filtros de intervalo de datas em propriedades embedded.
	 *
	 * @param dataInicio data inicial
	 * @param dataFim data final
	 * @param propriedade nome da propriedade embedded
	 * @param propriedadeEmbedded campo dentro do embedded
	 * @param cb builder
	 * @param from raiz
	 * @param predicates lista de predicados
	 */
	public static <Y extends Comparable<? super Y>> void filtroEmbeddedDatas(Y dataInicio, Y dataFim, String propriedade, String propriedadeEmbedded, CriteriaBuilder cb, From<?, ?> from, List<Predicate> predicates) {
		if (dataInicio != null || dataFim != null) {
			// The join is created only when at least one date is given, and the bounds follow the
			// same rules as filtroDatas.
			Join<?, ?> embeddedJoin = from.join(propriedade, JoinType.LEFT);
			if (dataInicio != null) {
				if (dataFim != null) {
					predicates.add(cb.between(embeddedJoin.get(propriedadeEmbedded), dataInicio, dataFim));
				} else {
					predicates.add(cb.greaterThanOrEqualTo(embeddedJoin.get(propriedadeEmbedded), dataInicio));
				}
			} else if (dataFim != null) {
				predicates.add(cb.lessThanOrEqualTo(embeddedJoin.get(propriedadeEmbedded), dataFim));
			}
		}
	}

}
