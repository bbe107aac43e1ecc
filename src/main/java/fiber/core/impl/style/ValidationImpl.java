package fiber.core.impl.style;

import fiber.core.api.Location;
import fiber.core.api.style.Validation;
import fiber.core.impl.Expression;

/**
 * A validation of a style: a boolean condition over the type, and the message shown when it fails.
 */
public class ValidationImpl extends LocalizeableStyleMessageImpl implements Validation
{
    private final Expression condition;

    public ValidationImpl(Location location, String bundle, String key, String condition)
    {
        super(bundle, key);
        this.condition = new Expression(condition, location);
    }

    public Expression getCondition()
    {
        return condition;
    }
}
