/*
 * Turns model types into ActionScript type text for service wrappers, adding parameter-list
 * output, opaque-type clarification and import handling for entities and views on top of the base
 * formatter. Callers set mutable state through the package-private setters before formatting a
 * signature: a map from parameter name to opaque clarifier, a single current clarifier, and a flag
 * that makes the last parameter variable-length. clearOpaqueClarification resets the first two.
 * Entities and views are registered with the import manager and fully qualified when the model
 * demands it or when the context type has a property of the same name.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.MethodType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.view.View;
import fiber.core.impl.type.base.OpaqueTypeImpl;
import fiber.core.util.StringUtils;
import fiber.gen.api.ImportManager;
import fiber.gen.as.ASTypeFormatter;
import fiber.tools.annotations.ClientSideValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ASServiceGenTypeFormatter extends ASTypeFormatter
{
    /**
     * Clarifier values are compared exactly in visitOpaqueType; any other value falls back to the
     * base formatting.
     */
    public static final String OPAQUE_CLARIFIER_LCDOC = "LCES-Document";
    public static final String OPAQUE_CLARIFIER_XML = "XML";

    protected Map<String, String> opaqueAnnotationGroup;
	protected String currentOpaqueClarification;
	protected final StructuredType contextType;
	/**
	 * Fixed at construction; only the exact model annotation string "true" enables it.
	 */
	protected final boolean alwaysFullyQualify;
	protected boolean varArgSignature;

	/**
	 * @param importManager the import manager
	 * @param model the namespace model
	 * @param buildContext the build context
	 * @param contextType the type whose property names force fully qualified references, may be null
	 */
	public ASServiceGenTypeFormatter(final ImportManager importManager,
			final Model model,
			final BuildContext buildContext,
			final StructuredType contextType)
	{
		super(importManager, model, buildContext);
		this.contextType = contextType;

		if ("true".equals(model.getAnnotationItem("ActionScriptGeneration", "FullyQualifyReferences")))
		{
			alwaysFullyQualify = true;
		}
		else
		{
			alwaysFullyQualify = false;
		}
	}

	@Override
    public Object visitFunctionType(final FunctionType functionType)
	{
		// With a map set, each parameter's clarifier is looked up by its name, so a parameter
		// missing from the map gets null and plain opaque formatting. Without a map, the clarifier
		// set earlier stays in force for every parameter.
		final int numOfParams = functionType.getParameterTypes().size();
		final List<String> paramTypeNames = new ArrayList<String>(numOfParams);
		for (int i = 0; i < numOfParams; ++i)
		{
			if (opaqueAnnotationGroup != null)
			{
				currentOpaqueClarification = opaqueAnnotationGroup.get(functionType.getParameterName(i));
			}
			// With variable length on, the last parameter becomes a rest parameter with no type.
			// Parameters a and rest give "(a:T, ... rest)", where T is a's formatted type.
			if (varArgSignature && i == numOfParams - 1)
		        paramTypeNames.add("... " + functionType.getParameterName(i));
			else
		        paramTypeNames.add(functionType.getParameterName(i) + ":" + functionType.getParameterType(i).accept(this));
		}
		final StringBuffer sb = new StringBuffer();
		sb.append('(').append(StringUtils.join(paramTypeNames.iterator(), ", ")).append(')');
		return sb.toString();
	}

	@Override
	public Object visitMethodType(final MethodType methodType)
	{
		// Unlike visitFunctionType, this ignores the opaque map. It renames keyword parameters by
		// position, so a third parameter named with a keyword becomes arg2.
		final int numOfParams = methodType.getParameterTypes().size();
		final List<String> paramTypeNames = new ArrayList<String>(numOfParams);
		for (int i = 0; i < numOfParams; ++i)
		{
			if (varArgSignature && i == numOfParams - 1)
			{
				paramTypeNames.add("... " + methodType.getParameterName(i));
			}
			else
			{
				String argName = methodType.getParameterName(i);
				if (ClientSideValidator.isActionScriptKeyword(argName))
				{
					argName = "arg" + i; // reserved word; needs to be escaped
				}
				paramTypeNames.add(argName + ":" + methodType.getParameterType(i).accept(this));
			}
		}
		final StringBuffer sb = new StringBuffer();
		sb.append('(').append(StringUtils.join(paramTypeNames.iterator(), ", ")).append(')');
		return sb.toString();
	}

	@Override
	public Object visitOpaqueType(final OpaqueTypeImpl opaqueType)
	{
		// With no clarifier, the base formatter decides.
		if (currentOpaqueClarification == null)
		{
		    return super.visitOpaqueType(opaqueType);
		}
		if (OPAQUE_CLARIFIER_LCDOC.equals(currentOpaqueClarification))
		{
			// Registers the import unqualified and returns the reference text the import manager
			// gives back.
			return importManager.addImport("mx.rpc.livecycle.DocumentReference", false);
		}
		else if (OPAQUE_CLARIFIER_XML.equals(currentOpaqueClarification))
		{
		    return "XML";
		}
		// for those which aren't understood by our base class
	    return super.visitOpaqueType(opaqueType);
	}

	/**
     * @param opaqueAnnotationGroup the opaqueAnnotationGroup to set
     */
    void setOpaqueAnnotationGroup(final Map<String, String> opaqueAnnotationGroup)
    {
        this.opaqueAnnotationGroup = opaqueAnnotationGroup;
    }

	void setCurrentOpaqueClarification(final String currentOpaqueClarification)
	{
		this.currentOpaqueClarification = currentOpaqueClarification;
	}

    /**
     * Resets the map and the current clarifier but leaves the variable-length flag as it is.
     */
    void clearOpaqueClarification()
    {
    	opaqueAnnotationGroup = null;
		currentOpaqueClarification = null;
    }

    /**
     * Stays in effect for every later signature until it is set again.
     */
    void setSignatureIsVariableLength(final boolean varargs)
    {
    	varArgSignature = varargs;
    }

	@Override
    public Object visitEntity(final Entity entity)
    {
        return visitStructuredType(entity);
    }

	@Override
	public Object visitView(final View view)
    {
        return visitStructuredType(view);
    }

	/**
	 * Qualifies when the model forces it or when the context type has a property named like the
	 * referenced type. With a null context type, only the model setting counts.
	 */
	private Object visitStructuredType(final StructuredType type)
    {
		final boolean fullyQualify = alwaysFullyQualify ||
		    (contextType != null && contextType.getProperty(type.getName()) != null);
        return importManager.addImport(type.getExpression(), fullyQualify);
    }
}
