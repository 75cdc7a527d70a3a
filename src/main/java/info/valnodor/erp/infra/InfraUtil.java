/*
 * Generates SQL text and JDBC binding code from a class's declared fields by reflection, as text
 * rather than by executing anything. Every method takes the non-public declared fields in the
 * order getDeclaredFields returns them, skips any field named cidade and uses the class's simple
 * name as the table name, so getInsertScript's columns line up with the one-argument
 * getPreparedStatement's indexes. getUpdateScript and the two-argument getPreparedStatement also
 * drop dtCadastro and dtAtualizacao and split the remaining fields by the same name list, SET
 * fields first and then WHERE fields, so their placeholders and indexes match when both get the
 * same names.
 */
package info.valnodor.erp.infra;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;

public class InfraUtil {
	
	/**
	 * Columns and placeholders come from the same filtered list, so their counts always match: a
	 * class Cliente with private id and nome yields "INSERT INTO Cliente (id,nome) VALUES (?,?);",
	 * and one with no such fields yields "INSERT INTO Cliente () VALUES ();".
	 */
	public static String getInsertScript(Class clazz) {
		Field[] fieldsArrays = clazz.getDeclaredFields();
		StringBuilder INSERT = new StringBuilder();
		INSERT.append("INSERT INTO ").append(clazz.getSimpleName()).append(" ");
		
		List<Field> fields = Arrays.asList(fieldsArrays).stream()
									.filter(f -> !Modifier.isPublic(f.getModifiers()))
									.filter(f -> !f.getName().equals("cidade"))
									.collect(Collectors.toList());
		
		String COLUMNS = fields.stream().map(Field::getName).collect(Collectors.joining(",", "(", ")"));
		INSERT.append(COLUMNS);
		INSERT.append(" VALUES ");
		
		// The range is used only for its size: each number becomes one "?", and the suffix closes
		// the statement with a semicolon.
		String PARAMS = IntStream.rangeClosed(1, fields.size()).boxed().collect(Collectors.toList())
	              .stream().map(i -> "?").collect(Collectors.joining(",", "(", ");"));
		
		INSERT.append(PARAMS);
		
		return INSERT.toString();
		
	}
	
	/**
	 * Each name in filter moves that field from SET to WHERE. Names matching no field are ignored,
	 * and dtCadastro and dtAtualizacao are never written. With fields id, nome, email and filter "id" the result is
	 * "UPDATE Cliente SET nome = ?, email = ? WHERE id = ?".
	 */
	public static String getUpdateScript(Class clazz, String ... filter) {
		Field[] fieldsArrays = clazz.getDeclaredFields();
		StringBuilder UPDATE = new StringBuilder();
		UPDATE.append("UPDATE ").append(clazz.getSimpleName()).append(" SET ");
		
		// WHERE fields keep declaration order, not the order of the filter arguments, so filter
		// "b", "a" on fields a and b still gives "a = ? AND b = ?".
		List<Field> fieldsWhere = Arrays.asList(fieldsArrays).stream()
									.filter(f -> !Modifier.isPublic(f.getModifiers()))
									.filter(f -> !f.getName().equals("cidade"))
									.filter(f -> !f.getName().equals("dtCadastro"))
									.filter(f -> !f.getName().equals("dtAtualizacao"))
									.filter(f -> Arrays.asList(filter).contains(f.getName()))
									.collect(Collectors.toList());
		
		List<Field> fields = Arrays.asList(fieldsArrays).stream()
									.filter(f -> !Modifier.isPublic(f.getModifiers()))
									.filter(f -> !f.getName().equals("cidade"))
									.filter(f -> !f.getName().equals("dtCadastro"))
									.filter(f -> !f.getName().equals("dtAtualizacao"))
									.filter(f -> !Arrays.asList(filter).contains(f.getName()))
									.collect(Collectors.toList());
		
		String COLUMNS = fields.stream().map(f -> f.getName() +" = ?").collect(Collectors.joining(", "));
		UPDATE.append(COLUMNS);
		
		UPDATE.append(" WHERE ");

		String WHERE = fieldsWhere.stream().map(f -> f.getName() +" = ?").collect(Collectors.joining(" AND "));
		UPDATE.append(WHERE);
		
		return UPDATE.toString();
		
	}

	/**
	 * Returns Java source lines, one per field, that call a setter on a variable named pst with a
	 * getter result from a variable named entity, numbered like getInsertScript's placeholders. A
	 * String nome followed by a boolean ativo gives "pst.setString(1, entity.getNome());" and then
	 * "pst.setBoolean(2, entity.isAtivo());". A call with only the class picks this overload over
	 * the varargs one.
	 */
	public static String getPreparedStatement(Class clazz) {
		StringBuilder PARAMS = new StringBuilder();
		Field[] fieldsArrays = clazz.getDeclaredFields();
		
		List<Field> fields = Arrays.asList(fieldsArrays).stream()
				.filter(f -> !Modifier.isPublic(f.getModifiers()))
				.filter(f -> !f.getName().equals("cidade"))
				.collect(Collectors.toList());
		
		IntStream.rangeClosed(1, fields.size()).boxed().forEach(index -> {
			
			Field field = fields.get(index - 1);
			
			PARAMS.append("pst.");
			// Types are matched by class name, so a primitive and its wrapper share a setter,
			// java.util.Date maps to setDate, and any other type, such as double or a java.time
			// class, falls back to setObject.
			String typeName = field.getType().getName(); 
			
			if(typeName.equals(String.class.getName())) {
				PARAMS.append("setString");
			}else if(typeName.equals(int.class.getName()) || typeName.equals(Integer.class.getName())) {
				PARAMS.append("setInt");
			}else if(typeName.equals(Boolean.class.getName()) || typeName.equals(boolean.class.getName())) {
				PARAMS.append("setBoolean");
			}else if(typeName.equals(Long.class.getName()) || typeName.equals(long.class.getName())) {
				PARAMS.append("setLong");
			}else if(typeName.equals(Date.class.getName())) {
				PARAMS.append("setDate");
			}else {
				PARAMS.append("setObject");
			}
			
			PARAMS.append("(");
			PARAMS.append(index);

			// Boolean and boolean fields are read through an is getter, and every other type
			// through get plus the capitalized field name.
			if(typeName.equals(Boolean.class.getName()) || typeName.equals(boolean.class.getName())) {
				PARAMS.append(", entity.is");
			}else {
				PARAMS.append(", entity.get");
			}
			
			PARAMS.append(StringUtils.capitalize(field.getName())).append("());\n");

		});		
		
		return PARAMS.toString();
	}
	
	/**
	 * Produces the bindings for getUpdateScript called with the same names: SET fields are
	 * numbered from 1, then WHERE fields continue after them. With fields id, nome and email and
	 * where "id", nome gets 1, email gets 2 and id gets 3.
	 */
	public static String getPreparedStatement(Class clazz, String ... where) {
		StringBuilder PARAMS = new StringBuilder();
		Field[] fieldsArrays = clazz.getDeclaredFields();
		
		List<Field> fieldsWhere = Arrays.asList(fieldsArrays).stream()
				.filter(f -> !Modifier.isPublic(f.getModifiers()))
				.filter(f -> !f.getName().equals("dtCadastro"))
				.filter(f -> !f.getName().equals("dtAtualizacao"))
				.filter(f -> !f.getName().equals("cidade"))
				.filter(f -> Arrays.asList(where).contains(f.getName()))
				.collect(Collectors.toList());
		
		List<Field> fields = Arrays.asList(fieldsArrays).stream()
				.filter(f -> !Modifier.isPublic(f.getModifiers()))
				.filter(f -> !f.getName().equals("dtCadastro"))
				.filter(f -> !f.getName().equals("dtAtualizacao"))
				.filter(f -> !f.getName().equals("cidade"))
				.filter(f -> !Arrays.asList(where).contains(f.getName()))
				.collect(Collectors.toList());

				// where parameters are numbered after the SET parameters
				AtomicInteger lastIndex = new AtomicInteger();
				IntStream.rangeClosed(1, fields.size()).boxed().forEach(index -> {
					Field field = fields.get(index - 1);
					
					PARAMS.append("pst.");
					String typeName = field.getType().getName(); 
					
					if(typeName.equals(String.class.getName())) {
						PARAMS.append("setString");
					}else if(typeName.equals(int.class.getName()) || typeName.equals(Integer.class.getName())) {
						PARAMS.append("setInt");
					}else if(typeName.equals(Boolean.class.getName()) || typeName.equals(boolean.class.getName())) {
						PARAMS.append("setBoolean");
					}else if(typeName.equals(Long.class.getName()) || typeName.equals(long.class.getName())) {
						PARAMS.append("setLong");
					}else if(typeName.equals(Date.class.getName())) {
						PARAMS.append("setDate");
					}else{
						PARAMS.append("setObject");
					}
					
					PARAMS.append("(");
					PARAMS.append(index);
					
					if(typeName.equals(Boolean.class.getName()) || typeName.equals(boolean.class.getName())) {
						PARAMS.append(", entity.is");
					}else {
						PARAMS.append(", entity.get");
					}
					
					PARAMS.append(StringUtils.capitalize(field.getName())).append("());\n");

					// lastIndex ends equal to the number of SET fields, which is where the WHERE
					// numbering resumes.
					lastIndex.getAndIncrement();
				});

				IntStream.range(0, fieldsWhere.size()).boxed().forEach(index -> {
					Field field = fieldsWhere.get(index);
					
					PARAMS.append("pst.");
					String typeName = field.getType().getName(); 
					
					if(typeName.equals(String.class.getName())) {
						PARAMS.append("setString");
					}else if(typeName.equals(int.class.getName()) || typeName.equals(Integer.class.getName())) {
						PARAMS.append("setInt");
					}else if(typeName.equals(Boolean.class.getName()) || typeName.equals(boolean.class.getName())) {
						PARAMS.append("setBoolean");
					}else if(typeName.equals(Long.class.getName()) || typeName.equals(long.class.getName())) {
						PARAMS.append("setLong");
					}else if(typeName.equals(Date.class.getName())) {
						PARAMS.append("setDate");
					}else{
						PARAMS.append("setObject");
					}
					
					PARAMS.append("(");
					// incrementAndGet runs before the value is used, so after two SET fields the
					// first WHERE field is bound at 3.
					PARAMS.append(lastIndex.incrementAndGet());
					
					if(typeName.equals(Boolean.class.getName()) || typeName.equals(boolean.class.getName())) {
						PARAMS.append(", entity.is");
					}else {
						PARAMS.append(", entity.get");
					}
					
					PARAMS.append(StringUtils.capitalize(field.getName())).append("());\n");
					
				});
		
		return PARAMS.toString();
	}
	
	
}
