/*
 * Collects a property style's messages, keyed by aspect, and its validations. Only the TYPE stage
 * does work: it types each validation's condition as a boolean. Every other stage returns true.
 * getExpressions exposes the same conditions in validation order.
 */
package fiber.core.impl.style;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.scope.Resolver;
import fiber.core.api.style.LocalizeableStyleMessage;
import fiber.core.api.style.Style;
import fiber.core.api.style.Validation;
import fiber.core.impl.DeclarationImpl;
import fiber.core.impl.Expression;
import fiber.core.impl.Resolvable;
import fiber.core.impl.type.base.BaseTypesImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The style of a property: messages by aspect, and validations.
 */
public class StyleImpl extends DeclarationImpl implements Style, Resolvable
{
    private final Map<String, LocalizeableStyleMessage> messages = new LinkedHashMap<String, LocalizeableStyleMessage>();
    private final List<ValidationImpl> validations = new ArrayList<ValidationImpl>();

    public StyleImpl(Location location)
    {
        // A style carries no name of its own, so the declaration's name is null.
        super(location, null);
    }

    public void addMessage(String aspect, LocalizeableStyleMessage message)
    {
        // The map keeps insertion order, and adding a message for an aspect already present
        // replaces the earlier message.
        messages.put(aspect, message);
    }

    public void addValidation(ValidationImpl validation)
    {
        validations.add(validation);
    }

    public Map<String, LocalizeableStyleMessage> getMessageAspects()
    {
        // Returns the live map, unlike getValidations, so changes made by the caller affect the
        // style.
        return messages;
    }

    public Collection<Validation> getValidations()
    {
        // A copy, widened to the Validation interface.
        return new ArrayList<Validation>(validations);
    }

    /**
     * Types the validation conditions as booleans.
     */
    public boolean runStage(int stage, Resolver resolver, BuildContext buildContext)
    {
        boolean ok = true;
        for (ValidationImpl validation : validations)
        {
            // The stage test sits inside the loop. For other stages the loop runs but does
            // nothing, and with no validations the result is true for every stage. In TYPE, &=
            // keeps typing later conditions after one fails.
            if (stage == TYPE)
                ok &= validation.getCondition().type(BaseTypesImpl.getInstance().getBooleanType(), resolver, buildContext);
        }
        return ok;
    }

    public Collection<Expression> getExpressions()
    {
        List<Expression> expressions = new ArrayList<Expression>();
        // Conditions come out in the order their validations were added.
        for (ValidationImpl validation : validations)
            expressions.add(validation.getCondition());
        return expressions;
    }
}
