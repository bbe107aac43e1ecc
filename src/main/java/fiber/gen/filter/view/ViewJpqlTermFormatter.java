/*
 * Renders view terms as JPQL text on top of the general JPQL term formatter. References to the
 * view's own sources print as source names, and source properties are replaced by the terms that
 * define them. String additions become CONCAT, and collection functions map to JPQL aggregates.
 * Visitors that meet an unsupported term report an error on the build context and return null.
 */
package fiber.gen.filter.view;

import fiber.core.api.BuildContext;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.term.Coercion;
import fiber.core.api.term.Term;
import fiber.core.api.term.arithmetic.PlusTerm;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.ref.CollectionBasedPropertyReference;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.SourceReference;
import fiber.core.api.term.ref.SourceTypeReference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.api.type.Type;
import fiber.core.api.view.SourceProperty;
import fiber.core.impl.service.StandardFunctionsService;
import fiber.core.impl.type.base.BaseTypesImpl;
import fiber.core.util.NameUtil;
import fiber.gen.filter.JpqlTermFormatter;

import java.util.Iterator;

public class ViewJpqlTermFormatter extends JpqlTermFormatter {

    /**
     * Target type of the concatenation test in visitPlusTerm.
     */
    protected final Type stringType = BaseTypesImpl.getInstance().getStringType();
    
    public ViewJpqlTermFormatter(BuildContext buildContext) {
        super(null, buildContext);
    }
   
    @Override
    public String format(Term term) {
        buildContext.pushErrorCount();

        String formatted = (String) term.accept(this);

        buildContext.popErrorCount();

        return formatted;
    }
    
    @Override
    public Object visitThisReference(ThisReference thisRef) {
        // This prints nothing, since the source reference built on it already prints the bare
        // source name.
        return "";
    }
    
    @Override
    public Object visitPropertyReference(PropertyReference propRef) {
        if (propRef.getProperty().isSource()) {
            // A view property defined by a source term prints as that term, so a property defined
            // as o.total prints o.total.
            return (((SourceProperty) propRef.getProperty()).getSourceTerm()).accept(this);
        }
        return super.visitPropertyReference(propRef);
    }

    public Object visitSourceReference(SourceReference sourceReference) {
        Term base = sourceReference.getBaseTerm();
        
        // Only sources reached from this, the view's own sources, are allowed; any other base
        // reports an error and yields null.
        if (base instanceof ThisReference) {
            return sourceReference.getSourceName();
        } else {
            buildContext.error("Invalid SourceReference. Only sources of the given view may be referenced.");
        }
        return null;
    }

    public Object visitSourceTypeReference(SourceTypeReference sourceTypeReference) {
        return sourceTypeReference.getSource().getName();
    }
    
    public Object visitCollectionBasedPropertyReference(CollectionBasedPropertyReference reference) {
        // Prints base.name, with the name passed through NameUtil.propertyName.
        return reference.getBaseTerm().accept(this) + "." + NameUtil.propertyName(reference.getPropertyName());
    }
    
    @Override
    public Object visitPlusTerm(PlusTerm plusTerm) {        
        Term left = plusTerm.getLeft();
        Term right = plusTerm.getRight();
        // The string test runs first, so operands passing both tests are concatenated; mixed types
        // report an error and yield null.
        if (left.getType().canCoerceTo(stringType) && right.getType().canCoerceTo(stringType)) {
            return "CONCAT(" + left.accept(this) + "," + right.accept(this) + ")";
        } else if (left.getType().isNumericType() && right.getType().isNumericType()) {
            return super.visitPlusTerm(plusTerm);
        } else {
            buildContext.error("Invalid PlusTerm. Only string concatenation and numeric addition is supported in JPQL.");
        }
        
        return null;
    }
    
    @Override
    public Object visitFunctionReference(FunctionReference funcRef) {       
        Function function = funcRef.getFunction();
        
        // COUNT and SIZE both print COUNT, CONTAINS prints MEMBER OF, and unlisted functions fall
        // back to the superclass.
        if (StandardFunctionsService.COLLECTIONMIN.equals(function)) {
            return "MIN";
        } else if (funcRef.getFunction().equals(StandardFunctionsService.COLLECTIONMAX)) {
            return "MAX";
        } else if (funcRef.getFunction().equals(StandardFunctionsService.COLLECTIONSUM)) {
            return "SUM";
        } else if (funcRef.getFunction().equals(StandardFunctionsService.COLLECTIONAVG)) {
            return "AVG";
        } else if (funcRef.getFunction().equals(StandardFunctionsService.CONTAINS)) {
            return "MEMBER OF";
        } else if (funcRef.getFunction().equals(StandardFunctionsService.COUNT) || StandardFunctionsService.SIZE.equals(function)) {
            return "COUNT";
        } else {
            return super.visitFunctionReference(funcRef);
        }
    }
    
    @Override
    public Object visitInvocation(Invocation invocation) {
        Term target = invocation.getTarget();
    
        if (target instanceof FunctionReference) {
            Service service = ((FunctionReference) target).getService();
            // Functions of the service named Builtin print as name(arg,arg) with no spaces, e.g.
            // MAX(o.items.price); other services use the superclass rendering.
            if (service.getName().equals("Builtin")) {
                StringBuilder invocationText = new StringBuilder();
                invocationText.append(target.accept(this));
                invocationText.append("(");
                for (Iterator<Term> args = invocation.getArguments().iterator(); args.hasNext();) {
                    Term argument = args.next();
                    invocationText.append(argument.accept(this));
                    if (args.hasNext()) {
                        invocationText.append(",");
                    }
                }
                invocationText.append(")");
               return invocationText.toString();
            }
        }
        return super.visitInvocation(invocation);
    }
    
    public Object visitCoercion(Coercion coercion) {
        // A coercion prints only its inner term, so no cast appears in the JPQL.
        return coercion.getTerm().accept(this);
    }
}
