// Stand-in for towel-project (com.towel.bind.annotation.AnnotatedBinder): written from the callers in this project.
package com.towel.bind.annotation;

import com.towel.bean.Formatter;
import com.towel.bind.Binder;
import com.towel.el.annotation.AnnotationResolver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

/**
 * Binder driven by annotations: the form class carries {@code @Form(Model.class)} and each text
 * component field carries {@code @Bindable(field = "property")}. Read the fields after the form
 * has created its components. Blank text is written to the model as null.
 */
public class AnnotatedBinder implements Binder {

    private final Object form;
    private final List<Ligacao> ligacoes = new ArrayList<>();

    public AnnotatedBinder(Object form) {
        this.form = form;
        Form anotacao = form.getClass().getAnnotation(Form.class);
        if (anotacao == null) {
            throw new IllegalArgumentException(form.getClass().getName() + " não tem @Form");
        }
        AnnotationResolver resolver = new AnnotationResolver(anotacao.value());
        for (Class<?> c = form.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field campo : c.getDeclaredFields()) {
                Bindable bindable = campo.getAnnotation(Bindable.class);
                if (bindable == null) {
                    continue;
                }
                campo.setAccessible(true);
                Formatter formatter = null;
                if (bindable.formatter() != Formatter.Identity.class && !bindable.formatter().isInterface()) {
                    try {
                        formatter = bindable.formatter().getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("Não foi possível criar o formatter de " + campo.getName(), e);
                    }
                }
                ligacoes.add(new Ligacao(campo, resolver.resolveCols(bindable.field()).get(0), formatter));
            }
        }
    }

    @Override
    public void updateView(Object model) {
        for (Ligacao ligacao : ligacoes) {
            Object valor = ligacao.propriedade.getValue(model);
            if (valor != null && ligacao.formatter != null) {
                valor = ligacao.formatter.format(valor);
            }
            ligacao.componente().setText(valor == null ? "" : valor.toString());
        }
    }

    @Override
    public void updateModel(Object model) {
        for (Ligacao ligacao : ligacoes) {
            String texto = ligacao.componente().getText();
            Class<?> tipo = ligacao.propriedade.getType();
            Object valor;
            if (texto == null || texto.trim().isEmpty()) {
                if (tipo.isPrimitive()) {
                    continue;
                }
                valor = null;
            } else if (ligacao.formatter != null) {
                valor = ligacao.formatter.parse(texto);
            } else {
                valor = converter(texto, tipo);
            }
            ligacao.propriedade.setValue(model, valor);
        }
    }

    /** Text to the property type: String as is, other types through their static valueOf(String). */
    private static Object converter(String texto, Class<?> tipo) {
        if (tipo == String.class || tipo == Object.class) {
            return texto;
        }
        Class<?> alvo = tipo.isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(tipo, 1), 0).getClass() : tipo;
        try {
            Method valueOf = alvo.getMethod("valueOf", String.class);
            return valueOf.invoke(null, texto.trim());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Não é possível converter '" + texto + "' para " + tipo.getName(), e);
        }
    }

    private final class Ligacao {
        private final Field campo;
        private final AnnotationResolver.Column propriedade;
        private final Formatter formatter;

        Ligacao(Field campo, AnnotationResolver.Column propriedade, Formatter formatter) {
            this.campo = campo;
            this.propriedade = propriedade;
            this.formatter = formatter;
        }

        JTextComponent componente() {
            try {
                return (JTextComponent) campo.get(form);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
