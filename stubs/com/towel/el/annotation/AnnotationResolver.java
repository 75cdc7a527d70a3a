// Stand-in for towel-project (com.towel.el.annotation.AnnotationResolver): written from the callers in this project.
package com.towel.el.annotation;

import com.towel.bean.Formatter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the columns of a bean class from a list like "id:Código,nome,cidade.nome:Cidade".
 * Each entry is a property path (dots read nested properties) and an optional header; without a
 * header the field's {@code @Resolvable(colName)} is used, and without that the property name.
 * Properties are read through their getter (getX/isX) when there is one, else through the field,
 * and written through the setter, else the field. Fields need no annotation to be listed; the
 * annotation only adds the header and the formatter.
 */
public class AnnotationResolver {

    private final Class<?> classe;

    public AnnotationResolver(Class<?> classe) {
        this.classe = classe;
    }

    public List<Column> resolveCols(String colunas) {
        List<Column> cols = new ArrayList<>();
        for (String entrada : colunas.split(",")) {
            if (entrada.trim().isEmpty()) {
                continue;
            }
            int sep = entrada.indexOf(':');
            String path = (sep < 0 ? entrada : entrada.substring(0, sep)).trim();
            String titulo = sep < 0 ? null : entrada.substring(sep + 1).trim();
            cols.add(new Column(classe, path, titulo));
        }
        return cols;
    }

    /**
     * One resolved column: property path, header, formatter and the declared type of the last
     * property in the path.
     */
    public static final class Column {

        private final String path;
        private final String[] partes;
        private final String name;
        private final Class<?> type;
        private final Formatter formatter;

        Column(Class<?> raiz, String path, String titulo) {
            this.path = path;
            this.partes = path.split("\\.");
            Class<?> atual = raiz;
            Field ultimo = null;
            for (String parte : partes) {
                ultimo = findField(atual, parte);
                Method getter = findGetter(atual, parte);
                if (getter != null) {
                    atual = getter.getReturnType();
                } else if (ultimo != null) {
                    atual = ultimo.getType();
                } else {
                    throw new IllegalArgumentException("Propriedade '" + parte + "' não encontrada em " + atual.getName() + " (coluna '" + path + "')");
                }
            }
            this.type = atual;
            Resolvable resolvable = ultimo != null ? ultimo.getAnnotation(Resolvable.class) : null;
            if (titulo != null && !titulo.isEmpty()) {
                this.name = titulo;
            } else if (resolvable != null && !resolvable.colName().isEmpty()) {
                this.name = resolvable.colName();
            } else {
                this.name = partes[partes.length - 1];
            }
            if (resolvable != null && resolvable.formatter() != Formatter.Identity.class && !resolvable.formatter().isInterface()) {
                try {
                    this.formatter = resolvable.formatter().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Não foi possível criar o formatter da coluna '" + path + "'", e);
                }
            } else {
                this.formatter = null;
            }
        }

        /** Header of the column. */
        public String getName() {
            return name;
        }

        /** Property path as given in the column list. */
        public String getPath() {
            return path;
        }

        /** Declared type of the property shown. */
        public Class<?> getType() {
            return type;
        }

        /** Formatter named by {@code @Resolvable}, or null when the value is shown as it is. */
        public Formatter getFormatter() {
            return formatter;
        }

        /** Raw property value; null when an intermediate property of the path is null. */
        public Object getValue(Object bean) {
            Object atual = bean;
            for (String parte : partes) {
                if (atual == null) {
                    return null;
                }
                atual = read(atual, parte);
            }
            return atual;
        }

        /** Writes the raw value into the last property of the path. */
        public void setValue(Object bean, Object valor) {
            Object alvo = bean;
            for (int i = 0; i < partes.length - 1 && alvo != null; i++) {
                alvo = read(alvo, partes[i]);
            }
            if (alvo == null) {
                return;
            }
            String parte = partes[partes.length - 1];
            try {
                Method setter = findSetter(alvo.getClass(), parte);
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(alvo, valor);
                    return;
                }
                Field field = findField(alvo.getClass(), parte);
                if (field == null) {
                    throw new IllegalStateException("Propriedade '" + parte + "' não encontrada em " + alvo.getClass().getName());
                }
                field.setAccessible(true);
                field.set(alvo, valor);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            }
        }

        private static Object read(Object bean, String parte) {
            try {
                Method getter = findGetter(bean.getClass(), parte);
                if (getter != null) {
                    getter.setAccessible(true);
                    return getter.invoke(bean);
                }
                Field field = findField(bean.getClass(), parte);
                if (field == null) {
                    throw new IllegalStateException("Propriedade '" + parte + "' não encontrada em " + bean.getClass().getName());
                }
                field.setAccessible(true);
                return field.get(bean);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            }
        }

        private static String cap(String nome) {
            return Character.toUpperCase(nome.charAt(0)) + nome.substring(1);
        }

        private static Method findGetter(Class<?> classe, String nome) {
            for (String prefixo : new String[]{"get", "is"}) {
                for (Class<?> c = classe; c != null && c != Object.class; c = c.getSuperclass()) {
                    try {
                        Method m = c.getDeclaredMethod(prefixo + cap(nome));
                        if (m.getReturnType() != void.class) {
                            return m;
                        }
                    } catch (NoSuchMethodException e) {
                        // tenta a superclasse
                    }
                }
            }
            return null;
        }

        private static Method findSetter(Class<?> classe, String nome) {
            for (Class<?> c = classe; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals("set" + cap(nome)) && m.getParameterCount() == 1) {
                        return m;
                    }
                }
            }
            return null;
        }

        private static Field findField(Class<?> classe, String nome) {
            for (Class<?> c = classe; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    return c.getDeclaredField(nome);
                } catch (NoSuchFieldException e) {
                    // tenta a superclasse
                }
            }
            return null;
        }
    }
}
