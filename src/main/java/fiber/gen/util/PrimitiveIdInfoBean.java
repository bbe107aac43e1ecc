package fiber.gen.util;

import fiber.core.api.entity.Property;
import fiber.core.api.term.Term;
import fiber.core.api.term.ref.Reference;

/**
 * A primitive id reached by flattening structured ids (see EntityHelper): the property, the
 * reference that reads it from "this", and the test that is true when a reference on its path is
 * missing.
 */
public class PrimitiveIdInfoBean {
    private Reference expressionTerm;
    private Term nullTestTerm;
    private Property idProperty;

    public Reference getExpressionTerm() {
        return expressionTerm;
    }

    public void setExpressionTerm(Reference expressionTerm) {
        this.expressionTerm = expressionTerm;
    }

    public Term getNullTestTerm() {
        return nullTestTerm;
    }

    public void setNullTestTerm(Term nullTestTerm) {
        this.nullTestTerm = nullTestTerm;
    }

    public Property getIdProperty() {
        return idProperty;
    }

    public void setIdProperty(Property idProperty) {
        this.idProperty = idProperty;
    }
}
