/*
 * Bean Validation check for the Ean constraint. initialize copies the annotation's pattern and
 * length. isValid accepts null or empty strings and rejects values that fail the pattern or have
 * another length. Any remaining value must then pass the EAN-13 check digit through Commons
 * Validator's CodeValidator.
 */
package com.midanix.base.annotation;

import java.io.Serializable;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.validator.routines.CodeValidator;
import org.apache.commons.validator.routines.checkdigit.EAN13CheckDigit;

/**
 * Clase de validación de códigos de artículos
 * 
 */
public class EanValidator implements ConstraintValidator<Ean, String>, Serializable {

    /**
	 * Serial Version por defecto.
	 */
	private static final long serialVersionUID = 2642025571744327349L;

	private String value;

    private int size;

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
        // Overwrites size with the pattern string's own length, so call setSize afterwards to keep
        // a different length; a null value throws NullPointerException here.
        this.size = value.length();
    }

    public int getSize() {
        return size;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    @Override
    public void initialize(final Ean parameters) {
        this.value = parameters.value();
        this.size = parameters.size();
    }

    @Override
    public boolean isValid(final String value, final ConstraintValidatorContext constraintContext) {
        if (value != null && !"".equals(value)) {
            // Identificar si el código es un EAN/UPC
            if (!value.matches(this.getValue()) || !(value.length() == this.getSize())) {
                return false;
            }
            // Comprobar el dígito de control.
            return new CodeValidator(this.getValue(), this.getSize(), new EAN13CheckDigit()).isValid(value);
        }
        // Null and empty input count as valid.
        return true;
    }
}
