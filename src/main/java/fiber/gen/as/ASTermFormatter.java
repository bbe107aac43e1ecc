package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Method;
import fiber.core.api.service.Function;
import fiber.core.api.term.BinaryTerm;
import fiber.core.api.term.Coercion;
import fiber.core.api.term.IndexLookup;
import fiber.core.api.term.IsMissingTerm;
import fiber.core.api.term.Term;
import fiber.core.api.term.TermVisitor;
import fiber.core.api.term.UnaryTerm;
import fiber.core.api.term.arithmetic.DivTerm;
import fiber.core.api.term.arithmetic.MinusTerm;
import fiber.core.api.term.arithmetic.ModTerm;
import fiber.core.api.term.arithmetic.MulTerm;
import fiber.core.api.term.arithmetic.PlusTerm;
import fiber.core.api.term.arithmetic.UnaryMinusTerm;
import fiber.core.api.term.equality.EqTerm;
import fiber.core.api.term.equality.NotEqTerm;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.function.Lambda;
import fiber.core.api.term.function.MethodLambda;
import fiber.core.api.term.literal.BooleanLiteral;
import fiber.core.api.term.literal.CharacterLiteral;
import fiber.core.api.term.literal.CollectionLiteral;
import fiber.core.api.term.literal.DoubleLiteral;
import fiber.core.api.term.literal.FloatLiteral;
import fiber.core.api.term.literal.IntegerLiteral;
import fiber.core.api.term.literal.Literal;
import fiber.core.api.term.literal.LongLiteral;
import fiber.core.api.term.literal.StringLiteral;
import fiber.core.api.term.logic.AndTerm;
import fiber.core.api.term.logic.NotTerm;
import fiber.core.api.term.logic.OrTerm;
import fiber.core.api.term.logic.SwitchCase;
import fiber.core.api.term.logic.SwitchTerm;
import fiber.core.api.term.logic.TernaryTerm;
import fiber.core.api.term.order.GreaterEqTerm;
import fiber.core.api.term.order.GreaterTerm;
import fiber.core.api.term.order.LessEqTerm;
import fiber.core.api.term.order.LessTerm;
import fiber.core.api.term.ref.CollectionBasedPropertyReference;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.LateBoundDotReference;
import fiber.core.api.term.ref.MethodReference;
import fiber.core.api.term.ref.ParamReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.SourceReference;
import fiber.core.api.term.ref.SourceTypeReference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;
import fiber.core.api.type.base.CharType;
import fiber.core.api.type.base.StringType;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.service.StandardFunctionsService;
import fiber.core.impl.term.logic.TernaryTermImpl;
import fiber.core.util.NameUtil;
import fiber.core.util.StringUtils;
import fiber.gen.api.TermFormatter;
import fiber.gen.common.FunctionInlineTransform;
import fiber.gen.common.FunctionInlineTransformImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class formats term objects into an ActionScript string. Each of the accept methods in the
 * various Term implementations call into the associated method here, which might in turn call more
 * methods on terms contained within passed-in terms, etc.
 */

public class ASTermFormatter implements TermFormatter, TermVisitor
{

    protected final ASTypeHelper typeHelper;
    protected final Model model;
    protected BuildContext buildContext;

    //
    // constructor
    //

    /**
     * Create a new formatter instance with dependencies passed in.
     * 
     * @param typeHelper helper class to delegate some type-related formatting operations to as well
     *            as keep track of imported types
     * @param model the current model
     * @param buildContext the current build context
     */
    public ASTermFormatter(ASTypeHelper typeHelper, Model model, BuildContext buildContext)
    {
        this.typeHelper = typeHelper;
        this.model = model;
        // Substituting a default context here means the warn and error calls below always have a
        // target, even when the caller passes null.
        this.buildContext = buildContext == null ? new BuildContextImpl() : buildContext;
    }

    //
    // methods
    //

    /**
     * {@inheritDoc}
     */
    public String format(Term term)
    {
        // Every visit method returns a String (the error cases return ""), so this cast holds for
        // all terms this formatter handles.
        return (String) term.accept(this);
    }

    //
    // literal primitives
    //
    /**
     * {@inheritDoc}
     */
    public String visitBooleanLiteral(BooleanLiteral term)
    {
        return Boolean.toString(term.getValue());
    }

    /**
     * {@inheritDoc}
     */
    public String visitIntegerLiteral(IntegerLiteral term)
    {
        return Integer.toString(term.getValue());
    }

    /**
     * {@inheritDoc}
     */
    public String visitLongLiteral(LongLiteral term)
    {
        return Long.toString(term.getValue());
    }

    /**
     * {@inheritDoc}
     */
    public String visitDoubleLiteral(DoubleLiteral term)
    {
        return Double.toString(term.getValue());
    }

    /**
     * {@inheritDoc}
     */
    public String visitFloatLiteral(FloatLiteral term)
    {
        return Float.toString(term.getValue());
    }

    /**
     * {@inheritDoc}
     */
    public String visitStringLiteral(StringLiteral term)
    {
        return formatStringConstant(term.getValue());
    }

    /**
     * {@inheritDoc}
     */
    public String visitCharacterLiteral(CharacterLiteral term)
    {
        // note that formatStringConstant already quotes, escapes, etc.
        return formatStringConstant(Character.toString(term.getValue()));
    }
    
    //
    // reference types
    //
    
    /**
     * {@inheritDoc}
     */
    public String visitParamReference(ParamReference term)
    {
        return term.getParamName();
    }

    public String visitIndexLookup(IndexLookup term){
        
        return term.getBase().accept(this) + "[" + term.getIndex().accept(this) + "]";
    }
    
    public String visitIsMissingTerm(IsMissingTerm isMissingTerm)
    {
        // first, check to see if we are dealing with an AS unboxed type; if so, warn and return constant false
        Type type = isMissingTerm.getReference().getType();
        // Numeric and Boolean types cannot hold null in ActionScript, so missing() on them is
        // always false. The warning records that the test was dropped.
        if (typeHelper.isASUnboxedType(type))
        {
            buildContext.warn(isMissingTerm.getLocation(),"missing() argument is reference of AS unboxed type \"{0}\", inlining constant false", 
                new Object[] { isMissingTerm.getReference().getType().getExpression() });
            return "false";
        }

        // test the reference for null/undefined.  If the reference refers to a collection,
        //  also check for 0-length, since empty collection sources correspond to missing properties on the 
        //  Java side.
        String isMissingString = "(" + isMissingTerm.getReference().accept(this) + " == null";
        // For a collection, the reference expression appears twice in the output, once for the
        // null test and once for the length test.
        if (type.isCollectionType())
            isMissingString += " || " + isMissingTerm.getReference().accept(this) + ".length == 0";
        isMissingString += ")";
        
        return isMissingString;
    }

    public Object visitSourceReference(SourceReference sourceReference)
    {
        // The error is recorded and empty text is returned, so callers still get a String and
        // formatting can continue.
        buildContext.error("Source data not available at runtime", new Object[0]);
        return "";
    }

    /**
     * {@inheritDoc}
     */
    public Object visitSourceTypeReference(SourceTypeReference sourceTypeReference)
    {
        buildContext.error("Source data not available at runtime", new Object[0]);
        return "";
    }

    /**
     * {@inheritDoc}
     */
    public String visitCollectionLiteral(CollectionLiteral collectionLiteral)
    {
        int len = collectionLiteral.getSize();
        // if we have a empty list, return an empty constructor call and be done
        if (len == 0)
        {
            // An empty literal becomes a no-argument constructor call. This also applies to
            // ArrayCollection, which takes no array here.
            return "new " + typeHelper.format(collectionLiteral.getType())+"()";            
        }

        StringBuffer sb = new StringBuffer();
        
        //
        // for each of the elements of the list, call accept on it in order to collect their
        // formatted expressions
        //
        for (int i = 0; i < len; i++)
        {
            sb.append(collectionLiteral.getElement(i).accept(this));
            // The separator goes only between elements, so three elements give "a, b, c".
            if (i < len-1)
                sb.append(", ");
        }

        //
        // close out the collection definition
        //
        String formattedCollectionType = typeHelper.format(collectionLiteral.getType());
        // ArrayCollection takes its elements as a single array argument
        if ("ArrayCollection".equals(formattedCollectionType))
            return "new " + formattedCollectionType + "([ " + sb.toString() + " ])";
        else
            return "new " + formattedCollectionType + '(' + sb.toString() + ')';
    }

    //
    // function types
    //

    /**
     * {@inheritDoc}
     */
    public String visitInvocation(Invocation invocation)
    {
    	// An inline transform replaces the whole call. Its imports are registered before its text
    	// is used.
    	FunctionInlineTransform transform = getInlineTransform(invocation);
    	if (transform != null) {
    		for (String imp : transform.getImports()) {
    			typeHelper.addImport(imp, false);
    		}
    		return transform.getText();
    	}
    	
    	return
    		invocation.getTarget().accept(this) + "(" + 
    		StringUtils.join(formatArgs(invocation).iterator(), ", ") + 
            ")";
    }
    
    /**
     * Returns the FunctionInlineTransform for this Invocation term.
     * Returns null if no inlining is necessary.
     */
    protected FunctionInlineTransform getInlineTransform(Invocation invocation) {
		FunctionInlineTransform transform = null;

    	if (invocation.getTarget() instanceof FunctionReference)
        {
    		FunctionReference ref = (FunctionReference) invocation.getTarget();
            // Only functions of the service named "Builtin" are inlined. Every other
            // FunctionReference yields null here.
            if (ref.getService().getName().equals("Builtin"))
            {
        		Function function = ref.getFunction();
        		String functionName = function.getName();
        		// The runtime class name is the category plus "Func". If the category were "Math",
        		// abs(x) would become MathFunc.abs(x), with FIBER_RUNTIME_LIB + "MathFunc"
        		// imported.
        		String category = StandardFunctionsService.lookupCategory(functionName) + "Func";
            	String text = category + "." + functionName + "(" +
            		StringUtils.join(formatArgs(invocation).iterator(), ", ") +
            		")";
            	String[] imports = new String[] { FIBER_RUNTIME_LIB + category };
            	transform = new FunctionInlineTransformImpl(function, text, imports);
            }
        }
		return transform;
    }
    
    /**
     * Format the args of the invocation; this also compensates for variable argument invocations
     * based on whether the invocation's target is a FunctionReference or MethodReference (if either
     * of these is bound to the Function/Method which is vararg, then AS MUST be invoked using
     * "apply") X.apply(basePart, [argsPart]), and also using
     * ArrayCollection "source" property to simulate java vararg behavior here by combining,
     * concatenating, etc. the list of terms supplied as arguments into a single ActionScript array.
     * 
     * @param invocation the invocation to be formatted
     * @return the list of args as strings for the supplied invocation
     */
    protected List<String> formatArgs(Invocation invocation)
    {
        List<String> formattedArgs = new ArrayList<String>();

        // check for vararg target
        Term invocationTarget = invocation.getTarget();
        boolean varArgInvocation = false;
        String invocationBase = null;

        // if this invocation is for a method directly bound by name, check to see if it has variadic
        //  args and format accordingly
        if (invocationTarget instanceof MethodReference)
        {
            Method method = ((MethodReference)invocationTarget).getMethod();
            // parseBoolean gives false for null or for anything other than "true" (ignoring case),
            // so only an explicit true marks a call as variadic.
            if (Boolean.parseBoolean(method.getAnnotationItem("FunctionSignature", "variableArguments")))
            {
                varArgInvocation = true;
                // The formatted base becomes the first argument of ".apply", which sets "this" for
                // the call.
                invocationBase = (String) ((MethodReference)invocationTarget).getBaseTerm().accept(this);
            }
        }
        else if (invocationTarget instanceof FunctionReference)
        {
            Function function = ((FunctionReference)invocationTarget).getFunction();
            if (Boolean.parseBoolean(function.getAnnotationItem("FunctionSignature", "variableArguments")))
            {
                varArgInvocation = true;
                // For a function reference, the base is the camel-cased service name, matching the
                // receiver emitted by visitFunctionReference.
                invocationBase = formatName(((FunctionReference)invocationTarget).getService().getName());
            }
        }

        //
        // now format the args (the underlying term structure may alter based on variadic or not)
        //
        if (varArgInvocation)
        {
            //
            // as we walk the arguments, we write them into a single AS array: every argument except
            // the last is placed into an array literal, and the last one (the vararg collection) is
            // concatenated onto it via its "source" array.
            //

            // the base (the "this" argument of "apply") comes first
            formattedArgs.add(invocationBase);
            // With no arguments, only the base is added, so a variadic call becomes X.apply(base).
            Collection<Term> arguments = invocation.getArguments();

            // here lies the simple single-arg case
            if (arguments.size() == 1)
            {
                // parens and "as ArrayCollection" make sure ".source" binds to the argument expression
                formattedArgs.add("(" + arguments.iterator().next().accept(this) + " as ArrayCollection).source");
            }
            // regular multi-arg case
            else if (arguments.size() > 1)
            {
                //
                // we walk the list of args, wrapping each one except the final one in an array
                // literal, then add the final one by calling ".concat" on that literal, wrapping
                // it in (... as ArrayCollection).source to get its collection inline
                //
                StringBuilder inlineParamsArray = new StringBuilder("[");
                int argIndex = 0;

                // walk each arg...
                for (Term argument : arguments)
                {
                    // Every argument but the last goes into an array literal, and the last is
                    // treated as the vararg collection. For a, b, c this yields "[a, b].concat((c
                    // as ArrayCollection).source)".
                    if (argIndex < arguments.size() - 1)
                    {
                        // each arg except last gets preceded by nothing if it is the first arg or
                        //  a comma if it is not the first argument
                        if (argIndex != 0)
                            inlineParamsArray.append(", ");
                        inlineParamsArray.append((String) argument.accept(this));
                    }
                    else
                    {
                        // if we have reached this point, the argument under consideration is the 
                        //  final one, so close the variable arg creation and then concat it to the 
                        //  arg list
                        inlineParamsArray.append("].concat((");
                        // The last argument sits inside the "((" opened above, so it needs no
                        // formatWithParens.
                        inlineParamsArray.append((String) argument.accept(this));
                        inlineParamsArray.append(" as ArrayCollection).source)");
                    }
                    argIndex++;
                }
                formattedArgs.add(inlineParamsArray.toString());
            }
        }
        else
        {
            // for non-vararg, we can simply add in order the formatted representation of each
            //  arg/term/subexpression
            for (Term argument : invocation.getArguments())
                formattedArgs.add((String) argument.accept(this));
        }

        return formattedArgs;
    }

    /**
     * {@inheritDoc}
     */
    public String visitLambda(Lambda lambda)
    {
        buildContext.error("lambda term formatting not implemented", new Object[0]);
        return "";
    }

    /**
     * {@inheritDoc}
     */
    public String visitMethodLambda(MethodLambda methodLambda)
    {
        buildContext.error("method lambda term formatting not implemented", new Object[0]);
        return "";
    }

    //
    // member types
    //

    /**
     * {@inheritDoc}
     */
    public String visitPropertyReference(PropertyReference term)
    {
        Term base = term.getBaseTerm();

        // A property of "this" is emitted as a bare name, without a "this." prefix.
        if (base instanceof ThisReference)
        {
            return formatName(term.getPropertyName());
        }
        else
        {
            return term.getBaseTerm().accept(this) + "." + formatName(term.getPropertyName());
        }
    }

    /**
     * {@inheritDoc}
     */
    public Object visitCollectionBasedPropertyReference(CollectionBasedPropertyReference propertyReference)
    {
        buildContext.error("collection based property reference term formatting not implemented in ActionScript", new Object[0]);
        return "";
    }

    //
    // logic types
    //

    /**
     * {@inheritDoc}
     */
    public String visitOrTerm(OrTerm term)
    {
        return formatInfixBinop(term, " || ");
    }

    /**
     * {@inheritDoc}
     */
    public String visitAndTerm(AndTerm term)
    {
        return formatInfixBinop(term, " && ");
    }

    //
    // equality
    //

    /**
     * {@inheritDoc}
     */
	public String visitEqTerm(EqTerm term)
    {
        return formatEqBinop(term, true);
    }
	
    /**
     * {@inheritDoc}
     */
    public String visitNotEqTerm(NotEqTerm term)
    {
        return formatEqBinop(term, false);
    }

    //
    // order types
    //

    /**
     * {@inheritDoc}
     */
    public String visitLessTerm(LessTerm term)
    {
        return formatOrderBinop(term, " < ");
    }

    /**
     * {@inheritDoc}
     */
    public String visitFunctionReference(FunctionReference functionReference)
    {
        // disassemble to get the function and any variadic cases based on the parameter definition
        String indirectInvocation = "";
        Function function = functionReference.getFunction();
        if (Boolean.parseBoolean(function.getAnnotationItem("FunctionSignature", "variableArguments")))
            indirectInvocation = ".apply";
        
        // addImport with false returns the unqualified service name. For a variadic function,
        // ".apply" is appended so that the argument list built by formatArgs becomes an apply
        // call.
        return typeHelper.addImport(formatName(functionReference.getService().getName()),false) + '.' + formatName(functionReference.getFunctionName()) + indirectInvocation;
    }

    /**
     * {@inheritDoc}
     */
    public String visitLateBoundDotReference(LateBoundDotReference lateBoundDotReference)
    {
        return (String) lateBoundDotReference.getResolved().accept(this);
    }

    /**
     * {@inheritDoc}
     */
    public String visitMethodReference(MethodReference methodReference)
    {
        // check for vararg handling based on the parameter definition
        String indirectInvocation = "";
        Method method = methodReference.getMethod();
        if (Boolean.parseBoolean(method.getAnnotationItem("FunctionSignature", "variableArguments")))
            indirectInvocation = ".apply";

        // The base is parenthesized when it is compound, so the "." binds to the whole base
        // expression.
        return formatWithParens(methodReference.getBaseTerm()) 
                + '.' 
                + formatName(methodReference.getMethodName()) 
                + indirectInvocation;
    }
    
    /**
     * {@inheritDoc}
     */
    public String visitLessEqTerm(LessEqTerm term)
    {
        return formatOrderBinop(term, " <= ");
    }

    /**
     * {@inheritDoc}
     */
    public String visitGreaterEqTerm(GreaterEqTerm term)
    {
        return formatOrderBinop(term, " >= ");
    }

    /**
     * {@inheritDoc}
     */
    public String visitGreaterTerm(GreaterTerm term)
    {
        return formatOrderBinop(term, " > ");
    }

    //
    // arithmetic types
    //

    /**
     * {@inheritDoc}
     */
    public String visitModTerm(ModTerm term)
    {
        return formatInfixBinop(term, " % ");
    }

    /**
     * {@inheritDoc}
     */
    public String visitDivTerm(DivTerm term)
    {
        return formatInfixBinop(term, " / ");
    }
    
    /**
     * {@inheritDoc}
     */
    public String visitPlusTerm(PlusTerm term)
    {
        // Either operand may be the Date. The other operand is taken as a count of days.
        if (term.getLeft().getType().isSubtypeOf(model.getBaseTypes().getDateType()) || term.getRight().getType().isSubtypeOf(model.getBaseTypes().getDateType()))
        {
            return formatDateOffsetTerm(term);
        }
        
        return formatInfixBinop(term, " + ");
    }

    /**
     * {@inheritDoc}
     */
    public String visitMinusTerm(MinusTerm term)
    {
        // TODO: need to handle subtypes and interfaces here as well?
        if (term.getLeft().getType().isSubtypeOf(model.getBaseTypes().getDateType()))
        {
            // Only the left operand is checked. A Date minus anything becomes a whole-day
            // difference.
            return formatDateDiffTerm(term);
        }
        
        return formatInfixBinop(term, " - ");
    }

    /**
     * {@inheritDoc}
     */
    public String visitMulTerm(MulTerm term)
    {
        return formatInfixBinop(term, " * ");
    }

    /**
     * {@inheritDoc}
     */
    public String visitUnaryMinusTerm(UnaryMinusTerm term)
    {
        return formatUnaryTerm(term, "-");
    }

    /**
     * {@inheritDoc}
     */
    public String visitTernaryTerm(TernaryTerm term)
    {
        return formatTernaryTerm(term);
    }
    
    //
    // control types
    //
    
    /**
     * {@inheritDoc}
     */
    public String visitNotTerm(NotTerm term)
    {
        return formatUnaryTerm(term, "!");
    }
    
    /**
     * {@inheritDoc}
     */
    public String visitSwitchTerm(SwitchTerm switchTerm)
    {
        StringBuffer sb = new StringBuffer();
        Term selectorTerm = switchTerm.getSelectorTerm();
        // The selector is formatted once, but its text is repeated for each case that is tested.
        String selectorExpr = formatWithParens(selectorTerm);
        boolean hasDefault = switchTerm.hasDefaultTerm();
        
        for (Iterator<Map.Entry<Literal,SwitchCase>> iter = switchTerm.getCaseMap().entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry<Literal,SwitchCase> caseEntry = iter.next();
            // The cases become a chain of ternaries in the map's iteration order. Without a
            // default, the last case's body is emitted unconditionally as the final else. For
            // example, cases 1 and 2 with default d give "(s == 1) ? a : (s == 2) ? b : d", while
            // without a default they give "(s == 1) ? a : b".
            if (!hasDefault && !iter.hasNext())
            {
                sb.append(formatWithParens(caseEntry.getValue().getBody()));
            }
            else
            {
                sb.append('(')
                    .append(selectorExpr)
                    .append(" == ")
                    .append(caseEntry.getKey().accept(this))
                    .append(") ? ")
                    .append(formatWithParens(caseEntry.getValue().getBody()))
                    .append(" : ");
            }
        }
        
        // With an empty case map, the result is the default alone, or empty text if there is no
        // default.
        if (hasDefault)
        {
            sb.append(formatWithParens(switchTerm.getDefaultTerm()));
        }
        
        return sb.toString();
    }
    
    //
    // misc types
    //

    /**
     * {@inheritDoc}
     */
    public String visitThisReference(ThisReference thisReference)
    {
        return "this";
    }

    /**
     * {@inheritDoc}
     */
	public String visitCoercion(Coercion coercion)
    {
        Type targetType = coercion.getType(); 
        Term sourceTerm = coercion.getTerm();
        Type sourceType = sourceTerm.getType();
        
        // A Char collection converted to String goes through the runtime ConversionFunc. Any other
        // source converted to String falls through to the plain cast-call below.
        if (targetType.equals(model.getBaseTypes().getStringType()))
        {
            if (sourceType.isCollectionType()
                    && ((CollectionType)sourceType).getElementType().equals(model.getBaseTypes().getCharType()))
            {
                return typeHelper.addImport(FIBER_RUNTIME_LIB + "ConversionFunc",false) + ".ConvertCharCollectionToString(" + sourceTerm.accept(this) + ")";
            }
        }
        else if (sourceTerm instanceof CollectionLiteral
                && targetType instanceof CollectionType)
        {
            Type targetElement =  ((CollectionType)targetType).getElementType();
            // This assumes a CollectionLiteral's type is a CollectionType.
            Type sourceElement = ((CollectionType)sourceType).getElementType();
            if (sourceElement instanceof CharType && targetElement instanceof StringType)
            {
                // Chars are already emitted as one-character string constants, so a
                // Char-collection literal can be used unchanged as a String collection.
                return (String)sourceTerm.accept(this);
            }
        }
        {
            
            // This is the fallback for every coercion not returned above. It emits an ActionScript
            // cast call, Type(expr).
            return  typeHelper.format(coercion.getType()) + '(' + coercion.getTerm().accept(this) + ')';
        }
    }

    //
    // helper methods
    //

    protected static String formatName(String name)
    {
        return NameUtil.hyphensToCamelCase(name);
    }

    protected String formatStringConstant(String s)
    {
        // Backslashes are doubled first, so the backslashes added for quotes are not doubled
        // again. For example, a'b\ becomes 'a\'b\\'.
        return '\'' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'") + '\'';
    }

    protected String formatOrderBinop(BinaryTerm term, String op)
    {
        Type type = term.getLeft().getType();
        
        // Strings compare through localeCompare against 0, so a < b becomes a.localeCompare(b) <
        // 0. The right operand is a call argument and needs no parentheses.
        if (type.isSubtypeOf(model.getBaseTypes().getStringType()))
        {
            // TODO: need to handle subtypes and interfaces here as well
            return new StringBuffer(formatWithParens(term.getLeft()))
                    .append(".localeCompare(")
                    .append(term.getRight().accept(this))
                    .append(')')
                    .append(op)
                    .append('0')
                    .toString();
        }
        else if (type.isSubtypeOf(model.getBaseTypes().getDateType()))
        {
            //TODO: need to handle subtypes and interfaces here as well
            return new StringBuffer(formatWithParens(term.getLeft())).append(".valueOf()")
                    .append(op)
                    .append(formatWithParens(term.getRight()))
                    .append(".valueOf()")    
                    .toString();    
        }
        else
        {
            return formatInfixBinop(term, op);
        }
    }


    protected String formatEqBinop(BinaryTerm term, boolean eq)
    {
            return formatInfixBinop(term, eq ? " == " : " != ");
        
    }

    protected String formatInfixBinop(BinaryTerm term, String op)
    {
        // Compound operands are always parenthesized, so ActionScript precedence never decides the
        // grouping. For example, (a + b) * c stays grouped.
        return formatInfixBinop(formatWithParens(term.getLeft()), formatWithParens(term.getRight()), op);
    }
    
    protected String formatInfixBinop(String left, String right, String op)
    {
        return new StringBuffer(left).append(op).append(right).toString();
    }
    
    protected String formatDateDiffTerm(BinaryTerm term)
    {
        String leftExpr = formatWithParens(term.getLeft()) + ".getTime()";
        String rightExpr = formatWithParens(term.getRight()) + ".getTime()";
        String milliExpr = formatInfixBinop(leftExpr,rightExpr," - ");
        
        // 86400000 is the number of milliseconds in one day. int() truncates toward zero, so a
        // 36-hour difference gives 1 and a -36-hour difference gives -1.
        return new StringBuffer("int((").append(milliExpr).append(") / 86400000)").toString();
    }
    
    protected String formatDateOffsetTerm(BinaryTerm term)
    {
        Term leftTerm = term.getLeft();
        Term rightTerm = term.getRight();
        
        StringBuffer stringBuffer = new StringBuffer("new Date(");
        if (leftTerm.getType().isSubtypeOf(model.getBaseTypes().getDateType()))
            stringBuffer.append(formatWithParens(leftTerm)).append(".getTime() + (").append(formatWithParens(rightTerm)).append(" * 86400000)");
        else
            stringBuffer.append('(').append(formatWithParens(leftTerm)).append(" * 86400000) + ").append(formatWithParens(rightTerm)).append(".getTime()");
        
        stringBuffer.append(')');
        
        return stringBuffer.toString();
    }
    
    protected String formatUnaryTerm(UnaryTerm term, String op)
    {
        return new StringBuffer(op).append(formatWithParens(term.getOperand())).toString();
    }
    
    protected String formatTernaryTerm(TernaryTerm term)
    {
        return new StringBuffer(formatWithParens(term.getConditionTerm()))
                .append(" ? ")
                .append(formatWithParens(term.getIfTrueTerm()))
                .append(" : ")
                .append(formatWithParens(term.getIfFalseTerm()))
                .toString();
    }

    protected String formatWithParens(Term term)
    {
        String text = (String) term.accept(this);

        return needsParens(term) ? new StringBuffer("(").append(text).append(')').toString() : text;
    }

    // compound terms (ternary, binary, unary) are wrapped in parentheses
    protected boolean needsParens(Term term)
    {
        // Literals, references and invocations are never wrapped. Only compound terms are.
        return term instanceof TernaryTermImpl
                || term instanceof BinaryTerm
                || term instanceof UnaryTerm;
    }
    
    //
    // Getters and setters
    //
    
    /**
     * @return the current build context.
     */
    public BuildContext getBuildContext()
    {
        return buildContext;
    }
    
    /**
     * Set the build context this is associated with.
     * 
     * @param buildContext the build context
     */
    public void setBuildContext(BuildContext buildContext)
    {
        // The value is stored exactly as given. No default is substituted, unlike in the
        // constructor.
        this.buildContext = buildContext;
    }

    /* constants */
    private final static String FIBER_RUNTIME_LIB = "com.adobe.fiber.runtime.lib.";
}
