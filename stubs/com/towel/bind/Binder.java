// Stand-in for towel-project (com.towel.bind.Binder): written from the callers in this project.
package com.towel.bind;

/**
 * Copies values between a form's components and a model object.
 */
public interface Binder {

    /** Shows the model's values in the form's components. */
    void updateView(Object model);

    /** Writes the components' values into the model. */
    void updateModel(Object model);
}
