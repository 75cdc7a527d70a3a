// Stand-in for towel-project (com.towel.bean.Formatter): written from the callers in this project.
package com.towel.bean;

/**
 * Turns a property value into what a table cell shows (format) and an edited cell value back into
 * the property value (parse). getName labels the formatter.
 */
public interface Formatter {

    Object format(Object obj);

    Object parse(Object obj);

    String getName();

    /**
     * Default of {@code @Resolvable(formatter)} and {@code @Bindable(formatter)}: leaves values as
     * they are. It has a public no-arg constructor, so code that instantiates the annotated
     * formatter reflectively (util/ExportUtil) also works for fields that name none.
     */
    class Identity implements Formatter {

        @Override
        public Object format(Object obj) {
            return obj;
        }

        @Override
        public Object parse(Object obj) {
            return obj;
        }

        @Override
        public String getName() {
            return "identity";
        }
    }
}
