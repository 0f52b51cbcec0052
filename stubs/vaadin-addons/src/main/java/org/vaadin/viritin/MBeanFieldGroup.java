// Stands in for the Viritin add-on's MBeanFieldGroup (org.vaadin.viritin): an unbuffered BeanFieldGroup (field
// values go straight into the bean) with eager validation, initially hidden errors of empty fields, and bean-level
// JSR-303 validation of the properties that have no field.
package org.vaadin.viritin;

import com.vaadin.data.Property;
import com.vaadin.data.fieldgroup.BeanFieldGroup;
import com.vaadin.event.FieldEvents;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Path;
import javax.validation.Validation;
import javax.validation.Validator;

import org.vaadin.viritin.fields.EagerValidation;
import org.vaadin.viritin.fields.IntegerField;
import org.vaadin.viritin.fields.MPasswordField;
import org.vaadin.viritin.fields.MTextArea;
import org.vaadin.viritin.fields.MTextField;

public class MBeanFieldGroup<T> extends BeanFieldGroup<T> {

    private static Validator beanValidator;

    private boolean eagerValidation;
    private boolean validateOnlyBoundFields;
    private final Set<Object> fieldsWithInitiallyDisabledValidation = new LinkedHashSet<>();

    public MBeanFieldGroup(Class<T> beanType) {
        super(beanType);
        setBuffered(false);
    }

    /**
     * Bound fields (and fields bound later) validate while the user types.
     */
    public MBeanFieldGroup<T> withEagerValidation() {
        eagerValidation = true;
        for (Field<?> field : getFields()) {
            makeEager(field);
        }
        return this;
    }

    @Override
    public void bind(Field field, Object propertyId) {
        super.bind(field, propertyId);
        if (eagerValidation) {
            makeEager(field);
        }
    }

    private static void makeEager(Field<?> field) {
        if (field instanceof MTextField) {
            ((MTextField) field).setEagerValidation(true);
        } else if (field instanceof MPasswordField) {
            ((MPasswordField) field).setEagerValidation(true);
        } else if (field instanceof MTextArea) {
            ((MTextArea) field).setEagerValidation(true);
        } else if (field instanceof IntegerField) {
            ((IntegerField) field).setEagerValidation(true);
        } else if (field instanceof AbstractTextField) {
            EagerValidation.enable((AbstractTextField) field);
        }
    }

    /**
     * Hides the validation errors of the bound fields that are empty now; each field shows them again on its first
     * change. The property ids of these fields are kept (see getFieldsWithInitiallyDisabledValidation).
     */
    public MBeanFieldGroup<T> hideInitialEmpyFieldValidationErrors() {
        fieldsWithInitiallyDisabledValidation.clear();
        for (Field<?> field : getFields()) {
            if (field instanceof AbstractField && field.isEmpty()) {
                AbstractField<?> abstractField = (AbstractField<?>) field;
                abstractField.setValidationVisible(false);
                fieldsWithInitiallyDisabledValidation.add(getPropertyId(field));
                new ValidationRevealer(abstractField).register();
            }
        }
        return this;
    }

    public Collection<Object> getFieldsWithInitiallyDisabledValidation() {
        return fieldsWithInitiallyDisabledValidation;
    }

    /**
     * When set, only the bound fields are validated; otherwise the bean is also validated as a whole (JSR-303), so
     * constraints of properties without a field count as well.
     */
    public void setValidateOnlyBoundFields(boolean validateOnlyBoundFields) {
        this.validateOnlyBoundFields = validateOnlyBoundFields;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && (validateOnlyBoundFields || getBeanViolations().isEmpty());
    }

    private List<ConstraintViolation<T>> getBeanViolations() {
        List<ConstraintViolation<T>> violations = new ArrayList<>();
        if (getItemDataSource() == null || !isBeanValidationImplementationAvailable()) {
            return violations;
        }
        T bean = getItemDataSource().getBean();
        for (ConstraintViolation<T> violation : getBeanValidator().validate(bean)) {
            // bound properties are validated by their fields (with the values typed, valid or not)
            if (!getBoundPropertyIds().contains(rootProperty(violation.getPropertyPath()))) {
                violations.add(violation);
            }
        }
        return violations;
    }

    private static String rootProperty(Path path) {
        for (Path.Node node : path) {
            return node.getName();
        }
        return null;
    }

    private static synchronized Validator getBeanValidator() {
        if (beanValidator == null) {
            beanValidator = Validation.buildDefaultValidatorFactory().getValidator();
        }
        return beanValidator;
    }

    /**
     * Shows the hidden validation errors again on the first value or text change of the field.
     */
    private static class ValidationRevealer implements Property.ValueChangeListener, FieldEvents.TextChangeListener {
        private final AbstractField<?> field;

        ValidationRevealer(AbstractField<?> field) {
            this.field = field;
        }

        void register() {
            field.addValueChangeListener(this);
            if (field instanceof AbstractTextField) {
                ((AbstractTextField) field).addTextChangeListener(this);
            }
        }

        private void reveal() {
            field.setValidationVisible(true);
            field.removeValueChangeListener(this);
            if (field instanceof AbstractTextField) {
                ((AbstractTextField) field).removeTextChangeListener(this);
            }
        }

        @Override
        public void valueChange(Property.ValueChangeEvent event) {
            reveal();
        }

        @Override
        public void textChange(FieldEvents.TextChangeEvent event) {
            reveal();
        }
    }
}
